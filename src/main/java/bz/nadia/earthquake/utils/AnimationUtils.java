/*
 * Builds float ObjectAnimators from either a property name string or an enum value. Each enum
 * value's toString yields the matching property name, and the enum overload simply forwards that
 * text to the string overload.
 */
package bz.nadia.earthquake.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;

public class AnimationUtils {

    public enum AnimatorProperty {

        TRANSLATION_X("translationX"),
        TRANSLATION_Y("translationY"),
        ALPHA("alpha");

        private final String text;

        AnimatorProperty(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            // The enum overload relies on this returning the property name rather than the
            // constant's name.
            return text;
        }
    }

    public static Animator createAnimator(Object object, String property, float startValue, float endValue){
       return ObjectAnimator.ofFloat(object, property, startValue, endValue);
    }

    public static Animator createAnimator(Object object, AnimatorProperty property, float startValue, float endValue){
        return createAnimator(object, property.toString(), startValue, endValue);
    }
}
