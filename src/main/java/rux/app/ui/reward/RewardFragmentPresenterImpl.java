/*
 * Drives the reward list screen. retrieveRewards starts a reward fetch that reports back to this
 * object through onSuccessfullyRetrievedRewards or onError, and both forward to the bound view
 * mView. Selecting a reward stores it in the shared Global.currReward, then either shows a
 * not-yet-valid dialog or opens the detail screen for a result. Image loading is handed to
 * Util.getRewardImage.
 */
package rux.app.ui.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.util.List;

import rux.app.R;
import rux.app.RewardDetailActivity;
import rux.app.ui.FragmentPresenterImpl;
import rux.app.ui.reward.views.RewardListView;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.task.RetrieveRedeemMessageTask;
import rux.ws.task.RetrieveRewardTask;

/*
 * This presenter is also the callback of Retrieve Reward Task
 */
public class RewardFragmentPresenterImpl extends FragmentPresenterImpl<RewardListView> implements RewardFragmentPresenter, RetrieveRewardTask.OnFinishRetrieveRewardListener {

    /**
     * Request code passed to startActivityForResult, so the fragment can tell the detail screen's
     * result apart from its other results.
     */
    private static final int DETAIL_REQUEST_CODE = 567;

    @Override
    public void selectReward(Object currReward, Fragment fragment) {
        // The reward is stored before either branch, because the validity check on the next line
        // reads it from Global.currReward.
        Global.currReward = currReward;
        // The validity date is checked only for the MCD_JP client; every other client goes
        // straight to the detail screen.
        if(Global.ACTIVE_CLIENT.equals(Global.MCD_JP) && !RewardObject.getValidYet(Global.currReward, fragment.getActivity().getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.AlertDialogCustom);
            builder.setTitle(MLHelper.get("rewardInValidYetBodyHeader"));
            builder.setMessage(MLHelper.get("rewardInValidYetBody"));
            // The handler is empty, so tapping the button only dismisses the dialog.
            builder.setNegativeButton(MLHelper.get("ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            Intent intent = new Intent(fragment.getContext(), RewardDetailActivity.class);
            fragment.startActivityForResult(intent, DETAIL_REQUEST_CODE);
            // This is called right after startActivityForResult, so the flip animation applies to
            // that transition.
            fragment.getActivity().overridePendingTransition(R.anim.flip_left_in, R.anim.flip_left_out);
        }
    }

    @Override
    public void retrieveRewards(Activity requestingActivity) {
        RetrieveRewardTask
                .retrieveRewardsWith()
                .requestedByActivity(requestingActivity)
                .callbackTo(this, RetrieveRewardTask.class)
                .executeWithConnectivityCheckingAgainstURL("http://connectivity.example");

        // This fetch runs alongside the reward fetch and registers no callback here. The org is
        // "1" when ACTIVE_CLIENT is empty, otherwise Global.custVersion.
        RetrieveRedeemMessageTask
                .retrieveRedeemMessage()
                .forOrg(Global.ACTIVE_CLIENT.equals("") ? "1" : Global.custVersion)
                .forLcid(Common.getLocaleLcid())
                .executeWithConnectivityCheckingAgainstURL("http://connectivity.example");
    }

    @Override
    public void loadRewardImage(Activity activity, String rewardId, String orgId, ImageView thumbnail, boolean greyOutIfUsed) {
        Util.getRewardImage(
                activity,
                rewardId,
                orgId,
                thumbnail,
                greyOutIfUsed,
                true);
    }

    @Override
    public void onError(String message) {
        mView.onError(message);
    }

    @Override
    public void onSuccessfullyRetrievedRewards(List<Object> rewards) {
        // An empty list still reaches showRewards after onNoRewardsAvailable, so the view gets
        // both calls.
        if(rewards.isEmpty()) {
            mView.onNoRewardsAvailable();
        }
        mView.showRewards(rewards);
    }
}
