/*
 * Shows a campaign as a centred vertical block: a logo image above a bold title and a description.
 * The constructor builds the empty view tree once. setCampaign must then be called to fill it,
 * reading the name, description and organisation id through CampaignObject and getting the logo
 * bitmap from WSHelper.
 */
package rux.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import rux.bom.CampaignObject;
import rux.ws.WSHelper;

public class CampaignDescView extends LinearLayout {
    Activity activity;
    Object campaign;
    LinearLayout layout;
    ImageView logoView;
    TextView titleView;
    TextView textView;

    public CampaignDescView(Context context) {
        this(context, null);
    }

    public CampaignDescView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inner column that holds all the content; it is added at full width to this view, which
        // keeps LinearLayout's default horizontal orientation.
        layout = new LinearLayout(context);
        layout.setOrientation(VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setWeightSum(1.0f);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so their visual size depends on screen density.
        layoutParams.setMargins(4, 4, 4, 4);

        logoView = new ImageView(context);
        // The logo and the text column share this params object, so both get 4 px margins on every
        // side.
        layout.addView(logoView, layoutParams);

        LinearLayout subLayout = new LinearLayout(context);
        subLayout.setOrientation(VERTICAL);
        subLayout.setGravity(Gravity.CENTER);
        layout.addView(subLayout, layoutParams);

        LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, 4, 0, 4);
        addView(layout, lparams);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        subLayout.addView(titleView, params);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        subLayout.addView(textView, params);
    }

    public void setCampaign(Activity activity, Object campaign) {
        this.activity = activity;
        this.campaign = campaign;

        // The campaign is kept as a plain Object, and every displayed value is read through
        // CampaignObject's static accessors.
        logoView.setImageBitmap(WSHelper.getOrgLogo(this.activity, CampaignObject.getOrgId(campaign)));
        titleView.setText(CampaignObject.getName(campaign));
        textView.setText(CampaignObject.getDescription(campaign));

        // Styling is reapplied on each setCampaign call; the sizes are in sp, 12 for the title and
        // 10 for the description.
        layout.setBackgroundColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setTextColor(Color.BLACK);
    }
}
