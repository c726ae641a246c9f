package rux.app;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import rux.app.app.BaseActivity;
import rux.bom.MLHelper;
import rux.bom.RewardObject;
import rux.misc.Global;

/**
 * Shows the terms and conditions of the current reward (Global.currReward), which are HTML.
 */
public class TnCActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        ((TextView) findViewById(R.id.title)).setText(MLHelper.get("termsAndConds"));
        ((WebView) findViewById(R.id.web_view)).loadDataWithBaseURL(null,
                RewardObject.getRewardTC(Global.currReward, this), "text/html", "utf-8", null);
    }
}
