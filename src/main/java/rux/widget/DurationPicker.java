/*
 * Builds a horizontal row of four NumberPicker columns, each a vertical LinearLayout with the
 * picker above its unit label. Showing or hiding a field acts on that column, and the getters read
 * a field's value only while its column is visible. Any user change on a picker goes through one
 * listener to onChange. The day field does not wrap, and setCurrentDay can raise its maximum.
 */
package rux.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Row of day, hour, minute and second fields. Each field can be hidden; a hidden field reads 0.
 * Every change made by the user calls onChange.
 */
public class DurationPicker extends LinearLayout {

    // Days grow without wrapping; setCurrentDay raises this limit for a longer stored value.
    private static final int MAX_DAYS = 999;

    private final NumberPicker mDay;
    private final NumberPicker mHour;
    private final NumberPicker mMinute;
    private final NumberPicker mSecond;

    public DurationPicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mDay = addField(context, MAX_DAYS, "d");
        mHour = addField(context, 23, "h");
        mMinute = addField(context, 59, "m");
        mSecond = addField(context, 59, "s");
        // Turned off after the field is built, so scrolling the day wheel stops at 0 and at its
        // maximum instead of jumping across.
        mDay.setWrapSelectorWheel(false);
    }

    /**
     * Returns the picker, not its column; show and valueOf reach the column through getParent, so
     * the picker must stay the direct child of that LinearLayout.
     */
    private NumberPicker addField(Context context, int max, String unit) {
        NumberPicker field = new NumberPicker(context);
        field.setMinValue(0);
        field.setMaxValue(max);
        field.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                onChange();
            }
        });
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.addView(field);
        TextView label = new TextView(context);
        label.setText(unit);
        column.addView(label);
        addView(column);
        return field;
    }

    /**
     * Called after each change the user makes; values set from code do not call it.
     */
    protected void onChange() {
    }

    public void allowDay(boolean allow) {
        show(mDay, allow);
    }

    public void allowHour(boolean allow) {
        show(mHour, allow);
    }

    public void allowMinute(boolean allow) {
        show(mMinute, allow);
    }

    public void allowSecond(boolean allow) {
        show(mSecond, allow);
    }

    private void show(NumberPicker field, boolean allow) {
        ((LinearLayout) field.getParent()).setVisibility(allow ? VISIBLE : GONE);
    }

    /**
     * A hidden field reads 0 whatever it holds: hours hidden while set to 5 give getCurrentHour()
     * == 0.
     */
    private int valueOf(NumberPicker field) {
        return ((LinearLayout) field.getParent()).getVisibility() == VISIBLE ? field.getValue() : 0;
    }

    public int getCurrentDay() {
        return valueOf(mDay);
    }

    public int getCurrentHour() {
        return valueOf(mHour);
    }

    public int getCurrentMinute() {
        return valueOf(mMinute);
    }

    public int getCurrentSecond() {
        return valueOf(mSecond);
    }

    public void setCurrentDay(int day) {
        // A stored 1200 days would be clamped to 999 by NumberPicker, so the maximum is raised to
        // 1200 first.
        if (day > mDay.getMaxValue()) {
            mDay.setMaxValue(day);
            // Raising the maximum can turn wrapping back on, so it is turned off again.
            mDay.setWrapSelectorWheel(false);
        }
        mDay.setValue(day);
    }

    public void setCurrentHour(int hour) {
        // NumberPicker clamps values outside 0..23 into range.
        mHour.setValue(hour);
    }

    public void setCurrentMinute(int minute) {
        mMinute.setValue(minute);
    }

    public void setCurrentSecond(int second) {
        mSecond.setValue(second);
    }
}
