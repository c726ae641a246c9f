/*
 * Defines a RatingBar that ignores drag gestures, so the rating changes only through the touch
 * events that are not moves.
 */
package rux.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatRatingBar;

public class CustomRatingBar extends AppCompatRatingBar {
    public CustomRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRatingBar(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes each move event before the base class sees it, so sliding a
        // finger across the stars cannot change the rating.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true; // Ignore move events
        } else {
            // Handle other events normally
            return super.onTouchEvent(event);
        }
    }
}
