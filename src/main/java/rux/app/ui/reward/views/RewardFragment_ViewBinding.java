/*
 * Binds RewardFragment's view fields from the inflated layout and clears them again on unbind,
 * after the base binding handles its own fields. The list, the empty-state view and the
 * empty-state text are required, and lookup fails if the layout lacks them. The banner is optional
 * and stays null when absent. unbind may run once: a second call throws IllegalStateException
 * because target is already null.
 */
package rux.app.ui.reward.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import rux.app.R;
import rux.app.app.BaseFragment_ViewBinding;

public class RewardFragment_ViewBinding extends BaseFragment_ViewBinding {
  private RewardFragment target;

  @UiThread
  public RewardFragment_ViewBinding(RewardFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.reward_list, "field 'mRecyclerView'", RecyclerView.class);
    target.noRewardView = Utils.findRequiredView(source, R.id.noRewardView, "field 'noRewardView'");
    target.noRewardText = Utils.findRequiredViewAsType(source, R.id.noreward_text, "field 'noRewardText'", TextView.class);
    target.bannerView = Utils.findOptionalViewAsType(source, R.id.banner, "field 'bannerView'", ImageView.class);
  }

  @Override
  public void unbind() {
    RewardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.noRewardView = null;
    target.noRewardText = null;
    target.bannerView = null;

    super.unbind();
  }
}
