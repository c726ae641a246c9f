/*
 * Declares the reward screen's presenter, bound to a RewardListView, which fetches rewards, opens
 * a selected reward and loads a reward thumbnail into an ImageView.
 */
package rux.app.ui.reward;

import android.app.Activity;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import rux.app.ui.FragmentPresenter;
import rux.app.ui.reward.views.RewardListView;

public interface RewardFragmentPresenter extends FragmentPresenter<RewardListView> {

    void retrieveRewards(Activity requestingActivity);

    void selectReward(Object currReward, Fragment fragment);

    void loadRewardImage(Activity activity, String rewardId, String orgId, ImageView thumbnail, boolean greyOutIfUsed);
}
