/*
 * Renders a group of sub-questions as one screen. The comma-separated names in the group text are
 * looked up in the shared question tuple, and each applicable member gets a label row with an
 * optional prefix image, followed by a text field or a time-choice spinner. textHashMap records,
 * in group order, the EditText or the spinner's selected item under each name. bind,
 * validateAnswer and save walk that map and re-read each sub-question through qtnIndex. Typing
 * writes the cleaned text into this question's own answer, and a non-empty phone field enables the
 * spinner. addAnswerGui must run first, because the other methods read textHashMap, context and
 * edit.
 */
package rux.bom.qtn;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rux.app.R;
import rux.bom.EmbeddedImages;
import rux.bom.OptData;
import rux.bom.QtnData;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.Tuple;
import rux.ws.WSHelper;

public class GroupQtn extends QtnGui {
    /**
     * Characters that the input filter refuses in every text field.
     */
    static String NOT_ALLOWED_CHAR = "&<>";
    /**
     * Shared question tuple from WSHelper, read when this object is created; every sub-question is
     * looked up in it by index.
     */
    Tuple qtns = WSHelper.qtns;

    private Context context;
    String[] groupQtnArr;
    /**
     * Maps a sub-question name to its index in qtns; it is taken from WSHelper in addAnswerGui.
     */
    HashMap<String, Integer> qtnIndex;
    TextView qtnText;
    TextView qtnTextLabel;
    EditText edit;
    ImageView mImagePrefixView;
    /**
     * Fixed id for the prefix image, so the label's RIGHT_OF rule can refer to it; each row is its
     * own RelativeLayout, so the id only needs to be unique within that row.
     */
    final int IMAGE_PREFIX_VIEW_ID = 1;

    CheckBox checkBox;
    /**
     * Keyed by sub-question name in group-text order. Values are EditTexts, or, for a time
     * question, the spinner's selected item at build time.
     */
    LinkedHashMap<String, Object> textHashMap;

    private Spinner mContactSpinner;
    String[] spinnerText;
    ArrayAdapter<String> mSpinnerAdapter;
    /**
     * Set once any time sub-question is built; the text watcher touches the spinner only when this
     * is true.
     */
    boolean mspinner = false;


