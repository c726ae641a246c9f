/*
 * Static gateway between the app and a remote method-call web service, plus the client-side state
 * for the survey currently being answered. Most server operations build a request with
 * RequestComposer, send it through execMethodCall on a WSAsyncTask, block until the reply arrives,
 * and wrap the returned Tuple in a business object; file transfers call WSAsyncTask directly. Many
 * methods first check Util.isCBReady and, when it is true, hand the work to CBQuery or a document
 * class instead of the server. All calls reuse the client token set by initWsClient, and a call
 * that fails as unauthenticated is re-authenticated and retried once. createNewSurvey fills
 * surveyQuestions, qtns and the index cursors; _gotoQtn and appRules walk them, using
 * appRuleInterpretor to decide which questions and options are visible, and okQtnAnswer records
 * answers into answersList.
 */
package rux.ws;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import bramevo.BooleanExpression;
import bramevo.MalformedBooleanException;

import org.kobjects.base64.Base64;

import rux.app.Application;
import rux.app.utils.Logger;
import rux.bom.AssignmentSummary;
import rux.bom.AssignmentValidationError;
import rux.bom.Attachment;
import rux.bom.Banner;
import rux.bom.CampaignObject;
import rux.bom.CampaignSummary;
import rux.bom.Common;
import rux.bom.DeviceUser;
import rux.bom.DeviceUserData;
import rux.bom.DeviceUserObject;
import rux.bom.FAQ;
import rux.bom.MLHelper;
import rux.bom.OpenHours;
import rux.bom.OptData;
import rux.bom.Promotion;
import rux.bom.QnrDataDetails;
import rux.bom.QnrDataPos;
import rux.bom.QtnData;
import rux.bom.RedeemMessage;
import rux.bom.Reward;
import rux.bom.RewardObject;
import rux.bom.RuleResponse;
import rux.bom.Shopper;
import rux.bom.SiteObject;
import rux.bom.SiteSummary;
import rux.bom.SurveyRule;
import rux.bom.TNC;
import rux.bom.UserFactory;
import rux.bom.UserGuide;
import rux.bom.ValidationStage;
import rux.bom.document.DeviceUserDocument;
import rux.bom.document.QnrDocument;
import rux.bom.document.RewardDocument;
import rux.bom.document.SiteDocument;
import rux.misc.Global;
import rux.misc.OneSignalAppSpecific;
import rux.misc.Util;

public class WSHelper {
	private static final String TAG = "WSHelper";
	/**
	 * Fixed credentials that initWsClient sends as the "username" and "password" arguments of the
	 * "authenticate" call.
	 */
	private static final String USERNAME = "soap";
	private static final String PASSWORD = "YOUR_WS_PASSWORD";

	/**
	 * Client token returned by authentication; every methodCall, downloadFile and uploadFile task
	 * passes it as "client". It stays null until initWsClient gets a validated result, and a later
	 * failed authentication leaves the earlier value in place.
	 */
	private static String wsClient;

	/**
	 * Device user id sent as the user argument of reward, site search, survey analytics and log
	 * requests; it is read here but not assigned in this class.
	 */
	public static long userId;
	/**
	 * Shared result flag for the connectivity probe: background threads started by doInternetCheck
	 * set it, waitforInternetCheck polls it, and checkConnection resets it to false before each
	 * probe.
	 */
	private static boolean connected = false;

	/**
	 * Bitmap caches emptied by reset: orgLogos is keyed by organisation id plus the suffix "logo",
	 * titleImages by the organisation id parsed to an Integer, and promotionImages by the
	 * promotion id as text.
	 */
	private static Map<String, Bitmap> orgLogos = new TreeMap<String, Bitmap>();
	private static Map<Integer, Bitmap> titleImages = new TreeMap<Integer, Bitmap>();
	private static Map<String, Bitmap> promotionImages = new TreeMap<String, Bitmap>();
	public static int lcid;
	/**
	 * Whole survey tuple returned by newSurveyOffline; _gotoQtn writes the prevQtnIdx and
	 * currQtnIdx entries into it, okQtnAnswer reads them back, and submitSurvey sends the whole
	 * tuple to the server.
	 */
	public static Tuple surveyQuestions;
	/**
	 * The "qtns" array inside surveyQuestions, indexed by the cursor fields below.
	 */
	public static Tuple qtns;
	/**
	 * Maps each question name to its position in qtns; createNewSurvey fills it without clearing
	 * it first, so a name that repeats across surveys simply overwrites its earlier position.
	 */
	public static HashMap<String, Integer> qtnIndex = new java.util.HashMap<String, Integer>();

	/**
	 * Navigation cursors into qtns: -1 means no question has been shown yet, so the first forward
	 * step lands on index 0.
	 */
	public static long currentIndex = -1;
	public static long previousIndex = -1;
	/**
	 * Copy of currentIndex taken at the start of each _gotoQtn; appRules falls back to this
	 * position when a search runs past the last question.
	 */
	public static long originalIndex = -1;
	/**
	 * Last question tuple passed to okQtnAnswer; navigation returns it, with percent set to 100,
	 * when no later visible question exists, so that path needs at least one answer first.
	 */
	private static Tuple finalQuestion = null;
	/**
	 * Answered question positions in the order they were answered; appRuleInterpretor matches rule
	 * terms against these entries, and answering the same question twice leaves two entries.
	 */
	public static ArrayList<QnrDataPos> answersList = new ArrayList<QnrDataPos>();

	/**
	 * Clears only the three image caches; the survey fields and the client token are left
	 * unchanged.
	 */
	public static void reset() {
		orgLogos.clear();
		titleImages.clear();
		promotionImages.clear();
	}

	/**
	 * Blocking call to authenticate with the server
	 */
	public static synchronized void initWsClient(Activity a) {

		// The Activity may be null, as it is when execMethodCallAuthenticated re-authenticates.
		WSAsyncTask o = new WSAsyncTask(a, "authenticate", "username",
				WSHelper.USERNAME, "password", WSHelper.PASSWORD);

		o.execute();

		try {

			// execute starts the task asynchronously, and this call blocks the calling thread
			// until the reply arrives. The method is synchronized so that two callers cannot
			// interleave their updates of wsClient.
			wsClient = o.waitForValidatedResult();
			Log.d("finish geting wsclient", wsClient);
		} catch (WSException e) {
			Log.e(TAG, "initWsClient", e);
		}
	}

	/**
	 * Check whether mobile network or wifi is available
	 */
	public static boolean isNotConnected(final Context c) {
		// With neither a mobile nor a wifi interface connected, the device counts as offline
		// without any HTTP probe; otherwise the result of the HTTP probe decides.
		if (!isMobileConnected(c) && !isWifiConnected(c)) {
			return true;
		}
		return !checkConnection(c);
	}

	/**
	 * With allowCB set and the local database ready, this reports connected whatever the network
	 * state, so callers can work from local data.
	 */
	public static boolean isNotConnected(Activity a, boolean allowCB) {
		if (allowCB && Util.isCBReady(a)) {
			return false;
		}
		return isNotConnected(a);
	}

