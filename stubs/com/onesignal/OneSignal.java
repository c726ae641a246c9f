// Stand-in for service OneSignal (push notifications), written from its callers in this project:
// rux/misc/OneSignalAppSpecific.java (initWithContext, setAppId, sendTag, sendTags, getTags) and
// rux/misc/CustomNotificationExtender.java (OSRemoteNotificationReceivedHandler). Talks to nothing: the tags
// sent are kept in memory and getTags hands them back. A message that arrives (receiveNotification, the push
// service's side) goes to the extension the app names in its manifest meta-data, as with the real service.
package com.onesignal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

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

    /** The manifest meta-data that names the app's handler of arriving messages. */
    private static final String EXTENSION_META_DATA = "com.onesignal.NotificationServiceExtension";

    private static final JSONObject tags = new JSONObject();
    private static Context appContext;
    private static String appId;
    private static OSRemoteNotificationReceivedHandler extension;

    public static void initWithContext(Context context) {
        appContext = context.getApplicationContext();
        extension = null;
        try {
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String name = meta == null ? null : meta.getString(EXTENSION_META_DATA);
            if (name != null) {
                extension = (OSRemoteNotificationReceivedHandler) Class.forName(name).getDeclaredConstructor().newInstance();
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("can't load " + EXTENSION_META_DATA, e);
        }
    }

    /**
     * A message for this device arrives: it goes to the app's notification service extension, on the
     * calling thread (the push service's worker). Nothing receives it before initWithContext.
     * Returns true when the extension completed it with a notification to show.
     */
    public static boolean receiveNotification(String notificationId) {
        if (extension != null) {
            OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(new OSNotification(notificationId));
            extension.remoteNotificationReceived(appContext, event);
            return event.shown() != null;
        }
        return false;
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
