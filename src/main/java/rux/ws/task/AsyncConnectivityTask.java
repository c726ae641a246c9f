/*
 * Base for the web-service tasks: a caller sets a listener with callbackTo, then calls
 * executeWithConnectivityCheckingAgainstURL, which runs a ConnectivityTask first. That probe
 * reports back through onConnectionSuccess or onConnectionFailure, which hand off to the subclass
 * hooks. Subclasses call execute on success, so their own background work only starts once the
 * probe passes.
 */
package rux.ws.task;

import android.os.AsyncTask;

/**
 * Extendable Async Task with check on connectivity and unknown results.
 **/

abstract public class AsyncConnectivityTask <Params,Progress,R,T extends WSTaskListener>
        extends AsyncTask<Params,Progress,R> implements ConnectivityTask.ConnectivityListener, WSTaskListener {

    /**
     * Set by callbackTo. Callback paths here and in the subclasses dereference it, so callbackTo
     * must run before the task starts.
     */
    T mCallback;

    abstract void applyConnectionSuccess();
    abstract void applyOnConnectionFailure(String message);

    @Override
    public void onConnectionSuccess() {
        applyConnectionSuccess();
    }

    @Override
    public void onConnectionFailure(String message) {
        applyOnConnectionFailure(message);
    }

    @Override
    public void onError(String message) {
        mCallback.onError(message);
    }

    /**
     * Starts only the probe, with a 2000 ms connect timeout. This task is executed later, from a
     * subclass's applyConnectionSuccess, which runs on the main thread from the probe's
     * onPostExecute.
     */
    public void executeWithConnectivityCheckingAgainstURL(String url) {
        new ConnectivityTask()
                .checkConnectionUsingURL(url)
                .timeoutIn(2000)
                .returnResultTo(this)
                .execute();
    }

    /**
     * Stores the listener and returns this instance cast to the concrete subclass so a fluent
     * chain can continue. clazz.cast throws ClassCastException if clazz is not a type of this
     * object.
     */
    public <C extends AsyncConnectivityTask> C callbackTo(T listener,Class<C> clazz) {
        mCallback = listener;
        return clazz.cast(this);
    }
}