	public static boolean isWifiConnected(final Context c) {

		try {
			ConnectivityManager connManager = (ConnectivityManager) c.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// Any exception here, including a missing wifi network info, is treated as connected
			// (true), which leaves the decision to the HTTP probe in checkConnection.
			return connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Probes one URL for builds whose package name Global.isKODOChina accepts and up to two URLs
	 * for all others, waiting about one second on each and returning true at the first success.
	 * The method is synchronized so that only one check resets and reads the shared flag at a
	 * time.
	 */
	private static synchronized boolean checkConnection(final Context c) {

		// Cleared first so that a success recorded by an earlier check is not reported again.
		connected = false;
		if (Global.isKODOChina(c.getPackageName())) {
			// do some internet connection check: Baidu
			doInternetCheck("http://www.baidu.com", 200, c);
			waitforInternetCheck();
			if (connected) {
				return true;
			}
		} else {
			// do some internet connection check: Google
			doInternetCheck("http://clients3.google.com/generate_204", 204, c);
			waitforInternetCheck();
			if (connected) {
				return true;
			}

			// do some internet connection check: Apple
			doInternetCheck("http://www.apple.com/library/test/success.html", 200, c);
			waitforInternetCheck();
			if (connected) {
				return true;
			}

		}
		return connected;
	}

	private static void waitforInternetCheck() {
		// Polls every 100 ms for at most 1000 ms in total, which is ten sleeps, and stops early
		// once connected turns true; interrupted sleeps are ignored and the loop continues.
		long time = 1 * 1000;
		long millis = 1 * 100;
		long elapsed = 0;

		while (!connected && elapsed < time) {
			try {
				Thread.sleep(millis);
				elapsed += millis;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns at once after starting a thread; the thread opens the URL and sets connected only
	 * when the response status equals expectedReturn, which is 204 for the first non-China URL and
	 * 200 for the others.
	 */
	private static void doInternetCheck(final String url, final int expectedReturn, final Context c) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					URL url1 = new URL(url);
					HttpURLConnection urlc = (HttpURLConnection) url1.openConnection();
					urlc.connect();
					// Any other status leaves connected as it was, which is false right after the
					// reset in checkConnection.
					if (urlc.getResponseCode() == expectedReturn)
						connected = true;
					urlc.disconnect();
				} catch (MalformedURLException e) {
					// Exception messages containing "failed to connect" mean offline; any other
					// error falls back to whether a mobile or wifi interface is up, so a reachable
					// interface with an odd error still counts as online.
					if (e.getMessage().contains("failed to connect")) {
						connected = false;
					} else {
						connected = (isMobileConnected(c) || isWifiConnected(c)) ? true : false;
					}
				} catch (IOException e) {
					if (e.getMessage().contains("failed to connect")) {
						connected = false;
					} else {
						connected = (isMobileConnected(c) || isWifiConnected(c)) ? true : false;
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Returns true only when mobile network info exists and is connected; as in isWifiConnected,
	 * any exception counts as connected.
	 */
	private static boolean isMobileConnected(final Context c) {
		try {
			ConnectivityManager connManager = (ConnectivityManager) c.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Wrapper for execMethodCall that returns null when there is no connection
	 */
	protected static ParsedResponse execMethodCall(String request, Activity a) {

		// Returns null when offline, so callers that chain getReturn() on the result throw a
		// NullPointerException, which their own catch blocks turn into a log entry or an alert.
		if (isNotConnected(a))
			return null;
		return execMethodCall(request);
	}

	/**
	 * Sends the serialized request as the "call" argument together with the current token, blocks
	 * for the validated reply and parses it. Unlike the Activity overload, it makes no
	 * connectivity check, and any failure returns null.
	 */
	protected static ParsedResponse execMethodCall(String request) {
		ParsedResponse pr = null;
		try {
			// Called again once the reply is parsed, so with logging active each successful
			// request appears twice in Global.logData.
			logActivity(request);
			Logger.d("execMethodCall : " + request);
			WSAsyncTask o = new WSAsyncTask("methodCall", "client", wsClient, "call", request);
			o.execute();
			String result = o.waitForValidatedResult();
			pr = new ParsedResponse(result);
			logActivity(request);
		} catch (Exception e) {
			Logger.w(TAG, "execMethodCall", e);

			// if problem due to authentication, re-authenticate
			if (e.getMessage().contains("unauthenticated")) {
				return execMethodCallAuthenticated(request);
			}
		}

		return pr;
	}

	/**
	 * Re-authenticates with a null Activity and resends the same request with the new token; any
	 * failure is logged and yields null.
	 */
	protected static ParsedResponse execMethodCallAuthenticated(String request) {
		ParsedResponse pr = null;
		try {
			initWsClient(null);
			Logger.d("execMethodCallAuthenticated : " + request);
			WSAsyncTask o = new WSAsyncTask("methodCall", "client", wsClient, "call", request);
			o.execute();
			String result = o.waitForValidatedResult();
			pr = new ParsedResponse(result);
		} catch (Exception e) {
			Logger.w(TAG, "execMethodCallAuthenticated", e);
		}

		return pr;
	}

	/**
	 * Stores the app version in Global, then gets the device user from the local database or else
	 * from the server's findByDeviceId. The server request carries the Android id, a platform tag,
	 * the version code, the device id, an empty string and the active client. A class-object reply
	 * becomes Global.deviceUser, its id is saved through Common, and the initial locale is set
	 * from it.
	 */
	public static void initDeviceUser(Activity a) {

		try {
			PackageInfo pInfo = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
			Global.ruxVersionCode = pInfo.versionCode;
			Global.ruxVersionName = pInfo.versionName;
		} catch (Exception e) {
			Log.e("Exception", "Exception" + e);
		}

		// The local path is used only when a device user id was saved earlier; if CBQuery leaves
		// Global.deviceUser null, the method goes on to the server.
		if (Util.isCBReady(a) && Common.getDeviceUserId() != 0) {
			CBQuery.initDeviceUser(a);
			if (Global.deviceUser != null) {
				return;
			}
		}

		long st = new java.util.Date().getTime();
		boolean rebuild = false;

		try {

			String request = new RequestComposer("rux.bom.DeviceUser", null).method("findByDeviceId")
					.arg("string", Util.getAndroidID(a.getApplicationContext())).arg("string", "andoid").arg("int", Global.ruxVersionCode)
					.arg("string", Util.getDeviceId(a)).arg("string", "").arg("string", Global.ACTIVE_CLIENT).serialize();
			Log.d("call", request);
			// Uses the overload without a connectivity check; a null response makes getReturn
			// throw, and the catch below marks the error.
			ParsedResponse p = WSHelper.execMethodCall(request);

			Tuple r = p.getReturn();

			// Cleared as soon as a response arrives; a reply that is not a class object leaves the
			// device user unchanged and no error flagged.
			Global.INIT_DEVICE_ERROR = false;

			if (r != null && r.isClassObj()) {
				Global.deviceUser = new DeviceUser(r);
				Common.setDeviceUserId(DeviceUserObject.getId(Global.deviceUser));
				UserFactory.setInitLcid(a);
				// rebuild is true only for a user found on the server who is not suspended. The
				// rebuild runs after the try block, so its failures are not reported through
				// INIT_DEVICE_ERROR.
				rebuild = !DeviceUserObject.getSuspended(Global.deviceUser);
			}
		} catch (Exception ex) {
			Global.INIT_DEVICE_ERROR = true;
		} finally {
			Logger.write("WSHelper.initDeviceUser(): " + (new java.util.Date().getTime() - st) + "ms");
		}

		// the database is only rebuilt for a device user that is not suspended
		if (rebuild) {
			((Application) a.getApplication()).rebuildDatabase();
		}
	}

	/**
	 * With the local database ready, CBQuery does the whole check; otherwise the installed version
	 * code is sent with the platform tag and the active client.
	 */
	public static void checkDeviceVersion(Activity a) {

		if (Util.isCBReady(a)) {
			CBQuery.checkDeviceVersion(a);
			return;
		}

		long st = new java.util.Date().getTime();

		try {
			PackageInfo pInfo = a.getPackageManager().getPackageInfo(a.getPackageName(), 0);
			int ruxVersionCode = pInfo.versionCode;

			String request = new RequestComposer("rux.bom.DeviceUser", null).method("checkDeviceVersion").arg("string", "andoid")
					.arg("int", ruxVersionCode).arg("string", Global.ACTIVE_CLIENT).serialize();
			Log.d("call", request);
			ParsedResponse p = WSHelper.execMethodCall(request);

			Tuple r = p.getReturn();

			if (r != null) {
				// The server's integer is stored as is; a missing return leaves the previous
				// NEED_UPGRADE value.
				Global.NEED_UPGRADE = r.getIntVal();
			}
		} catch (Exception ex) {
			Log.e("Exception", "Exception" + ex);
		} finally {
			Logger.write("WSHelper.checkDeviceVersion(): " + (new java.util.Date().getTime() - st) + "ms");
		}
	}

	/**
	 * A document-backed device user is saved locally and no request is made; any other user is
	 * cast to DeviceUser and its tuple is sent to the server's persist method.
	 */
	public static void persistDeviceUser(Activity a) {

		if (Common.getDeviceUser(a) instanceof DeviceUserDocument) {
			((DeviceUserDocument) Common.getDeviceUser(a)).saveUserDocument();
			return;
		}

		long st = new java.util.Date().getTime();
		try {

			// Offline, the checked overload returns null, getReturn throws, and the user sees the
			// "#3" no-connection alert.
			WSHelper.execMethodCall(
					new RequestComposer("rux.bom.DeviceUser", null).method("persist").object(((DeviceUser) Common.getDeviceUser(a)).getTuple())
							.serialize(), a).getReturn();

		} catch (Exception ex) {
			Util.alertNoConnection(a, "#3");
		} finally {
			Logger.write("WSHelper.persistDeviceUser(): " + (new java.util.Date().getTime() - st) + "ms");
		}
	}

	/**
	 * Get promotions
	 * 
	 * @return list of promotions
	 */
	public static List<Object> getPromotions(boolean networkFailed) {
		// Same as the full overload with no keyword filter and category -1.
		return getPromotions(networkFailed, null, -1);
	}

	/**
	 * Returns an empty list without any request when networkFailed is set; after a failure partway
	 * through the loop, the promotions already built are still returned.
	 */
	public static List<Object> getPromotions(boolean networkFailed, String keyword, int category) {

		List<Object> promos = new ArrayList<Object>();

		if (networkFailed)
			return promos;

		long st = new java.util.Date().getTime();

		try {

			// A category of -1 is sent as a null int argument; any other value is sent as given.
			ParsedResponse p = WSHelper.execMethodCall(new RequestComposer("rux.bom.Promotion", null).method("getPromotions")
					.arg("int", Global.ACTIVE_CLIENT).arg("string", keyword).arg("int", category != -1 ? category : null).serialize());

			Tuple r = p.getReturn();

			// Only an array reply is read, and each element becomes one Promotion in server order.
			if (r != null && r.isArray()) {
				int count = r.countElems();
				for (int i = 0; i < count; i++) {
					Tuple promoTuple = r.getElemByIndex(i);
					promos.add(new Promotion(promoTuple));
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "getPromotions", ex);
		} finally {
			Logger.write("WSHelper.getPromotions(): " + (new java.util.Date().getTime() - st) + "ms");
		}

		return promos;
	}

	/**
	 * Get banners
	 * 
	 * @return list of banners
	 */
	public static List<Banner> getBanners(ArrayList<Long> campIds) {
		// Each campaign id becomes an "id" int tuple in the vector argument, together with the
		// locale lcid parsed to an int. campIds must not be null, because the loop runs before the
		// try block.
		long st = new java.util.Date().getTime();
		List<Banner> ads = new ArrayList<Banner>();

		ArrayList<Tuple> params = new ArrayList<Tuple>();
		for (long campId : campIds) {
			params.add(new Tuple("id", "int", campId));
		}

		try {

			Tuple r = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Banner", null).method("getCurrentBannerWithLcidAndCamp")
							.arg("int", Integer.parseInt(Common.getLocaleLcid())).arg("vector", params).serialize()).getReturn();

			if (r != null && r.isArray()) {
				int count = r.countElems();
				for (int i = 0; i < count; i++) {
					Tuple banner = r.getElemByIndex(i);
					ads.add(new Banner(banner));
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "getCurrentBannerWithLcidAndCamp", ex);
		} finally {
			Logger.write("WSHelper.getCurrentBannerWithLcidAndCamp(): " + (new java.util.Date().getTime() - st) + "ms");
		}

		return ads;
	}

	/**
	 * Get generated rewards earned
	 */

	public static List<Object> getRewards(Activity a, boolean offline) {
		// Combines two sources in one list: unexpired reward documents from the local database
		// first, then, unless offline, every reward the server returns for userId. The boolean
		// argument tells the server whether the local database is in use.
		List<Object> temp = new ArrayList<Object>();

		if (Util.isCBReady(a)) {
			for (RewardDocument r : CBQuery.getRewards(a)) {
				if (!r.isExpired())
					temp.add(r);
			}
		}

		// Offline, the result contains local rewards only, or nothing when the local database is
		// not ready.
		if (offline)
			return temp;

		long st = new java.util.Date().getTime();

		try {
			String lcidVal = Common.getLocaleLcid();
			Tuple reward = WSHelper
					.execMethodCall(
							new RequestComposer("rux.bom.Reward", null).method("findByUserId").arg("int", userId).arg("int", lcidVal)
									.arg("int", Global.ACTIVE_CLIENT).arg("boolean", Util.isCBReady(a)).serialize()).getReturn();

			if (reward != null && reward.isArray()) {
				int count = reward.countElems();
				for (int i = 0; i < count; i++) {
					Tuple rewardTuple = reward.getElemByIndex(i);
					temp.add(new Reward(rewardTuple));
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "getRewards", ex);
		} finally {
			Logger.write("WSHelper.getRewards(): " + (new java.util.Date().getTime() - st) + "ms");
		}

		return temp;

	}

	/**
	 * The offline flag comes from a live connectivity check, which can block for a few seconds.
	 */
	public static RuleResponse checkSurveyRules(Activity a, long orgId, Object campId) {
		boolean offline = WSHelper.isNotConnected(a);
		return checkSurveyRules(a, orgId, campId, offline);
	}

	public static RuleResponse checkSurveyRules(Activity a, long orgId, Object campId, boolean offline) {

		// With the local database ready, SurveyRule evaluates the rules against the campaign
		// object itself; otherwise only its id is sent to the server.
		if (Util.isCBReady(a)) {
			return SurveyRule.checkSurveyRules(campId, a, offline);
		}

		return checkSurveyRules(a, orgId, CampaignObject.getId(campId), offline);
	}

	/**
	 * Sends the organisation id as a string, the device id, the campaign id and the locale lcid,
	 * and wraps the reply in a RuleResponse. Any failure shows the "#35" alert and returns null.
	 */
	public static RuleResponse checkSurveyRules(Activity a, long orgId, long campId, boolean offline) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		try {

			String request = new RequestComposer("rux.bom.Site", null).method("checkSurveyRules").arg("string", orgId).arg("string", Util.getDeviceId(a))
					.arg("int", campId).arg("int", Integer.parseInt(Common.getLocaleLcid())).serialize();

			ParsedResponse p = WSHelper.execMethodCall(request);
			// The return is dereferenced here only for logging, so a null response or a null
			// return already ends in the catch block.
			Log.d("handy", String.valueOf(p.getReturn().countElems()));

			Tuple r = p.getReturn();

			return new RuleResponse(r);
		} catch (Exception ex) {
			Logger.e(TAG, "checkSurveyRules", ex);
			Util.alertNoConnection(a, "#35");
		} finally {
			/******************************** Timing **********************************/
			Logger.write("WSHelper.getSurveyRules(): " + (new java.util.Date().getTime() - st) + "ms");
			/**************************************************************************/
		}

		return null;
	}

	/**
	 * Looks in the cache first, then in the local database, then asks the server for the
	 * organisation's "logo" attachment and downloads the file at its path. The Base64 text is
	 * decoded to bytes, the bytes to a Bitmap, and the Bitmap is cached before it is returned.
	 */
	public static Bitmap getOrgLogo(Activity a, long id) {
		Bitmap ret = orgLogos.get(id + "logo");
		if (ret != null)
			return ret;

		if (Util.isCBReady(a)) {
			return CBQuery.getOrgLogo(a, id);
		}

		long st = new java.util.Date().getTime();

		try {

			// Uses the checked overload, so offline leads to the catch block and the "#6" alert.
			ParsedResponse wsRet = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Attachment", null).method("findAndRetrieve").arg("int", id).arg("string", "logo").serialize(), a);

			Tuple r = wsRet.getReturn();
			if (r != null && r.isClassObj()) {
				Attachment attch = new Attachment(r);
				String path = attch.getPath();

				WSAsyncTask o = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", path);

				o.execute();

				// Waits for the download task to finish; waitForValidatedResult then supplies the
				// Base64 text of the file.
				o.waitForResult();

				byte[] b = Base64.decode(o.waitForValidatedResult());

				// BitmapFactory returns null when the bytes are not a decodable image; that null
				// is then cached and returned.
				ret = BitmapFactory.decodeByteArray(b, 0, b.length);

				// The cast to int gives the same key as the lookup above for ids within int range.
				orgLogos.put((int) id + "logo", ret);

				return ret;
			}

		} catch (Exception ex) {
			Logger.e(TAG, "getOrgLogo", ex);
			ex.printStackTrace();
			Util.alertNoConnection(a, "#6");
		} finally {
			/*********************************** Timing **************************************/
			Logger.write("WSHelper.getOrgLogo(): " + (new java.util.Date().getTime() - st) + "ms");
			/*********************************************************************************/
		}

		return null;
	}

	/**
	 * Returns the server's count, or 0 when there is no return or the call fails, so 0 also stands
	 * for failure.
	 */
	public static long getNumberOfDocuments(long devId) {

		try {
			Tuple numR = WSHelper.execMethodCall(new RequestComposer("rux.bom.DeviceUser", null).method("getNumberOfDocuments").arg("int", devId)
					.serialize()).getReturn();
			if (numR != null) {
				long num = numR.getIntVal();
				Log.d("JONAH", "number of docs " + num);
				return num;
			}
		} catch (Exception ex) {
			Logger.w(TAG, "getNumberOfDocuments", ex);
		}

		return 0;
	}

	/**
	 * Cache keyed by the id as text; there is no local-database path and no alert, and failures
	 * only log a warning and return null.
	 */
	public static Bitmap getPromotionImage(long id) {

		long st = new java.util.Date().getTime();

		Bitmap ret = promotionImages.get(String.valueOf(id));
		if (ret != null) {
			return ret;
		}

		try {

			// Uses the unchecked overload, so it makes no connectivity check.
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Attachment", null).method("retrieveById_").arg("int", id).serialize()).getReturn();

			if (result != null && result.isClassObj()) {
				Attachment attch = new Attachment(result);
				String path = attch.getPath();

				WSAsyncTask o = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", path);
				o.execute();
				o.waitForResult();
				byte[] b = org.kobjects.base64.Base64.decode(o.waitForValidatedResult());
				ret = BitmapFactory.decodeByteArray(b, 0, b.length);

				promotionImages.put(String.valueOf(id), ret);

				return ret;
			}
		} catch (Exception ex) {
			Logger.w(TAG, "getPromotionImage", ex);
		} finally {
			/********************************** Timing ****************************************/
			Logger.write("WSHelper.getPromotionImage(): " + (new java.util.Date().getTime() - st) + "ms");
			/**********************************************************************************/
		}
		return null;
	}

	/**
	 * Tries the local database first with the same grey flag; nothing here caches the result. The
	 * server's retrieveImage takes the reward type id, the grey flag and the locale lcid.
	 */
	public static Bitmap getRewardImage(String id, boolean isGrey, Activity a) {

		long st = new java.util.Date().getTime();

		Bitmap retVal = null;

		if (Util.isCBReady(a)) {
			// Runs outside the try block, so a non-numeric id throws to the caller when the local
			// database is ready.
			retVal = CBQuery.getRewardImage(Long.parseLong(id), isGrey, false, a);
		}

		if (retVal != null)
			return retVal;

		try {
			String lcidVal = Common.getLocaleLcid();
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.RewardType", null).method("retrieveImage").arg("int", id).arg("boolean", isGrey).arg("int", lcidVal)
							.serialize()).getReturn();

			if (result != null && result.isClassObj()) {
				Attachment attch = new Attachment(result);
				String path = attch.getPath();

				WSAsyncTask o = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", path);
				o.execute();
				o.waitForResult();
				byte[] b = org.kobjects.base64.Base64.decode(o.waitForValidatedResult());

				retVal = BitmapFactory.decodeByteArray(b, 0, b.length);
				return retVal;
			}
		} catch (Exception ex) {
			Logger.w(TAG, "getRewardImage", ex);
		} finally {
			/************************************ Timing ***********************************/
			Logger.write("WSHelper.getRewardImage(): " + (new java.util.Date().getTime() - st) + "ms");
			/*******************************************************************************/
		}

		return null;
	}

	/**
	 * Cache lookup by organisation id parsed to an Integer; the parse runs outside the try block,
	 * so a non-numeric orgId throws to the caller.
	 */
	public static Bitmap getTitleImage(Activity a, String orgId) {

		// Only successful downloads are cached, so a failed lookup is tried again on the next
		// call.
		Bitmap ret = titleImages.get(Integer.parseInt(orgId));
		if (ret != null)
			return ret;

		long st = new java.util.Date().getTime();

		try {
			Tuple r = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Organisation", null).method("retrieveTitleImage").arg("string", orgId).serialize(), a).getReturn();

			if (r != null && r.isClassObj()) {
				Attachment attch = new Attachment(r);
				String path = attch.getPath();

				WSAsyncTask o = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", path);

				o.execute();

				o.waitForResult();

				byte[] b = Base64.decode(o.waitForValidatedResult());

				ret = BitmapFactory.decodeByteArray(b, 0, b.length);

				titleImages.put(Integer.parseInt(orgId), ret);

				return ret;
			}
		} catch (Exception ex) {
			Logger.e(TAG, "getTitleImage", ex);
			ex.printStackTrace();
			Util.alertNoConnection(a, "#7");
		} finally {
			/********************************** Timing ****************************************/
			Logger.write("WSHelper.getImageByAttachmentID(): " + (new java.util.Date().getTime() - st) + "ms");
			/**********************************************************************************/
		}

		return null;
	}

	/**
	 * Downloads remotePath, decodes it from Base64 and writes the bytes to localPath. It returns
	 * true unless an exception occurs, and any failure shows the "#8" alert.
	 */
	public static boolean downloadFile(Activity a, String localPath, String remotePath) {

		long st = new java.util.Date().getTime();
		boolean retVal = true;
		try {

			WSAsyncTask o = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", remotePath);
			o.execute();

			o.waitForResult();

			Util.writeBinFile(Base64.decode(o.waitForValidatedResult()), localPath);

		} catch (Exception ex) {
			Logger.e(TAG, "downloadFile", ex);
			Util.alertNoConnection(a, "#8");
			retVal = false;
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.downloadFile(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return retVal;
	}

	/**
	 * Reads the whole file into memory and uploads it under fileName. Only an exception counts as
	 * failure; the task's reply is not inspected.
	 */
	public static boolean uploadFile(Activity a, String filePath, String fileName) {

		long st = new java.util.Date().getTime();
		boolean retVal = true;
		try {

			// Uses the current token directly, with no connectivity check and no
			// re-authentication.
			WSAsyncTask o = new WSAsyncTask("uploadFile", "client", wsClient, "relPath", fileName);
			o.setUploadData(Util.readBinFile(new File(filePath)));
			o.execute();

			o.waitForResult();

		} catch (Exception ex) {
			Logger.e(TAG, "uploadFile", ex);
			Util.alertNoConnection(a, "#9");
			retVal = false;
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.uploadFile(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return retVal;
	}

	/**
	 * The server replies with the path of a generated image for the given barcode type; that file
	 * is downloaded and decoded like the other images, and nothing is cached.
	 */
	public static Bitmap generateBarcode(Activity a, String barcodeType) {

		long st = new java.util.Date().getTime();

		try {

			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Reward", null).method("generateBarcodeImage").arg("string", barcodeType).serialize(), a).getReturn();

			if (result != null) {
				// The reply is read as the image path; a reply with no path makes the download
				// fail into the catch block.
				String path = result.getStringVal();
				WSAsyncTask o = new WSAsyncTask("downloadFile", "client", wsClient, "relPath", path);
				o.execute();
				byte[] b = org.kobjects.base64.Base64.decode(o.waitForValidatedResult());
				return BitmapFactory.decodeByteArray(b, 0, b.length);
			}
		} catch (Exception ex) {
			Logger.e(TAG, "generateBarcode", ex);
			Util.alertNoConnection(a, "#10");
		} finally {

			/********************************** Timing ****************************************/
			Logger.write("WSHelper.generateBarcode(): " + (new java.util.Date().getTime() - st) + "ms");
			/**********************************************************************************/
		}

		return null;
	}

	/**
	 * Asks the server to generate a reward for userId at the site; any failure shows the "#11"
	 * alert and returns null.
	 */
	public static Reward generateReward(Activity a, long siteId) {

		long st = new java.util.Date().getTime();

		try {

			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Reward", null).method("generate").arg("int", userId).arg("int", siteId).serialize(), a).getReturn();

			Logger.d("generateReward " + result);

			if (result != null && result.isClassObj()) {
				return new Reward(result);
			}
		} catch (Exception ex) {
			Logger.e(TAG, "generateReward", ex);
			Util.alertNoConnection(a, "#11");
		} finally {

			/********************************** Timing ****************************************/
			Logger.write("WSHelper.generateReward(): " + (new java.util.Date().getTime() - st) + "ms");
			/**********************************************************************************/
		}

		return null;
	}

	/**
	 * Sends the reward id, userId and device id to deleteById. It records a success analytics
	 * event when there is any return and an error event when an exception occurs.
	 */
	public static boolean deleteReward(Activity a, Object reward) {

		long rewardId = RewardObject.getId(reward);

		long st = new java.util.Date().getTime();

		try {
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Reward", null).method("deleteById").arg("int", rewardId).arg("int", userId).arg("string", Util.getDeviceId(a))
							.serialize(), a).getReturn();

			if (result != null) {
				Global.sendFAScreenAsEvent(a, "RedeemReward", "NCBRewardRedeemed", RewardObject.getRewardType(reward), RewardObject.getSiteName(reward));
				// The return value must be a Boolean; any other type throws ClassCastException,
				// which records the error event and returns false.
				return (Boolean) result.getValue();
			}

		} catch (Exception ex) {
			Global.sendFAScreenAsEvent(a, "RedeemReward", "NCBRewardRedeemedError", RewardObject.getRewardType(reward), RewardObject.getSiteName(reward));
			Logger.e(TAG, "deleteReward", ex);
			Util.alertNoConnection(a, "#12");
		} finally {

			/********************************** Timing ****************************************/
			Logger.write("WSHelper.deleteReward(): " + (new java.util.Date().getTime() - st) + "ms");
			/**********************************************************************************/
		}

		return false;
	}

	/**
	 * Get List of SiteSummary by OrgId
	 * 
	 * @param orgId
	 *            id of the organisation
	 * @return list of SiteSummary objects if organisation has site(s), else
	 *         return empty list
	 */
	public static List<SiteSummary> getSiteSummaryByOrgId(Activity a, String orgId, String keyword) {
		// Needs a device location and returns an empty list without a request when none is
		// available. In promo mode the organisation filter is dropped by sending a null orgId.
		List<SiteSummary> summaries = new ArrayList<SiteSummary>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		try {
			// Global.isPromo is checked here and again when the last search argument is built.
			if (Global.isPromo()) {
				orgId = null;
			}
			Location l = Util.getLocation(a);
			// When the location is null the alert is shown and the result stays empty.
			if (l == null || Util.locationUndetected) {
				Util.alertNoLocationService(a);
				// When a location exists but Util.locationUndetected is set, the alert is still
				// shown and the search goes on with that location.
				if (l == null)
					return summaries;
			}
			Date d = Calendar.getInstance().getTime();
			// Argument order: organisation, keyword, latitude, longitude, current time, userId,
			// the fixed value 50, and 100000 or null in promo and field-agent modes.
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Site", null).method("searchSites").arg("int", orgId).arg("string", keyword)
							.arg("real", l.getLatitude()).arg("real", l.getLongitude()).arg("date", d).arg("int", WSHelper.userId).arg("int", 50)
							.arg("int", (Global.isPromo() || Global.isFieldAgent()) ? null : 100000).serialize()).getReturn();

			if (result != null && result.isArray()) {
				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple summary = result.getElemByIndex(i);
					summaries.add(new SiteSummary(summary));
				}

			}
		} catch (Exception ex) {
			Logger.e(TAG, "getSiteSummaryByOrgId", ex);
			Util.alertNoConnection(a, "#*1");
		} finally {
			/*********************************** Timing **************************************/
			Logger.write("WSHelper.getSummariesByOrgId(): " + (new java.util.Date().getTime() - st) + "ms");
			/*********************************************************************************/
		}

		return summaries;
	}

	/**
	 * Same search as the Activity overload, with a location supplied by the caller, no location
	 * alert and no failure alert. A null location throws inside the try block and yields an empty
	 * list.
	 */
	public static List<SiteSummary> getSiteSummaryByOrgId(Location l, String orgId, String keyword) {
		List<SiteSummary> summaries = new ArrayList<SiteSummary>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		try {
			if (Global.isPromo()) {
				orgId = null;
			}
			Date d = Calendar.getInstance().getTime();

			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Site", null).method("searchSites").arg("int", orgId).arg("string", keyword)
							.arg("real", l.getLatitude()).arg("real", l.getLongitude()).arg("date", d).arg("int", WSHelper.userId).arg("int", 50)
							.arg("int", (Global.isPromo() || Global.isFieldAgent()) ? null : 100000).serialize()).getReturn();

			if (result != null && result.isArray()) {
				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple summary = result.getElemByIndex(i);
					summaries.add(new SiteSummary(summary));
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "getSiteSummaryByOrgId", ex);
			ex.printStackTrace();
		} finally {
			/*********************************** Timing **************************************/
			Logger.write("WSHelper.getSiteSummaryByOrgId():" + (new java.util.Date().getTime() - st) + "ms");
			/*********************************************************************************/
		}

		return summaries;
	}

	/**
	 * Each site id is sent as a string "id" tuple in a vector, and the reply is read as an array
	 * of site summaries.
	 */
	public static List<SiteSummary> getSiteSummaryByIdArray(ArrayList<String> idArray) {
		List<SiteSummary> summaries = new ArrayList<SiteSummary>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		ArrayList<Tuple> siteIds = new ArrayList<Tuple>();

		// An empty idArray sends an empty vector; a null idArray throws to the caller, because the
		// loop runs before the try block.
		for (String siteId : idArray) {
			siteIds.add(new Tuple("id", "string", siteId));
		}

		try {

			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Site", null).method("findSitesByIdsInclSiteTemplate").arg("vector", siteIds).serialize()).getReturn();

			if (result != null && result.isArray()) {
				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple summary = result.getElemByIndex(i);
					summaries.add(new SiteSummary(summary));
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "getSiteSummaryByIdArray", ex);
		} finally {
			/*********************************** Timing **************************************/
			Logger.write("WSHelper.getSummariesByOrgId(): " + (new java.util.Date().getTime() - st) + "ms");
			/*********************************************************************************/
		}
		return summaries;
	}

	/**
	 * Get SiteSummary object by ID
	 * 
	 * @param orgId
	 *            Organisation Id
	 * @param siteId
	 *            Site Id
	 * @return SiteSummary object with given Id if site exists, else return null
	 */
	public static Object getSiteSummaryByIdNorgId(Activity a, String siteId, String orgId) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		try {

			Tuple o = null;

			// Both ids are strings sent as "int" arguments; unlike most calls here, a null
			// response is checked instead of thrown on.
			ParsedResponse response = WSHelper.execMethodCall(
						new RequestComposer("rux.bom.Site", null)
						.method("getSiteByOrgId")
						.arg("int", orgId)
						.arg("int", siteId)
						.serialize()
				);
			o = (response != null) ? response.getReturn() : null;

			// A SiteSummary is built only when the reply carries a value; otherwise the method
			// returns null without an alert.
			if (o != null && o.getValue() != null) {
				return new SiteSummary(o);
			}

		} catch (Exception ex) {
			Logger.e(TAG, "getSiteSummaryByIdNorgId", ex);
			Util.alertNoConnection(a, "#*1");
		} finally {
			/*********************************** Timing **************************************/
			Logger.write("WSHelper.getSiteSummaryByIdNorgId(): " + (new java.util.Date().getTime() - st) + "ms");
			/*********************************************************************************/
		}

		return null;
	}

	/**
	 * Prefers the device's current location and falls back to the location passed in. With
	 * neither, an exception carrying the localized "failLocation" text is thrown, caught and
	 * logged, and an empty list is returned.
	 */
	public static List<SiteSummary> getNearbySites(Activity a, Location l, String orgId) {
		List<SiteSummary> summaries = new ArrayList<SiteSummary>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		try {

			Location currentLoc = Util.getLocation(a);
			if (currentLoc != null)
				l = currentLoc;

			if (l == null)
				throw new Exception(MLHelper.get("failLocation"));

			Date d = Calendar.getInstance().getTime();

			// Searches with an empty keyword and the fixed values 10 and 50000 in the last two
			// arguments.
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Site", null).method("searchSites").arg("int", orgId).arg("string", "").arg("real", l.getLatitude())
							.arg("real", l.getLongitude()).arg("date", d).arg("int", WSHelper.userId).arg("int", 10).arg("int", 50000).serialize())
					.getReturn();

			if (result != null && result.isArray()) {
				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple summary = result.getElemByIndex(i);
					summaries.add(new SiteSummary(summary));
				}
			}

		} catch (Exception ex) {
			Logger.e(TAG, "getNearbySites", ex);
			ex.printStackTrace();
		} finally {
			/*********************************** Timing **************************************/
			Logger.write("WSHelper.getNearbySites(): " + (new java.util.Date().getTime() - st) + "ms");
			/*********************************************************************************/
		}

		return summaries;
	}

	/**
	 * Same as the Activity overload, but uses only the location passed in and adds a keyword
	 * filter.
	 */
	public static List<SiteSummary> getNearbySites(Location l, String orgId, String keyword) {
		List<SiteSummary> summaries = new ArrayList<SiteSummary>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		try {

			if (l == null)
				throw new Exception(MLHelper.get("failLocation"));

			Date d = Calendar.getInstance().getTime();

			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Site", null).method("searchSites").arg("int", orgId).arg("string", keyword).arg("real", l.getLatitude())
							.arg("real", l.getLongitude()).arg("date", d).arg("int", WSHelper.userId).arg("int", 10).arg("int", 50000).serialize())
					.getReturn();

			if (result != null && result.isArray()) {
				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple summary = result.getElemByIndex(i);
					summaries.add(new SiteSummary(summary));
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "getNearbySites", ex);
			ex.printStackTrace();
		} finally {

			Logger.write("WSHelper.getNearbySites(): " + (new java.util.Date().getTime() - st) + "ms");
		}

		return summaries;
	}

	/**
	 * allows customer to access survey associated with the campaign
	 * 
	 * @param campId
	 * @param username
	 * @param password
	 * @return
	 */
	public static boolean authenticateForCampaign(long campId, String username, String password, Activity a) {

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		boolean retVal = false;

		try {

			// Returns true only when the server's return is true; offline, any error or a false
			// reply all give false.
			Tuple r = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Campaign", null).method("authenticate").arg("int", campId).arg("string", username)
							.arg("string", password).serialize(), a).getReturn();

			if (r != null && r.getBooleanVal())
				return true;

		} catch (Exception ex) {
			Logger.e(TAG, "authenticateForCampaign", ex);
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.authenticateForCampaign(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return retVal;
	}

	/**
	 * Get all assignments associated with current shopper
	 * 
	 * @return List of AssignmentSummary objects associated with
	 *         Global.shopper
	 */
	public static List<AssignmentSummary> getShopperAssignments(Activity a) {
		// Global.shopper is read before the try block, so a null shopper throws to the caller
		// instead of showing the "#16" alert.
		List<AssignmentSummary> assignments = new ArrayList<AssignmentSummary>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		String shopperCode = Global.shopper.getShopperCode();

		try {
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.shopperbom.ShopperInformation", null).method("getShopperAssignments").arg("string", shopperCode)
							.serialize(), a).getReturn();

			if (result != null && result.isArray()) {
				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple assignment = result.getElemByIndex(i);
					assignments.add(new AssignmentSummary(assignment));
				}
			}

		} catch (Exception ex) {
			Logger.e(TAG, "getShopperAssignments", ex);
			Util.alertNoConnection(a, "#16");
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getShopperAssignments: " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return assignments;
	}

	/**
	 * Get all the assignments allocated to the shopper by the system
	 * 
	 * @return
	 */
	public static List<AssignmentSummary> getAssignmentsAssignedToShopper(Activity a) {

		// Same shape as getShopperAssignments but asks DeviceShopper; failures show an alert with
		// the exception message, and Global.shopper must be set.
		List<AssignmentSummary> assignments = new ArrayList<AssignmentSummary>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		String shopperCode = Global.shopper.getShopperCode();

		try {
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.DeviceShopper", null).method("getAssignmentsAssignedToShopper").arg("string", shopperCode).serialize(), a)
					.getReturn();

			if (result != null && result.isArray()) {
				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple assignment = result.getElemByIndex(i);
					assignments.add(new AssignmentSummary(assignment));
				}
			}

		} catch (Exception ex) {
			Util.alert(a, "Can't find any assignment!", "Error: " + ex.getMessage(), Toast.LENGTH_SHORT);
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getShopperAssignments: " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return assignments;

	}

	/**
	 * Return all valid available assigments for this device shopper
	 * 
	 * @param a
	 * @return
	 */
	public static List<AssignmentSummary> getAvailableAssignments(Activity a) {

		// Needs a device location; the request carries the shopper code, the device coordinates,
		// and fixed literal values as the remaining arguments.
		List<AssignmentSummary> assignments = new ArrayList<AssignmentSummary>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		try {
			Location l = Util.getLocation(a);

			if (l == null)
				throw new Exception(MLHelper.get("failLocation"));

			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.shopperbom.ShopperInformation", null).method("nearbyAssignment")
							.arg("string", Global.shopper.getShopperCode()).arg("real", l.getLatitude()).arg("real", l.getLongitude())
							.arg("int", "10").arg("real", "51.267366").arg("real", "-1.081564 ")
							.arg("int", 30).serialize(), a).getReturn();

			if (result != null && result.isArray()) {
				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple assignment = result.getElemByIndex(i);
					assignments.add(new AssignmentSummary(assignment));
				}
			}

		} catch (Exception ex) {
			Logger.e(TAG, "getAvailableAssignements", ex);
			Util.alertNoConnection(a, "#17");
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getShopperAssignments: " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return assignments;
	}

	/**
	 * Return DeviceUserData if the kind of the data matches
	 * 
	 * @param a
	 * @param kind
	 * @return
	 */
	public static DeviceUserData getUserData(Activity a, String kind) {

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		try {
			// Looks up the device user's data of the given kind; returns null when the reply is
			// not a class object or the call fails.
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.DeviceUserData", null).method("findByIdAndKind").arg("int", userId).arg("string", kind).serialize(), a)
					.getReturn();

			if (result != null && result.isClassObj()) {
				return new DeviceUserData(result);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Util.alert(a, "Can't get DeviceUserData", "Error: " + ex.getMessage(), Toast.LENGTH_SHORT);

		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getUserData(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return null;
	}

	/**
	 * Get currently active SITE_MANAGER campaign for that site
	 * 
	 * @param siteId
	 * @return List of CampaignSummary objects provide that currently have
	 *         SITE_MANAGE campaigns running
	 */
	public static List<Object> getSiteManagerCampaigns(Activity a, long siteId) {

		List<Object> campaigns = new ArrayList<Object>();

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		try {
			// Server only, with no local-database path; the campaign type filter comes from
			// Global.CAMP_TYPE.
			Tuple result = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Campaign", null).method("getSiteManagerCampaign").arg("int", siteId).arg("string", Global.CAMP_TYPE)
							.serialize(), a).getReturn();

			if (result != null && result.isArray()) {

				int count = result.countElems();
				for (int i = 0; i < count; i++) {
					Tuple campaign = result.getElemByIndex(i);
					campaigns.add(new CampaignSummary(campaign));
				}
			}
		} catch (Exception ex) {
			Logger.e(TAG, "getSitesManagerCampaigns", ex);
			Util.alertNoConnection(a, "#2a");
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getSiteManagerCampaigns(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return campaigns;
	}

	/**
	 * Get currently active SITE campaign for that site
	 * 
	 * @param siteId
	 * @return List of CampaignSummary objects provide that currently have SITE
	 *         campaigns running
	 */
	public static List<Object> getSiteCampaigns(Activity a, long siteId) {

		List<Object> campaigns = new ArrayList<Object>();

		// With the local database ready, CBQuery's campaigns replace the server call entirely.
		if (Util.isCBReady(a)) {
			campaigns.addAll(CBQuery.getSiteCampaigns(a, siteId));
		} else {
			/********************************* Timing ********************************/
			long st = new java.util.Date().getTime();
			/*************************************************************************/
			try {
				Tuple result = WSHelper.execMethodCall(
						new RequestComposer("rux.bom.Campaign", null).method("getSiteCampaigns").arg("int", siteId).arg("string", Global.CAMP_TYPE)
								.serialize(), a).getReturn();

				if (result != null && result.isArray()) {
					int count = result.countElems();
					for (int i = 0; i < count; i++) {
						Tuple campaign = result.getElemByIndex(i);
						campaigns.add(new CampaignSummary(campaign));
					}
				}
			} catch (Exception ex) {
				Logger.e(TAG, "getSitesCampaigns", ex);
				Util.alertNoConnection(a, "#2a");
			} finally {
				/************************************ Timing ********************************/
				Logger.write("WSHelper.getSiteCampaigns(): " + (new java.util.Date().getTime() - st) + "ms");
				/****************************************************************************/
			}
		}

		return campaigns;
	}

	/**
	 * allows shopper allocated a site assignements to start a new survey
	 * dependens on rules
	 * 
	 * @param a
	 * @param qnrDetails
	 * @param offline
	 * @return QnrDataDetails if successful, otherwise null
	 */
	public static QnrDataDetails createNewSurvey(Activity a, QnrDataDetails qnrDetails, boolean offline) {

		// Runs its setup before choosing a path, so both the local and the server path start with
		// a fresh list of recorded ids, an emptied "qnr" pictures folder and new push tags.
		Global.recordedQnrIdEvent = new ArrayList<>();

		// Stored question pictures from an earlier survey are deleted before a new one starts.
		File storageDir = new File(a.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "qnr");
		Util.deleteQnrFiles(storageDir);

		OneSignalAppSpecific.sendNewSurveyTags(qnrDetails.getCampId());

		if (Util.isCBReady(a)) {
			return CBQuery.createNewSurvey(a, qnrDetails, offline);
		}

		Util.getCurrentTime();

		// Cleared before the request so that a failed start does not leave the previous survey's
		// questions in place.
		surveyQuestions = null;
		qtns = null;

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		String campaignId = String.valueOf(qnrDetails.getCampId());
		String siteName = SiteObject.getSiteName(Global.siteObject);

		try {

			// The survey details object is sent as a typed argument; offline, the checked overload
			// returns null and the catch block records an error event.
			ParsedResponse wsRet = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.SurveyProxy", null).method("newSurveyOffline").arg("rux.bom.QnrDataDetails", qnrDetails).serialize(), a);

			Tuple r = wsRet.getReturn();
			answersList = null;
			answersList = new ArrayList<QnrDataPos>();

			surveyQuestions = wsRet.getReturn();
			// The reply must contain a "qtns" array; without it the following lines throw into the
			// catch block.
			qtns = surveyQuestions.getElemByKey("qtns");

			ArrayList<Tuple> qs = (ArrayList<Tuple>) qtns.getValue();

			// Builds the name-to-position index used to find questions by name, e.g. a question
			// named q3 at position 2 is stored as q3 → 2.
			for (int i = 0; i < qs.size(); i++) {
				String s = qs.get(i).getElemByKey("name").getStringVal();
				WSHelper.qtnIndex.put(s, i);
			}

			// Cursors go back to -1 so that the first forward navigation shows index 0;
			// originalIndex is left as it was.
			currentIndex = -1;
			previousIndex = -1;

			// The analytics events are sent before the reply is checked, so they are recorded even
			// when no QnrDataDetails is returned.
			Global.sendFACategoryAsEvent(a, "NewSurvey", "NCBSurveyStartedForCamp", campaignId, siteName);

			Global.sendFACategoryAsEvent(a, "NewSurvey", "NCBSurveyStartedForSite", siteName, String.valueOf(userId));

			// The survey state stays filled even when this returns null.
			if (r != null && r.isClassObj()) {

				return new QnrDataDetails(r);
			}

		} catch (Exception ex) {
			Logger.e(TAG, "createNewSurvey", ex);
			Global.sendFACategoryAsEvent(a, "NewSurvey", "NCBSurveyStartedError", campaignId, siteName);
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.createNewSurvey(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return null;
	}

	public static void resetSurveyVariables() {
		// Setting answersList to null means createNewSurvey must run again before any navigation
		// or answer, since those read it.
		surveyQuestions = null;
		qtns = null;
		answersList = null;

		// The cursor indices and qtnIndex are left unchanged.
		Global.pendingSurvey.reset();

		Global.siteObject = null;

		// Asks the runtime for a collection after the large survey tuples are released; the JVM
		// may ignore the request.
		System.gc();
	}

	/**
	 * loadSurvey
	 */
	public static boolean loadSurvey(Activity a, long qnrId) {

		// Returns true without a request when the pending survey already holds this questionnaire
		// id.
		if (!Global.pendingSurvey.isEmpty() && qnrId == Global.pendingSurvey.getQnrData().getId())
			return true;

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		boolean retB = false;
		try {
			// True only when the server's loadSurvey returns true; any failure shows the "#22"
			// alert and returns false.
			Tuple r = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.SurveyProxy", null).method("loadSurvey").arg("int", qnrId).serialize(), a).getReturn();
			if (r != null && r.getBooleanVal()) {
				return true;
			}

		} catch (Exception ex) {
			Logger.e(TAG, "loadSurvey", ex);
			Util.alertNoConnection(a, "#22");
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.loadSurvey(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return retB;
	}

	/**
	 * getSurveyInfo
	 */
	public static Tuple getSurveyInfo(Activity a, long qnrId) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		try {
			Tuple r = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.SurveyProxy", null).method("getInfo").arg("int", qnrId).serialize(), a).getReturn();
			// Only a map reply counts; anything else returns null, and a failure also shows the
			// "#23" alert.
			if (r != null && r.isMap()) {
				return r;
			}

		} catch (Exception ex) {
			Logger.e(TAG, "getSurveyInfo", ex);
			Util.alertNoConnection(a, "#23");
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getSurveyInfo(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return null;
	}

	/**
	 * The op strings passed by these three wrappers must match the names tested in _gotoQtn and
	 * appRules exactly.
	 */
	public static QnrDataPos gotoPrevQtn(Activity a, long qnrId) {
		return _gotoQtn(a, qnrId, "gotoPrevQtn");
	}

	public static QnrDataPos gotoCurrQtn(Activity a, long qnrId) {
		return _gotoQtn(a, qnrId, "gotoCurrQtn");
	}

	public static QnrDataPos gotoNextQtn(Activity a, long qnrId) {
		return _gotoQtn(a, qnrId, "gotoNextQtn");

	}

	/**
	 * _gotoQtn
	 */
	protected static QnrDataPos _gotoQtn(Activity a, long qnrId, String op) {

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		originalIndex = currentIndex;

		try {
			// Navigation only works after createNewSurvey has filled surveyQuestions and qtns.
			// Otherwise null is returned.
			if (surveyQuestions != null && qtns.isArray()) {
				// Only gotoPrevQtn starts from previousIndex; the other two pass currentIndex, and
				// appRules itself moves the cursors before it reads a question.
				Tuple currentQtn = null;

				// Example: with currentIndex 2 and previousIndex 1, gotoNextQtn ends with
				// previousIndex 2 and currentIndex 3 when question 3 is visible.
				if (op.equals("gotoPrevQtn")) {
					currentQtn = appRules((int) previousIndex, op);
				} else if (op.equals("gotoCurrQtn")) {
					currentQtn = appRules((int) currentIndex, op);
				} else if (op.equals("gotoNextQtn")) {
					currentQtn = appRules((int) currentIndex, op);
				}

				// null when appRules found nothing, for example after stepping back before index
				// 0, or when it failed.
				if (currentQtn == null)
					return null;

				QnrDataPos ret = new QnrDataPos(currentQtn);

				// The cursors are written into surveyQuestions so that okQtnAnswer knows which
				// question is being answered.
				surveyQuestions.putElem(new Tuple("prevQtnIdx", "int", previousIndex));

				surveyQuestions.putElem(new Tuple("currQtnIdx", "int", currentIndex));

				// nextQtnExist tests the question at currentIndex and every later one; when none
				// is visible, the last answered question is returned with percent 100 in place of
				// the found one.
				if (!nextQtnExist((int) currentIndex)) {
					finalQuestion.putElem(new Tuple("percent", "int", 100L));
					return new QnrDataPos(finalQuestion);
				}

				return ret;
			}

		} catch (Exception ex) {
			Logger.e(TAG, "_gotoQtn", ex);
			ex.printStackTrace();
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper." + op + "(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return null;
	}

	/**
	 * Check if String is an Integer
	 */

	public static boolean isInteger(String str) {
		// Integer.parseInt accepts only values within int range, so "99999999999" gives false.
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Evaluates a survey rule against the saved answers, the current site and
	 * the current campaign
	 */
	public static boolean appRuleInterpretor(String rule) {
		// Tokenises the rule on single spaces and gives each term token a name result1, result2
		// and so on. It decides each term against answersList, the current site, the campaign or
		// the opening days, and rebuilds the expression with true and false in place of the names.
		// BooleanExpression evaluates it; when the parser rejects it, evaluate folds it left to
		// right instead. Example: with q1 answered A and q2 answered C, the rule q1="A" and q2="B"
		// becomes "true && false ", which evaluates to false.
		String operator = null;
		boolean result = false;
		boolean combinedresult = false;
		int i = 0;
		int operatorCount = 0;
		boolean foundOr = false;
		boolean foundAnd = false;
		boolean firstAnswerFix = true;

		// Constant rules are answered directly without tokenising.
		if (rule.equals("1=1") || rule.equals("1 = 1")) {
			return true;
		}

		if (rule.equals("0=1") || rule.equals("1=0") || rule.equals("1 = 0") || rule.equals("0 = 1")) {
			return false;
		}

		// A bare integer rule is always false.
		if (isInteger(rule)) {
			return false;
		}

		ArrayList<String> logicRules = new ArrayList<String>();
		ArrayList<String> results = new ArrayList<String>();
		// Tokens must be separated by single spaces; "and", "or", "(" and ")" count as logic only
		// when they stand alone as tokens.
		String[] stringArray = rule.split(" ");
		java.util.Map<String, Boolean> ruleArray = new java.util.HashMap<String, Boolean>();

		for (String s : stringArray) {
			if (s.equals("and")) {
				logicRules.add("&");
				results.add("&&");
			} else if (s.equals("or")) {
				logicRules.add("|");
				results.add("||");
			} else if (s.equals("(")) {
				logicRules.add("(");
				results.add("(");
			} else if (s.equals(")")) {
				logicRules.add(")");
				results.add(")");
			} else if (!(s.equals("=") || s.equals("1") || s.equals("0"))) {
				operatorCount++;
				operator = "result" + operatorCount;
			}

			// Normalises the token: quotes are dropped, "(" becomes ":" and ")" is removed. The
			// split on punctuation, which includes "=", then separates name from value, so q1="A"
			// gives the parts q1 and A.
			s = s.replace("\"", "");
			s = s.replace("(", ":");
			s = s.replace(")", "");

			// The colon is not in the split set, so a token such as site(code) stays one part,
			// site:code, and goes to the site branch below.
			String[] logicDelimiters = s.split("[$&+,;=?@#|'<>.^*()%!-]");

			// These flags come from standalone "or" or "and" tokens; they only shape
			// combinedresult, which is passed to evaluate, and evaluate only logs it.
			if (Arrays.asList(logicDelimiters).contains("or")) {
				foundOr = true;
			} else if (Arrays.asList(logicDelimiters).contains("and")) {
				foundAnd = true;
			}

			// A leading ":" comes from an opening parenthesis attached to the term and is removed
			// so that the question name matches.
			if (logicDelimiters.length > 1 && logicDelimiters[0].startsWith(":"))
				logicDelimiters[0] = logicDelimiters[0].replace(":", "");

			// A single part, or a level1 site term such as site(level1,3) that splits into
			// site:level1 and 3, is handled as a site or campaign condition instead of a question
			// answer.
			if (logicDelimiters.length < 2 || logicDelimiters[0].contains("level1")) {

				if (s.contains("site:")) {
					String newStr = "";
					Logger.d(" checkSite " + rule + " s " + s);
					// Gathers the value tokens after the term: tokens containing "=", "or" or
					// "and" anywhere are not added, and the scan stops at a token that ends with a
					// quote or contains or, and or a parenthesis.
					for (int x = i + 1; x < stringArray.length; x++) {
						if (!(stringArray[x].contains("or") || (stringArray[x].contains("and") || stringArray[x].contains("=")))) {
							if (stringArray[x].contains("(") || stringArray[x].contains(")")) {
								newStr += stringArray[x].replace("(", "").replace(")", "") + " ";
							} else
								newStr += stringArray[x] + " ";

						}
						if (stringArray[x].endsWith("\"") || stringArray[x].contains("or") || stringArray[x].contains("and") || stringArray[x].contains("(")
								|| stringArray[x].contains(")")) {
							break;
						}
					}

					// The term is checked against the gathered value, e.g. site(code) followed by
					// "=" and "ABC" is checked as site(code) = ABC.
					result = checkSite(stringArray[i] + " = " + newStr.trim());

					// A name is added to the expression only once, even if its value is set again
					// later.
					if (!logicRules.contains(operator)) {
						logicRules.add(operator);
					}

					ruleArray.put(operator, result);
				} else if (s.contains("camp:")) {
					String newStr = "";
					Logger.d(" checkCamp " + rule + " s " + s);
					for (int x = i + 1; x < stringArray.length; x++) {
						if (!(stringArray[x].contains("or") || (stringArray[x].contains("and") || stringArray[x].contains("=")))) {
							if (stringArray[x].contains("(") || stringArray[x].contains(")")) {
								newStr += stringArray[x].replace("(", "").replace(")", "") + " ";
							} else
								newStr += stringArray[x] + " ";

						}
						if (stringArray[x].endsWith("\"") || stringArray[x].contains("or") || stringArray[x].contains("and") || stringArray[x].contains("(")
								|| stringArray[x].contains(")")) {
							break;
						}
					}

					result = checkCamp(stringArray[i] + " = " + newStr.trim());

					if (!logicRules.contains(operator)) {
						logicRules.add(operator);
					}

					ruleArray.put(operator, result);
				}

			} else {

				// Every answer entry is compared, so duplicate entries for one question are all
				// checked; any matching entry makes the term true, because a later mismatch does
				// not overwrite a name that is already set.
				for (QnrDataPos question : answersList) {
					Logger.d("appRuleInterpretor q " + logicDelimiters[0] + " " + question.getTuple().getElemByKey("name").getStringVal() + " answer "
							+ logicDelimiters[1] + " saved " + question.getTuple().getElemByKey("answer").getStringVal());

					boolean compare = false;

					if (logicDelimiters[0].equals(question.getTuple().getElemByKey("name").getStringVal())) {

						// For multi-pick answers the term is true when any selected option's value
						// equals the rule's value; an empty-string answer counts as no selection.
						if (question.getTuple().getElemByKey("type").getSymbolVal().equals(QtnData.MPICK_QTN)) {
							ArrayList<Tuple> list = null;
							if (question.getTuple().getElemByKey("answer").getValue() != null
									&& question.getTuple().getElemByKey("answer").getValue().equals("")) {
								list = null;
							} else {
								list = (ArrayList<Tuple>) question.getTuple().getElemByKey("answer").getValue();
							}

							// An empty or missing selection leaves compare false.
							if (list != null && !list.isEmpty()) {

								int listSize = list.size();

								for (int ii = 0; ii < listSize; ii++) {
									if (logicDelimiters[0].equals(question.getTuple().getElemByKey("name").getStringVal())
											&& logicDelimiters[1].equals(question.getTuple().getElemByKey("answer").getElemByIndex(ii).getStringVal())) {
										compare = true;
									} else {
										compare = false;
									}
									if (compare) {
										break;
									}
								}
							}
						} else if (logicDelimiters[0].equals(question.getTuple().getElemByKey("name").getStringVal())
								&& logicDelimiters[1].equals(question.getTuple().getElemByKey("answer").getStringVal().replace(" ", ""))) {
							// Single answers are compared with their spaces removed, so a stored
							// answer "Very good" matches the rule value Verygood.
							compare = true;
						}
					}

					// A trailing "= 0" negates the term, e.g. q1="A" = 0 is true when q1's answer
					// is not A.
					if (i + 2 < stringArray.length && stringArray[i + 2].equals("0")) {
						if (compare)
							compare = false;
						else
							compare = true;
					}

					// Only an entry for the named question can make the term true; entries for
					// other questions fall through to the branches below.
					if (compare && logicDelimiters[0].equals(question.getTuple().getElemByKey("name").getStringVal())) {

						if (firstAnswerFix) {
							firstAnswerFix = false;
						}

						// The first time a term matches, its name and true are recorded; ruleArray
						// is set to true on every match.
						if (!logicRules.contains(operator)) {
							logicRules.add(operator);
							results.add(String.valueOf(true));
						}
						results.add(String.valueOf(true));
						ruleArray.put(operator, true);
						result = true;

					} else if (logicDelimiters[0].equals("site")) {
						// The site, campaign and opening-day branches sit inside the loop over
						// answers, so they run only when answersList has at least one entry, and
						// they run once per entry.
						String newStr = "";
						Logger.d(" checkSite here " + rule + " site ");
						for (int x = i + 1; x < stringArray.length; x++) {
							if (!(stringArray[x].contains("or") || (stringArray[x].contains("and") || stringArray[x].contains("=")))) {
								if (stringArray[x].contains("(") || stringArray[x].contains(")")) {
									newStr += stringArray[x].replace("(", "").replace(")", "") + " ";
								} else
									newStr += stringArray[x] + " ";

							}
							if (stringArray[x].endsWith("\"") || stringArray[x].contains("or") || stringArray[x].contains("and") || stringArray[x].contains("(")
									|| stringArray[x].contains(")")) {
								break;
							}
						}

						result = checkSite(stringArray[i] + " = " + newStr.trim());

						if (firstAnswerFix) {
							firstAnswerFix = false;
						}

						if (!logicRules.contains(operator)) {
							logicRules.add(operator);
							results.add(String.valueOf(result));
						}
						ruleArray.put(operator, result);
					} else if (s.contains("camp:")) {
						String newStr = "";
						Logger.d(" checkCamp here " + rule + " camp ");
						for (int x = i + 1; x < stringArray.length; x++) {
							if (!(stringArray[x].contains("or") || (stringArray[x].contains("and") || stringArray[x].contains("=")))) {
								if (stringArray[x].contains("(") || stringArray[x].contains(")")) {
									newStr += stringArray[x].replace("(", "").replace(")", "") + " ";
								} else
									newStr += stringArray[x] + " ";

							}
							if (stringArray[x].endsWith("\"") || stringArray[x].contains("or") || stringArray[x].contains("and") || stringArray[x].contains("(")
									|| stringArray[x].contains(")")) {
								break;
							}
						}

						result = checkCamp(stringArray[i] + " = " + newStr.trim());

						if (firstAnswerFix) {
							firstAnswerFix = false;
						}

						if (!logicRules.contains(operator)) {
							logicRules.add(operator);
							results.add(String.valueOf(result));
						}
						ruleArray.put(operator, result);
					} else if (logicDelimiters[0].equals("openday")) {
						// Opening-day terms are checked through checkDays against the current
						// site's opening hours.
						String newStr = "";
						Logger.d(" check OpenDay here " + rule + " site ");
						for (int x = i + 1; x < stringArray.length; x++) {
							if (!(stringArray[x].contains("or") || (stringArray[x].contains("and") || stringArray[x].contains("=")))) {
								if (stringArray[x].contains("(") || stringArray[x].contains(")")) {
									newStr += stringArray[x].replace("(", "").replace(")", "") + " ";
								} else
									newStr += stringArray[x] + " ";

							}
							if (stringArray[x].endsWith("\"") || stringArray[x].contains("or") || stringArray[x].contains("and") || stringArray[x].contains("(")
									|| stringArray[x].contains(")")) {
								break;
							}
						}

						result = checkDays(stringArray[i] + " = " + newStr.trim());

						if (firstAnswerFix) {
							firstAnswerFix = false;
						}

						if (!logicRules.contains(operator)) {
							logicRules.add(operator);
							results.add(String.valueOf(result));
						}
						ruleArray.put(operator, result);
					} else if (compare == false && logicDelimiters[0].equals(question.getTuple().getElemByKey("name").getStringVal())) {
						Logger.d(" result " + operator + " res " + String.valueOf(result));

						if (firstAnswerFix) {
							firstAnswerFix = false;
						}

						if (!logicRules.contains(operator)) {
							logicRules.add(operator);
							results.add(String.valueOf(false));
							ruleArray.put(operator, false);
						}
						result = false;
					}
				}
			}
			i++;
		}

		Logger.d("appRuleInterpretor result1" + String.valueOf(result) + " result 2 " + String.valueOf(false));

		// combinedresult is either the last term's result or false when an "and" appeared without
		// an "or"; it is only passed on to evaluate.
		if (foundOr) {
			combinedresult = result;
		} else if (foundAnd) {
			combinedresult = false;
		} else {
			combinedresult = result;
		}

		StringBuilder sb = new StringBuilder();

		StringBuilder sb2 = new StringBuilder();

		// Builds two parallel strings: sb with names and single-character operators, such as
		// "result1 & result2 ", and sb2 with values and Java-style operators, such as "true &&
		// false ". A name with no recorded value prints as "null".
		for (String expr : logicRules) {
			Logger.d("exp " + expr);
			sb.append(expr).append(" ");
			if (expr.equals("&")) {
				sb2.append("&&").append(" ");
			} else if (expr.equals("|")) {
				sb2.append("||").append(" ");
			} else if (expr.equals("(")) {
				sb2.append("(");
			} else if (expr.equals(")")) {
				sb2.append(")");
			} else
				sb2.append(ruleArray.get(expr)).append(" ");
		}

		Logger.d("evalute expression " + sb);
		Logger.d("Expression eval " + sb2.toString());

		String exp = sb2.toString();
		boolean evaluate = false;
		String result1;

		try {
			BooleanExpression expre;
			// An empty expression, for example when every term names an unanswered question,
			// evaluates to false.
			if (!exp.isEmpty()) {
				expre = BooleanExpression.readLeftToRight(exp);
				evaluate = expre.booleanValue();
				result1 = expre.toString() + " == " + evaluate;
				Logger.d(result1);
			} else {
				evaluate = false;
			}
		} catch (MalformedBooleanException e) {
			// The left-to-right fallback is skipped, leaving false, when the first item of the
			// expression is "&".
			if (!sb.equals("") && logicRules.size() > 0 && (!logicRules.get(0).equals("&") || logicRules.get(0).equals("|"))) {
				evaluate = evaluate(ruleArray, sb.toString(), combinedresult);
			}
		}

		Logger.d("evaluate value " + evaluate);
		return evaluate;
	}

	/**
	 * Folds names and the single-character operators strictly left to right, with no precedence
	 * and no parentheses; firstAnswer is only logged. Example: with result1 true and result2 and
	 * result3 false, "result1 | result2 & result3" gives true after "|", false after "&" combines
	 * with result2, and false at the end. A name missing from outcome throws a
	 * NullPointerException when it is unboxed.
	 */
	public static boolean evaluate(Map<String, Boolean> outcome, String expr, Boolean firstAnswer) {
		String[] andOrExpr = expr.split(" ");
		boolean lastAnswer = false;
		boolean orgAnswer = false;
		String lastLogicOperator = "&";
		String logicOperator = "&";
		boolean first = true;

		Logger.d(" first " + firstAnswer);

		// At each operator token, the running value is combined with the last operand using that
		// operator; the final step then applies the last operator to the last operand.
		for (String s : andOrExpr) {

			if (s.equals("&")) {
				if (orgAnswer == true && lastAnswer == true)
					orgAnswer = true;
				else
					orgAnswer = false;
				logicOperator = "&";
			} else if (s.equals("|")) {
				if (orgAnswer || lastAnswer)
					orgAnswer = true;
				else
					orgAnswer = false;
				logicOperator = "|";
			} else {
				Logger.d("exp " + s + " value " + String.valueOf(outcome.get(s)));
				lastAnswer = outcome.get(s);

				if (first) {
					orgAnswer = lastAnswer;
					first = false;
				}
			}
		}

		// With no operator at all, the single operand is combined with itself and comes out
		// unchanged.
		if (logicOperator.equals("&")) {
			if (orgAnswer && lastAnswer)
				orgAnswer = true;
			else
				orgAnswer = false;
		} else if (logicOperator.equals("|")) {
			if (orgAnswer || lastAnswer)
				orgAnswer = true;
			else
				orgAnswer = false;
			lastLogicOperator = logicOperator;
		} else {
			lastLogicOperator = logicOperator;
		}
		Logger.d("eq " + expr + "orgVal " + orgAnswer + " prevVal " + lastAnswer + " lastOpr " + lastLogicOperator);
		return orgAnswer;
	}

	/**
	 * Rebuilds the rule text from the current site's real values and compares it, spaces and
	 * quotes removed, with the rule. Example: "site(code) = \"ABC\"" becomes site(code)=ABC, and
	 * the rebuilt site(code)= plus the site's code value is the same text only when the code is
	 * ABC. Tokens that split into fewer than two parts, such as "=" or the quoted value, add
	 * nothing.
	 */
	protected static boolean checkSite(String s) {
		String oldVal = "";
		String newVal = "";
		String newStr = s.replace(" ", "");
		newStr = newStr.replace("\"", "");
		for (String s2 : s.split(" ")) {
			String[] sSplit = s2.split("[=(),]");

			if (sSplit.length >= 2) {
				if (sSplit[0].equals("site")) {
					newVal += s2 + "=";

					// level1 terms pick one 1-based character of the site's level1 value, e.g.
					// with value 1011, site(level1,3) = 1 is true. An empty value, or a position
					// of 0 or past the end, gives "0".
					if (sSplit[1].equals("level1")) {

						String val = SiteObject.getDefinedValueForKey(Global.siteObject,
								sSplit[1]);

						if (val == null || val.equals(""))
							newVal += "0";
						else {
							if ((Integer.parseInt(sSplit[2]) > 0) && (Integer.parseInt(sSplit[2]) <= val.length())) {
								newVal += String.valueOf(val.charAt(Integer.parseInt(sSplit[2]) - 1));
							} else
								newVal += "0";
						}

					} else {
						newVal += SiteObject.getDefinedValueForKey(Global.siteObject,
								sSplit[1]);
					}
				}
			}
		}

		// Spaces are removed from both sides so that only the content is compared.
		oldVal = newVal;
		oldVal = oldVal.replace(" ", "");
		newStr = newStr.replace(" ", "");
		if (newStr.equals(oldVal))
			return true;
		else
			return false;
	}

	/**
	 * Supports only the camp(id) form: camp(id) = 42 is true when Global.campId is 42; any other
	 * camp term rebuilds to an empty string and gives false.
	 */
	protected static boolean checkCamp(String s) {

		String oldVal = "";
		String newVal = "";
		String newStr = s.replace(" ", "");
		newStr = newStr.replace("\"", "");
		for (String s2 : s.split(" ")) {
			String[] sSplit = s2.split("[=()]");

			if (sSplit.length >= 2) {

				// The rebuilt text keeps the token exactly as written, followed by "=" and the
				// campaign id.
				if (sSplit[0].equals("camp") && sSplit[1].equals("id")) {
					newVal += s2 + "=" + String.valueOf(Global.campId);
				}
			}
		}

		oldVal = newVal;
		oldVal = oldVal.replace(" ", "");
		newStr = newStr.replace(" ", "");
		if (newStr.equals(oldVal))
			return true;
		else
			return false;
	}

	/**
	 * An openday(X) = 1 term is true when the site's opening hours for key X count as open, and
	 * openday(X) = 0 when they do not. A site without opening hours adds nothing after "=", so
	 * both forms give false.
	 */
	protected static boolean checkDays(String s) {

		String oldVal = "";
		String newVal = "";
		String newStr = s.replace(" ", "");
		newStr = newStr.replace("\"", "");
		for (String s2 : s.split(" ")) {
			String[] sSplit = s2.split("[=()]");

			if (sSplit.length >= 2) {

				if (sSplit[0].equals("openday")) {
					newVal += s2 + "=";
					// Opening hours come from Global.siteObject, which must be set.
					OpenHours o = SiteObject.getOpenHours(Global.siteObject);
					if (o != null) {
						boolean isOpen = SiteObject.checkOpen(o.getOpenHour(sSplit[1]));
						newVal += isOpen ? "1" : "0";
					}
				}

			}

		}

		oldVal = newVal;
		oldVal = oldVal.replace(" ", "");
		newStr = newStr.replace(" ", "");
		if (newStr.equals(oldVal))
			return true;
		else
			return false;
	}

	/**
	 * appRules is an aux function that helps applying question visibility
	 * rules
	 */
	protected static Tuple appRules(int i, String op) {

		// Recursively searches from the current cursor in the direction of op for the next
		// visible, non-group question. It writes the cursors and a percentage into the found tuple
		// before returning it, filters pick-list options, and applies auto-selection. Hidden
		// questions have their answer cleared and are skipped by calling itself again; any
		// exception returns null.
		try {

			// Reached when a recursive search passes the last question: the question at
			// originalIndex is returned with percent 100 and the cursors restored to that
			// position, e.g. with 5 questions and a hidden last one, the search ends back on the
			// question the user started from.
			if (i == qtns.countElems()) {
				currentIndex = originalIndex;
				previousIndex = originalIndex - 1;
				Tuple table = qtns.getElemByIndex((int) originalIndex);
				table.putElem(new Tuple("prevQtnIdx", "int", previousIndex));
				table.putElem(new Tuple("currQtnIdx", "int", currentIndex));
				table.putElem(new Tuple("percent", "int", 100L));
				return table;
			}

			// Moving back only decrements: current 3 and previous 2 become current 2 and previous
			// 1, whether or not question 1 is visible; a hidden question keeps stepping back.
			if (op.equals("gotoPrevQtn")) {
				currentIndex = previousIndex;
				previousIndex--;
				i = (int) currentIndex;

			} else if (op.equals("gotoCurrQtn")) {

				// now it become the previous
				previousIndex = currentIndex;
				currentIndex++;
				i = (int) currentIndex;
			} else if (op.equals("gotoNextQtn")) {
				// now it becomes the previous
				previousIndex = currentIndex;
				currentIndex++;
				i = (int) currentIndex;
			}

			// Stepping back before the first question returns null.
			if (i < 0) {
				Logger.d("appRule return null");
				return null;
			}

			// Both the appRule and groupqtn keys are read without checks, so every question tuple
			// must contain them.
			Tuple tuple = qtns.getElemByIndex(i);
			String appRule = tuple.getElemByKey("appRule").getStringVal();

			// Group questions are never shown; they are skipped below just like a question whose
			// rule is "1=0".
			Boolean isGroup = tuple.getElemByKey("groupqtn").getBooleanVal();
			ArrayList<OptData> applicableOptions = new ArrayList<OptData>();

			// Each option of a single- or multi-pick question is applicable unless it has a
			// picklist rule that evaluates false or its binary digit on the site excludes it; only
			// applicable options count for auto-selection.
			if (tuple != Tuple.nullTuple) {

				if (tuple.getElemByKey("type").getValue().equals(QtnData.SPICK_QTN)
						|| tuple.getElemByKey("type").getValue().equals(QtnData.MPICK_QTN)) {

					QtnData qdata = new QtnData(tuple);

					List<OptData> pl = qdata.getPicklist().getOptions();

					for (OptData s : pl) {

						String sPicklistRule = s.getPicklistRule();
						// Precedence gives: not applicable when the rule is non-empty and false,
						// or when binaryRuleInterpretor returns false.
						if (!(sPicklistRule.isEmpty()) && !appRuleInterpretor(sPicklistRule)
								|| !binaryRuleInterpretor(s.getBinaryDigitPos())) {
							s.setApplicable(false);
							continue;
						}
						s.setApplicable(true);
						applicableOptions.add(s);

					}
				}
			}

			Logger.d(" appRule " + appRule.trim() + " " + String.valueOf(qtns.countElems()) + " "
					+ String.valueOf(currentIndex));
			Logger.d("appRule" + " currentIndex " + String.valueOf(currentIndex) + " prev "
					+ String.valueOf(previousIndex) + " method " + op);
			// Skipped questions move one further step in the same direction.
			if (appRule.equals("1=0") || isGroup) {

				return appRules(i, op);
			}

			// An empty rule or "1=1" means always visible.
			if (appRule.equals("1=1") || appRule.equals("")) {

				// Percent is the one-based position over the count, truncated, e.g. index 2 of 8
				// questions gives 37.
				long percent = (long) (((float) (i + 1) / (float) qtns.countElems()) * 100.0f);

				// When nothing visible remains from currentIndex on, the last answered question is
				// shown instead, with the cursors restored and percent 100.
				if (!nextQtnExist((int) currentIndex)) {
					tuple = finalQuestion;
					currentIndex = originalIndex;
					previousIndex = originalIndex - 1;
					percent = 100;
				}

				Logger.d("QUESTION>>> " + tuple.getElemByKey("name").getStringVal() + " appRule " + appRule);

				tuple.putElem(new Tuple("prevQtnIdx", "int", previousIndex));
				tuple.putElem(new Tuple("currQtnIdx", "int", currentIndex));
				tuple.putElem(new Tuple("percent", "int", percent));

				// When auto-selection is on and exactly one option applies, that option is
				// answered, added to answersList, and the search moves on to the next question in
				// the same direction.
				if (tuple.getElemByKey("autoSelection").getBooleanVal() && applicableOptions.size() == 1) {
					tuple.putElem(new Tuple("answer", "string", applicableOptions.get(0).getName()));

					QnrDataPos pos = new QnrDataPos(tuple);
					answersList.add(pos);

					// The auto-answered question itself is not returned to the caller.
					return appRules((int) currentIndex, op);
				}

				return tuple;
			} else {
				// Conditional questions are shown only when their rule evaluates true against the
				// answers so far.
				if (appRuleInterpretor(appRule)) {

					long percent = (long) (((float) (i + 1) / (float) qtns.countElems()) * 100.0f);

					// Percent becomes 100 when no question after this one is visible, e.g.
					// question 7 of 8 with question 8 hidden.
					if (!nextQtnExist(i + 1)) {
						percent = 100;
					}

					tuple.putElem(new Tuple("prevQtnIdx", "int", previousIndex));
					tuple.putElem(new Tuple("currQtnIdx", "int", currentIndex));
					tuple.putElem(new Tuple("percent", "int", percent));

					Logger.d("appRule" + " currentIndex " + String.valueOf(currentIndex) + " prev " + String.valueOf(previousIndex));
					// On this path the auto-selected answer is written into the tuple but not
					// added to answersList.
					if (tuple.getElemByKey("autoSelection").getBooleanVal() && applicableOptions.size() == 1) {
						tuple.putElem(new Tuple("answer", "string", applicableOptions.get(0).getName()));
						return appRules((int) currentIndex, op);

					}
					return tuple;
				} else {

					// A hidden question's answer is cleared in qtns so that it does not keep an
					// answer given earlier.
					tuple.putElem(new Tuple("answer", "string", ""));
					Logger.d("appRule" + " currentIndex " + String.valueOf(currentIndex) + " prev " + String.valueOf(previousIndex));
					return appRules((int) currentIndex, op);
				}
			}

		} catch (Exception e) {
			// Errors such as a missing key in a question tuple end here and make navigation return
			// null.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Applies only to document-backed sites; an empty binary string allows every option. Positions
	 * are 1-based: with binary data 101, position 2 is 0 and excludes the option, position 3
	 * allows it, and position 5 lies past the end and excludes it. Positions of 0 or below and the
	 * value 99 allow the option.
	 */
	public static boolean binaryRuleInterpretor(long binaryDigitPos) {

		Boolean result = true;
		if (Global.siteObject instanceof SiteDocument) {
			String binaryData = SiteObject.getBinaryData(Global.siteObject);
			if (binaryData.length() == 0)
				return result;
			// A character that is not a digit makes parseInt throw out of this method.
			if (binaryDigitPos > 0 && binaryDigitPos != 99) {
				if (binaryDigitPos > binaryData.length())
					result = false;
				else {
					int digitPos = (int) binaryDigitPos;
					if (Integer.parseInt(binaryData.substring(digitPos - 1, digitPos)) == 0)
						result = false;
					else
						result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Returns true if the question at index i or any later one is visible and not a group
	 * question. It recurses once per skipped question and evaluates rules against the current
	 * answersList.
	 */
	protected static boolean nextQtnExist(int i) {

		if (i >= qtns.countElems()) {
			return false;
		}

		boolean tupleRet = false;
		Tuple tuple = qtns.getElemByIndex(i);
		String appRule = tuple.getElemByKey("appRule").getStringVal();
		Boolean isGroup = tuple.getElemByKey("groupqtn").getBooleanVal();
		// Group questions never count as visible, whatever their rule says.
		if (!isGroup) {

			if (appRule.equals("1=1") || appRule.equals("") || appRuleInterpretor(appRule)) {
				tupleRet = true;
			} else
				tupleRet = nextQtnExist(i + 1);
		} else
			tupleRet = nextQtnExist(i + 1);

		return tupleRet;
	}

	/**
	 * saveQtnAttachment
	 */
	public static long saveQtnAttachment(Activity a, long qnrId, String qtnName, String content) {

		// Returns the server's new attachment id, or 0 when the call fails or has no return;
		// failures also show the "#24" alert.
		Logger.d("Attachment " + qtnName + " " + content);
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		try {
			String ml = new RequestComposer("rux.bom.SurveyProxy", null).method("saveQtnAttachment").arg("int", qnrId).arg("string", qtnName)
					.arg("string", content).serialize();
			Logger.d("Attachment " + ml);
			Tuple r = WSHelper.execMethodCall(ml, a).getReturn();
			if (r != null) {
				return r.getIntVal();
			}

		} catch (Exception ex) {

			Logger.e(TAG, "saveQtnAttachment", ex);
			Util.alertNoConnection(a, "#24");

		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.saveQtnAttachment(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return 0;
	}

	/**
	 * extractQtnAttachment
	 */
	public static String extractQtnAttachment(Activity a, long attachId) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		try {
			// Returns the attachment's stored text, or null after the "#25" alert.
			Tuple r = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Attachment", null).method("retrieveById").arg("int", attachId).serialize(), a).getReturn();
			if (r != null) {
				return r.getStringVal();
			}

		} catch (Exception ex) {
			Logger.e(TAG, "extractQtnAttachment", ex);
			Util.alertNoConnection(a, "#25");
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.extractQtnAttachment(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return null;
	}

	public static void deleteQtnAttachment(Activity a, long attachId) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		try {
			// The response is not dereferenced, so offline the checked overload's null passes
			// silently and no alert is shown.
			WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Attachment", null).method("deleteById").arg("int", attachId).serialize(), a);

		} catch (Exception ex) {
			Logger.e(TAG, "deleteQtnAttachement", ex);
			Util.alertNoConnection(a, "#26");
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.deleteQtnAttachment(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
	}

	/**
	 * okQtnAnswer
	 */
	public static String okQtnAnswer(Activity a, long qnrId, Tuple ans, boolean skipAnswer, QnrDataPos pos) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		String date = null;
		// Reads the position of the question being answered from the indices that _gotoQtn stored
		// in surveyQuestions, so this must follow a navigation call. It composes an okAnswer
		// request text, which it logs, and records the answer in qtns, in pos and in answersList.
		String newAns = null;

		// These local copies shadow the static cursors; the static ones are read and changed only
		// by the block near the end.
		long currentIndex = surveyQuestions.getElemByKey("currQtnIdx").getIntVal();
		long prevIndex = surveyQuestions.getElemByKey("prevQtnIdx").getIntVal();

		Tuple tuple = qtns.getElemByIndex((int) currentIndex);

		try {

			if (ans.getValue() != null)
				newAns = ans.getValue().toString().replace("\"", ",");

			// Argument chosen by case: a skipped answer with no value is sent as the empty string,
			// a date as a "string" in getDateStringFormat, a string with quotes replaced by
			// commas, and anything else with its own type and value.
			String ml = new RequestComposer("rux.bom.SurveyProxy", null).method("okAnswer").arg("int", qnrId)
					.arg(skipAnswer && ans.getValue() == null || ans.getType() == "date" ? "string" : ans.getType(),
							skipAnswer && ans.getValue() == null ? "" :
							ans.getType() == "date" ? ans.getDateStringFormat() :
							ans.getType() == "string" ? newAns :
							ans.getValue()).serialize();

			// Date answers are stored as text from getDateStringFormatOkQtn, with the type forced
			// to "string" in qtns, so that later rule matching compares strings.
			if (ans.getType() == "date") {
				date = ans.getDateStringFormatOkQtn();
				tuple.putElem(new Tuple("answer", "string", date));
				tuple.getElemByKey("answer").setStringType("string");
				pos.getTuple().putElem(new Tuple("answer", "string", date));
			} else {
				// A skipped image question with no value stores the empty string instead of null.
				if (ans.getType() == "string") {

					if (tuple.getElemByKey("type").getStringVal().equals("$image") && skipAnswer && ans.getValue() == null)
						newAns = "";

					pos.getTuple().putElem(new Tuple("answer", "string", newAns));
					tuple.putElem(new Tuple("answer", "string", newAns));
				} else {
					tuple.putElem(new Tuple("answer", ans.getType(), ans.getValue()));
					pos.getTuple().putElem(new Tuple("answer", ans.getType(), ans.getValue()));
				}

			}

			// Appended on every call, so answering the same question again leaves two entries.
			answersList.add(pos);

			Logger.d(" question " + ml);

			for (QnrDataPos q : answersList) {
				Logger.d(" question " + q.getCurrQtn().getName());
			}

			// The answered question becomes the fallback that navigation returns when no later
			// question is visible.
			finalQuestion = tuple;

			Logger.d(" finalQuestion " + finalQuestion.getElemByKey("prevQtnIdx").getStringVal() + " currentIdx "
					+ finalQuestion.getElemByKey("currQtnIdx").getStringVal());

			// When the static cursor has passed the end, it steps back one, and finalQuestion
			// becomes the question at the stored previous index; the percentage is only logged.
			if (WSHelper.currentIndex == qtns.countElems()) {
				Logger.d("current " + WSHelper.currentIndex + " prev " + WSHelper.previousIndex + " percent ");

				WSHelper.currentIndex = WSHelper.previousIndex;
				WSHelper.previousIndex = WSHelper.previousIndex - 1;
				finalQuestion = qtns.getElemByIndex((int) prevIndex);
				float percent = ((float) (WSHelper.currentIndex) / (float) qtns.countElems()) * 100.0f;
				Logger.d("current " + WSHelper.currentIndex + " prev " + WSHelper.previousIndex + " percent " + percent);
			}

		} catch (Exception ex) {
			Logger.e(TAG, "okQtnAnswer", ex);
			Util.alertNoConnection(a, "#27");
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.okQtnAnswer(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		// Always null; callers see the effect only through the shared survey state.
		return null;
	}

	/**
	 * Reads the pending survey's campaign id and sends push tags before choosing a path, so
	 * Global.pendingSurvey must be set. With the local database ready, QnrDocument submits;
	 * otherwise the whole surveyQuestions tuple is sent with the device and shopper details.
	 */
	public static Object submitSurvey(Activity a, long qnrId, Location l) {

		String campaignId = String.valueOf(Global.pendingSurvey.getQnrData().getCampId());

		OneSignalAppSpecific.sendSubmitTags();

		if (Util.isCBReady(a)) {
			return QnrDocument.submitSurvey(a, l);
		}

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		String siteName = SiteObject.getSiteName(Global.siteObject);

		try {

			Tuple r = null;

			Date date = Util.getCurrentTime();

			// Coordinates are sent as strings, empty when there is no location; the shopper code
			// is null when no shopper is logged in.
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.SurveyProxy", null).method("submitSurveyOffline").arg("string", Util.getDeviceId(a))
							.arg("string", l == null ? "" : l.getLatitude())
							.arg("string", l == null ? "" : l.getLongitude())
							.arg("int", SiteObject.getAssignmentNumber(Global.siteObject)).arg("string",
									Global.shopper != null ? Global.shopper.getShopperCode() : null).arg("date", date)
							.arg("int", Integer.parseInt(Common.getLocaleLcid())).object(surveyQuestions)
							.serialize(), a);

			// Both submission events are recorded before the response is checked, so offline still
			// records them.
			Global.sendFACategoryAsEvent(a, "SubmitSurvey", "NCBSurveySubmittedForCamp", campaignId, siteName);

			Global.sendFACategoryAsEvent(a, "SubmitSurvey", "NCBSurveySubmittedForSite", siteName, String.valueOf(userId));

			if (resp != null)
				r = resp.getReturn();
			else
				return null;

			// Only a class-object reply is returned, as a Reward; a reward-generated event is
			// added only when its type is not empty.
			if (r != null && r.isClassObj()) {

				Reward reward = new Reward(r);

				if (!"".equals(reward.getRewardType())) {
					Global.sendFACategoryAsEvent(a, "SubmitSurvey", "NCBRewardGenerated", reward.getRewardType(), reward.getSiteName());
				}

				return reward;
			}

		} catch (Exception ex) {
			Log.d("ErrorIN SubmitSurvey", String.valueOf(ex.getMessage()));
			Logger.e(TAG, "submitSurvey", ex);
			String msg = MLHelper.get("timeoutMsgHeader");

			Util.alert(a, MLHelper.get("timeoutMsgHeader"), msg + " #28", Toast.LENGTH_SHORT);
			Global.sendFACategoryAsEvent(a, "SubmitSurvey", "NCBSurveySubmittedError", campaignId, siteName);

		} finally {
			/***************************************** Timing ***********************************/
			Logger.write("WSHelper.submitSurvey(): " + (new java.util.Date().getTime() - st) + "ms");
			/************************************************************************************/
		}

		return null;
	}

	public static boolean authenticateShopper(Activity a, String username, String password) {

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		try {
			// Records the reply as Global.shopper before checking it, then classifies it by
			// shopper type; the shopper is cleared again on every path that returns false.
			Tuple shopperTuple = WSHelper.execMethodCall(
					new RequestComposer("rux.shopperbom.ShopperInformation", null).method("authenticateShopperLogin").arg("string", username)
							.arg("string", password).arg("string", Util.getDeviceId(a)).serialize(), a).getReturn();

			Util.keepUserDetails();
			Global.shopper = new Shopper(shopperTuple);

			// An empty type means the login failed.
			String shopperType = Global.shopper.getShopperType();

			// CUSTSAT sets the campaign type yet still rejects the login.
			if (shopperType == null || shopperType == "") {
				Global.shopper = null;
				return false;
			}
			if (shopperType.equals("CUSTSAT")) {
				Global.CAMP_TYPE = "CUSTSAT";
				Global.shopper = null;
				return false;
			} else if (Util.isNum(shopperType)) {
				// A numeric type means field-agent mode, with that number stored as both the
				// customer version and Global.CLIENT.
				Global.CAMP_TYPE = "FIELD_AGENT";
				Global.custVersion = shopperType;
				Global.CLIENT = shopperType;
				return true;
			} else if (shopperType.equals("PROMO")) {
				Global.CAMP_TYPE = "PROMO";
				return true;
			} else {
				new Exception("invalid campaign type returned");
				Global.shopper = null;
				return false;
			}

		} catch (Exception ex) {
			Global.shopper = null;
			Logger.e(TAG, "authenticateShopper", ex);
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.authenticateShopper(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return false;
	}

	public static boolean checkLoginStatus(Activity a, String shopperCode, String deviceId) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/

		try {
			// Offline, or with a null return, the chained calls throw and the method returns
			// false.
			return WSHelper.execMethodCall(
					new RequestComposer("rux.shopperbom.ShopperInformation", null).method("checkLoginStatus").arg("string", shopperCode)
							.arg("string", deviceId).serialize(), a).getReturn().getBooleanVal();

		} catch (Exception ex) {
			Logger.e(TAG, "checkLoginStatus", ex);
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.checkLoginStatus(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}
		return false;
	}

	public static List<ValidationStage> getValidationStages(Activity a) {
		List<ValidationStage> stages = new ArrayList<ValidationStage>();
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		try {
			// The project code comes from Global.assignmentSummary, which must be set before this
			// call.
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Validation", null).method("getValidations").arg("string", Global.assignmentSummary.getProjectCode())
							.serialize(), a);

			resp.dump();
			Tuple r = resp.getReturn();

			if (r != null && r.isArray()) {
				int count = r.countElems();
				for (int i = 0; i < count; i++) {
					Tuple stage = r.getElemByIndex(i);
					stages.add(new ValidationStage(stage));
				}
			}

		} catch (Exception ex) {
			Logger.e(TAG, "getValidationStages", ex);
			String msg = MLHelper.get("timeoutMsgHeader");

			Util.alert(a, MLHelper.get("timeoutMsgHeader"), msg + " #29", Toast.LENGTH_SHORT);

		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getValidationStages(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return stages;
	}

	/**
	 * send validation details to server to be considered
	 * 
	 * @param a
	 * @param valData
	 * @return
	 */
	public static boolean saveValData(Activity a, String valType, String projCode, String shopCode, Map<Integer, Map<String, Map<String, String>>> valData) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		boolean retB = true;
		try {
			// Only the map's values are sent, as their toString text, so the integer keys are
			// dropped: {1={a={b=c}}} is sent as [{a={b=c}}]. The result is true unless an
			// exception occurs, and the reply is only dumped.
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Validation", null).method("saveValData").arg("string", projCode).arg("string", valType)
							.arg("string", shopCode).arg("map<int,vague>", valData.values().toString()).serialize(), a);

			resp.dump();

		} catch (Exception ex) {
			Logger.e(TAG, "saveValData", ex);
			Util.alert(a, "Can't determine location", "Error: " + ex.getMessage(), Toast.LENGTH_SHORT);
			retB = false;
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getValidationStages(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return retB;
	}

	public static boolean saveWebXpress(Activity a, String ip, String viewTime, String answers, String validType, String startTime, String endTime,
			String probe, String product) {
		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		boolean retB = true;
		try {
			// Every argument is sent as a string, with the shopper code taken from Global.shopper;
			// the result is true unless an exception occurs.
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Validation", null).method("saveWebxpressResponse").arg("string", Global.shopper.getShopperCode())
							.arg("string", ip).arg("string", viewTime).arg("string", validType).arg("string", answers).arg("string", startTime)
							.arg("string", endTime).arg("string", probe).arg("string", product).serialize(), a);

			resp.dump();

		} catch (Exception ex) {
			Logger.e(TAG, "saveWebXpress", ex);
			retB = false;
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getValidationStages(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return retB;
	}

	public static AssignmentValidationError validateShopperAssignment(Activity a, String shopperCode, String assignCode, String managerCode) {

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		AssignmentValidationError retVal = null;

		try {
			// Same server check as assignShopperAssignment, but with the final flag set to
			// "false".
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.shopperbom.ShopperInformation", null).method("checkExpectedShopDate").arg("string", shopperCode)
							.arg("string", managerCode).arg("string", assignCode).arg("boolean", "false").serialize(), a);

			resp.dump();

			Tuple valError = resp.getReturn();

			retVal = new AssignmentValidationError(valError);

		} catch (Exception ex) {
			Logger.e(TAG, "validateShopperAssignment", ex);
			Util.alert(a, "Cant send!", "Error: " + ex.getMessage(), Toast.LENGTH_SHORT);
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getValidationStages(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return retVal;
	}

	public static AssignmentValidationError assignShopperAssignment(Activity a, String shopperCode, String assignCode, String managerCode) {

		/********************************* Timing ********************************/
		long st = new java.util.Date().getTime();
		/*************************************************************************/
		AssignmentValidationError retVal = null;

		try {
			// Same request as validateShopperAssignment with the final flag set to "true"; both
			// return null after an alert when the call fails.
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.shopperbom.ShopperInformation", null).method("checkExpectedShopDate").arg("string", shopperCode)
							.arg("string", managerCode).arg("string", assignCode).arg("boolean", "true").serialize(), a);

			resp.dump();

			Tuple valError = resp.getReturn();

			retVal = new AssignmentValidationError(valError);

		} catch (Exception ex) {
			ex.printStackTrace();
			Util.alert(a, "Cant send!", "Error: " + ex.getMessage(), Toast.LENGTH_SHORT);
		} finally {
			/************************************ Timing ********************************/
			Logger.write("WSHelper.getValidationStages(): " + (new java.util.Date().getTime() - st) + "ms");
			/****************************************************************************/
		}

		return retVal;
	}

	public static String getDesText(Activity a, String key) {

		ParsedResponse resp;
		try {
			// Returns the hint text for the key and the device user, or "" when there is no text
			// or the call fails.
			resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Validation", null).method("getHint").arg("string", key).arg("string", DeviceUserObject.getId(Common.getDeviceUser(a)))
							.serialize(), a);
			resp.dump();
			Tuple retVal = resp.getReturn();

			if (retVal.getStringVal() != null) {
				return retVal.getStringVal();
			}

		} catch (Exception e) {
			Logger.e(TAG, "getDesText", e);
		}

		return "";
	}

	public static void initDeviceShopper(String shopperId) {
		try {

			// Unchecked overload: errors, including an offline null response, are swallowed
			// silently.
			Tuple r = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.DeviceShopper", null).method("initDeviceShopper").arg("string", shopperId).serialize()).getReturn();

			// A non-empty reply sets Global.shopper and the campaign type as in
			// authenticateShopper; an unknown type leaves CAMP_TYPE unchanged.
			if (r.getStringVal().length() > 0) {
				Util.keepUserDetails();
				Global.shopper = new Shopper(r);

				String shopperType = Global.shopper.getShopperType();

				if (shopperType.equals("CUSTSAT")) {
					Global.CAMP_TYPE = "CUSTSAT";
				} else if (Util.isNum(shopperType)) {
					Global.CAMP_TYPE = "FIELD_AGENT";
					Global.custVersion = shopperType;
					Global.CLIENT = shopperType;
				} else if (shopperType.equals("PROMO")) {
					Global.CAMP_TYPE = "PROMO";
				}
			}

		} catch (Exception e) {

		} finally {
			// Set in finally, so it is true after every attempt, successful or not.
			Global.hasInitShopper = true;
		}

	}

	public static void logout(Activity a) {

		try {

			// Global.shopper must be set; it is not cleared here after the server logout.
			String shopperCode = Global.shopper.getShopperCode();

			WSHelper.execMethodCall(
					new RequestComposer("rux.bom.DeviceShopper", null).method("logout").arg("string", shopperCode).serialize());

		} catch (Exception e) {
			Log.e("exception", e.toString());

		}

	}

	public static TNC getTNC(String version, String localeLcid) {

		try {
			// An empty version asks for version 1; on failure a TNC over Tuple.nullTuple is
			// returned, so the result is never null.
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.TnC", null).method("getCurrentTnCVersionWithLcid").arg("int", localeLcid)
							.arg("int", version.equals("") ? Integer.valueOf(1) : version).serialize());
			resp.dump();
			Tuple t = resp.getReturn();
			return new TNC(t);

		} catch (Exception e) {
			Logger.e(TAG, "getTNC", e);
		}
		return new TNC(Tuple.nullTuple);
	}

	public static FAQ getFAQ(String version, String localeLcid) {

		try {
			// Same defaulting as getTNC: an empty version becomes 1, and a failure gives an FAQ
			// over Tuple.nullTuple.
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Faq", null).method("getCurrentFaqVersionWithLcid").arg("int", localeLcid)
							.arg("int", version.equals("") ? Integer.valueOf(1) : version).serialize());
			resp.dump();
			Tuple t = resp.getReturn();
			return new FAQ(t);

		} catch (Exception e) {
			Logger.e(TAG, "getCurrentVersionWithLcid", e);
		}

		return new FAQ(Tuple.nullTuple);
	}

	public static ArrayList<UserGuide> getUserGuide(String kind, String localeLcid) {
		ParsedResponse resp = null;
		ArrayList<UserGuide> userGuides = new ArrayList<UserGuide>();

		try {
			// Requests version 1 of the user guide for the locale; the result is an empty list on
			// failure.
			resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.UserGuide", null).method("getCurrentUserGuideWithLcid").arg("int", localeLcid).arg("int", 1).serialize());
			resp.dump();
			Tuple t = resp.getReturn();
			if (t != null && t.isArray()) {

				int count = t.countElems();
				for (int i = 0; i < count; i++) {
					Tuple elem = t.getElemByIndex(i);
					userGuides.add(new UserGuide(elem));

				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "getCurrentVersionWithLcid", e);
		}

		return userGuides;
	}

	public static void writeLog(String id, Activity a) {

		try {

			// Records the given id against userId on the server; failures only print a stack
			// trace.
			WSHelper.execMethodCall(
					new RequestComposer("rux.bom.SurveyProxy", null).method("writeLog").arg("int", userId).arg("string", id).serialize(), a);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isNumeric(String str) {
		try {
			// Any text Double.parseDouble accepts counts as numeric, including "1e3" and "NaN"; a
			// null str throws NullPointerException instead of returning false.
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static void restart(Activity a) {
		if (a != null) {

			// Relaunches the app's own launch activity with CLEAR_TOP; a null Activity does
			// nothing.
			Intent i = a.getBaseContext().getPackageManager().getLaunchIntentForPackage(a.getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				a.startActivity(i);
			} catch (Exception e) {
				Log.d("Exception", String.valueOf(e.getMessage()));
			}
		}
	}

	public static void logActivity(String action) {
		String format = "MM dd yyyy HH mm ss";
		SimpleDateFormat format2 = new SimpleDateFormat(format);
		Date date = Calendar.getInstance().getTime();
		String newStr = format2.format(date);
		// Appends a timestamp in the format MM dd yyyy HH mm ss, the action and a literal
		// "lineBreak" marker to Global.logData, only while logging is active.
		if (Global.activateLog) {
			Global.logData += newStr + " - " + action + " " + "lineBreak" + " ";
		}
	}

	/**
	 * checks whether receipt is valid upon user redemption
	 * 
	 * @param activity
	 * @param receiptCode
	 * @return whether the server reports the receipt code as valid
	 */
	public static boolean isValidReceipt(Activity activity, String receiptCode) {
		try {
			// False for an invalid receipt, offline, or any failure.
			ParsedResponse r = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.SurveyProxy", null).method("validateReceipt").arg("string", receiptCode).serialize(), activity);
			r.dump();
			return r.getReturn().getBooleanVal();
		} catch (Exception ex) {
			Logger.e(TAG, "isValidReceipt", ex);
		}

		return false;
	}

	public static void putOrgLogos(String id, Bitmap logo) {
		// getOrgLogo looks up the id plus "logo", so the key given here must include that suffix
		// to be found.
		orgLogos.put(id, logo);
	}

	public static void saveNotificationReceivedDate(String deviceUserId, String notificationId, String clientId) {
		try {
			// Both ids are strings sent as "int" arguments; there is no connectivity check, and
			// failures are only logged.
			WSHelper.execMethodCall(
					new RequestComposer("rux.bom.Notification", null).method("saveNotificationReceivedDate").arg("int", deviceUserId)
							.arg("string", notificationId).arg("int", clientId).serialize());
		} catch (Exception ex) {
			Logger.e(TAG, "saveNotificationReceivedDate", ex);
		}
	}

	public static RedeemMessage getRedeemMessage(String version, String localeLcid) {

		try {
			// Unlike getTNC, the version is sent as given; a failure returns a RedeemMessage over
			// Tuple.nullTuple.
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.RedeemMessage", null).method("getCurrentMessageVersionWithLcid").arg("int", localeLcid)
							.arg("int", version).serialize());
			resp.dump();

			Tuple t = resp.getReturn();
			return new RedeemMessage(t);

		} catch (Exception e) {
			Logger.e(TAG, "getCurrentVersionWithLcid", e);
		}

		return new RedeemMessage(Tuple.nullTuple);
	}

	public static void getServerTime() {
		try {
			ParsedResponse resp = WSHelper.execMethodCall(
					new RequestComposer("rux.bom.SurveyProxy", null).method("getServerTime").serialize());
			resp.dump();

			Tuple t = resp.getReturn();
			// The server value is read as milliseconds for Date, and it is paired with the
			// device's elapsedRealtime at the moment it is received.
			Util.currentServerDate = new Date(t.getIntVal());
			Util.lastSavedServerBootTime = SystemClock.elapsedRealtime();

		} catch (Exception e) {
			Logger.e(TAG, "getServerTime", e);
		}

	}

}
