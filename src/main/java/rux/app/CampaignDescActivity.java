/*
 * Builds a vertical screen in code that shows the campaign held in Global.campaignSummary through
 * a CampaignDescView. An empty horizontal row and a back button follow it. Client settings are
 * applied before the layout becomes the content view.
 */
package rux.app;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import rux.app.app.BaseActivity;
import rux.bom.MLHelper;
import rux.bom.UserFactory;
import rux.misc.Global;
import rux.misc.Util;
import rux.widget.CampaignDescView;

public class CampaignDescActivity extends BaseActivity {
    Button barCodeBtn;
    EditText textView;
    Object campaign;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(MLHelper.get("campaignDescription"));

        LinearLayout vert = new LinearLayout(this);
        vert.setOrientation(LinearLayout.VERTICAL);

        // The campaign is read from shared global state rather than from the launching intent, so
        // it must be set before this activity starts.
        campaign = Global.campaignSummary;

        CampaignDescView view = new CampaignDescView(this);
        view.setCampaign(this, campaign);

        vert.addView(view);

        LinearLayout units =  new LinearLayout(this);
        units.setOrientation(LinearLayout.HORIZONTAL);
        units.setGravity(Gravity.LEFT);

        vert.addView(units);

        Util.addGoBackButn(this, vert);

        UserFactory.setClientSettings(this, null);
        setContentView(vert);
    }
}
