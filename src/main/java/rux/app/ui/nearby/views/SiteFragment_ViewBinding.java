/*
 * Fills SiteFragment's four view fields from the inflated layout after the base binding runs, and
 * on unbind nulls them before the base binding clears its own fields.
 */
package rux.app.ui.nearby.views;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import rux.app.R;

public class SiteFragment_ViewBinding extends BaseSiteFragment_ViewBinding {
    private SiteFragment target;

    public SiteFragment_ViewBinding(SiteFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup requires a view with that id and type; the quoted field name is used in the
        // error if the view is missing.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.bannerPullView = Utils.findRequiredViewAsType(source, R.id.bannerPullView, "field 'bannerPullView'", ImageView.class);
        target.bannerViewPager = Utils.findRequiredViewAsType(source, R.id.bannerViewPager, "field 'bannerViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        SiteFragment target = this.target;
        // A second unbind throws, because target is cleared on the first one before the fields are
        // nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.bannerPullView = null;
        target.bannerViewPager = null;

        super.unbind();
    }
}
