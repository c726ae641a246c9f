/*
 * Connects the enquiry activity's views to its fields and click handlers, and later disconnects
 * them. The constructor requires three labels, each stored in a field and made clickable, and
 * takes one optional title view. It also looks for six optional tap targets, which get listeners
 * only if the layout has them. Every view given a listener is kept in a field so that unbind can
 * detach it. unbind also nulls the activity's fields and may run only once.
 */
package rux.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EnquiryMcdJPActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, which marks the bindings as released.
   */
  private EnquiryMcdJPActivity target;

  /**
   * Each view below is held only so unbind can remove its listener. The optional ones stay null
   * when the layout lacks the id.
   */
  private View faqLabelView;
  private View enquiryLabelView;
  private View appEnquiryLabelView;
  private View btnAppEnquiryView;
  private View appEnquiryViewView;
  private View btnEnquiryView;
  private View enquiryViewView;
  private View btnFaqView;
  private View faqViewView;

  public EnquiryMcdJPActivity_ViewBinding(EnquiryMcdJPActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public EnquiryMcdJPActivity_ViewBinding(final EnquiryMcdJPActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing and names the field in its message. castView
    // fails in the same way if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.faq_lable, "field 'mFaqLabel'");
    target.mFaqLabel = Utils.castView(view, R.id.faq_lable, "field 'mFaqLabel'", TextView.class);
    faqLabelView = view;
    // Tapping the FAQ label opens the FAQ just as the FAQ button does. The debouncing listener
    // stops a quick double tap from running the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFaq();
      }
    });
    view = Utils.findRequiredView(source, R.id.enquiry_label, "field 'mEnquiryLabel'");
    target.mEnquiryLabel = Utils.castView(view, R.id.enquiry_label, "field 'mEnquiryLabel'", TextView.class);
    enquiryLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startGeneralEnquiry();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_enquiry_label, "field 'mAppEnquiryLabel'");
    target.mAppEnquiryLabel = Utils.castView(view, R.id.app_enquiry_label, "field 'mAppEnquiryLabel'", TextView.class);
    appEnquiryLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startEmail(v);
      }
    });
    // A missing title leaves the field null instead of throwing. The title gets no click listener.
    target.mTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    // findViewById returns null for an absent id, which is why each of these six targets is
    // guarded.
    view = source.findViewById(R.id.btn_app_enquiry);
    if (view != null) {
      btnAppEnquiryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.startEmail(v);
        }
      });
    }
    view = source.findViewById(R.id.app_enquiry_view);
    if (view != null) {
      appEnquiryViewView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.startEmail(v);
        }
      });
    }
    view = source.findViewById(R.id.btn_enquiry);
    if (view != null) {
      btnEnquiryView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.startGeneralEnquiry();
        }
      });
    }
    view = source.findViewById(R.id.enquiry_view);
    if (view != null) {
      enquiryViewView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.startGeneralEnquiry();
        }
      });
    }
    view = source.findViewById(R.id.btn_faq);
    if (view != null) {
      btnFaqView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openFaq();
        }
      });
    }
    view = source.findViewById(R.id.faq_view);
    if (view != null) {
      faqViewView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.openFaq();
        }
      });
    }
  }

  @Override
  public void unbind() {
    EnquiryMcdJPActivity target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFaqLabel = null;
    target.mEnquiryLabel = null;
    target.mAppEnquiryLabel = null;
    target.mTitle = null;

    // The constructor required these three label views, so they are non-null here and need no
    // check.
    faqLabelView.setOnClickListener(null);
    faqLabelView = null;
    enquiryLabelView.setOnClickListener(null);
    enquiryLabelView = null;
    appEnquiryLabelView.setOnClickListener(null);
    appEnquiryLabelView = null;
    if (btnAppEnquiryView != null) {
      btnAppEnquiryView.setOnClickListener(null);
      btnAppEnquiryView = null;
    }
    if (appEnquiryViewView != null) {
      appEnquiryViewView.setOnClickListener(null);
      appEnquiryViewView = null;
    }
    if (btnEnquiryView != null) {
      btnEnquiryView.setOnClickListener(null);
      btnEnquiryView = null;
    }
    if (enquiryViewView != null) {
      enquiryViewView.setOnClickListener(null);
      enquiryViewView = null;
    }
    if (btnFaqView != null) {
      btnFaqView.setOnClickListener(null);
      btnFaqView = null;
    }
    if (faqViewView != null) {
      faqViewView.setOnClickListener(null);
      faqViewView = null;
    }
  }
}
