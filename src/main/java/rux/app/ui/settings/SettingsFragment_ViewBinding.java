/*
 * Binds the settings screen's views from an inflated layout onto the fields of a SettingsFragment
 * and routes their clicks to the fragment's methods. The constructor does every lookup and
 * attaches every listener, and unbind reverses it. Each clickable view is also kept in a private
 * field here, so unbind can detach its listener without going through the fragment. Required views
 * that are missing make the constructor throw. The enquiry panel and enquiry label are optional
 * and are wired only when present. unbind must follow the constructor and may run only once.
 */
package rux.app.ui.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import rux.app.R;
import rux.app.app.BaseFragment_ViewBinding;

/**
 * The binding holds the fragment plus one reference per clickable view; non-clickable views such
 * as mSettingsPanel and mUsernameID have no field here because there is no listener to remove.
 */
public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set by the constructor and cleared first in unbind; a null value is what marks the bindings as
   * already released.
   */
  private SettingsFragment target;

  /**
   * This field and the view fields after it point at the same objects the fragment receives, but
   * they belong to this binding and exist only so unbind can clear listeners.
   */
  private View signinButton;

  private View loginLayout;

  private View profileLayout;

  private View locationView;

  private View infoView;

  private View faqView;

  private View notificationView;

  private View usernameLabelTop;

  private View usernameLabelBelow;

  private View logoutBtn;

  private View helpView;

  private View enquiryView;

  private View notificationLabel;

  private View locationLabel;

  private View termscondLabel;

  private View faqLabel;

  private View appinfoLabel;

  private View enquiryLabel;

  /**
   * super binds the base fragment's views before this class touches the layout, and unbind keeps
   * the mirror order by calling super last.
   */
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The optional lookup leaves mProgressBar null rather than throwing when the layout has no
    // progressBar, and no listener is attached, so unbind only clears the field.
    target.mProgressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    // The description string only feeds the exception message thrown when the id is absent;
    // castView then checks that the found view is a Button.
    view = Utils.findRequiredView(source, R.id.signin_button, "field 'mBtnSignIn' and method 'loginClicked'");
    target.mBtnSignIn = Utils.castView(view, R.id.signin_button, "field 'mBtnSignIn'", Button.class);
    signinButton = view;
    // Butter Knife's debouncing listener drops a click that arrives before the previous one has
    // been processed, so a quick double tap does not call loginClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginClicked();
      }
    });
    target.mUsername = Utils.findRequiredViewAsType(source, R.id.username_text, "field 'mUsername'", TextView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'mPassword'", TextView.class);
    // Tapping the login panel itself goes to loginLayoutTapped, separate from the sign-in button
    // inside it.
    view = Utils.findRequiredView(source, R.id.login_layout, "field 'mHiddenPanel' and method 'loginLayoutTapped'");
    target.mHiddenPanel = Utils.castView(view, R.id.login_layout, "field 'mHiddenPanel'", ViewGroup.class);
    loginLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginLayoutTapped();
      }
    });
    target.mSettingsPanel = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mSettingsPanel'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.profile_layout, "field 'mProfilePanel' and method 'profileClicked'");
    target.mProfilePanel = Utils.castView(view, R.id.profile_layout, "field 'mProfilePanel'", ViewGroup.class);
    profileLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profileClicked();
      }
    });
    // The description mentions only the field, yet a listener is attached too; the location panel
    // and location_label both end up in openLocation.
    view = Utils.findRequiredView(source, R.id.location_view, "field 'mLocationPanel'");
    target.mLocationPanel = Utils.castView(view, R.id.location_view, "field 'mLocationPanel'", ViewGroup.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.info_view, "field 'mInfoPanel'");
    target.mInfoPanel = Utils.castView(view, R.id.info_view, "field 'mInfoPanel'", ViewGroup.class);
    infoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTnc();
      }
    });
    view = Utils.findRequiredView(source, R.id.faq_view, "field 'mFaqPanel'");
    target.mFaqPanel = Utils.castView(view, R.id.faq_view, "field 'mFaqPanel'", ViewGroup.class);
    faqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFaq();
      }
    });
    view = Utils.findRequiredView(source, R.id.notification_view, "field 'mNotificationPanel'");
    target.mNotificationPanel = Utils.castView(view, R.id.notification_view, "field 'mNotificationPanel'", ViewGroup.class);
    notificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNotification();
      }
    });
    target.mUsernameID = Utils.findRequiredViewAsType(source, R.id.username_id, "field 'mUsernameID'", TextView.class);
    // profile_layout, username_label_top and username_label_below all call profileClicked, so
    // tapping any of them opens the same action.
    view = Utils.findRequiredView(source, R.id.username_label_top, "field 'mUsernameLabelTop' and method 'profileClicked'");
    target.mUsernameLabelTop = Utils.castView(view, R.id.username_label_top, "field 'mUsernameLabelTop'", TextView.class);
    usernameLabelTop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profileClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.username_label_below, "field 'mUsernameLabelBelow' and method 'profileClicked'");
    target.mUsernameLabelBelow = Utils.castView(view, R.id.username_label_below, "field 'mUsernameLabelBelow'", TextView.class);
    usernameLabelBelow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profileClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.logout_btn, "field 'mLogoutBtn' and method 'logoutClicked'");
    target.mLogoutBtn = Utils.castView(view, R.id.logout_btn, "field 'mLogoutBtn'", Button.class);
    logoutBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logoutClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_view, "field 'mHelpPanel'");
    target.mHelpPanel = Utils.castView(view, R.id.help_view, "field 'mHelpPanel'", ViewGroup.class);
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHelp();
      }
    });
    // findViewById is used here instead of a required lookup, so a layout without enquiry_view
    // leaves mEnquiryPanel null instead of failing; the listener and enquiryView are set only when
    // the view exists.
    view = source.findViewById(R.id.enquiry_view);
    target.mEnquiryPanel = Utils.castView(view, R.id.enquiry_view, "field 'mEnquiryPanel'", ViewGroup.class);
    if (view != null) {
      enquiryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.openEnquiry();
        }
      });
    }
    // Each text label from here on repeats the click target of its panel, e.g. notification_label
    // and notification_view both call openNotification.
    view = Utils.findRequiredView(source, R.id.notification_label, "field 'notificationLabel'");
    target.notificationLabel = Utils.castView(view, R.id.notification_label, "field 'notificationLabel'", TextView.class);
    notificationLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.location_label, "field 'locationLabel'");
    target.locationLabel = Utils.castView(view, R.id.location_label, "field 'locationLabel'", TextView.class);
    locationLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.termscond_label, "field 'termscondLabel'");
    target.termscondLabel = Utils.castView(view, R.id.termscond_label, "field 'termscondLabel'", TextView.class);
    termscondLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openTnc();
      }
    });
    view = Utils.findRequiredView(source, R.id.faqLabel, "field 'faqLabel'");
    target.faqLabel = Utils.castView(view, R.id.faqLabel, "field 'faqLabel'", TextView.class);
    faqLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFaq();
      }
    });
    // The layout id is appinfo_label but the fragment field is helpLabel, and the click goes to
    // openHelp, the same as help_view.
    view = Utils.findRequiredView(source, R.id.appinfo_label, "field 'helpLabel'");
    target.helpLabel = Utils.castView(view, R.id.appinfo_label, "field 'helpLabel'", TextView.class);
    appinfoLabel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHelp();
      }
    });
    // Same optional handling as enquiry_view: enquiryLabel stays null when the id is missing, and
    // unbind checks that case.
    view = source.findViewById(R.id.enquiry_label);
    target.enquiryLabel = Utils.castView(view, R.id.enquiry_label, "field 'enquiryLabel'", TextView.class);
    if (view != null) {
      enquiryLabel = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.openEnquiry();
        }
      });
    }
  }

  /**
   * Fragment fields are nulled first, then listeners are detached, and super.unbind runs last; a
   * second call throws because this.target is already null.
   */
  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before anything else makes a second unbind fail at the check above,
    // even if a later step throws.
    this.target = null;

    target.mProgressBar = null;
    target.mBtnSignIn = null;
    target.mUsername = null;
    target.mPassword = null;
    target.mHiddenPanel = null;
    target.mSettingsPanel = null;
    target.mProfilePanel = null;
    target.mLocationPanel = null;
    target.mInfoPanel = null;
    target.mFaqPanel = null;
    target.mNotificationPanel = null;
    target.mUsernameID = null;
    target.mUsernameLabelTop = null;
    target.mUsernameLabelBelow = null;
    target.mLogoutBtn = null;
    target.mHelpPanel = null;
    target.mEnquiryPanel = null;
    target.notificationLabel = null;
    target.locationLabel = null;
    target.termscondLabel = null;
    target.faqLabel = null;
    target.helpLabel = null;
    target.enquiryLabel = null;

    // Removing each listener drops the anonymous class that captures the fragment, so the views no
    // longer keep the fragment reachable.
    signinButton.setOnClickListener(null);
    signinButton = null;
    loginLayout.setOnClickListener(null);
    loginLayout = null;
    profileLayout.setOnClickListener(null);
    profileLayout = null;
    locationView.setOnClickListener(null);
    locationView = null;
    infoView.setOnClickListener(null);
    infoView = null;
    faqView.setOnClickListener(null);
    faqView = null;
    notificationView.setOnClickListener(null);
    notificationView = null;
    usernameLabelTop.setOnClickListener(null);
    usernameLabelTop = null;
    usernameLabelBelow.setOnClickListener(null);
    usernameLabelBelow = null;
    logoutBtn.setOnClickListener(null);
    logoutBtn = null;
    helpView.setOnClickListener(null);
    helpView = null;
    // This null guard matches the conditional binding in the constructor; the required views need
    // none because the constructor would have thrown.
    if (enquiryView != null) {
      enquiryView.setOnClickListener(null);
      enquiryView = null;
    }
    notificationLabel.setOnClickListener(null);
    notificationLabel = null;
    locationLabel.setOnClickListener(null);
    locationLabel = null;
    termscondLabel.setOnClickListener(null);
    termscondLabel = null;
    faqLabel.setOnClickListener(null);
    faqLabel = null;
    appinfoLabel.setOnClickListener(null);
    appinfoLabel = null;
    if (enquiryLabel != null) {
      enquiryLabel.setOnClickListener(null);
      enquiryLabel = null;
    }

    super.unbind();
  }
}
