/*
 * Builds a profile form from a layout chosen by UserFactory, which may lack some widgets, so each
 * lookup is null-checked and missing views are skipped. onCreateView sets translated texts and
 * listeners and marks ActivityState as needing an update; bind, run from onStart, copies the
 * stored device user into the fields only while that flag is set and then clears it, so later
 * onStart calls keep unsaved edits until the view is created again. save checks the email, writes
 * every field back into the device user, persists it through WSHelper and may show a confirmation.
 * Both spinners use SpinnerHintAdapter, whose last item is a hidden hint.
 */
package rux.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import rux.app.EnquiryMcdJPActivity;
import rux.app.MainActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.bom.ActivityState;
import rux.bom.Common;
import rux.bom.DeviceUserObject;
import rux.bom.MLHelper;
import rux.bom.ProfKeys;
import rux.bom.UserFactory;
import rux.bom.document.DeviceUserDocument;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    static final String SEX = "sex";
    static final String CONTACT = "prefContact";

    private EditText mFullName, mStateField, mMobileField, mEmailField;
    private Spinner mCountrySpinner, mContactSpinner;
    private Button mFaqButton, mGoToSurvey, mEnquiries, mSaveButton;
    private TextView mTncButtonJP, mTncLink, mTncLinkMaccasReview;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.faq:
                // Opens the FAQ address from UserFactory with ACTION_VIEW; the faq button itself
                // is hidden in onCreateView.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UserFactory.getFAQlink(getActivity())));
                startActivity(intent);
                break;
            case R.id.survey:
                // Starts MainActivity with the page extra set to the R.id.nearby id.
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.putExtra("rux.app.MainActivity.EXTRA_PAGE", R.id.nearby);
                startActivity(i);
                break;
            case R.id.enquiries:
                startActivity(new Intent(getActivity(), EnquiryMcdJPActivity.class));
                break;
            case R.id.tnc:
                // Reports the "TermsAndConditions" screen name before opening the same link the
                // tnc_link text uses.
                Global.sendFAScreenOnly(getActivity(), "TermsAndConditions");
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse(UserFactory.getTnclink(getActivity())));
                startActivity(intent2);
                break;
            case R.id.save:
                save();
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View profileLayout = UserFactory.getProfileLayout(inflater, container);
        setBackGround(profileLayout);
        mSaveButton = profileLayout.findViewById(R.id.save);
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(this);
            mSaveButton.setText(MLHelper.get("save"));
        }
        mGoToSurvey = profileLayout.findViewById(R.id.survey);
        if (mGoToSurvey != null) {
            mGoToSurvey.setOnClickListener(this);
            mGoToSurvey.setText(MLHelper.get("surveyReturnTo"));
        }

        mFullName = profileLayout.findViewById(R.id.profile_fullname);
        if (mFullName != null) {
            mFullName.setHint(MLHelper.get("fullName"));
        }

        mCountrySpinner = profileLayout.findViewById(R.id.profile_country);
        if (mCountrySpinner != null) {
            // The countries are copied into a new list because ArrayAdapter keeps and appends to
            // the list it is given; without the copy the hint added below would be written into
            // ProfKeys.COUNTRIES.
            ArrayAdapter<String> dataAdapter = new SpinnerHintAdapter(this.getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>(ProfKeys.COUNTRIES));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The translated hint is appended last; with 3 countries the list holds 4 items,
            // getCount reports 3, and setSelection(3) selects the hint while the dropdown shows
            // only the 3 countries.
            dataAdapter.add(MLHelper.get("addrCountry"));
            mCountrySpinner.setAdapter(dataAdapter);
            // display the last item (the hint)
            mCountrySpinner.setSelection(dataAdapter.getCount());
        }

        mStateField = profileLayout.findViewById(R.id.profile_state_county);
        if (mStateField != null) {
            mStateField.setHint(MLHelper.get("addrState"));
        }

        mMobileField = profileLayout.findViewById(R.id.profile_mobile_number);
        if (mMobileField != null) {
            mMobileField.setHint(MLHelper.get("mobile"));
            mMobileField.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        mEmailField = profileLayout.findViewById(R.id.profile_email);
        if (mEmailField != null) {
            mEmailField.setHint(MLHelper.get("email"));
            mEmailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }

        mContactSpinner = profileLayout.findViewById(R.id.profile_contact);
        if (mContactSpinner != null) {
            // Same copy-and-hint arrangement as the country spinner, with ProfKeys.PREF_CONTACT
            // and the prefContact hint.
            ArrayAdapter<String> dataAdapter = new SpinnerHintAdapter(this.getActivity(), android.R.layout.simple_spinner_item, new ArrayList<String>(ProfKeys.PREF_CONTACT));
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dataAdapter.add(MLHelper.get("prefContact"));
            mContactSpinner.setAdapter(dataAdapter);
            // display the last item (the hint)
            mContactSpinner.setSelection(dataAdapter.getCount());
        }

        mTncLink = profileLayout.findViewById(R.id.tnc_link);
        if (mTncLink != null) {
            String kodoTnCTranslation = MLHelper.get("kodoTermsAndConds");
            // Builds an HTML anchor around the translated label; LinkMovementMethod below makes
            // the link respond to taps.
            String linkToTnCDoc = "<a href=\"" + UserFactory.getTnclink(getActivity()) + "\">" + kodoTnCTranslation + "</a>";
            mTncLink.setText(Html.fromHtml(linkToTnCDoc));
            mTncLink.setMovementMethod(LinkMovementMethod.getInstance());
        }

        mTncButtonJP = profileLayout.findViewById(R.id.tnc);
        if (mTncButtonJP != null) {
            mTncButtonJP.setOnClickListener(this);
            mTncButtonJP.setText(MLHelper.get("kodoTermsAndConds"));
        }

        mEnquiries = profileLayout.findViewById(R.id.enquiries);
        if (mEnquiries != null) {
            mEnquiries.setOnClickListener(this);
            mEnquiries.setText(MLHelper.get("enquiries"));
        }

        mFaqButton = profileLayout.findViewById(R.id.faq);
        if (mFaqButton != null) {
            mFaqButton.setOnClickListener(this);
            mFaqButton.setText(MLHelper.get("checkFAQ"));
            // The FAQ button gets its listener and text but stays hidden.
            mFaqButton.setVisibility(View.GONE);
        }

        // Marks the data stale so the bind in the following onStart fills the new views from the
        // stored device user.
        ActivityState.setNeedsUpdate(getActivity(), true);

        UserFactory.setClientSettings(null, profileLayout);

        // Hide the soft keyboard
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            imm.hideSoftInputFromWindow(profileLayout.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(profileLayout.getApplicationWindowToken(), 0);
        }
        // Set on the activity's window, so the resize-for-keyboard mode stays after this fragment
        // is gone.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return profileLayout;
    }

    /**
     * An empty email passes; only non-empty text that Util.isEmailValid rejects shows an alert and
     * returns false, which stops save before anything is written.
     */
    protected boolean emailValidation() {
        String email = mEmailField.getText().toString();
        if (email != null && email.length() > 0 && !Util.isEmailValid(email)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            builder.setTitle(MLHelper.get("invalidInput"));
            builder.setMessage(MLHelper.get("invalidEmail"));
            // The OK button only closes the dialog.
            builder.setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the "MyProfile" screen name once the host activity exists.
        Global.sendFAScreenOnly(getActivity(),"MyProfile");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but bind does nothing unless the needs-update flag is set.
        bind();
    }

    @Override
    public void onPause() {
        // Closes the keyboard on leaving, but only while some view in the activity holds focus.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            if (mFullName != null)
                imm.hideSoftInputFromWindow(mFullName.getWindowToken(), 0);
        }
        super.onPause();
    }

    /**
     * Reads the device user once per update flag and writes it into whichever fields exist; any
     * exception is logged and reported through Util.alertNoConnection with the tag " #4".
     */
    protected void bind() {
        try {
            if (ActivityState.needsUpdate(getActivity())) {

                Object deviceUser = Common.getDeviceUser(getActivity());

                if (mFullName != null)
                    mFullName.setText(DeviceUserObject.getName(deviceUser));
                if (mCountrySpinner != null) {
                    Util.selectMatchingSpinnerIdx(mCountrySpinner, DeviceUserObject.getCountry(deviceUser));
                }
                if (mStateField != null)
                    mStateField.setText(DeviceUserObject.getState(deviceUser));

                if (mMobileField != null)
                    mMobileField.setText(DeviceUserObject.getMobile(deviceUser));
                if (mEmailField != null)
                    mEmailField.setText(DeviceUserObject.getEmail(deviceUser));

                if (mSaveButton != null) {
                    // canSaveDeviceUser also sets the button's alpha, which is why it is called
                    // only inside the null check.
                    mSaveButton.setEnabled(canSaveDeviceUser());
                }
                if (mContactSpinner != null) {
                    // Maps the stored contact key to its translated label; a label not found gives
                    // -1 and leaves the hint selected.
                    int k = ProfKeys.PREF_CONTACT.indexOf(MLHelper.get(DeviceUserObject.getContact(deviceUser)));
                    if (k != -1)
                        mContactSpinner.setSelection(k);
                }
                // Cleared only after every field is filled; an exception earlier skips this line,
                // leaving the flag set so the next onStart tries again.
                ActivityState.setNeedsUpdate(getActivity(), false);

            }
        } catch (Exception e) {
            Log.e("Exception #4", "" + e.getMessage());
            Util.alertNoConnection(getActivity(), " #4");
        }
    }

    /**
     * Order matters: the email is checked first, the device user is created if missing, every
     * field is copied in, the record is persisted, and only then is the confirmation considered.
     */
    protected void save() {

        if (emailValidation()){
            // Creates the device user through WSHelper when Global.deviceUser is null, before it
            // is read below.
            if (Global.deviceUser == null) {
                WSHelper.initDeviceUser(getActivity());
            }

            Object deviceUser = Common.getDeviceUser(getActivity());

            // Replace emoji in the name with '*'
            try {
                String fullName = mFullName.getText().toString();
                // The + makes a run of emoji one match, so a name followed by two smileys ends
                // with a single '*'.
                String nameWithoutEmoji = fullName.replaceAll("[\\p{InMiscellaneousSymbolsAndPictographs}|\\p{InEmoticons}]+", "*");
                DeviceUserObject.setName(deviceUser,nameWithoutEmoji);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // When the selected text equals the translated country hint, the country is stored as
            // an empty string.
            String country = isValidCountry(Util.getSelectSpinnerStr(mCountrySpinner)) ? Util.getSelectSpinnerStr(mCountrySpinner) : "";
            DeviceUserObject.setCountry(deviceUser, country);
            DeviceUserObject.setState(deviceUser, mStateField.getText().toString());
            DeviceUserObject.setMobile(deviceUser, mMobileField.getText().toString());
            DeviceUserObject.setEmail(deviceUser, mEmailField.getText().toString());
            // The selected label, which is the hint text when nothing was chosen, is turned back
            // into a stored key by ProfKeys.
            DeviceUserObject.setContact(deviceUser, ProfKeys.getKeyFromValuePREFCONTACT(mContactSpinner.getSelectedItem().toString()));

            // Persisted before the alert check, so the data is saved whether or not the dialog
            // appears.
            WSHelper.persistDeviceUser(getActivity());
            // Show the alert only when connected or CB is ready
            if (WSHelper.isNotConnected(getActivity()) && !Util.isCBReady(getActivity())) {
                //dont show alert
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
                builder.setTitle(MLHelper.get("profileSaveHeader"));
                builder.setMessage(MLHelper.get("profileSaveBody"));
                builder.setPositiveButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Only calls WSHelper.logout; no local state or view is changed here.
     */
    protected void logout() {
        WSHelper.logout(getActivity());
    }

    /**
     * With restart true, starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TOP, then
     * finishes the host activity; with false it only finishes it.
     */
    public void exitRuxi(Activity activity, boolean restart) {
        if (restart) {
            Intent launchIntent = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
        getActivity().finish();
    }

    /**
     * Without Global.USE_CB saving is always allowed. With it, saving needs Global.deviceUser to
     * be a DeviceUserDocument, and the save button is drawn at alpha 1.0 when allowed or 0.1 when
     * not. Reads mSaveButton, so it must be non-null.
     */
    protected boolean canSaveDeviceUser() {
        boolean canSave = true;
        if (Global.USE_CB) {
            canSave = Global.deviceUser instanceof DeviceUserDocument;
            mSaveButton.setAlpha(canSave ? 1.0f : 0.1f);
        }
        return canSave;
    }

    /**
     * Hides the last item of its list, which holds the hint: getCount reports one fewer, so the
     * dropdown lists only real entries while selecting index getCount() still shows the hint.
     */
    private class SpinnerHintAdapter extends ArrayAdapter<String> {
        public SpinnerHintAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Position getCount() is the hint; its row gets empty text and shows the hint string
            // as a TextView hint, drawn in the hint style. With 4 items, position 3 shows
            // getItem(3) this way.
            if (position == getCount()) {
                ((TextView)v.findViewById(android.R.id.text1)).setText("");
                ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
            }
            return v;
        }
        @Override
        public int getCount() {
            return super.getCount()-1; // you don't display last item. It is used as hint.
        }
    }

    /**
     * Checks against the hint text in the current language.
     */
    protected static boolean isValidCountry(String country) {
        // Any text other than the current hint, including an empty string, counts as valid; a null
        // argument throws.
        if (country.equals(MLHelper.get("addrCountry"))) {
            return false;
        } else {
            return true;
        }
    }
}
