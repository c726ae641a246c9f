/*
 * Shows the image of an info question that has image data, as a centred 600 by 600 pixel preview
 * with nothing to answer. It marks itself answered as soon as addAnswerGui runs. save stores an
 * empty string answer only when the modified flag is set.
 */
package rux.bom.qtn;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import rux.bom.QtnData;

public class InfoQtn extends QtnGui {
    LinearLayout imageLayout;
    ImageView imageView;

    public InfoQtn(QtnData data) {
        super(data);
    }

   @Override
   protected void addAnswerGui(LinearLayout ll) {

     // Images are only added when the qtn is of type Info
     setAnswered(true);

      // For any other type, or when there is no image data, no views are added and created is left
      // unchanged.
      if ( data.getType() == QtnData.INFO_QTN) {
          if (data.getImageData() != null) {

              // The anonymous subclass only forwards touch events to the plain image view
              // behaviour.
              imageView = new AppCompatImageView(qnrAct) {
                  @Override
                  public boolean onTouchEvent(MotionEvent event) {
                      return super.onTouchEvent(event);
                  }
              };
              imageView.setImageBitmap(data.getImageData());
              imageView.setBackgroundColor(Color.TRANSPARENT);

              imageLayout = new LinearLayout(qnrAct);
              imageLayout.setOrientation(LinearLayout.VERTICAL);
              imageLayout.setGravity(Gravity.CENTER);
              LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(600, 600);
              params.gravity = Gravity.CENTER_HORIZONTAL;
              imageLayout.addView(imageView, params);
              LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(600, 600);
              params1.gravity = Gravity.CENTER_HORIZONTAL;
              ll.addView(imageLayout, params1);
              // Runs only after imageView exists, because onAddAnswerGui dereferences it.
              onAddAnswerGui();
              created = true;
          }
      }
    }

    protected void onAddAnswerGui() {

        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean save() {
        if (modified) {
            data.setAnswer("string", "");
            modified = false;
            return true;
        }
        return false;
    }

}
