/*
 * Builds one form row for a numeric answer and returns the typed value as a question reference
 * paired with the number. addNumberValPoint must run first, because it creates every view and
 * stores the parent layout that start uses. The field stays disabled until start enables it,
 * focuses it and opens the keyboard. capture then disables it again and returns a result only when
 * the text passes Util.isNum. reset, setText and the label methods act on views that already
 * exist.
 */
package rux.bom.val;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.app.R;
import rux.misc.Global;
import rux.misc.Util;

public class NumberVal extends ValidationPointGUI {
    LinearLayout leftLayout;
    LinearLayout rightLayout;
    LinearLayout child;
    TextView filler;
    TextView valText;
    EditText numberValText;
    LinearLayout.LayoutParams parms;
    LinearLayout.LayoutParams paramsTextholder;
    String qtnRef;
    String hint;
    FrameLayout parent;

    /**
     * Nests the layouts like this: the horizontal child has a weight sum of 2 and splits its width
     * equally between leftLayout (the label) and rightLayout. rightLayout has a weight sum of 1
     * and splits its width 0.3 / 0.7 between the input field and the empty filler.
     */
    public void addNumberValPoint(FrameLayout mainLayout, String qtn, String hint) {

        parent = mainLayout;
        qtnRef = qtn;
        this.hint = hint;

        valText = new TextView(mainLayout.getContext());

        child = new LinearLayout(mainLayout.getContext());
        numberValText = new EditText(mainLayout.getContext());
        child = new LinearLayout(mainLayout.getContext());
        filler = new TextView(mainLayout.getContext());
        leftLayout = new LinearLayout(mainLayout.getContext());
        rightLayout = new LinearLayout(mainLayout.getContext());
        rightLayout.setWeightSum(1f);
        child.setOrientation(LinearLayout.HORIZONTAL);
        child.setWeightSum(2f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        valText.setGravity(Gravity.CENTER);
        // The text size follows the screen height, so a height of 1280 gives a size of 20.
        valText.setTextSize(Global.SCREEN_HEIGHT / 64);
        leftLayout.addView(valText, params);

        // The field has a fixed height of 25 pixels. The 0.3 weight gives it 30% of rightLayout's
        // width, and the filler takes the remaining 70%.
        paramsTextholder = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25, 0.3f);


        numberValText.setGravity(Gravity.CENTER_HORIZONTAL);
        numberValText.setBackgroundDrawable(mainLayout.getContext().getResources().getDrawable(R.drawable.textboxroundedcornder));
        numberValText.setTextSize(Global.SCREEN_HEIGHT / 64);
        numberValText.setPadding(0, 0, 0, 0);
        // The field starts read-only so nothing can be typed before this point is started.
        numberValText.setEnabled(false);
        rightLayout.addView(numberValText, paramsTextholder);


        LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);


        rightLayout.addView(filler, fillerParams);
        parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        child.addView(leftLayout, parms);
        child.addView(rightLayout, parms);


        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        childParams.setMargins(0, 10, 0, 0);
        mainLayout.addView(child, childParams);


    }

    @Override
    public void hidePoint() {


    }

    @Override
    public String capture() {

        numberValText.setEnabled(false);

        // For question reference "Q5" and text "42", this returns "Q5=>42". Text that Util.isNum
        // rejects makes the method return null, so callers must handle null.
        if (Util.isNum((String.valueOf(numberValText.getText()))))
            return qtnRef + "=>" + numberValText.getText();
        else
            return null;
    }

    @Override
    public void start() {
        // Enables and focuses the field and forces the soft keyboard open, since the user must type
        // a number.
        numberValText.setEnabled(true);
        numberValText.requestFocus();
        // Uses the parent stored by addNumberValPoint, so calling start before that method fails
        // on a null parent.
        InputMethodManager imm = (InputMethodManager) parent.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
        imm.showSoftInput(numberValText, InputMethodManager.SHOW_FORCED);

    }

    @Override
    public void reset() {
        // Only the typed value is cleared; the enabled state and the label visibility stay as they
        // were.
        numberValText.setText("");
    }

    @Override
    public void setText(String txt) {
        // Sets the caption beside the field, not the value inside it.
        valText.setText(txt);
    }

    @Override
    public void activateLabel() {
        valText.setVisibility(View.VISIBLE);


    }

    @Override
    public void hideLabel() {
        // INVISIBLE still reserves the label's space, so the row keeps its layout while the label
        // is hidden.
        valText.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getHint() {


        return hint;
    }


}
