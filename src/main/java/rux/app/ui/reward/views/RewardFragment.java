/*
 * Shows the user's rewards in a RecyclerView and keeps an empty-state view in step with the list.
 * A presenter, created in the constructor, loads rewards when the activity is created and again on
 * each resume after a pause. It then calls back showRewards or onNoRewardsAvailable. Removal
 * arrives either from the detail screen's result or from the adapter's OnRemoveItemListener
 * callback; both drop the item from mRewards by id and refresh the adapter. The paused flag links
 * onPause, onResume and showRewards, so a reload after a pause also pushes the new list into the
 * existing adapter.
 */
package rux.app.ui.reward.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import rux.app.MainActivity;
import rux.app.R;
import rux.app.app.BaseFragment;
import rux.app.ui.reward.RewardFragmentPresenter;
import rux.app.ui.reward.RewardFragmentPresenterImpl;
import rux.app.ui.reward.RewardRecyclerViewAdapter;
import rux.app.ui.reward.RewardRecyclerViewTouchListener;
import rux.bom.Common;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.WrapContentLinearLayoutManager;
import rux.ws.WSHelper;
import rux.ws.task.RetrieveRedeemMessageTask;

public class RewardFragment extends BaseFragment<RewardFragmentPresenter> implements RewardListView, RewardRecyclerViewAdapter.OnRemoveItemListener
{
	/**
	 * Request code checked in onActivityResult; only results carrying it can remove a reward.
	 */
	private static final int DETAIL_REQUEST_CODE = 567;
	
	@BindView(R.id.reward_list)
	RecyclerView mRecyclerView;
	@BindView(R.id.noRewardView)
	protected View noRewardView;
	@BindView(R.id.noreward_text)
	protected TextView noRewardText;
	@Nullable
	@BindView(R.id.banner)
	protected ImageView bannerView;
	
	/**
	 * Rows shown by the adapter. showRewards replaces the whole list and removeReward shrinks it;
	 * its emptiness decides whether the empty-state view shows.
	 */
	List<Object> mRewards = new ArrayList<>();
	RewardRecyclerViewAdapter adapter;
	
	/**
	 * Set by onPause and cleared by the first showRewards after it. This makes onResume reload
	 * only when the fragment comes back, not on its first start, when onActivityCreated does the
	 * loading.
	 */
	private boolean paused = false;

	public RewardFragment() {
		mPresenter = new RewardFragmentPresenterImpl();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void showLoading() {
		// Hides the empty-state view so it does not show under the loading indicator during a
		// reload.
		if(noRewardView != null)
			noRewardView.setVisibility(View.GONE);
		super.showLoading();
	}
	
	@Override
	public void onResume() {
		if(paused) {
			showLoading();
			mPresenter.retrieveRewards(getActivity());
		}
		// Fetches the redeem message when none is cached or the new UI is on; an empty
		// ACTIVE_CLIENT falls back to org "1".
		if (Global.gRedeemMessage.isEmpty() || Global.useNewUserInterface())
			RetrieveRedeemMessageTask.retrieveRedeemMessage().forOrg(Global.ACTIVE_CLIENT.equals("") ? "1" : Global.ACTIVE_CLIENT).forLcid(Common.getLocaleLcid());
		
		// Server time is requested only while Util.currentServerDate is still unknown.
		if(Util.currentServerDate == null)
			WSHelper.getServerTime();
			
		// The presenter is given this view on every resume, before the base class resumes.
		mPresenter.init(this);
		super.onResume();
	}
	
	@Override
	public void onPause(){
		paused = true;
		super.onPause();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPresenter.retrieveRewards(getActivity());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (DETAIL_REQUEST_CODE == requestCode) {
			// the detail screen asked to delete the reward whose id is the result code
			if (data != null && "delete".equals(data.getAction())){
				removeReward(resultCode);
			}
		}
		// Runs for every result, not only deletions, so the empty-state view matches the list on
		// return.
		maintainBackground();
	}

	/**
	 * Removes the first reward whose id equals the given id and refreshes the adapter; returns
	 * false when none matches. The int id is compared with a long id, so 42 matches a reward with
	 * id 42L.
	 */
	public boolean removeReward(int id) {
		for (Object r : mRewards) {
			long rid = RewardObject.getId(r);
			if (rid == id) { // remove reward
				// Returning right after the remove keeps the for-each loop from going on over the
				// changed list.
				mRewards.remove(r);
				if (mRecyclerView.getAdapter() != null){
					mRecyclerView.getAdapter().notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reward_list, container, false);
		ButterKnife.bind(this, view);

		// The banner exists only in layouts that contain it; without it there is no click handler
		// and no extra touch listener on the list.
		if(bannerView != null) {
			bannerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "https://rewards-banner.example/promo";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			RewardRecyclerViewTouchListener listener = new RewardRecyclerViewTouchListener(bannerView);
			mRecyclerView.addOnItemTouchListener(listener);
		}

		// The title is set only when the host is present and has an action bar; the host is cast
		// to MainActivity.
		if (getActivity() != null && ((MainActivity) getActivity()).getSupportActionBar() != null){
			((MainActivity) getActivity()).getSupportActionBar().setTitle(MLHelper.get("reward"));
		}

		RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(view.getContext());
		mRecyclerView.setLayoutManager(layoutManager);
		
		noRewardText.setText(MLHelper.get("noRewardFound"));
		
		return view;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		// Dropping the adapter recycles the rows, which stops their redeem countdowns.
		mRecyclerView.setAdapter(null);
		super.onDestroyView();
	}
	
	@Override
	public void showRewards(List<Object> rewards) {
		// The new list replaces mRewards first, so setAdapter below builds the adapter over it.
		mRewards = rewards;

		// show list
		if (mRecyclerView.getAdapter() == null) {
			setAdapter();
		}

		// After a pause the adapter already exists and holds the old list, so the new one is
		// handed to it explicitly.
		if(paused) {
			((RewardRecyclerViewAdapter)mRecyclerView.getAdapter()).updateRewardList(rewards);
		}

		mRecyclerView.getAdapter().notifyDataSetChanged();
		hideLoading();

		// Clears the flag once the reload after a pause has been shown.
		if(paused)
			paused = !paused;
	}
	
	@Override
	public void onNoRewardsAvailable() {
		noRewardView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Creates the adapter over the current mRewards, with this fragment as the remove listener and
	 * with the presenter.
	 */
	private void setAdapter() {
		adapter = new RewardRecyclerViewAdapter(this, mRewards, mPresenter, R.layout.list_item_reward_rv1);
		mRecyclerView.setAdapter(adapter);
	}
	
	@Override
	public void onError(String error){
		super.onError(error);
	}
	
	protected void maintainBackground() {
		if (mRewards.isEmpty()) {
			noRewardView.setVisibility(View.VISIBLE);
		} else {
			noRewardView.setVisibility(View.GONE);
		}
	}
	/**
	 * Adapter callback: removes the reward by id, then updates the empty-state view.
	 */
	@Override
	public void onRemoveReward(int id) {
		removeReward(id);
		maintainBackground();
	}
}
