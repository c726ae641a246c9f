/*
 * Butter Knife binding for ConfirmSubmitActivity. It finds the required title and the optional
 * background image under the window's decor view and assigns them to the activity; unbind nulls
 * both and throws if called a second time.
 */
package rux.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConfirmSubmitActivity_ViewBinding implements Unbinder {
  private ConfirmSubmitActivity target;

  @UiThread
  public ConfirmSubmitActivity_ViewBinding(ConfirmSubmitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConfirmSubmitActivity_ViewBinding(ConfirmSubmitActivity target, View source) {
    this.target = target;

    // The required lookup throws if reward_title is missing, while the optional lookup leaves
    // mBackgroundImage null.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.reward_title, "field 'mTitle'", TextView.class);
    target.mBackgroundImage = Utils.findOptionalViewAsType(source, R.id.backgroundImage, "field 'mBackgroundImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfirmSubmitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mBackgroundImage = null;
  }
}
