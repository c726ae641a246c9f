/*
 * Binds the six view fields of a RewardViewHolder to the children of its row view by ID, and
 * clears them again on unbind. The constructor fills each field through findRequiredViewAsType,
 * which fails when an ID is missing or has the wrong view type. unbind nulls its target first, so
 * a second unbind throws IllegalStateException.
 */
package rux.app.ui.reward;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class RewardRecyclerViewAdapter$RewardViewHolder_ViewBinding implements Unbinder {
    private RewardRecyclerViewAdapter.RewardViewHolder target;

    @UiThread
    public RewardRecyclerViewAdapter$RewardViewHolder_ViewBinding(RewardRecyclerViewAdapter.RewardViewHolder target, View source) {
        this.target = target;

        // The quoted string names the field in the error raised when the view is missing.
        target.mRewardTitle = Utils.findRequiredViewAsType(source, R.id.reward_title_rv1, "field 'mRewardTitle'", TextView.class);
        target.mRewardDesc = Utils.findRequiredViewAsType(source, R.id.reward_desc, "field 'mRewardDesc'", TextView.class);
        target.mValidDate = Utils.findRequiredViewAsType(source, R.id.reward_expiry_rv1, "field 'mValidDate'", TextView.class);
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.reward_ic, "field 'mIcon'", ImageView.class);
        target.mRedeemTimer = Utils.findRequiredViewAsType(source, R.id.redeemed_timer, "field 'mRedeemTimer'", TextView.class);
        target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RewardRecyclerViewAdapter.RewardViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so this binding cannot be reused after unbind.
        this.target = null;

        target.mRewardTitle = null;
        target.mRewardDesc = null;
        target.mValidDate = null;
        target.mIcon = null;
        target.mRedeemTimer = null;
        target.mBackground = null;
    }
}
