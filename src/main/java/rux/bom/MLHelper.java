package rux.bom;

import android.app.Activity;

import java.lang.reflect.Field;

import rux.ws.Tuple;

/**
 * 
 * class helps to manage multi language strings by using locale LCIDs
 * each element passed to get->getWord method has to be predefined in 
 * Translation class.
 *
 */
public class MLHelper {

    /**
     * Not read or written by any method in this class.
     */
    static Tuple translate;

    public static final int ENGLISH_LCID = 1033;

    /**
     * method returns value of passed element for current locale LCID
     * @param key - defined in Translation class
     * @return translation string for passed element or key if not found
     */
    public static String get (String key) {

        // Falls back to the app default LCID when the locale LCID is null or empty.
        String word;
        Field field;
        String lcid = Common.getLocaleLcid ();

        if (lcid == null || lcid.equals ("")) {
            lcid = Common.getAppDefaultLcid ();
        }

        word = null;
        try {
            // The key must name a static field of Translation; otherwise the exception is printed
            // and the key itself is returned.
            field = rux.bom.Translation.class.getDeclaredField (key);
            if (field != null) {
                word = getWord (field.get (null).toString (), lcid);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace ();
        } catch (IllegalAccessException e) {
            e.printStackTrace ();
        } catch (IllegalArgumentException e) {
            e.printStackTrace ();
        }
        return (word != null) ? word : key;
    }

    /**
     * Expects entries of the form "lcid = text" separated by ";". For example "1033 = Yes;1036 =
     * Oui" with lcid "1036" gives "Oui", and with an LCID that is absent it gives "Yes". Null is
     * returned when neither LCID matches.
     */
    protected static String getWord (String word, String lcid) {

        String translated, english;
        String[] locale;

        if (word == null || word == "") {
            return word;
        }

        translated = null;
        english = null;
        locale = word.split (";");
        for (String singleLocale : locale) {
            // Entries without " = " are skipped.
            String[] lcidArr = singleLocale.split (" = ");
            if (lcidArr.length > 1) {
                if (lcidArr[0].trim ().equals (lcid)) {
                    translated = lcidArr[1].trim ();
                }
                if (lcidArr[0].trim ().equals (ENGLISH_LCID + "")) {
                    english = lcidArr[1].trim ();
                }
            }
        }

        return (translated == null) ? english : translated;
    }

    public static void init (Activity activity) {
    }

    public static String getNetworkErrorHeader () {
        return "";
    }

    public static String getNetworkErrorBody () {
        return get ("noConnection");
    }

    public static String getOk () {
        return get ("ok");
    }
}
