package rux.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shrinks its text until it fits its box and line limit, never below the minimum
 * text size. Each new text starts again from the size given in the layout.
 */
public class AutoResizeTextView extends AppCompatTextView {

    private final float mMaxTextSize;
    private float mMinTextSize;
    private boolean mNeedsResize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured once, before any resize, so every new text or box starts again from the size
        // given in the layout rather than from the last shrunk size.
        mMaxTextSize = getTextSize();
        // With min equal to max the shrink loop never runs, so the text does not shrink until
        // setMinTextSize is called.
        mMinTextSize = mMaxTextSize;
    }

    /**
     * Smallest size in pixels the text may shrink to.
     */
    public void setMinTextSize(float minTextSize) {
        mMinTextSize = minTextSize;
        mNeedsResize = true;
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mNeedsResize = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            mNeedsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || mNeedsResize) {
            // Measures only the area inside the compound padding, where the text and its drawables
            // actually go.
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
            return;
        }
        // A box that grows with its text limits only the line count.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = Integer.MAX_VALUE;
        }
        // A copy, so trying sizes never changes the size the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // Steps of 1 px, the last one clamped to the minimum: max 40, min 12.5 tries 40, 39, ...
        // 13, 12.5. The minimum is kept even if the text still does not fit.
        while (size > mMinTextSize && !fits(text, paint, size, width, height)) {
            size = Math.max(mMinTextSize, size - 1);
        }
        mNeedsResize = false;
        // setTextSize lays the view out again, so it is skipped when the size is already right.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        // getMaxLines is -1 when the limit is a height rather than a line count.
        int maxLines = getMaxLines();
        // Both limits must hold at once: the height of the box and, when there is one, the line
        // count.
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }
}
