/*
 * Passes every touch event to a GestureDetector, and only its onFling decides whether a swipe
 * happened. Callers override the two empty hooks to react.
 */
package utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal flings as onSwipeLeft / onSwipeRight. Only a fling is consumed,
 * so a tap still reaches the view's OnClickListener.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * Distance is in pixels and velocity in pixels per second, as GestureDetector reports them.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector mDetector;

    public OnSwipeTouchListener(Context context) {
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getX() - e1.getX();
                // A fling is rejected if it is mostly vertical, 100 px or shorter horizontally, or
                // 100 px/s or slower. For example, dx 300, dy 20, vx 1500 passes, and because dx
                // is positive it calls onSwipeRight.
                if (Math.abs(diffX) <= Math.abs(e2.getY() - e1.getY())
                        || Math.abs(diffX) <= SWIPE_THRESHOLD
                        || Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD) {
                    return false;
                }
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The returned boolean decides whether the view's own handling, such as a click, still
        // runs for this event.
        return mDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
