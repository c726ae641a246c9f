/*
 * Puts the campaign name TextView, found by the id campnamerv1 in the row view, into
 * SiteCampsViewHolder.mCampName, and clears that field again when unbind is called.
 */
package rux.app.ui.nearby;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class SiteRecyclerViewAdapter$SiteCampsViewHolder_ViewBinding implements Unbinder {
  private SiteRecyclerViewAdapter.SiteCampsViewHolder target;

  public SiteRecyclerViewAdapter$SiteCampsViewHolder_ViewBinding(
      SiteRecyclerViewAdapter.SiteCampsViewHolder target, View source) {
    this.target = target;

    target.mCampName = Utils.findRequiredViewAsType(source, R.id.campnamerv1, "field 'mCampName'", TextView.class);
  }

  @Override
  public void unbind() {
    SiteRecyclerViewAdapter.SiteCampsViewHolder target = this.target;
    // A second unbind call fails here, because the first call has already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCampName = null;
  }
}
