/*
 * Shared helpers for the current device user and language codes: the user object is cached in
 * Global.deviceUser, the user id in WSHelper.userId backed by shared preferences, and LCID strings
 * come from client settings or the device locale.
 */
package rux.bom;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.Locale;

import rux.app.Application;
import rux.misc.Global;
import rux.misc.Util;
import rux.ws.WSHelper;

public class Common {

  public static Object getDeviceUser(Activity activity) {

    // && binds tighter than ||, so a refresh happens when nothing is cached, or when the cached
    // value is a DeviceUser and Util.isCBReady is true; any other cached type is returned as is.
    if (Global.deviceUser == null || Global.deviceUser instanceof DeviceUser && Util.isCBReady(activity)) {
      WSHelper.initDeviceUser(activity);
    }
    return Global.deviceUser;
  }

  public static void setDeviceUserId(long value) {
    SharedPreferences.Editor edit = Application.mPrefs.edit();
    edit.putLong("kodoDeviceUserId", value);
    // The in-memory copy is set as well, so getDeviceUserId returns it without rereading
    // preferences.
    edit.commit();
    WSHelper.userId = value;
  }

  public static long getDeviceUserId() {
    // 0 means not yet loaded, so while the stored value is 0 or missing, every call rereads
    // preferences.
    if (WSHelper.userId == 0) {
      WSHelper.userId = Application.mPrefs.getLong("kodoDeviceUserId", 0);
    }
    return WSHelper.userId;
  }

  /**
   * Client settings are checked before Global.locale; if none match, "1033" is returned.
   */
  public static String getAppDefaultLcid() {
    if (Global.isJapaneseClient()) {
      return "1041";
    } else if (Global.ACTIVE_CLIENT.equals(Global.LEVIS_KR) || Global.ACTIVE_CLIENT.equals(Global.MCD_KOREA)) {
      return "1042";
    } else if (Global.locale.equals("JP")) {
      return "1041";
    } else if (Global.locale.equals("KR")) {
      return "1042";
    }

    return "1033";
  }

  public static String getLocaleLcid() {

    String result = "1033";

    if (Locale.getDefault() != null) {

      String localeLCID = Locale.getDefault().getLanguage();
      if (localeLCID.equals("ja")) {
        result = "1041"; //japan
      } else if (localeLCID.equals("ko")) {
        result = "1042"; //korea
      } else if (localeLCID.equals("ar")) {
        result = "8193"; //arabian
      } else if (localeLCID.equals("fr")) {
        result = "1036"; //french
      } else if (localeLCID.equals("zh")) {
        // Only zh_CN and zh_SG map to 2052; any other Chinese locale, such as zh_TW or plain zh,
        // gets 1028.
        if (Locale.getDefault().toString().equals("zh_CN") || Locale.getDefault().toString().equals("zh_SG")) {
          result = "2052"; // chinese Singapore or China
        } else {
          result = "1028"; // chinese taiwan
        }
      } else if (localeLCID.equals("nl")) {
        result = "1043"; // dutch
      } else if (localeLCID.equals("pt")) {
        result = "2070"; // portuguese
      } else if (localeLCID.equals("vi")) {
        result = "1066"; // vietnamese
      } else if (localeLCID.equals("ru")) {
        result = "1049"; // russian
      } else if (localeLCID.equals("uk")) {
        result = "1058"; // ukrainian
      } else if (localeLCID.equals("it")) {
        result = "1040"; // italian
      } else if (localeLCID.equals("ms")) {
        result = "1086"; // malay
      } else if (localeLCID.equals("in") || localeLCID.equals("id")) {
        result = "1057"; //indonesian
      }

    }

    return result;
  }

}
