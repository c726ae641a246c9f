/*
 * Lists the campaigns of one site in a RecyclerView and reads them through
 * SiteObject.getSiteCampaigns; updateSite swaps the site and redraws every row. A tap on a
 * campaign row passes that campaign's site and campaign ids to the presenter's selectCampaign.
 * When the active client equals Global.MCD_JP, an extra first row of view type 1 shows a localized
 * prompt and cannot be tapped, and each campaign moves down one position. Taps that come within
 * two seconds of the last accepted tap are ignored.
 */
package rux.app.ui.nearby;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appolica.flubber.Flubber;

import rux.app.R;
import rux.app.utils.UIUtils;
import rux.bom.MLHelper;
import rux.bom.SiteCampaign;
import rux.bom.SiteObject;
import rux.misc.Global;
import rux.misc.Util;

public class MapCampsRecyclerViewAdapater extends RecyclerView.Adapter<MapCampsRecyclerViewAdapater.SiteCampsViewHolder> implements View.OnClickListener {

    /**
     * Layout resource inflated for ordinary campaign rows; the MCD_JP prompt row uses its own
     * fixed layout.
     */
    private int mCampListLayout;
    private RecyclerView.LayoutManager mLayoutManager;
    private final SiteFragmentPresenter presenter;
    private Object mSite;
    private long onClickTimestamp = 0;
    private final FragmentActivity mActivity;

    public MapCampsRecyclerViewAdapater(FragmentActivity activity, Object site, int campListLayout, RecyclerView.LayoutManager layoutManager, SiteFragmentPresenter presenter) {
        setHasStableIds(true);
        this.mSite = site;
        this.mCampListLayout = campListLayout;
        this.mLayoutManager = layoutManager;
        this.presenter = presenter;
        mActivity = activity;
    }

    public void updateSite(Object site) {
        this.mSite = site;
        notifyDataSetChanged();
    }

    class SiteCampsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.campnamerv1) TextView mCampName;
        /**
         * Root view of the row; onBindViewHolder tags it with its SiteCampaign so that onClick can
         * read the campaign back.
         */
        View mCampView;

        private SiteCampsViewHolder(View itemView) {
            super(itemView);
            mCampView = itemView;
            ButterKnife.bind(this, mCampView);
        }

        SiteCampsViewHolder bindCampName(String campName) {
            mCampName.setText(campName);
            return this;
        }

        void onDummyBind() {
            mCampName.setText(MLHelper.get(Global.CHOOSE_CAMPAIGN));
        }
    }

    @Override
    public MapCampsRecyclerViewAdapater.SiteCampsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // The prompt row gets no click listener, so onClick never reads its tag, which is never
        // set.
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP) && viewType == 1) {
            View campView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_campaign_rv1_dummy, parent, false);
            return new SiteCampsViewHolder(campView);
        } else {
            View campView = LayoutInflater.from(parent.getContext()).inflate(mCampListLayout, parent, false);
            campView.setOnClickListener(this);
            return new SiteCampsViewHolder(campView);
        }
    }

    @Override
    public void onBindViewHolder(SiteCampsViewHolder holder, int position) {

        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
            // The prompt takes position 0, so position 1 maps to campaign index 0 and position 3
            // to index 2.
            if ((position) > 0) {
                SiteCampaign campaign = (SiteCampaign) SiteObject.getSiteCampaigns(mSite).get((position) - 1);
                holder.bindCampName(campaign.getName());
                holder.mCampView.setTag(campaign);
            } else {
                holder.onDummyBind();
            }
        } else {
            SiteCampaign campaign = (SiteCampaign) SiteObject.getSiteCampaigns(mSite).get(position);
            holder.bindCampName(campaign.getName());
            holder.mCampView.setTag(campaign);
        }
    }

    @Override
    public int getItemCount() {

        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
            // For example, 3 campaigns give 4 rows (the prompt plus 3), while a null campaign list
            // gives 0 rows, with no prompt row.
            return SiteObject.getSiteCampaigns(mSite) != null ? SiteObject.getSiteCampaigns(mSite).size() + 1 : 0;
        } else {
            return SiteObject.getSiteCampaigns(mSite) != null ? SiteObject.getSiteCampaigns(mSite).size() : 0;
        }


    }

    @Override
    public void onClick(View v) {

        // The timestamp starts at 0, so the first tap passes. If the last accepted tap was at
        // 10000 ms, a tap at 11500 is ignored (10000 is not below 9500), and a tap at 12001 is
        // accepted.
        if (onClickTimestamp < Util.getCurrentTime().getTime() - 2000) {
            onClickTimestamp = Util.getCurrentTime().getTime();
            v.setSelected(true);
            // get campaign object from card
            SiteCampaign camp = (SiteCampaign) v.getTag();
            presenter.selectCampaign(camp.getSiteId(), camp.getCampId(), mActivity);

            UIUtils.animateWithFlubber(v, Flubber.AnimationPreset.ALPHA);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
            // Only position 0 in the MCD_JP case gets type 1; every other row gets the default
            // type 0, so onCreateViewHolder inflates the normal clickable layout for it.
            if (position == 0) {
                return 1;
            }
        }
        return super.getItemViewType(position);
    }
}
