/*
 * Logs through android.util.Log, mostly under the fixed tag TAG, and also gathers messages in a
 * shared static buffer. write appends to that buffer, send passes its whole contents to
 * WSHelper.writeLog, and clear empties it. send does not reset the buffer, so callers clear it
 * themselves before a new batch.
 */
package rux.app.utils;

import android.util.Log;

import rux.ws.WSHelper;

public class Logger {


    public static final boolean DEBUG = true;
    public static final String TAG = "Kodo";
    static StringBuilder sb = new StringBuilder();

    public static void clear() {
        sb.delete(0, sb.length());
    }

    public static void write(String message) {
        // Each message ends with '#', so write("a") then write("b") leaves "a#b#".
        sb.append(message).append("#");
    }

    public static void send() {
        WSHelper.writeLog(sb.toString(), null);
    }


    public static boolean isEnabled() {
        return DEBUG;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    private static long previousLog;

    /**
     * The prefix is the time since the previous call of this method; previousLog starts at 0, so
     * the first call reports milliseconds since the epoch.
     */
    public static void d(String message) {
        Log.d(TAG, "(" + (System.currentTimeMillis() - previousLog) + " ms)" + message);
        previousLog = System.currentTimeMillis();
    }

    /**
     * Splitting on newlines writes each line as its own log entry.
     */
    public static void debugLongString(String message) {
        String[] content = message.split("\n");
        for (String text : content) {
            Log.d(TAG, text);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }


    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
    public static void i(String tag, String arg) {
        Log.i(tag, arg);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
