/*
 * Asks a yes/no question with an optional third "NA" choice and stores it as the string "yes",
 * "no" or "na". The choices are separate radio buttons, not a RadioGroup, so onPress unchecks the
 * others itself. Each press also marks the question answered and moves on through nextQtn. bind
 * checks the button that matches the stored string. save writes the string of the first checked
 * button, or clears the answer when none is checked.
 */
package rux.bom.qtn;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.QtnData;

public class YNAQtn extends QtnGui {

    /**
     * Stored answer strings; bind compares against them and save writes them.
     */
    static final String YES_ANSWER = "yes";
    static final String NO_ANSWER = "no";
    static final String NA_ANSWER = "na";
    static final String YES_STR = "Yes";
    static final String NO_STR = "No";
    static final String NA_STR = "NA";
    /**
     * Indexes each click listener passes to onPress to name its button.
     */
    static final int YES_IDX = 0;
    static final int NO_IDX = 1;
    static final int NA_IDX = 2;

    RadioButton yesButn, noButn, naButn;
    boolean allowNA;

    public YNAQtn(QtnData qtnData, boolean allowNA) {
        super(qtnData);
        this.allowNA = allowNA;
    }

    protected void addAnswerGui(final LinearLayout l) {
        // The same padding goes on all four sides of each button.
        int cp = l.getContext().getResources().getDimensionPixelSize(R.dimen.compound_padding);
        if (!created) {
            yesButn = new RadioButton(l.getContext());
            yesButn.setText(MLHelper.get("yes"));
            yesButn.setButtonDrawable(R.drawable.icon_tick_off);
            yesButn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.compound_button, 0);
            yesButn.setPadding(cp, cp, cp, cp);
            yesButn.setGravity(Gravity.CENTER);
            yesButn.setBackgroundResource(R.drawable.survey_button);
            yesButn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onPress(YES_IDX);
                }
            });
            noButn = new RadioButton(l.getContext());
            noButn.setText(MLHelper.get("no"));
            noButn.setButtonDrawable(R.drawable.icon_tick_off);
            noButn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.compound_button, 0);
            noButn.setPadding(cp, cp, cp, cp);
            noButn.setGravity(Gravity.CENTER);
            noButn.setBackgroundResource(R.drawable.survey_button);
            noButn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onPress(NO_IDX);
                }
            });
            // Without allowNA, naButn stays null, which is why bind, save and onPress check it
            // before use.
            if (allowNA) {
                naButn = new RadioButton(l.getContext());
                naButn.setText(MLHelper.get("na"));
                naButn.setButtonDrawable(R.drawable.icon_tick_off);
                naButn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.compound_button, 0);
                naButn.setPadding(cp, cp, cp, cp);
                naButn.setGravity(Gravity.CENTER);
                naButn.setBackgroundResource(R.drawable.survey_button);
                naButn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        onPress(NA_IDX);
                    }
                });
            }
            created = true;
        } else {
            removeParentViews(yesButn);
        }
        // One full-width LayoutParams with 20 px top and bottom margins is shared by all the
        // buttons.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 20, 0, 20);
        l.addView(yesButn, param);
        l.addView(noButn, param);
        if (allowNA)
            l.addView(naButn, param);
    }

    public void bind() {
        String answer = data.getAnswer().getStringVal();
        // Calling equals on the constant makes a null stored string leave every button unchecked.
        yesButn.setChecked(YES_ANSWER.equals(answer));
        noButn.setChecked(NO_ANSWER.equals(answer));
        if (naButn != null)
            naButn.setChecked(NA_ANSWER.equals(answer));
        setAnswered(!data.getAnswer().isNull());
    }

    public boolean save() {
        if (modified) {
            // Checked in yes, no, NA order, so the first checked button wins.
            if (yesButn.isChecked()) {
                setAnswered(true);
                data.setAnswer("string", YES_ANSWER);
            } else if (noButn.isChecked()) {
                setAnswered(true);
                data.setAnswer("string", NO_ANSWER);
            } else if (naButn != null && naButn.isChecked()) {
                setAnswered(true);
                data.setAnswer("string", NA_ANSWER);
            } else {
                setAnswered(false);
                // No checked button clears both the answer type and its value.
                data.setAnswer(null, null);
            }
            modified = false;
            return true;
        }
        return false;
    }

    protected void onPress(int i) {
        if (i == YES_IDX) {
            // Other buttons are cleared only when the pressed one ended up checked.
            if (yesButn.isChecked()) {
                noButn.setChecked(false);
                if (naButn != null)
                    naButn.setChecked(false);
            }
        } else if (i == NO_IDX) {
            if (noButn.isChecked()) {
                yesButn.setChecked(false);
                if (naButn != null)
                    naButn.setChecked(false);
            }
        } else if (i == NA_IDX) {
            // An NA press always clears yes and no.
            noButn.setChecked(false);
            yesButn.setChecked(false);
        }
        // Records the change, marks the question answered, then advances; nextQtn runs last so the
        // answer state is set first.
        onChange();
        setAnswered(true);
        super.nextQtn();
    }
}
