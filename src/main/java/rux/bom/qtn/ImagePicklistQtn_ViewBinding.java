/*
 * Connects ImagePicklistQtn.mRecyclerView to the picklist_view view found in the given source view
 * and clears the field again on unbind.
 */
package rux.bom.qtn;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class ImagePicklistQtn_ViewBinding implements Unbinder {
  private ImagePicklistQtn target;

  public ImagePicklistQtn_ViewBinding(ImagePicklistQtn target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.picklist_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImagePicklistQtn target = this.target;
    // A second unbind fails, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