    public GroupQtn(QtnData data) {
        super(data);
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    protected void addAnswerGui(LinearLayout layout) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        context = layout.getContext();
        // created is set inside the loop, so if no sub-question produces a row, the next call
        // rebuilds everything from scratch.
        if (!created) {
            qtnIndex = WSHelper.qtnIndex;
            // Spaces are stripped before splitting, so "a, b" yields the names "a" and "b".
            groupQtnArr = data.getQtnGroupText().replace(" ", "").split(",");

            textHashMap = new LinkedHashMap<>();
            if (groupQtnArr.length > 0) {
                for (String e : groupQtnArr) {
                    // Each name must be a key of qtnIndex; a missing name unboxes null and throws.
                    QtnData qd = new QtnData(qtns.getElemByIndex(qtnIndex.get(e)));

                    // A non-empty applicability rule is evaluated here and overrides the stored
                    // flag.
                    if (!qd.getAppRule().equals("")) {
                        qd.setApplicable(WSHelper.appRuleInterpretor(qd.getAppRule()));
                    }

                    if (qd.getApplicable()) {

                        // A row is built only for members flagged as group questions whose rule is
                        // not the literal "1=0" or "0=1".
                        if (!qd.getGroupQtn()) {
                            continue;
                        }
                        if (qd.getAppRule().equals("1=0")) {
                            continue;
                        }
                        if (qd.getAppRule().equals("0=1")) {
                            continue;
                        }

                        // Literal backslash-n sequences become HTML line breaks for Html.fromHtml
                        // below.
                        String qtext = qd.getText().replace("\\n", "<br>");
                        // The pattern is anchored at both ends and compiled without MULTILINE, so
                        // it matches only when the whole text is a www-style address ending in
                        // .pdf.
                        String pdfUrlRegEx = "^(https?:\\/\\/)?www\\.([\\da-z\\.-]+)\\.([a-z\\.]{2,6})\\/[\\w \\.-]+?\\.pdf$";
                        Pattern pdfRegEx = Pattern.compile(pdfUrlRegEx);
                        Matcher m = pdfRegEx.matcher(qtext);


                        // On a match, the text from the first "http" onward is moved behind the
                        // viewer prefix, so the label links to the viewer instead of the raw file.
                        if (qtext.contains("http") && m.find()) {
                            int linkStart = qtext.indexOf("http");
                            String linkHref = qtext.substring(linkStart);
                            qtext = qtext.substring(0, linkStart);
                            String viewerUrl = "https://docs.google.com/gview?embedded=true&url=";
                            qtext += viewerUrl + linkHref;
                        }


                        // One RelativeLayout per sub-question holds its prefix image and label;
                        // the input is added to layout separately, below this row.
                        RelativeLayout groupQtnLayout = new RelativeLayout(context);
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // Set Image(icon) for QTN Text prefix.
                        mImagePrefixView = new ImageView(context);
                        mImagePrefixView.setId(IMAGE_PREFIX_VIEW_ID);
                        // The 50 dp image with 5 dp padding is added to every row. Only rows with
                        // a prefix type get an image and push the label to its right.
                        mImagePrefixView.setPadding(Util.convertDPToPixel(qnrAct,5), Util.convertDPToPixel(qnrAct,5), Util.convertDPToPixel(qnrAct,5), Util.convertDPToPixel(qnrAct,5));
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Util.convertDPToPixel(qnrAct,50), Util.convertDPToPixel(qnrAct,50));
                        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        groupQtnLayout.addView(mImagePrefixView, params1);

                        //QTN TEXT  LABEL
                        TextView qtnTextLabel = new TextView(context);
                        // The qtnText field keeps the last label built; this local shadows the
                        // qtnTextLabel field, which stays unset.
                        qtnText = qtnTextLabel;
                        qtnTextLabel.setTextSize(20.0f);
                        qtnTextLabel.setText(Html.fromHtml(qtext));
                        qtnTextLabel.setPadding(Util.convertDPToPixel(qnrAct,10), Util.convertDPToPixel(qnrAct,14), Util.convertDPToPixel(qnrAct,10), Util.convertDPToPixel(qnrAct,15));
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Without a prefix the label sits centred in the row; with a prefix,
                        // RIGHT_OF is added below to these same params.
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        groupQtnLayout.addView(qtnTextLabel, layoutParams);
                        // place the text label right of the prefix image, if there is one
                        if (null != qd.getImagePrefixType("prefixImageType")) {

                            // Built-in prefix types use a bundled drawable. The custom type uses
                            // the bitmap carried by the sub-question and is skipped when there is
                            // none.
                            if (EmbeddedImages.isEmbeddedImageType(qd.getImagePrefixType("prefixImageType"))) {
                                layoutParams.addRule(RelativeLayout.RIGHT_OF, IMAGE_PREFIX_VIEW_ID);
                                mImagePrefixView.setImageDrawable(AppCompatResources.getDrawable(context, EmbeddedImages.getImageResourceByType(qd.getImagePrefixType("prefixImageType"))));
                                mImagePrefixView.setVisibility(View.VISIBLE);

                            } else if ((qd.getImagePrefixType("prefixImageType") == Global.CUSTOM_SYM) && (null != qd.getCustomImagePrefixData())) {
                                layoutParams.addRule(RelativeLayout.RIGHT_OF, IMAGE_PREFIX_VIEW_ID);
                                mImagePrefixView.setImageBitmap(qd.getCustomImagePrefixData());
                                mImagePrefixView.setVisibility(View.VISIBLE);
                            }
                        }

                        //set The QTN text font style
                        Typeface plain = Typeface.create("sans-serif-condensed", 20);

                        qtnTextLabel.setTypeface(plain);
                        qtnTextLabel.setMovementMethod(LinkMovementMethod.getInstance());
                        // The value -1 keeps the condensed family; any other value is applied as a
                        // style on the default family and replaces the typeface set above.
                        if (Global.QNR_TEXT_TYPE != -1)
                            qtnTextLabel.setTypeface(null, Global.QNR_TEXT_TYPE);
                        UserFactory.setClientSettings(qnrAct, null);
                        // One client gets a fixed label colour; every other client gets the
                        // qnr_text colour resource.
                        if (Global.ACTIVE_CLIENT.equals(Global.MCD_MY)) {
                            qtnTextLabel.setTextColor(Color.parseColor("#2F4F4F"));

                        } else
                            qtnTextLabel.setTextColor(context.getResources().getColor(R.color.qnr_text));

                        layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        edit = new EditText(layout.getContext());
                        edit.setTag("textAnswer");

                        // The subtype chooses the input: phone keypad, email keyboard, time
                        // spinner, or person-name text for anything else. For a time question the
                        // EditText is still created but not added to the layout.
                        if (qd.getSubType() == QtnData.PHONE_TEXT_QTN) {

                            edit.setInputType(InputType.TYPE_CLASS_PHONE);
                        } else if (qd.getSubType() == QtnData.EMAIL_TEXT_QTN) {
                            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                        } else if (qd.getSubType() == QtnData.PREFERED_TIME_TEXT_QTN) {

                            // All time sub-questions share the single mContactSpinner and
                            // mSpinnerAdapter fields, so a later one replaces an earlier one in
                            // those fields.
                            mspinner = true;
                            mContactSpinner = new Spinner(qnrAct);
                            List<OptData> options = qd.getPicklist().getOptions();
                            // Index 0 is a blank entry that means no choice. With 3 options the
                            // array is {"", o1, o2, o3}, and option i sits at position i+1.
                            spinnerText = new String[options.size() + 1];
                            spinnerText[0] = "";
                            for (int i = 1; i < options.size() + 1; i++) {
                                spinnerText[i] = options.get(i - 1).getText();
                            }

                            if (!Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS))
                                mContactSpinner.setBackgroundResource(R.drawable.textfield_default);
                            // Grey marks the disabled state; the text watcher switches the spinner
                            // to white, or to a button background, once a phone number is typed.
                            mContactSpinner.setBackgroundColor(Color.parseColor("#A9A9A9"));

                            mSpinnerAdapter = new ArrayAdapter<>(qnrAct, android.R.layout.simple_spinner_item, spinnerText);

                            mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

                            //attaching data adapter to spinner
                            mContactSpinner.setAdapter(mSpinnerAdapter);

                            // Stays disabled until a phone field holds text.
                            mContactSpinner.setEnabled(false);

                            //handle item selection
                            mContactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                // Every selection, including the blank entry, is written as this
                                // group question's own string answer.
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    data.setAnswer("string", mSpinnerAdapter.getItem(position));
                                    onChange();
                                }

                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });
                        } else {
                            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

                        }
                        UserFactory.setClientSettings(null, edit);


