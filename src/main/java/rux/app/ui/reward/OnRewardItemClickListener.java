package rux.app.ui.reward;

/*
 * Implemented by whoever wants to receive a callback when a reward item
 * is selected
 */
interface OnRewardItemClickListener {

    /**
     * Called with the reward the tapped row was last bound to, as a plain Object read through
     * RewardObject helpers.
     */
    void onSelectReward(Object reward);

}
