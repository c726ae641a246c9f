/*
 * Holds app-wide static settings assigned once when the class loads: the client id, the Salesforce
 * tracker id, and the CB flag and credentials.
 */
package rux.misc;

public class GlobalSpecific {

    public static String ACTIVE_CLIENT;
    public static String ACTIVE_SALESFORCE_TRACKER;

    public static boolean USE_CB;
    public static String CB_USER;
    public static String CB_PASS;


    static {

        ACTIVE_CLIENT = "62";

        ACTIVE_SALESFORCE_TRACKER = "<SALESFORCE_TRACKER_ID>";

        USE_CB = false;

        CB_USER = "<CB_USER>";
        CB_PASS = "<CB_PASSWORD>";
    }

}
