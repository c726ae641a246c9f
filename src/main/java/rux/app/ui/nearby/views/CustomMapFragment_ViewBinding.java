/*
 * Butter Knife binding for CustomMapFragment, layered on the base binding. It looks up the
 * campaign list, the hidden panel, the site-name text and the root map panel as required views,
 * and sends root-panel clicks to onParentMapViewTapped. unbind reverses this, clearing the fields
 * and the click listener before delegating to the parent unbind.
 */
package rux.app.ui.nearby.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import rux.app.R;

public class CustomMapFragment_ViewBinding extends BaseSiteFragment_ViewBinding {
  private CustomMapFragment target;

  private View parentMapView;

  public CustomMapFragment_ViewBinding(final CustomMapFragment target, View source) {
    super(target, source);

    this.target = target;

    // Required lookups throw when the id is missing or the view has the wrong type, unlike the
    // optional lookups in the base binding.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.camp_list_map, "field 'mRecyclerView'", RecyclerView.class);
    target.mHiddenCampaignPanel = Utils.findRequiredViewAsType(source, R.id.camplist_container, "field 'mHiddenCampaignPanel'", ViewGroup.class);
    target.mSiteNameViewHidden = Utils.findRequiredViewAsType(source, R.id.site_name_map, "field 'mSiteNameViewHidden'", TextView.class);
    // One lookup serves both the mParentView field and the click handler, so the error text names
    // both.
    View view = Utils.findRequiredView(source, R.id.parent_map_panel, "field 'mParentView' and method 'onParentMapViewTapped'");
    target.mParentView = Utils.castView(view, R.id.parent_map_panel, "field 'mParentView'", ViewGroup.class);
    parentMapView = view;
    // The debouncing listener ignores clicks that come too soon after an accepted one, so rapid
    // taps reach onParentMapViewTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onParentMapViewTapped();
      }
    });
  }

  @Override
  public void unbind() {
    CustomMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mHiddenCampaignPanel = null;
    target.mSiteNameViewHidden = null;
    target.mParentView = null;

    // The view reference is kept only so its listener can be removed here, after the target's own
    // fields are nulled.
    parentMapView.setOnClickListener(null);
    parentMapView = null;

    super.unbind();
  }
}
