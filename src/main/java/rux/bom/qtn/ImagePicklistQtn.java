/*
 * Shows a question's picklist options as images in a centered, wrapping row and tracks the chosen
 * ones in mSelectedAnswers. addAnswerGui inflates the layout and binds mRecyclerView once, then on
 * every call filters the options by their rules and passes them, with this object, to a new
 * adapter. bind loads the stored answer into mSelectedAnswers, onOptionSelected changes it, and
 * save writes it as a string in single mode or a list of tuples in multi mode.
 */
package rux.bom.qtn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;
import java.util.List;

import rux.app.R;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.bom.qtn.adapter.ImagePicklistRecyclerViewAdapter;
import rux.ws.Tuple;
import rux.ws.WSHelper;

/**
 * Image picklist question with possible multiple selections.
 */
public class ImagePicklistQtn extends QtnGui {
    /**
     * Set at construction; chooses between toggling options with a list answer and replacing the
     * one choice with a string answer.
     */
    public boolean multi;

    @BindView(R.id.picklist_view)
    RecyclerView mRecyclerView;
    ImagePicklistRecyclerViewAdapter mAdapter;
    /**
     * Chosen options in selection order; onOptionSelected leaves at most one in single mode.
     */
    public ArrayList<OptData> mSelectedAnswers;

    public ImagePicklistQtn(QtnData qtnData, boolean multi) {
        super(qtnData);
        this.multi = multi;
        mSelectedAnswers = new ArrayList<>();
    }

    @Override
    protected void addAnswerGui(LinearLayout parentLayout) {
        if (!created) {
            //Inflate the outer image picklist.
            ImagePicklistLayout imagePicklistLayout = new ImagePicklistLayout(qnrAct);
            View layout = imagePicklistLayout.getLayout(parentLayout);

            // Binding runs against the inflated view so mRecyclerView is found by its id, as done
            // in ImagePicklistQtn_ViewBinding.
            ButterKnife.bind(this, layout);

            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(qnrAct);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);

            mRecyclerView.setLayoutManager(flexboxLayoutManager);
            created = true;
        }

        // Filtering reruns on each call: an option stays when its picklist rule is empty or passes
        // and its binary digit position also passes.
        List<OptData> validOptions = new ArrayList<>();
        for (OptData optData : data.getPicklist().getOptions()) {
            if ((optData.getPicklistRule().isEmpty() || WSHelper.appRuleInterpretor(optData.getPicklistRule())) && WSHelper.binaryRuleInterpretor(optData.getBinaryDigitPos()))
                validOptions.add(optData);
        }
        mAdapter = new ImagePicklistRecyclerViewAdapter(this, validOptions, R.layout.qtn_image_picklist_view);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bind() {
        if (multi) {
            Object answer = data.getAnswer().getValue();
            // A stored value that is not a List counts as no selections.
            setMultiAnswer(answer instanceof List ? (List<Tuple>) answer : null);
        } else
            setSingleAnswer(data.getAnswer().getStringVal());
    }

    @Override
    public boolean save() {
        if (modified) {
            if (multi)
                data.setAnswer("vector", getMultiAnswer());
            else {
                // With nothing chosen the answer is cleared rather than saved as an empty string.
                if (getSingleAnswer() != null)
                    data.setAnswer("string", getSingleAnswer());
                else
                    data.setAnswer(null, null);
            }
            modified = false;
            return true;
        }
        return false;
    }

    private String getSingleAnswer() {
        // The first test never applies inside save, which calls this only while modified.
        if (data.getAnswer().isNull() && !modified) return null;
        else if (mSelectedAnswers == null || mSelectedAnswers.size() < 1) return null;
        else return mSelectedAnswers.get(0).getName();
    }

    protected void setSingleAnswer(String answer) {
        mSelectedAnswers.clear();
        // Every option whose name equals the answer is selected; a null or unknown answer leaves
        // the selection empty.
        for (OptData opt : data.getPicklist().getOptions()) {
            if (opt.getName().equals(answer)) {
                mSelectedAnswers.add(opt);
            }
        }
    }

    public void onOptionSelected(OptData option) {
        if (multi) {
            // Multi mode toggles the option in or out; single mode below replaces the whole
            // selection.
            if (isSelected(option))
                mSelectedAnswers.remove(option);
            else
                mSelectedAnswers.add(option);
        } else {
            mSelectedAnswers.clear();
            mSelectedAnswers.add(option);
        }

        // Answered while at least one option is chosen, so removing the last one in multi mode
        // marks the question unanswered.
        setAnswered(mSelectedAnswers.size() > 0);
        onChange();

        //A single selection moves straight on to the next question.
        if (!multi)
            nextQtn();
    }

    protected List<Tuple> getMultiAnswer() {
        List<Tuple> mAnswerTuples = new ArrayList<>();
        for (OptData opt : mSelectedAnswers) {
            // Each name becomes a string tuple with no key, the shape setMultiAnswer reads back
            // through getValue.
            mAnswerTuples.add(new Tuple(null, "string", opt.getName()));
        }

        return mAnswerTuples;
    }

    protected void setMultiAnswer(List<Tuple> answer) {
        // A null list counts as zero answers. The stored list replaces any earlier selection.
        mSelectedAnswers.clear();
        int count = answer == null ? 0 : answer.size();
        for (int i = 0; i < count; i++) {
            // Names are matched as in setSingleAnswer; a stored name no longer among the options
            // is dropped.
            String singleAnswer = answer.get(i).getValue().toString();
            for (OptData opt : data.getPicklist().getOptions()) {
                if (opt.getName().equals(singleAnswer)) {
                    mSelectedAnswers.add(opt);
                }
            }
        }
    }

    /**
     * Compares by name, so a different OptData object with the same name counts as selected.
     */
    public boolean isSelected(OptData option) {
        for (OptData mOption : mSelectedAnswers) {
            if (mOption.getName().equals(option.getName()))
                return true;
        }
        return false;
    }

    /** Inflate the image picklist layout */
    class ImagePicklistLayout extends LinearLayout{
        Context context;
        View layoutView;

        public ImagePicklistLayout(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * With parentLayout as root, inflate attaches the layout to it and returns parentLayout
         * itself, so layoutView is the parent and the binding finds picklist_view inside it;
         * without an inflater layoutView stays null.
         */
        public void inflateLayout(LinearLayout parentLayout) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (li != null) {
                layoutView = li.inflate(R.layout.qtn_image_picklist, parentLayout);
            }
        }

        public View getLayout(LinearLayout parentLayout) {
            inflateLayout(parentLayout);
            return layoutView;
        }
    }
}
