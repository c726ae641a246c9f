/*
 * Fills the activity's annotated view fields from a view tree, and clears them again on unbind.
 * Required views must be present; optional ones may come back null.
 */
package rux.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RewardDetailActivity_ViewBinding implements Unbinder {
  private RewardDetailActivity target;

  /**
   * Without an explicit source, the activity window's decor view is searched.
   */
  public RewardDetailActivity_ViewBinding(RewardDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RewardDetailActivity_ViewBinding(RewardDetailActivity target, View source) {
    this.target = target;

    // A required lookup fails if the id is missing or has the wrong type.
    target.mDescView = Utils.findRequiredViewAsType(source, R.id.reward_desc, "field 'mDescView'", TextView.class);
    target.mTimerText = Utils.findRequiredViewAsType(source, R.id.timerText, "field 'mTimerText'", TextView.class);
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
    // Optional lookups leave the field null when the id is absent, which is why the activity
    // null-checks mTitle and mMessage.
    target.mTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mMessage = Utils.findOptionalViewAsType(source, R.id.reward_code, "field 'mMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    RewardDetailActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDescView = null;
    target.mTimerText = null;
    target.mBackground = null;
    target.mTitle = null;
    target.mMessage = null;
  }
}
