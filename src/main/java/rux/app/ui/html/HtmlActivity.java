/*
 * Shows a title and an HTML body, both read from the launching Intent under the CONTENT and TITLE
 * extra names, with the HTML rendered in a WebView.
 */
package rux.app.ui.html;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import rux.app.R;
import rux.app.app.BaseActivity;

public class HtmlActivity extends BaseActivity {

    /**
     * Callers must put the HTML and the title under these exact extra names, or the views receive
     * null.
     */
    public static String CONTENT = "content";
    public static String TITLE = "title";

    @BindView(R.id.web_view) WebView webView;
    @BindView(R.id.title)    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        ButterKnife.bind(this);
        String htmlContent = getIntent().getStringExtra(CONTENT);
        String title = getIntent().getStringExtra(TITLE);
        titleView.setText(title);
        webView.loadDataWithBaseURL("http://html", htmlContent, "text/html", "utf-8", "");
    }
}
