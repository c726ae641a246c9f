/*
 * Wraps the OneSignal SDK: init sets it up and tags the device with is_live, and the two send
 * methods raise per-campaign counters kept as tags. Each counter update reads the current tags
 * asynchronously, then increments the stored value in the callback and writes it back, so the
 * write happens after the method has returned.
 */
package rux.misc;

import android.content.Context;
import android.util.Log;

import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

import rux.bom.Common;

public class OneSignalAppSpecific {

    public static void init(Context context){

        try {
            OneSignal.initWithContext(context);
            OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
            OneSignal.sendTag("is_live", "true");
        } catch (Exception e) {
            Log.e("ERROR", "Error initializing oneSignal: " + e.getMessage());
        }
    }

    public static void sendSubmitTags(){

        // This is read before the callback and outside the try block, so a null
        // Global.pendingSurvey makes this method throw to its caller.
        String CampId = String.valueOf(Global.pendingSurvey.getQnrData().getCampId());

        try {
        OneSignal.getTags(tags -> {
           JSONObject tagsObj = new JSONObject();

            String submitTag = "camp_"+CampId+"_submitted";

            try {
                // Counters are stored as strings and getInt parses them, so a stored "2" is sent
                // back as "3", and a missing tag starts from 0 and becomes "1".
                int submitCount = (tags.has(submitTag)) ? tags.getInt(submitTag) : 0;
                submitCount++;
                tagsObj.put(submitTag, String.valueOf(submitCount));
                tagsObj.put("camp_"+CampId, "submitted");
                tagsObj.put("userId", String.valueOf(Common.getDeviceUserId()));
                if(Global.shopper != null && Global.shopper.getShopperCode() != null) {
                    tagsObj.put("LoginId", Global.shopper.getShopperCode());
                }
                OneSignal.sendTags(tagsObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        }catch(Exception e){
            // Catches only what getTags throws synchronously; errors inside the callback are
            // handled there.
            Log.e("ERROR", "Error sending tag for oneSignal: " + e.getMessage());
        }
    }

    public static void sendNewSurveyTags(long CampId){

        try {
        OneSignal.getTags(tags -> {

            String openTag = "camp_"+CampId+"_opened";

            try {
                int openCount = (tags.has(openTag)) ? tags.getInt(openTag) : 0;
                openCount++;
                OneSignal.sendTag(openTag, String.valueOf(openCount));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("Error", "getTags");
            }
        });
        }catch(Exception e){
            Log.e("ERROR", "Error sending tag for oneSignal: " + e.getMessage());
        }
    }

}
