/*
 * Butter Knife binding for BaseSiteFragment. The constructor fills its two empty-state views from
 * the inflated root after the parent binding has run, and unbind nulls them before calling the
 * parent unbind.
 */
package rux.app.ui.nearby.views;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import rux.app.R;
import rux.app.app.BaseFragment_ViewBinding;

public class BaseSiteFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BaseSiteFragment target;

  public BaseSiteFragment_ViewBinding(BaseSiteFragment target, View source) {
    super(target, source);

    this.target = target;

    // Both lookups are optional, so either field stays null when the layout lacks the id.
    target.noSiteView = source.findViewById(R.id.noSitesView);
    target.noSiteText = Utils.findOptionalViewAsType(source, R.id.nosite_text, "field 'noSiteText'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseSiteFragment target = this.target;
    // A second unbind fails fast, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noSiteView = null;
    target.noSiteText = null;

    super.unbind();
  }
}
