// Stand-in for service OneSignal (push notifications), written from its callers in this project:
// rux/misc/OneSignalAppSpecific.java (initWithContext, setAppId, sendTag, sendTags, getTags) and
// rux/misc/CustomNotificationExtender.java (OSRemoteNotificationReceivedHandler). Talks to nothing: the tags
// sent are kept in memory and getTags hands them back.
package com.onesignal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class OneSignal {

    /** Receives a push notification as it arrives. */
    public interface OSRemoteNotificationReceivedHandler {

        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    /** Receives the tags stored for this device. */
    public interface OSGetTagsHandler {

        void tagsAvailable(JSONObject tags);
    }

    private static final JSONObject tags = new JSONObject();
    private static Context appContext;
    private static String appId;

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void sendTag(String key, String value) {
        synchronized (tags) {
            try {
                tags.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    public static void sendTags(JSONObject keyValues) {
        synchronized (tags) {
            Iterator<String> keys = keyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    tags.put(key, keyValues.get(key));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }

    /** Hands a copy of the stored tags to the handler, on the calling thread. */
    public static void getTags(OSGetTagsHandler handler) {
        JSONObject copy;
        synchronized (tags) {
            try {
                copy = new JSONObject(tags.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.tagsAvailable(copy);
    }
}
