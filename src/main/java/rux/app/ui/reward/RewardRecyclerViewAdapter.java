/*
 * Shows a list of rewards in a RecyclerView, one inflated row per reward, and routes row taps back
 * through the presenter. Each holder fills its texts from RewardObject. For a redeemed reward with
 * a redeem expiry, it runs a CountDownTimer that shows the remaining time and, when the timer
 * ends, asks the hosting RewardFragment to remove the reward. Taps travel from the holder to
 * adapter.onSelectReward and then to presenter.selectReward with the hosting fragment. A row's
 * timer is cancelled when the row is rebound or recycled.
 */
package rux.app.ui.reward;

import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appolica.flubber.Flubber;

import java.util.List;

import rux.app.R;
import rux.app.ui.reward.views.RewardFragment;
import rux.app.utils.UIUtils;
import rux.bom.RewardObject;
import rux.misc.Global;
import rux.misc.Util;

public class RewardRecyclerViewAdapter extends RecyclerView.Adapter<RewardRecyclerViewAdapter.RewardViewHolder> implements OnRewardItemClickListener {

    private List<Object> mRewards; //List of Rewards
    private int mRewardListLayout; //Layout to put Reward Item
    private Fragment mFragment; //Fragment that uses this Reward Adapter
    private RewardFragmentPresenter mPresenter;
    private RewardRecyclerViewAdapter.OnRemoveItemListener mRemoveItemListener; //Listener to remove item from recycler view

    public RewardRecyclerViewAdapter(Fragment fragment, List<Object> rewards, RewardFragmentPresenter presenter, int rewardListLayout) {
        // Stable IDs are on, but getItemId returns the position, so an item's ID is its index and
        // shifts when earlier items go away.
        setHasStableIds(true);
        mRewards = rewards;
        mRewardListLayout = rewardListLayout;
        mFragment = fragment;
        mPresenter = presenter;
        // The cast requires the fragment passed in to be a RewardFragment; otherwise the
        // constructor throws ClassCastException.
        mRemoveItemListener = (RewardFragment)mFragment;
    }

    public void updateRewardList(List<Object> rewards) {
        mRewards = rewards;
        // The adapter keeps the caller's list object, and notifyDataSetChanged rebinds every
        // visible row.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RewardRecyclerViewAdapter.RewardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mRewardListLayout, parent, false);
        // The slide-down animation runs only when ACTIVE_CLIENT is empty, and only on newly
        // created rows, because recycled rows skip this method.
        if(Global.ACTIVE_CLIENT.equals("")) {
            UIUtils.animateWithFlubber(view, Flubber.AnimationPreset.SLIDE_DOWN);
        }
        return new RewardRecyclerViewAdapter.RewardViewHolder(view).callbackTo(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RewardRecyclerViewAdapter.RewardViewHolder holder, int position) {
        Object reward = mRewards.get(position);
        holder.bind(reward);
        // The final true is the greyOutIfUsed argument, so the thumbnail of a used reward is
        // greyed out.
        mPresenter.loadRewardImage(mFragment.getActivity(), RewardObject.getRewardType(reward),
                String.valueOf(RewardObject.getOrgId(reward)), holder.mIcon, true);
    }

    @Override
    public int getItemCount() {
        return mRewards.size();
    }

    @Override
    public void onViewRecycled(@NonNull RewardRecyclerViewAdapter.RewardViewHolder holder) {
        // A recycled row's countdown stops; the next bind starts the one of its new reward.
        if (holder.mCountDownTimer != null) {
            holder.mCountDownTimer.cancel();
        }
    }

    @Override
    public void onSelectReward(Object reward) {
        mPresenter.selectReward(reward, mFragment);
    }

    /*
     * ViewHolder that needs to be bind with Reward instance.
     * This way, references to view can be stored to avoid making
     * expensive reference lookup with findViewById().
     */
    class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * ButterKnife.bind in the constructor fills these fields through the generated view
         * binding class. That class writes them directly, so they cannot be private.
         */
        @BindView(R.id.reward_title_rv1) TextView mRewardTitle;
        @BindView(R.id.reward_desc) TextView mRewardDesc;
        @BindView(R.id.reward_expiry_rv1) TextView mValidDate;
        @BindView(R.id.reward_ic) ImageView mIcon;
        @BindView(R.id.redeemed_timer) TextView mRedeemTimer;
        @BindView(R.id.background) ImageView mBackground;

        /**
         * Set by callbackTo right after construction; onClick relies on it being present.
         */
        OnRewardItemClickListener mCallback;
        private final View mView;

        Object mReward;
        /**
         * Timer of the currently bound reward, kept so that a rebind or a recycle can cancel it.
         */
        CountDownTimer mCountDownTimer;

        RewardViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            mView = v;
            mView.setOnClickListener(this);
        }

