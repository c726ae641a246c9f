/*
 * Connects the picklist view holder's image and text fields to their views by resource id, and
 * unbind clears them again. Unbind may run only once.
 */
package rux.bom.qtn.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class ImagePicklistRecyclerViewAdapter$PicklistViewHolder_ViewBinding implements Unbinder {
  private ImagePicklistRecyclerViewAdapter.PicklistViewHolder target;

  public ImagePicklistRecyclerViewAdapter$PicklistViewHolder_ViewBinding(ImagePicklistRecyclerViewAdapter.PicklistViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the field
    // string names the field in that error.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.picklist_image_view, "field 'mImageView'", AppCompatImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.picklist_text_view, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ImagePicklistRecyclerViewAdapter.PicklistViewHolder target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mTextView = null;
  }
}
