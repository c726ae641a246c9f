/*
 * Finds each of EmojiQtn's six bound views in a source view by id, assigns them to its fields, and
 * sets them back to null on unbind.
 */
package rux.bom.qtn;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;
import rux.misc.CustomSeekBar;

public class EmojiQtn_ViewBinding implements Unbinder {
  private EmojiQtn target;

  /**
   * findRequiredViewAsType fails when an id is missing or the view has another type, and the
   * quoted field name is used in that message.
   */
  public EmojiQtn_ViewBinding(EmojiQtn target, View source) {
    this.target = target;

    target.mEmoji = Utils.findRequiredViewAsType(source, R.id.emoji_image, "field 'mEmoji'", ImageView.class);
    target.mMinValue = Utils.findRequiredViewAsType(source, R.id.minValue, "field 'mMinValue'", TextView.class);
    target.mMaxValue = Utils.findRequiredViewAsType(source, R.id.maxValue, "field 'mMaxValue'", TextView.class);
    target.mGuide = Utils.findRequiredViewAsType(source, R.id.guide, "field 'mGuide'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", CustomSeekBar.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'mValue'", TextView.class);
  }

  @Override
  public void unbind() {
    EmojiQtn target = this.target;
    // Each binding can be cleared only once: the first call sets target to null, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmoji = null;
    target.mMinValue = null;
    target.mMaxValue = null;
    target.mGuide = null;
    target.mSeekBar = null;
    target.mValue = null;
  }
}
