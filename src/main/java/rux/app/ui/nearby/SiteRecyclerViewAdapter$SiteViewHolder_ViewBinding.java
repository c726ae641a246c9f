/*
 * Finds the five site row views by id in the source view, checks each against its declared type,
 * and stores them in SiteViewHolder's fields. unbind later sets those fields and the stored target
 * to null, so the binding can only be released once.
 */
package rux.app.ui.nearby;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;
import rux.widget.AutoResizeTextView;

public class SiteRecyclerViewAdapter$SiteViewHolder_ViewBinding implements Unbinder {
  private SiteRecyclerViewAdapter.SiteViewHolder target;

  public SiteRecyclerViewAdapter$SiteViewHolder_ViewBinding(SiteRecyclerViewAdapter.SiteViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, and the quoted text names the field in that error.
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'mContainer'", RelativeLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.site_icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.site_name, "field 'name'", TextView.class);
    target.distance = Utils.findRequiredViewAsType(source, R.id.site_distance, "field 'distance'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.site_address, "field 'address'", AutoResizeTextView.class);
  }

  @Override
  public void unbind() {
    SiteRecyclerViewAdapter.SiteViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the holder's references to the row views after unbinding.
    target.mContainer = null;
    target.icon = null;
    target.name = null;
    target.distance = null;
    target.address = null;
  }
}
