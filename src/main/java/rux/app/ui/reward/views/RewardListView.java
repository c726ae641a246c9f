/*
 * Callbacks the reward presenter uses to hand the screen a loaded list or report none.
 */
package rux.app.ui.reward.views;

import java.util.List;

import rux.app.ui.MainView;

public interface RewardListView extends MainView{

	void showRewards(List<Object> rewards);

	void onNoRewardsAvailable();
}
