package com.rd.pageindicatorview;

public final class R {
    private R() {}

    public static final class attr {
        public static final int piv_animationDuration = 2130903479;
        public static final int piv_animationType = 2130903480;
        public static final int piv_autoVisibility = 2130903481;
        public static final int piv_count = 2130903482;
        public static final int piv_dynamicCount = 2130903483;
        public static final int piv_interactiveAnimation = 2130903484;
        public static final int piv_orientation = 2130903485;
        public static final int piv_padding = 2130903486;
        public static final int piv_radius = 2130903487;
        public static final int piv_rtl_mode = 2130903488;
        public static final int piv_scaleFactor = 2130903489;
        public static final int piv_select = 2130903490;
        public static final int piv_selectedColor = 2130903491;
        public static final int piv_strokeWidth = 2130903492;
        public static final int piv_unselectedColor = 2130903493;
        public static final int piv_viewPager = 2130903494;

        private attr() {}
    }

    public static final class id {
        public static final int auto = 2131230786;
        public static final int color = 2131230822;
        public static final int drop = 2131230842;
        public static final int fill = 2131230853;
        public static final int horizontal = 2131230867;
        public static final int none = 2131230966;
        public static final int off = 2131230971;
        public static final int on = 2131230972;
        public static final int scale = 2131230995;
        public static final int slide = 2131231018;
        public static final int swap = 2131231039;
        public static final int thinWorm = 2131231064;
        public static final int vertical = 2131231086;
        public static final int worm = 2131231095;

        private id() {}
    }

    public static final class styleable {
        public static final int PageIndicatorView_piv_animationDuration = 0;
        public static final int PageIndicatorView_piv_animationType = 1;
        public static final int PageIndicatorView_piv_autoVisibility = 2;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_interactiveAnimation = 5;
        public static final int PageIndicatorView_piv_orientation = 6;
        public static final int PageIndicatorView_piv_padding = 7;
        public static final int PageIndicatorView_piv_radius = 8;
        public static final int PageIndicatorView_piv_rtl_mode = 9;
        public static final int PageIndicatorView_piv_scaleFactor = 10;
        public static final int PageIndicatorView_piv_select = 11;
        public static final int PageIndicatorView_piv_selectedColor = 12;
        public static final int PageIndicatorView_piv_strokeWidth = 13;
        public static final int PageIndicatorView_piv_unselectedColor = 14;
        public static final int PageIndicatorView_piv_viewPager = 15;
        public static final int[] PageIndicatorView = new int[]{
            2130903479, 2130903480, 2130903481, 2130903482, 2130903483, 2130903484, 
            2130903485, 2130903486, 2130903487, 2130903488, 2130903489, 2130903490, 
            2130903491, 2130903492, 2130903493, 2130903494
        };

        private styleable() {}
    }
}
