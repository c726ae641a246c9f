// Replacement of the wheel picker library (package com.androidqa), written from its callers in this project:
// rux/bom/qtn/HourQtn.java (setViewAdapter, getViewAdapter, setVisibleItems, setCurrentItem, getCurrentItem,
// addChangingListener, addScrollingListener). A vertical list of the adapter's items with the current one in
// the middle, moved by dragging.
package com.androidqa;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float lastY;
    private float downY;
    /** Distance the items are dragged away from their resting place, in pixels. */
    private float offset;
    private boolean scrolling;

    public WheelView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return adapter;
    }

    /** Number of rows shown, the current item in the middle. */
    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to the item (kept inside the adapter's range) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(count - 1, index));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private float itemHeight() {
        return (float) getHeight() / visibleItems;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || getHeight() == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f + offset;
        paint.setTextSize(Math.min(adapter.textSize, h * 0.6f));
        float baseline = -(paint.ascent() + paint.descent()) / 2f;
        int reach = visibleItems / 2 + 2;
        for (int i = currentItem - reach; i <= currentItem + reach; i++) {
            CharSequence text = adapter.getItemText(i);
            if (text == null) {
                continue;
            }
            paint.setColor(adapter.textColor);
            if (i != currentItem) {
                paint.setAlpha(0x66);
            }
            canvas.drawText(text.toString(), getWidth() / 2f, centerY + (i - currentItem) * h + baseline, paint);
        }
        // lines above and below the current row
        paint.setColor(adapter.textColor);
        paint.setStrokeWidth(2);
        float top = getHeight() / 2f - h / 2f;
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, top + h, getWidth(), top + h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        l.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    drag(event.getY() - lastY);
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                        l.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Dragging down brings earlier items to the middle, dragging up later ones. */
    private void drag(float dy) {
        float h = itemHeight();
        if (h <= 0) {
            return;
        }
        offset += dy;
        int last = adapter.getItemsCount() - 1;
        while (offset > h / 2 && currentItem > 0) {
            offset -= h;
            setCurrentItem(currentItem - 1);
        }
        while (offset < -h / 2 && currentItem < last) {
            offset += h;
            setCurrentItem(currentItem + 1);
        }
        // no dragging past either end
        if (currentItem == 0 && offset > 0 || currentItem == last && offset < 0) {
            offset = 0;
        }
        invalidate();
    }
}
