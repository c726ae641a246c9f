/*
 * Holds lookup lists for a profile form. PREF_CONTACT holds the four contact-preference labels in
 * the current language. prefContactMap maps each of those labels back to its untranslated key, and
 * getKeyFromValuePREFCONTACT reads that map. COUNTRIES is a fixed English list of country names.
 */
package rux.bom;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfKeys {

    /**
     * The labels are translated by MLHelper.get once, when the class loads, so they stay in
     * whatever locale was active then. The order is no contact, voice, sms, email.
     */
    public static ArrayList<String> PREF_CONTACT = new ArrayList<String>() {
        {
            add (MLHelper.get ("noContact"));
            add (MLHelper.get ("voice"));
            add (MLHelper.get ("sms"));
            add (MLHelper.get ("email"));
        }
    };

    /**
     * Keys are the translated labels and values are the raw keys. If two keys translate to the
     * same text, the later put overwrites the earlier entry and the map holds fewer than four
     * entries.
     */
    public static HashMap prefContactMap = new HashMap () {
        {
            put (MLHelper.get ("noContact"), "noContact");
            put (MLHelper.get ("voice"), "voice");
            put (MLHelper.get ("sms"), "sms");
            put (MLHelper.get ("email"), "email");
        }
    };

    /**
     * String.valueOf turns a missing label's null into the text "null". For example, an
     * untranslated or mistyped label returns "null", not an exception.
     */
    public static String getKeyFromValuePREFCONTACT( String strValue ) {
        return String.valueOf(prefContactMap.get (strValue)) ;
    }

    /**
     * Holds 79 entries, and some names repeat: Belgium and Switzerland appear three times each,
     * and Luxembourg, Canada and Cyprus appear twice each. A position in this list can differ from
     * indexOf of its name, which finds the first repeat.
     */
    public static final ArrayList<String> COUNTRIES = new ArrayList<String>() {
        {
            add ("United States");
            add ("Russian Federation");
            add ("Greece");
            add ("Netherlands");
            add ("Belgium");
            add ("Belgium");
            add ("Belgium");
            add ("France");
            add ("Luxembourg");
            add ("Luxembourg");
            add ("Spain");
            add ("Peru");
            add ("Mexico");
            add ("Argentina");
            add ("Chile");
            add ("Columbia");
            add ("Andora");
            add ("Guatemala");
            add ("El Salvador");
            add ("Nicaragua");
            add ("Costa Rica");
            add ("Panama");
            add ("Puerto Rico");
            add ("Dominican Republic");
            add ("Hungary");
            add ("Italy");
            add ("Romania");
            add ("Switzerland");
            add ("Switzerland");
            add ("Switzerland");
            add ("United Kingdom");
            add ("Denmark");
            add ("Sweden");
            add ("Norway");
            add ("Poland");
            add ("Germany");
            add ("Austria");
            add ("Malaysia");
            add ("Australia");
            add ("New Zealand");
            add ("Indonesia");
            add ("Thailand");
            add ("Japan");
            add ("South Korea");
            add ("Vietnam");
            add ("China");
            add ("Macau");
            add ("Taiwan");
            add ("Hong Kong");
            add ("Turkey");
            add ("Canada");
            add ("Canada");
            add ("Portugal");
            add ("Brazil");
            add ("Finland");
            add ("Cyprus");
            add ("Cyprus");
            add ("Bulgaria");
            add ("Estonia");
            add ("Latvia");
            add ("Lithuania");
            add ("Ukraine");
            add ("Czech Republic");
            add ("Slovakia");
            add ("Slovenia");
            add ("Brunei");
            add ("New Caledonia");
            add ("French Polynesia");
            add ("Pakistan");
            add ("Oman");
            add ("Lebanon");
            add ("Egypt");
            add ("Jordan");
            add ("Kuwait");
            add ("Saudi Arabia");
            add ("UAE");
            add ("Israel");
            add ("Bahrain");
            add ("Philippines");

        }
    };

}
