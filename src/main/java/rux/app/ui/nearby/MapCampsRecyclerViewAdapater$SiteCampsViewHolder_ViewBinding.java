/*
 * Connects a campaign row holder's name field to the TextView with the campaign-name id in the
 * row's view. unbind nulls that field and the stored target, and a second unbind throws
 * IllegalStateException.
 */
package rux.app.ui.nearby;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class MapCampsRecyclerViewAdapater$SiteCampsViewHolder_ViewBinding implements Unbinder {
  private MapCampsRecyclerViewAdapater.SiteCampsViewHolder target;

  public MapCampsRecyclerViewAdapater$SiteCampsViewHolder_ViewBinding(
      MapCampsRecyclerViewAdapater.SiteCampsViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the inflated row has no view with this id, so every row
    // layout used by the adapter must contain it.
    target.mCampName = Utils.findRequiredViewAsType(source, R.id.campnamerv1, "field 'mCampName'", TextView.class);
  }

  @Override
  public void unbind() {
    MapCampsRecyclerViewAdapater.SiteCampsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCampName = null;
  }
}