                        // One client gets a button-style background with 20 px side padding and an
                        // 80 px minimum height; the others get the default text-field drawable.
                        if (Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)) {
                            edit.setBackgroundResource(R.drawable.survey_button);
                            edit.setPadding( 20 , edit.getPaddingTop(), 20, edit.getPaddingBottom());
                            edit.setMinHeight(80);

                        } else
                            edit.setBackgroundResource(R.drawable.textfield_default);


                        InputFilter filter = new InputFilter() {

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // If any character of the inserted range is in NOT_ALLOWED_CHAR,
                                // the whole insertion is dropped, so pasting "a<b" adds nothing.
                                // Returning null accepts the input as typed.
                                for (int i = start; i < end; i++) {

                                    if (NOT_ALLOWED_CHAR.indexOf(source.charAt(i)) != -1) {
                                        // Not allowed
                                        return "";
                                    }
                                }
                                return null;

                            }

                        };

                        // setFilters replaces the field's whole filter array, so any filter set
                        // earlier on this field is gone after this line.
                        edit.setFilters(new InputFilter[]{filter});


                        // Limits input to digits, with no sign or decimal point, when the survey's
                        // current question name ends in "_ph". Any exception in the lookup is
                        // swallowed, so the field is still built.
                        try {
                            if (Global.pendingSurvey.getCurrQtnGui().getData().getName().endsWith("_ph")) {
                                edit.setKeyListener(new DigitsKeyListener(false, false));
                            }
                        } catch (Exception e1) {

                        }

                        // The watcher captures the loop name e and looks up its value in
                        // textHashMap. That entry is stored after the listener is attached, but
                        // before any typing can happen.
                        edit.addTextChangedListener(new TextWatcher() {
                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {

                                if (textHashMap.get(e) instanceof EditText) {
                                    EditText editText = (EditText) textHashMap.get(e);
                                    // Non-empty text marks the question answered, writes the
                                    // emoji-cleaned text into this question's own answer, and
                                    // resets a red validation colour to black.
                                    if (editText.getText().length() > 0) {
                                        setAnswered((editText.getText().length() > 0));
                                        data.setAnswer("string", removeEmoji(editText.getText().toString()));
                                        editText.setTextColor(Color.BLACK);

                                        // Only a phone sub-question enables the spinner, and only
                                        // once a time sub-question has set mspinner.
                                        if (new QtnData(qtns.getElemByIndex(qtnIndex.get(e))).getSubType() == QtnData.PHONE_TEXT_QTN && mspinner) {
                                            mContactSpinner.setEnabled(true);
                                            if ((Global.ACTIVE_CLIENT).equals(Global.KENNY_ROGERS)) {
                                                mContactSpinner.setBackgroundResource(R.drawable.survey_button);
                                                mContactSpinner.setPadding(10, mContactSpinner.getPaddingTop(), 10, mContactSpinner.getPaddingBottom());
                                                mContactSpinner.setMinimumHeight(80);
                                            } else
                                                mContactSpinner.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                        }

                                    } else {
                                        // Empty text clears this question's answer. For a phone
                                        // field, the spinner also returns to the blank entry and
                                        // becomes disabled and grey again.
                                        data.setAnswer("string", null);

                                        if (new QtnData(qtns.getElemByIndex(qtnIndex.get(e))).getSubType() == QtnData.PHONE_TEXT_QTN && mspinner) {
                                            mContactSpinner.setSelection(0);
                                            mContactSpinner.setEnabled(false);
                                            mContactSpinner.setBackgroundColor(Color.parseColor("#A9A9A9"));
                                        }

                                    }

                                }
                                // onChange runs on every text change, whether or not the branches
                                // above ran.
                                onChange();
                            }

                            public void beforeTextChanged(CharSequence s,
                                                          int start, int count, int after) {

                            }

                            public void afterTextChanged(Editable s) {
                            }
                        });

                        // Time questions store the spinner's selected item rather than the
                        // spinner, so bind, validateAnswer and save reach the spinner only through
                        // mContactSpinner.
                        if (qd.getSubType() == QtnData.PREFERED_TIME_TEXT_QTN) {
                            textHashMap.put(e, mContactSpinner.getSelectedItem());
                        } else {
                            textHashMap.put(e, edit);
                        }

                        created = true;

                        // The label row is added first and the input second, so each input sits
                        // under its own label.
                        layout.addView(groupQtnLayout, layoutParams1);
                        if (qd.getSubType() == QtnData.PREFERED_TIME_TEXT_QTN) {
                            layout.addView(mContactSpinner);
                        } else {
                            layout.addView(edit);
                        }
                    }

                }
            }

        }

    }

    @Override
    public void bind() {
        String s;
        QtnData temp;
        // Restores each text field from its sub-question's stored answer. A time question selects
        // the adapter position of its stored text and is left alone when nothing is stored.
        for (Map.Entry<String, Object> entry : textHashMap.entrySet()) {
            temp = new QtnData(qtns.getElemByIndex(qtnIndex.get(entry.getKey())));
            if (entry.getValue() instanceof EditText) {
                EditText e = (EditText) entry.getValue();
                s = temp.getAnswer().getStringVal();
                e.setText(s);

            } else {
                if (temp.getSubType() == QtnData.PREFERED_TIME_TEXT_QTN) {
                    if (temp.getAnswer().getStringVal() != null) {
                        mContactSpinner.setSelection(mSpinnerAdapter.getPosition(temp.getAnswer().getStringVal()));
                    }
                }
            }

        }
    }

    /**
     * Only the two named Unicode blocks are replaced; symbols from other blocks pass through
     * unchanged.
     */
    public String removeEmoji(String text) {
        // Replaces each run of pictographs or emoticons with a single "*".
        return text.replaceAll("[\\p{InMiscellaneousSymbolsAndPictographs}\\p{InEmoticons}]+", "*");
    }

    @Override
    public void validateAnswer() {
        boolean valid = true;
        String phoneNumber = "";
        QtnData temp;
        String s;
        // Entries are walked in group order. phoneNumber holds the trimmed text of the latest
        // phone field seen so far, so the spinner check only sees phone fields that come before
        // it.
        for (Map.Entry<String, Object> entry : textHashMap.entrySet()) {

            temp = new QtnData(qtns.getElemByIndex(qtnIndex.get(entry.getKey())));
            if (entry.getValue() instanceof EditText) {
                EditText e = (EditText) entry.getValue();
                s = e.getText().toString().trim();

                if (temp.getSubType() == QtnData.PHONE_TEXT_QTN) {
                    phoneNumber = s;
                }

                // optional questions left empty need no further check
                if (WSHelper.appRuleInterpretor(temp.getOptionalRule()) && (!WSHelper.appRuleInterpretor(temp.getOptionalRule()) || s.isEmpty())) {
                    continue;
                }

                // A phone entry must match Patterns.PHONE and be 6 to 15 characters long after
                // trimming; an email entry must match Patterns.EMAIL_ADDRESS. A failing entry
                // turns red and falls through to valid = false.
                if ((temp.getSubType() == QtnData.PHONE_TEXT_QTN) && (!Patterns.PHONE.matcher(s).matches() || (s.length() < 6) || (s.length() > 15))) {
                    e.setTextColor(Color.RED);
                } else if (temp.getSubType() == QtnData.EMAIL_TEXT_QTN && !Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                    e.setTextColor(Color.RED);
                } else {
                    // Other required text passes when it is non-empty; an empty field is marked
                    // red.
                    if (!e.getText().toString().trim().isEmpty()) {
                        continue;
                    }
                    e.setTextColor(Color.RED);
                }

            } else if (phoneNumber.equals("") || mContactSpinner.getSelectedItem() != "") {
                // A spinner entry passes when no phone number was typed or a non-blank option is
                // chosen; otherwise the group is invalid.
                continue;
            }
            valid = false;
        }
        // validAnswer is true only if no entry reached the line above; an empty map also gives
        // true.
        validAnswer = valid;

    }

    @Override
    public boolean save() {
        // Nothing is written unless modified is set; otherwise the method returns false.
        if (modified) {
            hideKeyboard();
            // The group's own answer is reset to an empty string. Each sub-question then gets its
            // own answer: the cleaned field text, or the spinner's current item, which is "" for
            // the blank entry.
            data.setAnswer("string", "");
            for (Map.Entry<String, Object> entry : textHashMap.entrySet()) {
                QtnData temp = new QtnData(qtns.getElemByIndex(qtnIndex.get(entry.getKey())));
                if (entry.getValue() instanceof EditText) {
                    temp.setAnswer("string", removeEmoji(((EditText) entry.getValue()).getText().toString()));
                } else {
                    if (temp.getSubType() == QtnData.PREFERED_TIME_TEXT_QTN) {
                        temp.setAnswer("string", mContactSpinner.getSelectedItem());
                    }
                }

            }
            modified = false;
            return true;
        }
        return false;
    }


    /**
     * Uses the context and edit fields saved by addAnswerGui, so the window token comes from the
     * last text field built; calling this before addAnswerGui finds both null.
     */
    public void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }
}
