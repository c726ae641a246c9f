/*
 * Shows a single web form page in a WebView inside a ScrollView that fills the window.
 */
package rux.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import rux.app.app.BaseActivity;

public class FFQActivity extends BaseActivity {
    WebView webView;
    ScrollView scroll;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both views are built in code with no layout file. The WebView fills the scroll view, and
        // the layout params given to setContentView make the scroll view fill the window.
        scroll = new ScrollView(this);
        webView = new WebView(this);


        // The page loads over https with the query string fixed in code. Changing the form
        // means editing this URL.
        webView.loadUrl("https://www.forms.example/WebExpress/viewshopperform.aspx?AssignmentID=1151090002&ShopperCode=7000946169");
        scroll.addView(webView, new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT,
               LinearLayout.LayoutParams.MATCH_PARENT
       ));

        setContentView(scroll, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));

    }
}