        //Set appropriate values of reward object to UI elements
        void bind(Object reward) {
            mRewardTitle.setText(RewardObject.getTitle(reward, null));
            mRewardDesc.setText(RewardObject.getDescription(reward, null));

            mValidDate.setText(Html.fromHtml(RewardObject.getValidFromWithLineBreak(reward)));
            mReward = reward;
            // The old timer must stop here. Its onFinish reads mReward, which now holds the new
            // reward, so leaving it running would remove the wrong reward.
            if(mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
            if(RewardObject.isRedeemed(reward)) {
                mRedeemTimer.setVisibility(View.VISIBLE);
                mValidDate.setVisibility(View.GONE);
                // A redeemed reward with no redeem expiry shows the timer view but starts no
                // countdown.
                if(RewardObject.getRedeemExpiry(mReward) != null) {
                    // Remaining milliseconds by server time; an expiry 90 000 ms after the
                    // server's now gives a diff of 90 000.
                    long diff = RewardObject.getRedeemExpiry(mReward).getTime() - Util.getCurrentServerTime().getTime();
                    if(diff > 1000) {
                        // With diff 90 000 the timer runs 91 000 ms and ticks each second, so the
                        // first tick shows about 01:31 and the display counts down toward 00:00.
                        mCountDownTimer = new CountDownTimer(diff + 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                mRedeemTimer.setText(convertToTimeString(millisUntilFinished));
                            }

                            @Override
                            public void onFinish() {
                                // The reward's ID is cast to int and passed to the fragment to
                                // remove that reward from the list.
                                mRemoveItemListener.onRemoveReward((int)RewardObject.getId(mReward));
                            }
                        }.start();
                    } else {
                        //Put a short countdown before dismissing the reward.
                        mCountDownTimer = new CountDownTimer(1000, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Always shows 00:01, whatever time remains, during this last
                                // second.
                                mRedeemTimer.setText(convertToTimeString(1000));
                            }

                            @Override
                            public void onFinish() {
                                mRemoveItemListener.onRemoveReward((int)RewardObject.getId(mReward));
                            }
                        }.start();
                    }
                }
            } else {
                mRedeemTimer.setVisibility(View.GONE);
                mValidDate.setVisibility(View.VISIBLE);
            }
        }

        RewardViewHolder callbackTo(OnRewardItemClickListener callback) {
            mCallback = callback;
            return this;
        }

        @Override
        public void onClick(View v) {
            getLayoutPosition();
            mCallback.onSelectReward(mReward);
        }
    }

    //Formats milliseconds as mm:ss, or hh:mm:ss when at least an hour remains
    private String convertToTimeString(long time) {
        // Example: 3 725 000 ms gives 3725 s, which is 62 min and 5 s, then 1 h and 2 min, printed
        // as 01:02:05. 59 000 ms prints 00:59.
        int totalSeconds = (int) (time / 1000);
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        int hour;
        if(minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        } else {
            hour = 0;
        }
        if(hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * RewardFragment implements this, since the constructor casts the hosting fragment to it; it
     * receives the reward ID when a redeem countdown ends.
     */
    public interface OnRemoveItemListener {
        void onRemoveReward(int rewardId);
    }
}
