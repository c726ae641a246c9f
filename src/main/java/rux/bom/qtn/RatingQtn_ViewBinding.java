/*
 * Fills RatingQtn's four view fields by id from a source view, each lookup failing when the view
 * is absent or of another type. unbind nulls those fields and detaches the target, so it can
 * succeed only once.
 */
package rux.bom.qtn;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;
import rux.misc.CustomRatingBar;

public class RatingQtn_ViewBinding implements Unbinder {
  private RatingQtn target;

  public RatingQtn_ViewBinding(RatingQtn target, View source) {
    this.target = target;

    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'mRatingBar'", CustomRatingBar.class);
    target.mSelectedValue = Utils.findRequiredViewAsType(source, R.id.selectedValue, "field 'mSelectedValue'", TextView.class);
    target.mBestValue = Utils.findRequiredViewAsType(source, R.id.bestValue, "field 'mBestValue'", TextView.class);
    target.mLeastValue = Utils.findRequiredViewAsType(source, R.id.leastValue, "field 'mLeastValue'", TextView.class);
  }

  @Override
  public void unbind() {
    RatingQtn target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRatingBar = null;
    target.mSelectedValue = null;
    target.mBestValue = null;
    target.mLeastValue = null;
  }
}
