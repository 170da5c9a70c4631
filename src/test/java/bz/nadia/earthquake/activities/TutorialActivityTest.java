/*
 * Pages through the four-page tutorial with its next button, checking that the pager position and
 * the highlighted dot of the page indicator move together. Both tests share pageThrough and differ
 * only in whether the first-run key is set. That key decides whether the last tap opens the top
 * screen or only closes the tutorial.
 */
package bz.nadia.earthquake.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import bz.nadia.earthquake.R;
import bz.nadia.earthquake.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes drawing into a Bitmap produce real pixels, which highlightedDot needs
 * to read the dot colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialActivityTest {

    /** Pages through the four pages with next, the dots following, and taps next on the last. */
    private static TutorialActivity pageThrough() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(page, highlightedDot(tutorial.findViewById(R.id.page_indicator_view)));
            assertNull(shadowOf(tutorial).getNextStartedActivity());
            tutorial.findViewById(R.id.button_next).performClick();
        }
        assertTrue(tutorial.isFinishing());
        return tutorial;
    }

    /** The one dot of four whose colour differs from the others'. */
    private static int highlightedDot(View dots) {
        Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        int[] colours = new int[4];
        for (int i = 0; i < 4; i++) {
            // Samples the centre of each quarter of the view: for a width of 80 the x values are
            // 10, 30, 50 and 70.
            colours[i] = bitmap.getPixel(dots.getWidth() * (2 * i + 1) / 8, dots.getHeight() / 2);
        }
        for (int i = 0; i < 4; i++) {
            // When one dot differs from three equal ones, only it differs from both of the next
            // two around the ring. For colours A, B, A, A this picks index 1, and equal colours
            // everywhere give -1.
            if (colours[i] != colours[(i + 1) % 4] && colours[i] != colours[(i + 2) % 4]) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void firstRunEndsOnTheTopScreen() {
        TutorialActivity tutorial = pageThrough();
        assertEquals(TopActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheMenuTheLastPageClosesTheTutorial() {
        PreferenceUtils.setKeyFirstRun(RuntimeEnvironment.getApplication());
        // With the key set, the last next starts nothing and only finishes the tutorial.
        assertNull(shadowOf(pageThrough()).getNextStartedActivity());
    }
}
