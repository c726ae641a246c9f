/*
 * Connects a CustomAlert's mMessage field to the WebView with id webView, and clears that link on
 * unbind.
 */
package rux.misc;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import rux.app.R;

public class CustomAlert_ViewBinding implements Unbinder {
    private CustomAlert target;

    public CustomAlert_ViewBinding(CustomAlert target, View source) {
        this.target = target;

        target.mMessage = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mMessage'", WebView.class);
    }

    @Override
    public void unbind() {
        CustomAlert target = this.target;
        // A second unbind call throws, because the target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMessage = null;
    }
}
