/*
 * Adjusts the app for the active client and the device user's locale. setClientSettings restyles,
 * shows or hides views on the given activity and root view and sets Global fields. The layout,
 * fragment and link getters return a resource id, a new fragment or a document URL. They choose by
 * comparing Global.ACTIVE_CLIENT with the Global client constants, by the lcid of the device user
 * from Common.getDeviceUser, or by Global.useNewUserInterface. Every method is static and keeps no
 * state of its own; the only shared state is in Global and in the device user object.
 */
package rux.bom;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import rux.app.R;
import rux.app.app.BaseActivity;
import rux.app.ui.NearbySitesFragment;
import rux.app.ui.ProfileFragment;
import rux.app.ui.TabLayoutFragment;
import rux.app.ui.nearby.views.SiteFragment;
import rux.app.ui.reward.views.RewardFragment;
import rux.app.ui.settings.SettingsFragment;
import rux.misc.Global;
import rux.ws.WSHelper;

/**
 * Factory for creating client specific objects, usually generic to specific clients
 */
public class UserFactory {
	
	/**
	 * Overrides default client settings
	 */
	public static void setClientSettings(BaseActivity activity, View root){
		// The client branches form one if/else chain, so at most one of them runs per call. Either
		// argument may be null, and every view lookup is null-checked, so the method can be called
		// with only an activity, only a root, or for a screen that lacks some of the ids; views
		// that are absent are skipped. The right-alignment block after the chain runs for every
		// client, including one that matches no branch.
		if(Global.ACTIVE_CLIENT == Global.AW){
			// Most branches copy the active client into both custVersion and selectedVersion; the
			// LMG branch sets only selectedVersion and the empty-string branch sets neither.
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;
			if (activity != null) {
				// change questionnaire background color
				View view = activity.findViewById(R.id.activity_qnr);
				if (view != null) {
					// The same colour is applied to the questionnaire, confirm-submit and
					// reward-detail containers and, further down, to the root view.
					view.setBackgroundColor(Color.parseColor("#DF7401"));
				}

				view = activity.findViewById(R.id.activity_confirm_submit);
				if (view != null) {
					view.setBackgroundColor(Color.parseColor("#DF7401"));
				}

				view = activity.findViewById(R.id.activity_reward_detail);
				if (view != null) {
					view.setBackgroundColor(Color.parseColor("#DF7401"));
				}
			}

			if (root != null) {
				// Shows the faq button and hides enquiries; the same pair is repeated in the
				// MCD_KOREA, MCD_MY, MCD_SG, MCD_HK, KENNY_ROGERS and MCD_MO branches.
				Button button = (Button) root.findViewById(R.id.faq);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
				}

				button = (Button) root.findViewById(R.id.enquiries);
				if (button != null) {
					button.setVisibility(View.GONE);
				}

				// change root background colour
				root.setBackgroundColor(Color.parseColor("#DF7401"));
			}
		}else if(Global.ACTIVE_CLIENT == Global.MCD_KOREA){
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;

			if (root != null) {
				Button button = (Button) root.findViewById(R.id.faq);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
				}

				button = (Button) root.findViewById(R.id.enquiries);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
			}
		}else if(Global.ACTIVE_CLIENT == Global.MCD_NZ){
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;

			if (activity != null) {
				Button button = (Button) activity.findViewById(R.id.delete);
				if (button != null) {
					// The delete button is reskinned with the redeem drawable and its text
					// cleared, so only the image is shown.
					Drawable image = activity.getResources().getDrawable(
							R.drawable.redeem);
					button.setBackgroundDrawable(image);
					button.setText("");

					// applyDimension turns the integer resource, read as dip, into pixels for the
					// current display density. For example, 100 dip at density 2.0 gives 200 px,
					// and the int cast drops any fraction.
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(R.integer.REDEEM_WIDTH), activity
									.getResources().getDisplayMetrics());
					int height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(R.integer.REDEEM_HEIGHT), activity
									.getResources().getDisplayMetrics());

					// The pixel size is fixed here, while the layout params below stay
					// WRAP_CONTENT and only add a left margin.
					button.setWidth(width);
					button.setHeight(height);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					// A left margin of half the leftover screen width centres the button
					// horizontally. With SCREEN_WIDTH 1080 and width 300, the margin is (1080 -
					// 300) / 2 = 390 px. If width is larger than SCREEN_WIDTH, the margin turns
					// negative.
					layoutParams.setMargins((Global.SCREEN_WIDTH - width) / 2,
							0, 0, 0);
					button.setLayoutParams(layoutParams);
				}

				LinearLayout layout = (LinearLayout) activity.findViewById(R.id.reward_button);
				// The params object is built whether or not the reward_button container exists; it
				// is applied only when the container is found, resetting it to wrap its content.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				if (layout != null) {
					layout.setLayoutParams(params);
				}

				// Within this client's branch, go_to_rewards is hidden and go_to_surveys is
				// resized and centred.
				button = (Button) activity.findViewById(R.id.go_to_rewards);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
				button = (Button) activity.findViewById(R.id.go_to_surveys);
				if (button != null) {
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(
											R.integer.QTN_CONFIRMSUBMIT_SURVEYS_WIDTH),
							activity.getResources().getDisplayMetrics());
					// Unlike the other buttons, the height here is a literal 40 dip rather than an
					// integer resource.
					int height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources()
									.getDisplayMetrics());
					button.setText("");
					button.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.survey_mcdnz));
					button.setWidth(width);
					button.setHeight(height);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);

					// Same centring rule as the redeem button, using the width of the surveys
					// button.
					layoutParams.setMargins((Global.SCREEN_WIDTH - width) / 2,
							0, 0, 0);
					button.setLayoutParams(layoutParams);
				}

				button = (Button) activity.findViewById(R.id.next);
				if (button != null) {
					// The next, previous and submit buttons follow one pattern: a client drawable
					// replaces the text, and the size comes from paired width and height integer
					// resources. No margins are set for them.
					button.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.next_mcdnz));
					button.setText("");
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(R.integer.QTN_NEXT_WIDTH), activity
									.getResources().getDisplayMetrics());
					int height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(R.integer.QTN_NEXT_HEIGHT), activity
									.getResources().getDisplayMetrics());
					button.setWidth(width);
					button.setHeight(height);
				}

				button = (Button) activity.findViewById(R.id.previous);
				if (button != null) {
					button.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.previous_mcdnz));
					button.setText("");
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(R.integer.QTN_PREVIOUS_WIDTH),
							activity.getResources().getDisplayMetrics());
					int height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(R.integer.QTN_PREVIOUS_HEIGHT),
							activity.getResources().getDisplayMetrics());
					button.setWidth(width);
					button.setHeight(height);
				}

				button = (Button) activity.findViewById(R.id.submit);
				if (button != null) {
					button.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.submit_mcdnz));
					button.setText("");
					int width = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(R.integer.QTN_SUBMIT_WIDTH), activity
									.getResources().getDisplayMetrics());
					int height = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, activity.getResources()
									.getInteger(R.integer.QTN_SUBMIT_HEIGHT), activity
									.getResources().getDisplayMetrics());
					button.setWidth(width);
					button.setHeight(height);
				}
				
				// The questionnaire container gets a drawable background here, rather than the
				// flat colour used in the first branch.
				View view = activity.findViewById(R.id.activity_qnr);
				if (view != null) {
					view.setBackgroundDrawable(activity.getResources().getDrawable(
							R.drawable.qnr_background));
				}
			}

			if (root != null) {
				// On the root view, the login button is hidden and the terms link is rebuilt.
				Button button = (Button) root.findViewById(R.id.login);
				if (button != null) {
					button.setVisibility(View.GONE);
				}

				TextView tv = (TextView) root.findViewById(R.id.tnc_link);
				if (tv != null) {
					// The link URL comes from getMcDNZTnclink with the same activity, and the
					// label from MLHelper's "termsAndConds" text. Html.fromHtml turns the anchor
					// into a clickable span. LinkMovementMethod is what makes a tap on that span
					// open the link; without it, the text would show but not respond.
					String link = getMcDNZTnclink(activity);
					tv.setText(Html
							.fromHtml("<a href=\"" + link + "\">" + MLHelper.get("termsAndConds") + "</a>"));
					tv.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_JP)){
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;
			// Both MCD_JP and MITS_JP overwrite Global.CHOOSE_CAMPAIGN with "chooseService", and
			// both make reward_sitename visible and enlarge the user_id text.
			Global.CHOOSE_CAMPAIGN = "chooseService";
			
			if(activity!=null){
				TextView siteName = (TextView) activity.findViewById(R.id.reward_sitename);
				if(siteName != null){
					siteName.setVisibility(View.VISIBLE);
				}
			}
			
			if(root!=null){
				TextView userInfo = (TextView) root.findViewById(R.id.user_id);
				if(userInfo != null){
					// TextView.setTextSize(float) takes scaled pixels, so this is 20 sp.
					userInfo.setTextSize(20);
				}

				ImageView banner = (ImageView) root.findViewById(R.id.banner);
				if(banner != null){
					// Only MCD_JP swaps the banner image; the MITS_JP branch below does not.
					banner.setImageDrawable(root.getResources().getDrawable(R.drawable.banner));
				}
			}
		}else if(Global.ACTIVE_CLIENT.equals(Global.MITS_JP)){
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;
			Global.CHOOSE_CAMPAIGN = "chooseService";
			
			if(activity!=null){
				TextView siteName = (TextView) activity.findViewById(R.id.reward_sitename);
				if(siteName != null){
					siteName.setVisibility(View.VISIBLE);
				}
			}
			
			if(root!=null){
				TextView userInfo = (TextView) root.findViewById(R.id.user_id);
				if(userInfo != null){
					userInfo.setTextSize(20);
				}
			}
		}else if(Global.ACTIVE_CLIENT.equals(Global.LMG)){
			// LMG leaves custVersion as it was and only whitens the progress text.
			Global.selectedVersion = Global.ACTIVE_CLIENT;
			
			if(activity!=null){
				TextView progressText = (TextView) activity.findViewById(R.id.progress_text);
				if(progressText != null){
					progressText.setTextColor(Color.WHITE);
				}
			}
		}else if(Global.ACTIVE_CLIENT == Global.MCD_MY){
			// The MCD_MY, MCD_SG and MCD_HK branches are identical: version fields plus the
			// faq/enquiries swap.
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;			

			if (root != null) {
				Button button = (Button) root.findViewById(R.id.faq);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
				}

				button = (Button) root.findViewById(R.id.enquiries);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
			}
		}else if(Global.ACTIVE_CLIENT == Global.MCD_SG){
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;			

			if (root != null) {
				Button button = (Button) root.findViewById(R.id.faq);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
				}

				button = (Button) root.findViewById(R.id.enquiries);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
			}
		}else if(Global.ACTIVE_CLIENT == Global.MCD_HK){
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;			

			if (root != null) {
				Button button = (Button) root.findViewById(R.id.faq);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
				}

				button = (Button) root.findViewById(R.id.enquiries);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
			}
		}else if(Global.ACTIVE_CLIENT == Global.KENNY_ROGERS){
			// KENNY_ROGERS gets the same version and button handling as the MCD_MY, MCD_SG and
			// MCD_HK branches.
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;

			if (root != null) {
				Button button = (Button) root.findViewById(R.id.faq);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
				}

				button = (Button) root.findViewById(R.id.enquiries);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
			}
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_MO)){
			// MCD_MO is matched with equals(), like MCD_JP, MITS_JP and LMG; the other branches
			// compare with ==.
			Global.custVersion = Global.ACTIVE_CLIENT;
			Global.selectedVersion = Global.ACTIVE_CLIENT;	
			if (root != null) {
				Button button = (Button) root.findViewById(R.id.faq);
				if (button != null) {
					button.setVisibility(View.VISIBLE);
				}

				button = (Button) root.findViewById(R.id.enquiries);
				if (button != null) {
					button.setVisibility(View.GONE);
				}
			}
		}else if(Global.ACTIVE_CLIENT.equals("")){
			// The branch for an empty ACTIVE_CLIENT shows the reward site name and whitens the app
			// version text, without touching the version fields.
			if(activity!=null){
				TextView siteName = (TextView) activity.findViewById(R.id.reward_sitename);
				if(siteName != null){
					siteName.setVisibility(View.VISIBLE);
				}
			}
			if(root!=null){
				TextView appVersion = (TextView) root.findViewById(R.id.app_version);
				if(appVersion != null){
					appVersion.setTextColor(Color.WHITE);
				}
			}
		}
		
		// right-align text for Arabic (lcid 8193) users
		Object deviceUser = Common.getDeviceUser(activity);
		// This block is skipped when there is no device user or when its lcid is not 8193. The
		// activity views are found by id and the root views by tag.
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 8193)){
			if(activity != null){
				TextView txtTitle = (TextView)activity.findViewById(R.id.reward_thanks);
				if(txtTitle != null){
					txtTitle.setGravity(Gravity.RIGHT);
				}
				txtTitle = (TextView)activity.findViewById(R.id.tnc_title);
				if(txtTitle != null){
					txtTitle.setGravity(Gravity.RIGHT);
				}

				EditText txtInput = (EditText)activity.findViewById(R.id.shopper_username);

				if(txtInput != null){
					txtInput.setGravity(Gravity.RIGHT);
				}
				txtInput = (EditText)activity.findViewById(R.id.shopper_password);
				if(txtInput != null){
					txtInput.setGravity(Gravity.RIGHT);
				}
			}
			if(root != null){
				// findViewWithTag returns the first matching view in the root's subtree, so only
				// one view per tag is adjusted.
				EditText txtAnswer = (EditText) root.findViewWithTag("textAnswer");
				if(txtAnswer != null){
					txtAnswer.setGravity(Gravity.RIGHT);
				}				

				TextView txtNumberOfStores = (TextView) root.findViewWithTag("numberStores");
				if(txtNumberOfStores != null){
					// Both the store-count and rewards-title texts are reduced to 15 sp rather
					// than right-aligned.
					txtNumberOfStores.setTextSize(15);
				}
				
				TextView txtRewardsTitle = (TextView)root.findViewWithTag("rewardsTitle");
				if(txtRewardsTitle != null){
					txtRewardsTitle.setTextSize(15);
				}

				EditText txtInput = (EditText)root.findViewWithTag("searchField");
				if(txtInput != null){
					txtInput.setGravity(Gravity.RIGHT);
				}				
			}
		}
	}

	/**
	 * Returns the _arabic main layout when the device user's lcid is 8193, and otherwise the
	 * default layout. The same lcid test picks the _arabic variant in the nearby-site, search-site
	 * and reward list getters and in getQnrActivity.
	 */
	public static int getAppMainLayout(Activity activity){
		Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 8193)){
			return R.layout.activity_main_arabic;
		}
		return R.layout.activity_main;
	}
	/**
	 * Returns the constant 1 for every client and every argument-free call.
	 */
	public static int getLayout() {
		return 1;
	}
	
	/**
	 * Get app specific profile layout
	 */
	public static View getProfileLayout(LayoutInflater inflater, ViewGroup container) {
		// The order of the checks decides the layout. Japanese clients and the listed MCD clients
		// get the mcdjp profile layout, KENNY_ROGERS and any unlisted client get the default, the
		// empty client gets the generic one, and LMG its own. inflate with attachToRoot false uses
		// the container only for layout params, leaving the caller to attach the view.
		if (Global.isJapaneseClient() || (Global.ACTIVE_CLIENT == Global.MCD_KOREA) || (Global.ACTIVE_CLIENT == Global.MCD_SG) || 
				(Global.ACTIVE_CLIENT == Global.MCD_HK) || (Global.ACTIVE_CLIENT == Global.MCD_MY) || (Global.ACTIVE_CLIENT == Global.MCD_MO))
			return inflater.inflate(R.layout.fragment_profile_mcdjp, container, false);
		else if(Global.ACTIVE_CLIENT == Global.KENNY_ROGERS)
			return inflater.inflate(R.layout.fragment_profile, container, false);
		else if(Global.ACTIVE_CLIENT == "")
			return inflater.inflate(R.layout.fragment_profile_generic, container, false);				
		else if(Global.ACTIVE_CLIENT.equals(Global.LMG)) 
			return inflater.inflate(R.layout.fragment_profile_lmg, container, false);		
		else
			return inflater.inflate(R.layout.fragment_profile, container, false);
	}
	
	/**
	 * Row layout for the nearby-site list, chosen only by the lcid 8193 test.
	 */
	public static int getNearbySiteListLayout(Activity activity){
		Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 8193)){
			return R.layout.list_item_nearby_site_arabic;
		}
		return R.layout.list_item_nearby_site;
	}
	
	/**
	 * MCD_JP gets its own rewards fragment layout, and every other client the shared one.
	 */
	public static int getFragmentRewardActivity(){
		if(Global.ACTIVE_CLIENT.equals(Global.MCD_JP))
			return R.layout.fragment_reward_mcdjp;		
		else
			return R.layout.fragment_rewards;		
	}
	
	/**
	 * The KENNY_ROGERS check comes first, so that client always gets TabLayoutFragment whatever
	 * useNewUserInterface returns. Other clients get SiteFragment or NearbySitesFragment from that
	 * flag, and each call builds a new instance.
	 */
	public static Fragment getNearbySiteFragment(){
		if(Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS))
			return new TabLayoutFragment();
		else
			if(Global.useNewUserInterface())
				return new SiteFragment();    
			else
				return new NearbySitesFragment();    			
	}
	
	/**
	 * Each call returns a new RewardFragment.
	 */
	public static Fragment getRewardFragment(){
		if(Global.useNewUserInterface())
			return new RewardFragment();    
		else
			return new RewardFragment();    			
	}
	
	/**
	 * Under the new interface the profile slot is filled by SettingsFragment; otherwise it is
	 * ProfileFragment. getProfileMenuItemText follows the same flag for the menu label.
	 */
	public static Fragment getProfileFragment(){
		if(Global.useNewUserInterface())
			return new SettingsFragment();    
		else
			return new ProfileFragment();    			
	}
	
	/**
	 * The client test runs before the lcid test, so MCD_HK, MCD_MY and MCD_MO always get the mcdhk
	 * row layout, even when the lcid is 8193.
	 */
	public static int getSearchSiteListLayout(Activity activity){
		Object deviceUser = Common.getDeviceUser(activity);
		if(Global.ACTIVE_CLIENT.equals(Global.MCD_HK) ||
				Global.ACTIVE_CLIENT.equals(Global.MCD_MY) ||
				Global.ACTIVE_CLIENT.equals(Global.MCD_MO))
			return R.layout.list_item_search_site_mcdhk;
		else if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 8193)){
			return R.layout.list_item_search_site_arabic;
		}else
			return R.layout.list_item_search_site;
			
	}
	
	/**
	 * Row layout for the reward list, chosen only by the lcid 8193 test.
	 */
	public static int getRewardListLayout(Activity activity){
		Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 8193)){
			return R.layout.list_item_reward_arabic;
		}
		
		return R.layout.list_item_reward;
	}
	
	/**
	 * Stores the device user in Global.deviceUser and writes the current locale lcid into it
	 * before persisting it. When none is found, WSHelper.initDeviceUser runs first, and the next
	 * two lines then use Global.deviceUser as that call leaves it. Persisting comes after setLcid
	 * in both paths, so the saved object carries the new lcid.
	 */
	public static void setInitLcid(Activity activity){
		  Global.deviceUser = Common.getDeviceUser(activity);
		  if(Global.deviceUser != null){
				DeviceUserObject.setLcid(Global.deviceUser, Common.getLocaleLcid());
				WSHelper.persistDeviceUser(activity);
		  }else{
			  //Create a DeviceUser
			  WSHelper.initDeviceUser(activity);
			  DeviceUserObject.setLcid(Global.deviceUser, Common.getLocaleLcid());
			  WSHelper.persistDeviceUser(activity);
		  }	
		  
	}
	
	/**
	 * Reads the five address parts of the site and joins them. If their plain concatenation is
	 * empty, the empty string is returned unchanged. Otherwise they are joined with separators:
	 * Japanese clients get spaces throughout; others get commas, except that state and post code
	 * share a space. Example: "1 Main St", "Springfield", "IL", "62701", "US" gives "1 Main St,
	 * Springfield, IL 62701, US. ". Empty middle parts keep their separators, e.g. ", , ".
	 */
	public static String formatAddress(Object site){
		String street = SiteObject.getStreet(site);
		String town = SiteObject.getTown(site);
		String state = SiteObject.getState(site);
		String postCode = SiteObject.getPostCode(site);
		String country = SiteObject.getCountry(site);
		String address = street + town + state + postCode + country;
		if(!address.isEmpty()){
			if(Global.isJapaneseClient()){
				address = street + " " + town + " " + state + " " + postCode + " " + country + ". ";
			}else{
				address = street + ", " + town + ", " + state + " " + postCode + ", " + country + ". ";
			}
		}
		
		return address;
	}

	/**
	 * Appends the separator used by formatAddress to one part: a space for Japanese clients, and
	 * ", " otherwise.
	 */
	public static String formatAddressPart(String part){
			if(Global.isJapaneseClient()){
				return part + " ";
			}else{
				return part + ", ";
			} 
	}

	/**
	 * Each listed client either returns a fixed document URL or delegates to its own helper, which
	 * picks a localized document by lcid. Any client not listed falls through to
	 * getGenericTnclink.
	 */
	public static String getTnclink(Activity activity){
		if(Global.ACTIVE_CLIENT.equals(Global.AW)){
			return getAWTnclink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_JP)){
			return getMcDJPTnclink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_KOREA)){
			return getMcDKRTnclink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.LEVIS_KR)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client38_tnc.pdf");
		}else if(Global.ACTIVE_CLIENT.equals(Global.LMG)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client67_tnc_en.pdf");
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_MY)){
			return getMcDMYTnclink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_SG)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client72_tnc_en.pdf");
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_HK)){
			return getMcDHKTnclink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.KENNY_ROGERS)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client78_tnc_en.pdf");
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_MO)){
			return getMcDMOTnclink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MITS_JP)){
			return getMITSJPTnclink(activity);
		}else {
			return getGenericTnclink(activity);
		}
	}
	
	 /**
	  * Maps the device user's lcid to a localized terms document through an if/else table of
	  * thirteen values. Both a missing device user and an lcid not in the table fall back to the
	  * _en document.
	  */
	 public static String getGenericTnclink(Activity activity){
         Object deviceUser = Common.getDeviceUser(activity);
         if(deviceUser != null){
	         int lcid = (int)DeviceUserObject.getLcid(deviceUser);
	         if(lcid == 1028){
	         	return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_zh-HK.pdf");
	         }else if(lcid == 1036){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_fr.pdf");
	         }else if(lcid == 1049){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ru.pdf");
	         }else if(lcid == 1066){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_vi.pdf");
	         }else if(lcid == 1086){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ms.pdf");
	         }else if(lcid == 2052){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_zh-Hans.pdf");
	         }else if(lcid == 8193){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ar.pdf");
	         }else if(lcid == 1057){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_id.pdf");
	         }else if(lcid == 1041){
	        	 return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ja.pdf");
	         }else if(lcid == 1042){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_ko.pdf");
	         }else if(lcid == 1043){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_nl.pdf");
	         }else if(lcid == 1040){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_it.pdf");
	         }else if(lcid == 1058){
		         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_uk.pdf");
	         }
         }
         return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/tnc_en.pdf");
	 }
	
	 /**
	  * Each per-client helper below follows one rule: a single lcid selects the localized
	  * document, and anything else, including a missing device user, returns the client's _en
	  * document.
	  */
	 public static String getMcDJPTnclink(Activity activity) {
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1041)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client36_tnc_jp.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client36_tnc_en.pdf");
	}
    
    public static String getMcDKRTnclink(Activity activity) {
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1042)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client52_tnc_ko.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client52_tnc_en.pdf");
	}
    
    public static String getAWTnclink(Activity activity) {
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1041)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client54_tnc_jp.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client54_tnc_en.pdf");
	}    

    public static String getMcDMYTnclink(Activity activity) {
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1086)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client73_tnc_my.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client73_tnc_en.pdf");
	}

    public static String getMcDHKTnclink(Activity activity) {
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1028)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client62_tnc_zh-Hant.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client62_tnc_en.pdf");
	}

    /**
     * The MCD_MO helper checks two lcids, 1028 and 2052, for the zh-Hant and zh-Hans documents
     * before falling back to _en.
     */
    public static String getMcDMOTnclink(Activity activity) {
    	 Object deviceUser = Common.getDeviceUser(activity);
         if(deviceUser != null){
        	 int lcid = (int)DeviceUserObject.getLcid(deviceUser);
        	 if(lcid == 1028)
        		 return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client79_tnc_zh-Hant.pdf");
        	 else if(lcid == 2052)
        		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client79_tnc_zh-Hans.pdf");
         }
    	 
        return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client79_tnc_en.pdf");
    }
    
    /**
     * Used by setClientSettings to build the MCD_NZ terms link. Lcid 1036 selects the _fr
     * document.
     */
    public static String getMcDNZTnclink(Activity activity) {
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1036)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client21_tnc_fr.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client21_tnc_en.pdf");
	}

    public static String getMITSJPTnclink(Activity activity) {
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1041)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client115_tnc_jp.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client115_tnc_en.pdf");
	}
    
	/**
	 * Clients without a branch here, such as MCD_JP, MCD_NZ, LMG and KENNY_ROGERS, get
	 * getGenericFAQlink.
	 */
	public static String getFAQlink(Activity activity){
		if(Global.ACTIVE_CLIENT.equals(Global.AW)){
			return getAWFAQlink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_KOREA)){		
			return getMcDKRFAQlink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_SG)){		
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client72_faq_en.pdf");
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_HK)){		
			return getMcDHKFAQlink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_MY)){		
			return getMcDMYFAQlink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MCD_MO)){		
			return getMcDMOFAQlink(activity);
		}else if(Global.ACTIVE_CLIENT.equals(Global.MITS_JP)){		
			return getMITSJPFAQlink(activity);
		}
		else{
			return getGenericFAQlink(activity);
		}
	}
	
	 /**
	  * The generic FAQ has only one localized variant, _jp for lcid 1041; every other case gets
	  * _en.
	  */
	 public static String getGenericFAQlink(Activity activity) {
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1041)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/app_faq_jp.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/app_faq_en.pdf");
	 }
	 
	 public static String getAWFAQlink(Activity activity){
        Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1041)){
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client54_faq_jp.pdf");
		}
		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client54_faq_en.pdf");			
	 }
	 
	 public static String getMcDKRFAQlink(Activity activity){
	        Object deviceUser = Common.getDeviceUser(activity);
			if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1042)){
				return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client52_faq_ko.pdf");
			}
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client52_faq_en.pdf");
			
		}
	 
	 public static String getMcDHKFAQlink(Activity activity){
	        Object deviceUser = Common.getDeviceUser(activity);
			if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1028)){
				return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client62_faq_zh-Hant.pdf");
			}
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client62_faq_en.pdf");
			
		}
	 
	 /**
	  * Like getMcDMOTnclink, this checks lcids 1028 and 2052 for the zh-Hant and zh-Hans FAQ and
	  * otherwise returns _en.
	  */
	 public static String getMcDMOFAQlink(Activity activity){
		 Object deviceUser = Common.getDeviceUser(activity);
         if(deviceUser != null){
        	 int lcid = (int)DeviceUserObject.getLcid(deviceUser);
        	 if(lcid == 1028)
        		 return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client79_faq_zh-Hant.pdf");
        	 else if(lcid == 2052)
        		return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client79_faq_zh-Hans.pdf");
         }
    	 
        return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client79_faq_en.pdf");
		}
	 
	 public static String getMcDMYFAQlink(Activity activity){
	        Object deviceUser = Common.getDeviceUser(activity);
			if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1086)){
				return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client73_faq_my.pdf");
			}
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client73_faq_en.pdf");
			
		}
	 
	 public static String getMITSJPFAQlink(Activity activity){
	        Object deviceUser = Common.getDeviceUser(activity);
			if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 1041)){
				return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client115_faq_jp.pdf");
			}
			return new String("https://docs.google.com/gview?embedded=true&url=http://files.example/client115_faq_en.pdf");
			
		}
	
	/**
	 * Only MCD_JP gets a message, the "noFavouriteMsg" text from MLHelper; every other client gets
	 * an empty string.
	 */
	public static String getTransitionMsg(){
		if(Global.ACTIVE_CLIENT == Global.MCD_JP)
			return MLHelper.get("noFavouriteMsg");
		
		return "";
	}
	
	/**
	 * Returns a layout name as a string rather than an R id, so the caller has to resolve it; lcid
	 * 8193 adds the _arabic suffix.
	 */
	public static String getQnrActivity(Activity activity){
		Object deviceUser = Common.getDeviceUser(activity);
		if((deviceUser != null) && ((int) DeviceUserObject.getLcid(deviceUser) == 8193)){
			return "activity_qnr_arabic";
		}
		return "activity_qnr";
	}
	
	public static String getRewardURI(String image){
		String uri = "@drawable/_" + image;
		uri += ((Global.ACTIVE_CLIENT.equals(Global.AW)) || (Global.ACTIVE_CLIENT.equals(Global.MCD_JP))) ? "_reward" : "";
		return uri;
	}
	
	/**
	 * The label switches between the "more" and "profile" texts on the same flag that
	 * getProfileFragment uses, so the menu text matches the fragment shown.
	 */
	public static String getProfileMenuItemText(){
		if(Global.useNewUserInterface())
			return MLHelper.get("more");
		else
			return MLHelper.get("profile");
	}
}
