package rux.widget;

import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

/**
 * Styles the buttons of a horizontal OK/Cancel bar.
 */
public class OkCancelBar {

    private OkCancelBar() {}

    /**
     * Puts the image left of the button's text, so the text stays readable.
     */
    public static void setButnImage(LinearLayout bar, Button butn, int drawableRes) {
        // The bar is used only for its context.
        Drawable image = ContextCompat.getDrawable(bar.getContext(), drawableRes);
        // Drawn at its own size, on the left of the text.
        butn.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
    }
}
