package com.alvevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class AndroidBug5497WorkaroundTest {

    @Test
    public void contentFitsTheVisibleFrameWhileTheKeyboardTakesMoreThanAQuarter() {
        MainActivity activity = Launch.mainActivity(null);
        AndroidBug5497Workaround.assistActivity(activity);
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int full = content.getRootView().getHeight();

        // Visible 60% means the keyboard takes 40%, over a quarter, so the content shrinks to the
        // visible height. At 80% the keyboard's 20% is under a quarter, so the full height
        // returns.
        assertEquals(full * 6 / 10, layoutWithVisibleHeight(content, full * 6 / 10));
        assertEquals(full, layoutWithVisibleHeight(content, full * 8 / 10));
        assertEquals(full / 2, layoutWithVisibleHeight(content, full / 2));
        assertEquals(full, layoutWithVisibleHeight(content, full));
    }

    /**
     * Sets the display height that the workaround reads as visible, fires a layout pass, and
     * returns the height it gave the content.
     */
    private static int layoutWithVisibleHeight(View content, int height) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        return content.getLayoutParams().height;
    }
}
