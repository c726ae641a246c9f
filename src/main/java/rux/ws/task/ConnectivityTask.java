/*
 * Probes a URL in the background to decide whether the network is usable, then reports on the main
 * thread to a ConnectivityListener. Configure it with checkConnectionUsingURL, timeoutIn and
 * returnResultTo before calling execute. The failure message is fixed at construction from
 * MLHelper rather than taken from the exception. Only HTTP 200 or 204 counts as success; any
 * IOException, timeouts included, counts as failure.
 */
package rux.ws.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import rux.bom.MLHelper;

/**
 * Task is check on whether network connection is successful.
**/

public class ConnectivityTask extends AsyncTask<Void, Void, Boolean> {

    private String mUrl = "";
    private HttpURLConnection mHttpConnection;
    /**
     * Connect timeout in milliseconds. If timeoutIn is skipped it stays 0, which URLConnection
     * treats as no timeout.
     */
    private int mTimeout;
    private ConnectivityListener mCallback;

    private String TAG = ConnectivityTask.class.getSimpleName();
    /**
     * Handed to onConnectionFailure. It is set in the constructor, so every failure of this
     * instance reports the same text.
     */
    private String errorMessage = "";

    public ConnectivityTask() {
        errorMessage = MLHelper.getNetworkErrorBody();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        // Starts false, so any caught exception leaves the result as failure.
        Boolean hasConnection = false;

        try {
            URL url = new URL(mUrl);
            URLConnection connection = url.openConnection();

            // Only the connect phase is bounded; reading the response code uses the connection's
            // default read timeout.
            connection.setConnectTimeout(mTimeout);

            // The cast requires an http or https URL; other schemes produce a different
            // URLConnection type.
            mHttpConnection = (HttpURLConnection) connection;

            int responseCode = mHttpConnection.getResponseCode();
            // For example, 204 or 200 gives true, while 301 or 500 gives false.
            hasConnection = (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT);
        }
        catch (IOException exception) {
            Log.e(TAG, exception.getMessage());
        }

        return hasConnection;
    }

    public ConnectivityTask checkConnectionUsingURL(String url) {
        mUrl = url;
        return this;
    }

    public ConnectivityTask returnResultTo(ConnectivityListener listener) {
        mCallback = listener;
        return this;
    }

    public ConnectivityTask timeoutIn(int millisecs) {
        mTimeout = millisecs;
        return this;
    }

    @Override
    protected void onPostExecute(Boolean bool) {
        if (bool) {
            mCallback.onConnectionSuccess();
        } else {
            mCallback.onConnectionFailure(errorMessage);
        }

        mHttpConnection.disconnect();
        super.onPostExecute(bool);
    }

    /**
     * Invoked on the main thread from onPostExecute; exactly one of the two runs per probe.
     */
    public interface ConnectivityListener {
        void onConnectionSuccess();
        void onConnectionFailure(String message);
    };
}
