package rux.widget;

import android.content.Context;
import android.widget.Button;

/**
 * Button for one option of a pick-list question.
 */
public class PickListButton extends Button {

    /**
     * Only the code constructor exists, so it cannot be inflated from a layout.
     */
    public PickListButton(Context context) {
        super(context);
    }
}
