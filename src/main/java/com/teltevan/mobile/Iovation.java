/*
 * Cordova plugin that answers the "get_blackbox" action with a device fingerprint from iovation's
 * DevicePrint. execute passes the work to Cordova's thread pool, where getBlackbox fills the
 * shared blackbox field before the callback succeeds with it. Any other action gets an error
 * reply.
 */
package com.teltevan.mobile;

import com.iovation.mobile.android.DevicePrint;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;

public class Iovation extends CordovaPlugin {
    private static final String TAG = "Iovation";
    private String blackbox = "";

    public Iovation() { }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = false;
        if (action.equals("get_blackbox")) {
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    getBlackbox();
                    callbackContext.success(blackbox);
                }
            });
            // Returning true tells Cordova the action was handled, even though the result reaches
            // the callback later from the pool thread.
            ret = true;
        }
        else {
            // For unknown actions, ret stays false after the error reply.
            callbackContext.error("No handler for action " + action);
        }
        return ret;
    }

    @Override
    public void onPause(boolean multitasking) { }

    @Override
    public void onResume(boolean multitasking) { }

    // The device fingerprint is generated once and then reused.
    private void getBlackbox() {
        // An empty field means ioBegin has not run yet.
        if ("".equals(blackbox)) {
            blackbox = DevicePrint.ioBegin(this.cordova.getActivity());
            LOG.i(TAG, "Generated device fingerprint");
        }
    }
}
