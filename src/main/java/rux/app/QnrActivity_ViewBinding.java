package rux.app;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds QnrActivity's loading wheel, which is required (it is used unchecked), and its progress
 * bar, which is optional (it is null-checked, as the client layouts may lack it).
 */
public class QnrActivity_ViewBinding implements Unbinder {
  private QnrActivity target;

  @UiThread
  public QnrActivity_ViewBinding(QnrActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QnrActivity_ViewBinding(QnrActivity target, View source) {
    this.target = target;

    target.loadingWheel = Utils.findRequiredView(source, R.id.loadingwheelQnr, "field 'loadingWheel'");
    target.loadingProgressBar = source.findViewById(R.id.loading_progressbar);
  }

  @Override
  @CallSuper
  public void unbind() {
    QnrActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingWheel = null;
    target.loadingProgressBar = null;
  }
}
