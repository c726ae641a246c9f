/*
 * Static helpers that read typed values from Couchbase Lite documents, write property maps back,
 * and build a user channel name and locale-suffixed keys. A missing key never throws: strings read
 * as "", numbers as Global.DEFAULT_INT_VALUE, dates and images as null, and booleans as false.
 * Saves stamp serverSync=true into the map first. Locale-aware reads try the loteKey form of a key
 * before the plain key.
 */
package rux.bom.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;

import rux.app.Application;
import rux.bom.Common;
import rux.misc.Global;
import rux.misc.Util;

public class DocUtil {
    public static String getString(Document doc, String key){

        if(doc.getProperty(key) != null){
            return doc.getProperty(key).toString();
        } else {
            return "";
        }
    }

    /**
     * Parses the property's text, so a stored number or a numeric string both work; missing or
     * unparseable text such as "4.5" yields Global.DEFAULT_INT_VALUE as a long.
     */
    public static Long getLong(Document doc, String key){

        if(doc.getProperty(key) != null){
            try {
                return Long.parseLong(doc.getProperty(key).toString());
            } catch (Exception ex) {}
        }
        return Long.parseLong(String.valueOf(Global.DEFAULT_INT_VALUE));
    }

    public static int getInt(Document doc, String key){
        if(doc.getProperty(key) != null) {
            try {
                return Integer.parseInt(doc.getProperty(key).toString());
            } catch (Exception ex) {}
        }
        return Global.DEFAULT_INT_VALUE;
    }

    /**
     * Tries the caller's pattern first; a null pattern or a failed parse falls back to the two
     * fixed patterns of the overload below, so text written with the default pattern still reads
     * back.
     */
    public static Date getDate(Document doc, String key, String dateFormat){
        if(doc.getProperty(key) != null) {
            if (dateFormat != null) {
                try {
                    return (new SimpleDateFormat(dateFormat).parse(doc.getProperty(key).toString()));
                } catch (ParseException ex) {
                }
            }
            return getDate(doc, key);
        }
        return null;
    }

    /**
     * Date-only text fails the full timestamp pattern and matches the second, giving midnight in
     * the default time zone; the result is null when neither pattern matches.
     */
    public static Date getDate(Document doc, String key){
        if(doc.getProperty(key) != null) {
            try {
                return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(doc.getProperty(key).toString()));
            } catch (ParseException ex) {}
            try {
                return (new SimpleDateFormat("yyyy-MM-dd").parse(doc.getProperty(key).toString()));
            } catch (ParseException ex) {}
            return null;
        } else {
            return null;
        }
    }

    public static String formatDate(Date date, String dateFormat){

        if(date != null) {
            String format;
            // Patterns of five characters or fewer are ignored, so "dd/MM" yields the full
            // timestamp pattern; RewardDocument.getDateFormat uses the same threshold.
            if(dateFormat != null && dateFormat.length() > 5)
                format = dateFormat;
            else
                format = "yyyy-MM-dd HH:mm:ss.SSS";
            return new SimpleDateFormat(format).format(date);
        } else {
            return null;
        }
    }

    /**
     * Only the exact text "true" counts; "TRUE" or "1" read as false.
     */
    public static boolean getBoolean(Document doc, String key){
        if(doc.getProperty(key) != null)
            return doc.getProperty(key).toString().equals("true") ? true: false;
        return false;
    }

    public static List<String> getListOfString(Document doc, String key){
        Object object = doc.getProperty(key);
        List<String> list = new ArrayList<>();
        if(object != null){
            list = (List<String>) doc.getProperty(key);
        }
        return list;
    }

    public static Bitmap getImage(Document doc, String key){
        if(doc.getProperty(key) != null) {
            String imageStr = doc.getProperty(key).toString();
            if (!imageStr.isEmpty()) {
                try {
                    // URL decoding turns '+' into a space, so spaces become '+' again to restore
                    // the Base64 text before it is decoded.
                    String decodedImg = URLDecoder.decode(imageStr, "UTF-8");
                    imageStr = decodedImg.replace(" ", "+");
                } catch (UnsupportedEncodingException e) {
                }
                byte[] decodedString = Base64.decode(imageStr);
                return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    public static List<String> getUserChannel(){
        List<String> channelList = new ArrayList<>();
        // The channel is "user_" plus the stored user id, so 42 gives "user_42" and an unset id
        // gives "user_0".
        String ruxUser = "user_" + String.valueOf(Application.mPrefs.getLong(Global.CB_USER_STR, 0));
        channelList.add(ruxUser);
        return channelList;
    }

    /**
     * Adds serverSync=true to the caller's own map; a CouchbaseLiteException is caught and not
     * reported, so callers cannot tell whether the save happened.
     */
    public static void updateDocument(Document doc, Map<String, Object> map){
        map.put("serverSync",true);
        try {
            doc.putProperties(map);
        } catch (CouchbaseLiteException e) {
        }
    }

    /**
     * The map is changed on the calling thread and then saved on an AsyncTask; the method returns
     * at once, with no callback.
     */
    public static void updateDocumentAsync(Document doc, Map<String, Object> map){
        map.put("serverSync",true);
        (new AsyncTask<Object, Void, Void>(){
            @Override
            protected Void doInBackground(Object... params) {
                Document doc = (Document)params[0];
                Map<String, Object> map = (Map<String, Object>)params[1];
                try {
                    doc.putProperties(map);
                } catch (CouchbaseLiteException e) {
                }
                return null;
            }
        }).execute(doc, map);
    }

    public static String loteKey(String key) {
        // With a device user set, "title" under LCID 1033 becomes "title_1033"; otherwise the
        // plain key is used.
        if(Global.deviceUser != null){
            return key + "_" + Common.getLocaleLcid();
        } else {
            return key;
        }
    }
    public static String getStringData(Document document, String key) {
        String data = "";
        // An empty localized value counts as missing; whichever text is chosen then passes through
        // Util.decode.
        if(!getString(document, loteKey(key)).equals("")){
            data = getString(document, loteKey(key));
        } else {
            data = getString(document, key);
        }
        try {
            data = Util.decode(data);
        } catch (UnsupportedEncodingException e) {
            //error reading the text; continue with the unfiltered text
        }
        return data;
    }


}
