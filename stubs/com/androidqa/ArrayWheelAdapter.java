// Replacement of the wheel picker library (package com.androidqa), written from its callers in this project:
// rux/bom/qtn/HourQtn.java (new ArrayWheelAdapter(context, items), setTextColor, getItemText). The items of a
// WheelView and how their text looks.
package com.androidqa;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class ArrayWheelAdapter<T> {

    private final T[] items;
    int textColor = Color.BLACK;
    final float textSize;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
                context.getResources().getDisplayMetrics());
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getItemsCount() {
        return items.length;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
