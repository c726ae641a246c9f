/*
 * Shows sites as expandable groups whose children are each site's campaigns, using the
 * advrecyclerview expandable and swipe managers. Expanding a group first asks the presenter
 * through selectSite. Clicking a campaign row reads the SiteCampaign stored in that row's tag and
 * passes its site and campaign ids to the presenter. When Global.ACTIVE_CLIENT equals MCD_JP, a
 * group with more than one campaign gets an extra placeholder child at position 0, and the count,
 * id, view type, create and bind methods all apply that same offset. For that client, a left swipe
 * on a group adds the site to favorites, or on the favorites screen removes it.
 */
package rux.app.ui.nearby;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appolica.flubber.Flubber;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableSwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import java.util.List;

import rux.app.R;
import rux.app.utils.StringUtils;
import rux.app.utils.UIUtils;
import rux.bom.MLHelper;
import rux.bom.SiteCampaign;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.AutoResizeTextView;

public class SiteRecyclerViewAdapter
        extends AbstractExpandableItemAdapter<SiteRecyclerViewAdapter.SiteViewHolder, SiteRecyclerViewAdapter.SiteCampsViewHolder>
        implements View.OnClickListener, RecyclerViewExpandableItemManager.OnGroupExpandListener,
        ExpandableSwipeableItemAdapter<SiteRecyclerViewAdapter.SiteViewHolder, SiteRecyclerViewAdapter.SiteCampsViewHolder> {
    /**
     * Group data. The list reference is stored without a copy, and a favorites swipe removes
     * elements from it in place, so the caller's list changes too. Most methods cast each element
     * to SiteSummary, while group binding passes it on as a plain Object to the SiteObject
     * helpers.
     */
    private final List<Object> sites;
    private final SiteFragmentPresenter presenter;
    private int siteListLayout;
    private int campListLayout;
    /**
     * setLayoutManager must be called before a group expansion can be refused, because
     * onHookGroupExpand calls findViewByPosition on this field.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Assigned when the adapter is attached. onGroupExpand uses it to scroll.
     */
    private RecyclerView mRecyclerView;
    private FragmentActivity activity;
    /**
     * Defaults to false. It chooses the swipe background and decides whether a left swipe removes
     * a favorite or adds one.
     */
    private boolean isFavoriteScreen;

    public SiteRecyclerViewAdapter(FragmentActivity activity, List<Object> items, SiteFragmentPresenter presenter,
                                   int siteListLayout, int campListLayout) {
        // With stable ids, RecyclerView identifies rows by getGroupId and getChildId, so those
        // must stay the same for the same site or campaign when the data changes.
        setHasStableIds(true);
        this.sites = items;
        this.presenter = presenter;
        this.siteListLayout = siteListLayout;
        this.campListLayout = campListLayout;
        this.activity = activity;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public void setFavoriteScreen(boolean isFavoriteScreen) {
        this.isFavoriteScreen = isFavoriteScreen;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public int getGroupCount() {
        return sites.size();
    }

    /**
     * Example: for MCD_JP, 3 campaigns give 4 children (the placeholder plus three) and 1 campaign
     * gives 1 child with no placeholder. For other clients the count is exactly the number of
     * campaigns.
     */
    @Override
    public int getChildCount(int groupPosition) {
        //Extra Empty campaign child inserted at start
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)
                && ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().size() > 1)
            return ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().size() + 1;
        return ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return ((SiteSummary) sites.get(groupPosition)).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // For MCD_JP, child n of a group with several campaigns maps to campaign n-1. Every other
        // child gets id 0, including the placeholder and the only child of a group with a single
        // campaign.
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
            if (((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().size() > 1 && childPosition > 0)
                return ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().get(childPosition - 1).getId();
            return 0;
        } else {
            return ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().get(childPosition).getId();
        }
    }

    @Override
    public SiteViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(siteListLayout, parent, false);
        // This runs only when a holder is created, so only newly inflated group rows play the
        // slide-down animation under this condition. Recycled rows do not.
        if (Global.ACTIVE_CLIENT.equals(""))
            UIUtils.animateWithFlubber(view, Flubber.AnimationPreset.SLIDE_DOWN);

        return new SiteViewHolder(view);
    }

    @Override
    public SiteCampsViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from getChildItemViewType for the placeholder. It uses its own layout
        // and gets no click listener, so onClick only ever receives rows that carry a SiteCampaign
        // tag.
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP) && viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_campaign_rv1_dummy, parent, false);
            return new SiteCampsViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(campListLayout, parent, false);
            // Normal campaign rows share the adapter as their click listener. onClick reads the
            // tag that onBindChildViewHolder sets.
            view.setOnClickListener(this);
            return new SiteCampsViewHolder(view);
        }
    }

    @Override
    public void onBindGroupViewHolder(SiteViewHolder holder, int groupPosition, int viewType) {
        // The site must be assigned first, because populateValues and the swipe actions read
        // holder.site. The logo is requested by org id and loaded into the icon view
        // asynchronously.
        holder.site = sites.get(groupPosition);

        presenter.loadLogoAsync(activity, SiteObject.getOrgId(holder.site),
                holder.icon, true);

        holder.populateValues();
    }


    @Override
    public void onBindChildViewHolder(SiteCampsViewHolder holder, int groupPosition, int childPosition, int viewType) {
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP)) {
            // This uses the same offset rule as getChildCount and getChildId. All three must
            // change together, or children will be bound to the wrong campaign. Only a group with
            // several campaigns has the placeholder row, so a single campaign is bound at child 0.
            int offset = ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().size() > 1 ? 1 : 0;
            if (childPosition >= offset) {
                SiteCampaign campaign = ((SiteSummary) sites.get(groupPosition))
                        .getSiteCampaigns().get(childPosition - offset);
                holder.onBind(campaign);

                // The tag is the link between the row and its campaign: onClick casts it back to
                // SiteCampaign.
                holder.mCampView.setTag(campaign);
            } else {
                holder.onDummyBind();
            }
        } else {
            SiteCampaign campaign = ((SiteSummary) sites.get(groupPosition))
                    .getSiteCampaigns().get(childPosition);
            holder.onBind(campaign);

            holder.mCampView.setTag(campaign);
        }
    }


    @Override
    public boolean onHookGroupExpand(int groupPosition, boolean fromUser) {
        // The presenter decides whether the group opens. When it returns false the expansion is
        // cancelled and the row plays an alpha animation instead.
        boolean expand = presenter.selectSite(sites.get(groupPosition), activity);
        if (!expand) {
            UIUtils.animateWithFlubber(mLayoutManager.findViewByPosition(groupPosition), Flubber.AnimationPreset.ALPHA);
        }
        return expand;
    }

    /**
     * Time of the last accepted campaign click, in milliseconds. Because it starts at 0, the first
     * click passes the time check.
     */
    private long onClickTimestamp = 0;

    @Override
    public void onClick(View view) {
        //Anti-spamming
        if (onClickTimestamp < Util.getCurrentTime().getTime() - 2000) {
            // A click is accepted only when more than 2000 ms have passed since the last accepted
            // one. Example: after a click accepted at 10000, a click at 11500 is ignored (9500 is
            // not greater than 10000), while one at 12001 passes. Ignored clicks do not reset the
            // stored time.
            onClickTimestamp = Util.getCurrentTime().getTime();
            view.setSelected(true);
            // The cast holds because only non-placeholder rows have this listener, and binding
            // sets their tag to a SiteCampaign.
            SiteCampaign campaign = ((SiteCampaign) view.getTag());
            presenter.selectCampaign(campaign.getSiteId(), campaign.getCampId(), activity);
            UIUtils.animateWithFlubber(view, Flubber.AnimationPreset.ALPHA);
        }
    }


    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Only the last group triggers the scroll, toward position groupPosition + childCount.
        // Example: group 4 with 3 children scrolls to position 7.
        if (groupPosition == sites.size() - 1) {
            int childCount = getChildCount(groupPosition);
            mRecyclerView.scrollToPosition(groupPosition + childCount);
        }
    }

    /**
     * Group row holder. It stores the expand flags that the expandable manager sets and reads, and
     * exposes mContainer as the part of the row that moves during a swipe.
     */
    class SiteViewHolder extends AbstractSwipeableItemViewHolder implements ExpandableItemViewHolder {
        int mExpandState;
        View siteView;
        @BindView(R.id.relativeLayout)
        RelativeLayout mContainer;
        @BindView(R.id.site_icon)
        ImageView icon;
        @BindView(R.id.site_name)
        TextView name;
        @BindView(R.id.site_distance)
        TextView distance;
        @BindView(R.id.site_address)
        AutoResizeTextView address;
        /**
         * The list element most recently bound to this row. The swipe actions cast it to
         * SiteSummary.
         */
        Object site;

        private SiteViewHolder(View view) {
            super(view);
            siteView = view;
            ButterKnife.bind(this, siteView);
            // The address text's minimum size is 10 times the display density.
            address.setMinTextSize(siteView.getResources().getDisplayMetrics().density * 10);
        }

        void populateValues() {
            name.setText(SiteObject.getSiteName(site));
            distance.setText(StringUtils
                    .getVerboseDistance(SiteObject.getDistance(site)));
            address
                    .setText(Util.formatDisplayAddress(site));
            // The text is read back from the view after it is set, so the value stored on the site
            // matches exactly what the row shows.
            SiteObject.setDisplayAddress(site, address.getText().toString());
            address.setTextColor(ContextCompat.getColor(siteView.getContext(), R.color.site_list_text));
        }


        @Override
        public void setExpandStateFlags(int flags) {
            mExpandState = flags;
        }

        @Override
        public int getExpandStateFlags() {
            return mExpandState;
        }

        @Override
        public ExpandableItemState getExpandState() {
            // A new ExpandableItemState is built on each call, holding the current flags.
            ExpandableItemState state = new ExpandableItemState();
            state.setFlags(mExpandState);
            return state;
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }
    }

    /**
     * Campaign row holder, used both for real campaigns and for the MCD_JP placeholder row.
     */
    class SiteCampsViewHolder extends AbstractExpandableItemViewHolder {
        @BindView(R.id.campnamerv1)
        TextView mCampName;
        View mCampView;

        SiteCampsViewHolder(View view) {
            super(view);
            mCampView = view;
            ButterKnife.bind(this, mCampView);
        }

        void onBind(SiteCampaign campaign) {
            mCampName.setText(campaign.getName());
        }

        /**
         * Used only for the placeholder child. It shows the text MLHelper returns for
         * CHOOSE_CAMPAIGN instead of a campaign name.
         */
        void onDummyBind() {
            mCampName.setText(MLHelper.get(Global.CHOOSE_CAMPAIGN));
        }
    }

    /**
     * Returns type 1 only for child 0 of an MCD_JP group with more than one campaign; for example,
     * 3 campaigns make child 0 type 1. This must match the offset in getChildCount, getChildId and
     * onBindChildViewHolder. All other children keep the type from the superclass.
     */
    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP) &&
                ((SiteSummary) sites.get(groupPosition)).getSiteCampaigns().size() > 1
                && childPosition == 0)
            return 1;
        return super.getChildItemViewType(groupPosition, childPosition);
    }

    /**
     * Child rows refuse every swipe direction, which is why the child swipe callbacks below do
     * nothing or return null.
     */
    @Override
    public int onGetChildItemSwipeReactionType(SiteCampsViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
    }

    @Override
    public void onSetChildItemSwipeBackground(SiteCampsViewHolder holder, int groupPosition, int childPosition, int type) {
        // nop
    }

    @Override
    public SwipeResultAction onSwipeChildItem(SiteCampsViewHolder holder, int groupPosition, int childPosition, int result) {
        return null;
    }

    /**
     * -----row swipe
     **/
    @Override
    public int onGetGroupItemSwipeReactionType(SiteViewHolder holder, int groupPosition, int x, int y) {
        // Group rows can be swiped left only for client "36". For other clients they cannot be
        // swiped.
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP))
            return SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT;
        else
            return SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY;
    }

    @Override
    public void onSetGroupItemSwipeBackground(SiteViewHolder holder, int groupPosition, int type) {
        // Only the left-swipe background is set. Favorites and the normal list use different
        // drawables, and other background types leave the view as it is.
        if (type == SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND) {
            if (isFavoriteScreen)
                holder.itemView.setBackgroundResource(R.drawable.bg_swipe_fav);
            else holder.itemView.setBackgroundResource(R.drawable.bg_swipe_list);
        }
    }

    @Override
    public void onSwipeGroupItemStarted(SiteViewHolder holder, int groupPosition) {
    }

    @Override
    public void onSwipeChildItemStarted(SiteCampsViewHolder holder, int groupPosition, int childPosition) {
    }

    /**
     * Every tap may expand or collapse a group. onHookGroupExpand is where an expansion can still
     * be refused.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(SiteViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return true;
    }

    @Override
    public SwipeResultAction onSwipeGroupItem(SiteViewHolder holder, int groupPosition, int result) {
        // Only a left swipe for client "36" triggers an action. Any other result returns null.
        if (Global.ACTIVE_CLIENT.equals(Global.MCD_JP) &&
                result == SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            if (isFavoriteScreen) {
                // The site leaves the list before the action is returned, so the item count
                // already matches when FavSwipeAction calls notifyItemRemoved for this position.
                sites.remove(holder.site);
                return new FavSwipeAction(this, holder, groupPosition);
            } else {
                // On the normal list, the site is added to favorites. The list itself is not
                // changed, so the row is only redrawn, and refreshed in full once the slide
                // animation ends.
                return new ListSwipeAction(this, holder, groupPosition);
            }
        }
        return null;
    }

    /**
     * Swipe result that keeps the row in place. It holds the adapter until cleanup so it can call
     * notifications after the slide.
     */
    private static class ListSwipeAction extends SwipeResultActionDefault {
        private final int mGroupPosition;
        private final SiteViewHolder mHolder;
        private SiteRecyclerViewAdapter mAdapter;

        public ListSwipeAction(SiteRecyclerViewAdapter adapter, SiteViewHolder holder, int position) {
            mAdapter = adapter;
            mGroupPosition = position;
            mHolder = holder;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // The static nested class can read the enclosing adapter's private activity field
            // through mAdapter.
            Util.addFavouriteSite(mAdapter.activity, (SiteSummary) mHolder.site);
            // No element was removed from sites, so the row is announced as changed, not removed;
            // the full notifyDataSetChanged in onSlideAnimationEnd follows.
            mAdapter.notifyItemChanged(mGroupPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // Rebinds every row once the slide has finished.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Swipe result that removes the row. The site has already been taken out of sites before this
     * object is built.
     */
    private static class FavSwipeAction extends SwipeResultActionRemoveItem {
        private final int mGroupPosition;
        private final SiteViewHolder mHolder;
        private SiteRecyclerViewAdapter mAdapter;

        public FavSwipeAction(SiteRecyclerViewAdapter adapter, SiteViewHolder holder, int position) {
            mAdapter = adapter;
            mGroupPosition = position;
            mHolder = holder;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            // Removes the site from favorites through Util, then reports the removal at the swiped
            // group position.
            Util.deleteFavouriteSite(mAdapter.activity, (SiteSummary) mHolder.site);
            mAdapter.notifyItemRemoved(mGroupPosition);
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // After the row slides out, a full refresh rebinds the remaining rows to their new
            // positions.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }
}
