/*
 * Runs WSHelper.initDeviceShopper for a device ID once a connectivity probe passes, then tells the
 * listener it finished. No result is returned, so the listener learns only that the call
 * completed.
 */
package rux.ws.task;

import rux.ws.WSHelper;

public class InitDeviceShopperTask extends AsyncConnectivityTask<Void, Void, Void, InitDeviceShopperTask.DeviceShopperInitListener> {

    String mDeviceId;

    public interface DeviceShopperInitListener extends WSTaskListener {
        void onFinishInitDeviceShopper ();
    }

    /**
     * Private, so instances come only from initDeviceShopperForDevice, which fixes the device ID
     * at creation.
     */
    private InitDeviceShopperTask (String deviceId) {
        mDeviceId = deviceId;
    }

    public static InitDeviceShopperTask initDeviceShopperForDevice(String deviceId) {
        return new InitDeviceShopperTask(deviceId);
    }

    @Override
    void applyConnectionSuccess() {
        execute();
    }

    @Override
    void applyOnConnectionFailure(String message) {
        mCallback.onError(message);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        WSHelper.initDeviceShopper(mDeviceId);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Called whenever doInBackground returns, whatever the web call did.
        mCallback.onFinishInitDeviceShopper();
    }
}
