/*
 * Turns the validation points of one stage into GUI rows inside a single FrameLayout that is added
 * to a ScrollView. The rows are kept in an ordered list, and callers address them by index.
 * constructGUI fills that list from one stage's point summaries. start, capture, label toggling,
 * hidePoint and reset then forward to the row at a given index. removeAllViews clears both the
 * views and the list before another stage is built.
 */
package rux.bom.val;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import rux.bom.ValidationPointSummary;
import rux.bom.ValidationStage;

public class ValidationGui {

    FrameLayout valPointHolder;
    List<ValidationStage> validationStages;

    List<ValidationPointGUI> collection;

    /**
     * Creates the one FrameLayout that holds all rows and attaches it to the given ScrollView at
     * full size.
     */
    public ValidationGui(List<ValidationStage> vsList, ScrollView mainLayout) {

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        validationStages = vsList;
        valPointHolder = new FrameLayout(mainLayout.getContext());
        valPointHolder.setForegroundGravity(Gravity.CENTER);

        collection = new ArrayList<ValidationPointGUI>();
        mainLayout.addView(valPointHolder, parms);

    }

    /**
     * Appends one row per timing or numeric-input point, in list order; other point types produce
     * no row. The list is not cleared here, so calling this twice without removeAllViews adds
     * duplicates. Returns the stage name.
     */
    public String constructGUI(int vsIndex) {
        ValidationStage validationStage = validationStages.get(vsIndex);
        List<ValidationPointSummary> vpList = validationStage.getValidationPoints();


        for (int i = 0; i < vpList.size(); i++) {
            ValidationPointSummary vo = vpList.get(i);
            if (vo.getType() == ValidationPointSummary.TIMING_POINT) {
                TimingVal timingVal = new TimingVal();
                timingVal.addValPoint(valPointHolder, vo.getQtnRef(), vo.getHint());
                timingVal.setText(vo.getName());
                collection.add(timingVal);

            }

            if (vo.getType() == ValidationPointSummary.NUM_INPUT_POINT) {
                NumberVal numberVal = new NumberVal();
                numberVal.addNumberValPoint(valPointHolder, vo.getQtnRef(), vo.getHint());
                numberVal.setText(vo.getName());
                collection.add(numberVal);

            }
        }

        return validationStage.getStageName();
    }

    /**
     * For any index above zero, this shows the row's label and hides the previous row's label, so
     * start(2) reveals label 2 and hides label 1. It then starts the row and returns that row's
     * hint.
     */
    public String start(int pointIndex) {

        if (pointIndex != 0) {
            nextPoint(pointIndex);

        }
        collection.get(pointIndex).start();
        return collection.get(pointIndex).getHint();


    }

    /**
     * Starts the row without changing any labels.
     */
    public void startTimer(int pointIndex) {

        collection.get(pointIndex).start();


    }

    public String capture(int index) {
        return collection.get(index).capture();
    }

    public void activateLabel(int index) {

        collection.get(index).activateLabel();
    }

    public void hideLabel(int index) {

        collection.get(index).hideLabel();
    }

    public void nextPoint(int index) {


        activateLabel(index);
        hideLabel(index - 1);


    }


    /**
     * Tests stage indexes, not point indexes: with 3 stages, next(2) is true and next(3) is false.
     */
    public boolean next(int index) {

        return index < validationStages.size();
    }

    public int points() {
        return collection.size();
    }

    public void reset() {

        for (ValidationPointGUI vp : collection) {
            vp.reset();

        }


    }

    public void hidePoint(int i) {

        collection.get(i).hidePoint();


    }

    /**
     * Replacing the list makes point indexes start from 0 again for the next constructGUI.
     */
    public void removeAllViews() {
        valPointHolder.removeAllViews();

        collection = new ArrayList<>();
    }
}
