/*
 * Shows a picklist question as a slider with a face image. Each seek bar position is one picklist
 * option in order, and each position shows the drawable named "ic_emotion_" plus that position.
 * addAnswerGui inflates and binds the views once, labels both ends from the first and last option
 * texts, and attaches the listener. Moving the slider swaps the image, moves the value bubble and
 * marks the question answered. bind selects the position whose option name equals the stored
 * answer, and save stores the name of the option at the current position.
 */
package rux.bom.qtn;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import rux.app.R;
import rux.bom.MLHelper;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.misc.CustomSeekBar;
import rux.misc.Global;

public class EmojiQtn extends QtnGui {

    @BindView(R.id.emoji_image)
    ImageView mEmoji;
    @BindView(R.id.minValue)
    TextView mMinValue;
    @BindView(R.id.maxValue)
    TextView mMaxValue;
    @BindView(R.id.guide)
    TextView mGuide;
    @BindView(R.id.seekBar)
    CustomSeekBar mSeekBar;
    @BindView(R.id.value)
    TextView mValue;

    /**
     * Horizontal offset added to the thumb's centre x when placing the value bubble; which value
     * applies depends on the interface mode that Global reports.
     */
    private int padding = Global.useNewUserInterface() ? -30 : 10;

    EmojiQtn(QtnData data) {
        super(data);
    }

    @Override
    protected void addAnswerGui(LinearLayout linearLayout) {

        // Views are built only on the first call; later calls keep the existing slider and its
        // listener.
        if (!created) {
            //inflate qtn layout
            EmojiLayout emojiLayout = new EmojiLayout(qnrAct);
            // inflate with a parent attaches the layout to linearLayout and returns linearLayout
            // itself, so v is the parent and the bindings below are found inside it; without an
            // inflater service v is null.
            View v = emojiLayout.getLayout(linearLayout);

            ButterKnife.setDebug(true);
            // Fills the annotated fields from v, so it must run before any of them is used below.
            ButterKnife.bind(this, v);

            mGuide.setText(MLHelper.get("useSlider"));

            //get option data
            List<OptData> options = data.getPicklist().getOptions();

            // Options are read in order: index 0 labels the left end and the last index labels the
            // right end.
            OptData opt_max = options.get(options.size() - 1);
            OptData opt_min = options.get(0);
            // numericVal collects the leading digits of the last option's text, so "10abc" gives
            // "10". Its length picks how many characters are cut from the right label below: 5 for
            // two or more digits, otherwise 4. The left label always drops 4.
            String numericVal = "";
            for (int i = 0; i < opt_max.getText().length(); i++) {
                if (Character.isDigit(opt_max.getText().charAt(i))) {
                    numericVal += String.valueOf(opt_max.getText().charAt(i));
                } else {
                    break;
                }
            }

            // Places the bubble for the current thumb; the same method runs again on every
            // progress change.
            updatePositionAndShape(v);

            //handling seekbar
            mSeekBar.setMax(options.size() - 1);
            // With 5 options the max is 4 and integer division starts the thumb at 2, showing
            // ic_emotion_2; with 4 options the max is 3 and the start is 1. The listener is not
            // attached yet, so this does not mark the question answered.
            mSeekBar.setProgress(mSeekBar.getMax() / 2);//set middle value initially
            int id = v.getResources().getIdentifier("ic_emotion_" + mSeekBar.getProgress(), "drawable", v.getContext().getPackageName());
            mEmoji.setImageResource(id);//set mEmoji according to progress

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                // One animation instance is loaded with the listener and reused on touch start,
                // touch stop and every change.
                Animation shake = AnimationUtils.loadAnimation(v.getContext(), R.anim.wiggle);

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mEmoji.startAnimation(shake);

                    int id = v.getResources().getIdentifier("ic_emotion_" + progress, "drawable", v.getContext().getPackageName());
                    mEmoji.setImageResource(id);//update progress

                    updatePositionAndShape(v);

                    mValue.setText(String.valueOf(progress));

                    // fromUser is ignored, so a setProgress call from bind also marks the question
                    // answered and calls onChange.
                    setAnswered(true);
                    onChange();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mEmoji.startAnimation(shake);
                    // The numeric bubble is visible only while the thumb is being dragged.
                    mValue.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mEmoji.startAnimation(shake);
                    mValue.setVisibility(View.INVISIBLE);
                }
            });

            //set max value below right of seekbar
            mMaxValue.setText(opt_max.getText().substring(numericVal.length() > 1 ? 5 : 4));//check if numeric is a double digit number

            //set min value below left of seekbar
            mMinValue.setText(opt_min.getText().substring(4));

            // A stored answer counts as answered before bind moves the slider; created then stops
            // the views from being rebuilt.
            if (!data.getAnswer().isNull()) setAnswered(true);//if initial value should be displayed
            created = true;
        }
    }

    @Override
    public void bind() {
        setSingleAnswer(data.getAnswer().getStringVal());
    }

    @Override
    public boolean save() {
        data.setAnswer("string", getSingleAnswer());
        modified = false;
        return true;
    }

    /**
     * Selects the first option whose name equals the value; if nothing matches, including a null
     * value, the position is unchanged.
     */
    private void setSingleAnswer(String option) {
        List<OptData> options = data.getPicklist().getOptions();
        for (int idx = 0; idx < options.size(); idx++) {
            if (options.get(idx).getName().equals(option)) {
                mSeekBar.setProgress(idx);
                break;
            }
        }
    }

    private String getSingleAnswer() {
        // Returns null while nothing is stored and modified is false, so save then writes a null
        // answer rather than the middle option.
        if (data.getAnswer().isNull() && !modified) return null;
        List<OptData> options = data.getPicklist().getOptions();
        return options.get(mSeekBar.getProgress()).getName();
    }

    private void updatePositionAndShape(View v) {

        // Reads the thumb drawable's current bounds, so the bubble follows the thumb after each
        // progress change.
        Rect bounds = mSeekBar.getSeekBarThumb().getBounds();
        mValue.setX(bounds.centerX() + padding);

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Half the view height rounds the ends into a pill shape; before layout the height is 0,
        // which gives square corners. A new drawable is built on every call.
        shape.setCornerRadius(mValue.getHeight() / 2);
        shape.setColor(v.getContext().getResources().getColor(R.color.seekbar_value_bubble_background));
        mValue.setBackground(shape);
    }

    /**
     * Exists only to inflate qtn_emoji into a given parent; addAnswerGui does not add the
     * EmojiLayout instance itself to any view.
     */
    class EmojiLayout extends LinearLayout {

        View view;
        Context act;

        public EmojiLayout(Context act) {
            super(act);
            this.act = act;
        }

        public void inflateLayout(LinearLayout parent) {
            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                view = inflater.inflate(R.layout.qtn_emoji, parent);
            }
        }

        /**
         * Returns the view from inflateLayout, or null when no inflater was available.
         */
        public View getLayout(LinearLayout linearLayout) {
            inflateLayout(linearLayout);
            return view;
        }
    }

}
