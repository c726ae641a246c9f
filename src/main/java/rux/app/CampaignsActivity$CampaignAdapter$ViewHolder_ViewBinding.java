/*
 * Butter Knife binding for the campaign list's ViewHolder. The constructor looks up the optional
 * button and text view inside the row view and assigns them to the holder's fields, and unbind
 * clears both fields again.
 */
package rux.app;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CampaignsActivity$CampaignAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CampaignsActivity.CampaignAdapter.ViewHolder target;

  @UiThread
  public CampaignsActivity$CampaignAdapter$ViewHolder_ViewBinding(
      CampaignsActivity.CampaignAdapter.ViewHolder target, View source) {
    this.target = target;

    target.campaignButton = Utils.findOptionalViewAsType(source, R.id.camp_name, "field 'campaignButton'", Button.class);
    target.mCampName = Utils.findOptionalViewAsType(source, R.id.campnamerv1, "field 'mCampName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CampaignsActivity.CampaignAdapter.ViewHolder target = this.target;
    // The target is nulled before the fields are cleared, so a second unbind finds null and
    // throws; each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.campaignButton = null;
    target.mCampName = null;
  }
}
