/*
 * Shows a day/hour/minute/second picker for a time or duration question and stores the answer as
 * one total count of seconds under the "int" type. addAnswerGui builds the picker once and reuses
 * it on later calls. bind splits the stored seconds back into picker fields, or shows the current
 * clock time when there is no stored answer and this is not a duration. The picker's change
 * callback and save both write the same seconds total while modified is set.
 */
package rux.bom.qtn;

import android.widget.LinearLayout;

import java.util.Calendar;

import rux.bom.QtnData;
import rux.widget.DurationPicker;

public class TimeQtn extends QtnGui {

    boolean isDuration;
    DurationPicker picker;

    public TimeQtn(QtnData qtnData, boolean isDuration) {
        super(qtnData);
        this.isDuration = isDuration;
    }

    @Override
    protected void addAnswerGui(final LinearLayout l) {
        if (!created) {
            // Writes the answer as soon as the user changes a field, not only on save, but only
            // while modified is set after TimeQtn.this.onChange().
            picker = new DurationPicker(l.getContext()) {
                protected void onChange() {
                    setAnswered(true);
                    TimeQtn.this.onChange();
                    if (modified) {
                        int day = picker.getCurrentDay();
                        int hour = picker.getCurrentHour();
                        int min = picker.getCurrentMinute();
                        int sec = picker.getCurrentSecond();
                        // Example: 1 day 2 h 3 min 4 s gives ((1*24+2)*60+3)*60+4 = 93784 seconds.
                        data.setAnswer("int", (((day * 24 + hour) * 60 + min) * 60 + sec));
                    }
                }
            };
            String format = getData().getFormat();
            // Each letter in the format turns on one field; with no format, durations show days
            // and plain times do not.
            if (format == null || format.length() == 0) {
                if (isDuration)
                    format = "dhms";
                else
                    format = "hms";
            }
            picker.allowDay(format.indexOf('d') >= 0);
            picker.allowHour(format.indexOf('h') >= 0);
            picker.allowMinute(format.indexOf('m') >= 0);
            picker.allowSecond(format.indexOf('s') >= 0);

            created = true;
        } else {
            // The picker built on the first call is reused; it leaves its old parent before
            // addView, which Android refuses for a view that still has a parent.
            removeParentViews(picker);
        }
        l.addView(picker);
    }

    public void bind() {
        if (isDuration || data.getAnswer() != null) {
            // Reverses the save formula: 93784 gives 4 s, then 1563 gives 3 min, then 26 gives 2 h
            // and 1 day.
            long t = data.getAnswer().getIntVal();//in seconds
            int sec = (int) (t % 60);
            t /= 60;
            int min = (int) (t % 60);
            t /= 60;
            int hour = (int) (t % 24);
            t /= 24;
            picker.setCurrentDay((int) t);
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(min);
            picker.setCurrentSecond(sec);
        } else {// time
            //get current time
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            int sec = c.get(Calendar.SECOND);
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(min);
            picker.setCurrentSecond(sec);
        }
        setAnswered(!data.getAnswer().isNull());
    }

    /**
     * Returns true only when a changed value was written, and clears modified so a second call
     * writes nothing.
     */
    public boolean save() {
        if (modified) {
            setAnswered(true);
            int day = picker.getCurrentDay();
            int hour = picker.getCurrentHour();
            int min = picker.getCurrentMinute();
            int sec = picker.getCurrentSecond();
            data.setAnswer("int", (((day * 24 + hour) * 60 + min) * 60 + sec));
            modified = false;
            return true;
        }
        return false;
    }
}
