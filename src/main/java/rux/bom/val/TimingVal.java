/*
 * Builds one form row that shows a running clock and records the time of day when captured.
 * addValPoint creates the views with both the label and the clock hidden. start reveals the clock,
 * and capture hides it again and returns the question reference with a zero-padded 12-hour time
 * string. reset rebuilds the right-hand container so the row can be used again.
 */
package rux.bom.val;

import android.view.Gravity;
import android.view.View;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class TimingVal extends ValidationPointGUI {

    LinearLayout leftLayout;
    LinearLayout rightLayout;
    LinearLayout child;
    DigitalClock dc;
    TextView valText;
    TextView timePoint;
    Calendar c;
    LinearLayout textholder;
    LinearLayout.LayoutParams parms;
    LinearLayout.LayoutParams paramsTextholder;
    String qtnRef;
    String hint;


    /**
     * Stores the question reference and hint that capture and getHint return later.
     */
    public void addValPoint(FrameLayout mainLayout, String qtn, String hint) {

        qtnRef = qtn;
        this.hint = hint;

        timePoint = new TextView(mainLayout.getContext());
        timePoint.setGravity(Gravity.CENTER);


        valText = new TextView(mainLayout.getContext());
        dc = new DigitalClock(mainLayout.getContext());
        dc.setVisibility(View.INVISIBLE);
        child = new LinearLayout(mainLayout.getContext());
        leftLayout = new LinearLayout(mainLayout.getContext());
        textholder = new LinearLayout(mainLayout.getContext());
        rightLayout = new LinearLayout(mainLayout.getContext());

        // The vertical orientation, a weight sum of 2 and weight 1 on each child give the label
        // the top half of the row and the clock the bottom half.
        child.setOrientation(LinearLayout.VERTICAL);
        child.setWeightSum(2f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        valText.setGravity(Gravity.CENTER);
        valText.setVisibility(View.INVISIBLE);
        leftLayout.addView(valText, params);


        dc.setGravity(Gravity.RIGHT);

        textholder.addView(dc);
        textholder.setGravity(Gravity.CENTER);
        // The holder wraps the clock's width, takes a 0.5 weight and is centred inside
        // rightLayout.
        paramsTextholder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
        paramsTextholder.gravity = Gravity.CENTER;
        rightLayout.addView(textholder, paramsTextholder);

        parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        child.addView(leftLayout, parms);
        child.addView(rightLayout, parms);


        width = textholder.getWidth();


        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        childParams.setMargins(0, 10, 0, 0);
        mainLayout.addView(child, childParams);

    }

    int width;

    public void hideTimer() {

        dc.setVisibility(View.INVISIBLE);

    }

    @Override
    public void hidePoint() {

        dc.setVisibility(View.INVISIBLE);

    }

    @Override
    public String capture() {

        // Each call reads the current system time, not anything from the DigitalClock view.
        c = Calendar.getInstance();

        // Afternoon hours have 12 subtracted, so 14:05:09 gives hours "2".
        String hours = String.valueOf(c.get(Calendar.AM_PM) == Calendar.AM ? c.getTime().getHours() : c.getTime().getHours() - 12);
        String mins = String.valueOf(c.getTime().getMinutes());
        String sec = String.valueOf(c.getTime().getSeconds());


        // Hides the clock once the time has been taken.
        hidePoint();

        // Pads single-digit parts with a leading zero, so the example above becomes "Q3=>02:05:09"
        // for reference "Q3".
        return qtnRef + "=>" + (hours.length() == 1 ? "0" + hours : hours) + ":" + (mins.length() == 1 ? "0" + mins : mins) + ":" + (sec.length() == 1 ? "0" + sec : sec);


    }

    @Override
    public void start() {

        dc.setVisibility(View.VISIBLE);


    }

    @Override
    public void reset() {


        // The clock and the holder are detached first because a view cannot be added while it
        // still has a parent. Re-adding them in this order restores the original nesting, with the
        // clock hidden.
        textholder.removeAllViews();
        rightLayout.removeAllViews();
        textholder.addView(dc);
        hideTimer();
        rightLayout.addView(textholder, paramsTextholder);
    }

    @Override
    public void setText(String txt) {
        valText.setText(txt);
    }

    @Override
    public void activateLabel() {
        valText.setVisibility(View.VISIBLE);


    }

    @Override
    public void hideLabel() {
        valText.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getHint() {

        return hint;
    }

    public void removeCapturedpoint() {
        textholder.removeView(timePoint);
    }
}
