/*
 * Runs as a background job that looks up the device location, asks a web service over HTTP for the
 * time there, reads the XML reply and broadcasts the result through LocalBroadcastManager as a
 * "CURRENT_TIME_RESPONSE" intent. Callers queue work with enqueueWork, and listeners register for
 * that action locally. The broadcast carries the computed time in milliseconds together with the
 * elapsedRealtime reading taken when it is sent. Nothing is sent when location is unavailable, the
 * request or parse fails, no timestamp is found, or the result is not positive.
 */
package rux.ws;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rux.misc.Util;

public class CurrentTimeIntentService extends JobIntentService {
    /**
     * Identifies this job to JobIntentService; all work enqueued under this id is handled by the
     * same job.
     */
    static final int JOB_ID = 999;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, CurrentTimeIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // With no location there is no request and no broadcast.
        Location loc = Util.getLocation(getApplicationContext());
        if (loc != null) {
            String api_call = "http://vip.timezonedb.com/";
            String url = api_call + "?lat=" + String.valueOf(loc.getLatitude()) + "&lng=" + String.valueOf(loc.getLongitude()) + "&key=YOUR_API_KEY";
            HttpURLConnection conn;
            String time=null,gmt_offset=null;
            InputStream is;
            Document doc;
            NodeList nl;
            int len,i;
            Node n;
            Long currentTime=0L;
            try {
                conn = (HttpURLConnection)new URL(url).openConnection();
                // The 3000 ms limit bounds only the connection attempt; no read timeout is set
                // here.
                conn.setConnectTimeout(3000);
                is = conn.getInputStream();
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
                // Only direct children of the document's first node are scanned, so timestamp and
                // gmtOffset must sit directly under the reply's root.
                nl = doc.getChildNodes().item(0).getChildNodes();
            }
            catch (Exception exc) {
                // Any network or XML failure ends the job silently.
                return;
            }
            try {
                len = nl.getLength();
                for (i=0; i < len; i++) {
                    n = nl.item(i);
                    // If a tag appears twice, the last one read wins.
                    if (n instanceof Element && n.getNodeName().equals("timestamp")) {
                        time = n.getTextContent();
                    }
                    else if (n instanceof Element && n.getNodeName().equals("gmtOffset")) {
                        gmt_offset = n.getTextContent();
                    }
                }
            }
            catch (Exception exc) {
                // keep whatever values were read before the failure
            }
            if (time != null) {
                // Seconds become milliseconds, and the offset is then subtracted: timestamp "7200"
                // with gmtOffset "3600" gives 7200000 - 3600000 = 3600000. A non-numeric value
                // makes parseLong throw here.
                currentTime = Long.parseLong(time) * 1000L;
                if (gmt_offset!=null) {
                    currentTime -= Long.parseLong(gmt_offset) * 1000L;
                }
                // A zero or negative result is dropped.
                if (currentTime > 0) {
                    Intent responseIntent = new Intent("CURRENT_TIME_RESPONSE");
                    responseIntent.putExtra("CURRENT_TIME", currentTime);
                    // Records the monotonic clock at the moment of sending, so the receiver gets
                    // both values as a pair.
                    responseIntent.putExtra("LAST_SAVED_TIME", SystemClock.elapsedRealtime());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
                }
            }
        }
    }
}
