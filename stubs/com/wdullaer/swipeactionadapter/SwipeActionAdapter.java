// Replacement of library swipe-action-adapter (com.wdullaer.swipeactionadapter), written from its callers in
// this project: rux/app/ui/NearbySitesFragment.java, SearchFragment.java (new SwipeActionAdapter(adapter),
// setListView, addBackground, setSwipeActionListener, SwipeActionListener). Wraps a list adapter so that its
// rows can be swiped sideways; the background layout added for the direction shows behind the moving row.
package com.wdullaer.swipeactionadapter;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Wraps a BaseAdapter: counts, items, ids, view types and enabled states are passed through, and
 * the wrapped adapter's change notices are passed on. getView puts each wrapped row into a
 * FrameLayout, over background layouts that are inflated on first use, one per direction given to
 * addBackground. setListView puts a touch listener on the list. A sideways drag past the touch
 * slop moves the row, once hasActions allows it, and shows the matching background. On release,
 * the share of the row width moved picks the direction: a quarter is normal and 0.6 is far. The
 * row then slides back, or slides out when shouldDismiss says so, and onSwipe gets one-element
 * arrays.
 */
public class SwipeActionAdapter extends BaseAdapter {

    public interface SwipeActionListener {

        boolean hasActions(int position, SwipeDirection direction);

        boolean shouldDismiss(int position, SwipeDirection direction);

        void onSwipe(int[] position, SwipeDirection[] direction);
    }

    /** Share of the row width a swipe must pass to count as normal, and as far. */
    private static final float NORMAL_SWIPE = 0.25f;
    private static final float FAR_SWIPE = 0.6f;
    private static final long ANIMATION_MS = 200;

    private final BaseAdapter adapter;
    private final Map<SwipeDirection, Integer> backgrounds = new EnumMap<SwipeDirection, Integer>(SwipeDirection.class);
    private SwipeActionListener listener;
    private ListView listView;

    public SwipeActionAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                SwipeActionAdapter.super.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                SwipeActionAdapter.super.notifyDataSetInvalidated();
            }
        });
    }

    public SwipeActionAdapter addBackground(SwipeDirection direction, int layoutRes) {
        backgrounds.put(direction, layoutRes);
        return this;
    }

    public void setSwipeActionListener(SwipeActionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnTouchListener(new SwipeTouchListener());
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : new SwipeRow(parent);
        View content = adapter.getView(position, row.content, row);
        row.setContent(content);
        row.reset();
        return row;
    }

    /** A row: the background layouts (one per direction, made on first use) under the wrapped row. */
    private class SwipeRow extends FrameLayout {

        View content;
        private final Map<SwipeDirection, View> backgroundViews = new EnumMap<SwipeDirection, View>(SwipeDirection.class);

        SwipeRow(ViewGroup parent) {
            super(parent.getContext());
        }

        void setContent(View view) {
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view);
            }
        }

        void reset() {
            content.animate().cancel();
            content.setTranslationX(0);
            showBackground(null);
        }

        void showBackground(SwipeDirection direction) {
            Integer layout = direction == null ? null : backgrounds.get(direction);
            if (layout != null && !backgroundViews.containsKey(direction)) {
                View bg = LayoutInflater.from(getContext()).inflate(layout, this, false);
                bg.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                addView(bg, 0);
                backgroundViews.put(direction, bg);
            }
            for (Map.Entry<SwipeDirection, View> e : backgroundViews.entrySet()) {
                e.getValue().setVisibility(e.getKey() == direction ? VISIBLE : GONE);
            }
        }
    }

    /** Follows a sideways drag on a row of the list and reports it on release. */
    private class SwipeTouchListener implements View.OnTouchListener {

        private float downX;
        private float downY;
        private int position = ListView.INVALID_POSITION;
        private SwipeRow row;
        private boolean swiping;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    swiping = false;
                    row = null;
                    downX = event.getX();
                    downY = event.getY();
                    position = listView.pointToPosition((int) downX, (int) downY);
                    if (position != ListView.INVALID_POSITION) {
                        View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
                        if (child instanceof SwipeRow) {
                            row = (SwipeRow) child;
                        }
                    }
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    if (row == null || listener == null) {
                        return false;
                    }
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (!swiping) {
                        int slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
                        if (Math.abs(dx) <= slop || Math.abs(dx) <= Math.abs(dy)
                                || !listener.hasActions(position, dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT)) {
                            return false;
                        }
                        swiping = true;
                        listView.requestDisallowInterceptTouchEvent(true);
                        // the list stops its own handling of this touch (press state, scrolling)
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        listView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    SwipeDirection direction = directionOf(dx);
                    row.content.setTranslationX(dx);
                    row.showBackground(direction != null ? direction
                            : dx < 0 ? SwipeDirection.DIRECTION_NORMAL_LEFT : SwipeDirection.DIRECTION_NORMAL_RIGHT);
                    return true;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (!swiping) {
                        return false;
                    }
                    swiping = false;
                    SwipeDirection direction = event.getActionMasked() == MotionEvent.ACTION_UP
                            ? directionOf(event.getX() - downX) : null;
                    final SwipeRow swiped = row;
                    final int swipedPosition = position;
                    row = null;
                    if (direction == null || !listener.hasActions(swipedPosition, direction)) {
                        swiped.content.animate().translationX(0).setDuration(ANIMATION_MS)
                                .withEndAction(() -> swiped.showBackground(null));
                        return true;
                    }
                    final int[] positions = {swipedPosition};
                    final SwipeDirection[] directions = {direction};
                    if (listener.shouldDismiss(swipedPosition, direction)) {
                        float out = direction.isLeft() ? -swiped.getWidth() : swiped.getWidth();
                        swiped.content.animate().translationX(out).setDuration(ANIMATION_MS)
                                .withEndAction(() -> {
                                    listener.onSwipe(positions, directions);
                                    swiped.reset();
                                });
                    } else {
                        swiped.content.animate().translationX(0).setDuration(ANIMATION_MS)
                                .withEndAction(() -> swiped.showBackground(null));
                        listener.onSwipe(positions, directions);
                    }
                    return true;
                }
                default:
                    return false;
            }
        }

        /** Normal or far, left or right, by the share of the row width moved; null below a normal swipe. */
        private SwipeDirection directionOf(float dx) {
            float width = row.getWidth();
            if (width <= 0) {
                return null;
            }
            float share = Math.abs(dx) / width;
            if (share < NORMAL_SWIPE) {
                return null;
            }
            boolean far = share >= FAR_SWIPE;
            if (dx < 0) {
                return far ? SwipeDirection.DIRECTION_FAR_LEFT : SwipeDirection.DIRECTION_NORMAL_LEFT;
            }
            return far ? SwipeDirection.DIRECTION_FAR_RIGHT : SwipeDirection.DIRECTION_NORMAL_RIGHT;
        }
    }
}
