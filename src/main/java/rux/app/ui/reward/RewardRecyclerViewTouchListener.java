/*
 * Watches touches on a RecyclerView without consuming them. A vertical move of more than
 * MIN_DISTANCE pixels between finger down and finger up counts as a swipe. An up swipe slides the
 * given view down and hides it; a down swipe slides it back in and shows it. prevDirection starts
 * as DOWN and only a change of direction acts, so repeated swipes the same way do nothing and the
 * first swipe that acts is an up swipe.
 */
package rux.app.ui.reward;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

public class RewardRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    final int MIN_DISTANCE = 100;
    private float newY;
    private float origY;

    private View view;

    private Direction prevDirection = Direction.DOWN;

    public RewardRecyclerViewTouchListener(View invisibleView) {
        super();
        view = invisibleView;
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch(e.getAction()) {
            case MotionEvent.ACTION_DOWN :
                // Only the start point is kept; the moves between down and up are not looked at.
                origY = e.getY();
                break;
            case MotionEvent.ACTION_UP :
                newY = e.getY();
                // Screen Y grows downward, so a smaller end Y means the finger moved up. For
                // example, down at 500 and up at 350 gives UP with a deltaY of 150, which passes
                // the limit of 100.
                Direction direction = origY > newY ? Direction.UP : Direction.DOWN;
                float deltaY = Math.abs(origY - newY);
                if(deltaY > MIN_DISTANCE && direction != prevDirection) {
                    prevDirection = direction;
                    switch(prevDirection) {
                        case UP :
                            onUpSwipe();
                            break;
                        case DOWN :
                            onDownSwipe();
                            break;
                    }

                }
        }
        // Returning false never intercepts, so the RecyclerView still gets every event and
        // onTouchEvent here is not called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    enum Direction {
        UP,
        DOWN;
    }

    private void onDownSwipe() {
        // Brings the view back, sliding it in; the up swipe hides it again.
        final TranslateAnimation slideUpAnimation = new TranslateAnimation(0, 0, view.getHeight(), 0);
        slideUpAnimation.setDuration(500);
        slideUpAnimation.setFillAfter(true);
        view.startAnimation(slideUpAnimation);
        view.setVisibility(View.VISIBLE);
        view.setClickable(true);
    }

    private void onUpSwipe() {
        // The view moves down by its own height. setFillAfter keeps it at that offset, and GONE
        // also takes it out of the layout.
        TranslateAnimation slideDownAnimation = new TranslateAnimation(0, 0, 0, view.getHeight());
        slideDownAnimation.setDuration(500);
        slideDownAnimation.setFillAfter(true);
        view.startAnimation(slideDownAnimation);
        view.setVisibility(View.GONE);
        view.setClickable(false);
    }
}
