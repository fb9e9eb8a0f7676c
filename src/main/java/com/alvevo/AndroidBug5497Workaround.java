/*
 * Keeps an activity's content child sized to the visible part of the window, so it shrinks when
 * something such as the soft keyboard covers the bottom. A global-layout listener on that child
 * calls adjustContentHeight. That method reads the height of the window's visible display frame.
 * Only when the height differs from the last reading does it set the child's FrameLayout height
 * and request a new layout.
 */
package com.alvevo;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class AndroidBug5497Workaround {

  // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

  public static void assistActivity (Activity activity) {
    // The new instance is not stored anywhere; it stays reachable only through the layout listener
    // registered in the constructor.
    new AndroidBug5497Workaround(activity);
  }

  private View contentView;
  /**
   * Starts at 0, so the first layout pass always sets a height; after that, only a change in
   * visible height causes another layout.
   */
  private int lastVisibleHeight;
  private FrameLayout.LayoutParams contentLayoutParams;

  private AndroidBug5497Workaround(Activity activity) {

      FrameLayout      content        = activity.
              findViewById (android.R.id.content);
      contentView = content.getChildAt (0);

      contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        adjustContentHeight();
      }
    });
    contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
  }

  private void adjustContentHeight() {
    int visibleHeight = getVisibleHeight();
    if (visibleHeight != lastVisibleHeight) {
      int      usableHeightSansKbd    = contentView.getRootView()
              .getHeight();
      int      heightDifference    = usableHeightSansKbd - visibleHeight;

      // A gap larger than a quarter of the root height counts as covered. With a 2000 px root and
      // 1200 px visible, 800 > 500, so the height becomes 1200. With 1900 visible, 100 ≤ 500, so
      // it goes back to the full 2000.
      if (heightDifference > usableHeightSansKbd / 4) {
        // keyboard probably just became visible
        contentLayoutParams.height = usableHeightSansKbd - heightDifference;
      } else {
        // keyboard probably just became hidden
        contentLayoutParams.height = usableHeightSansKbd;
      }
      contentView.requestLayout();
      // Remembering the reading stops the requestLayout below from causing an endless cycle of
      // identical adjustments.
      lastVisibleHeight = visibleHeight;
    }
  }

  private int getVisibleHeight() {
    Rect      r    = new Rect();
    contentView.getWindowVisibleDisplayFrame (r);

    return (r.bottom - r.top);
  }

}
