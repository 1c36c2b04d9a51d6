// Stand-in for Apache Cordova's older plugin API (org.apache.cordova), whose served 10.x version
// hands out an androidx activity this support-library app cannot give. Written from the app's
// calls (ChooseImagePlugin and the project's web fragments): only the members used.
package org.apache.cordova;

import org.json.JSONObject;

/** One call from the page: a plugin answers it here and the listener takes it back to the page. */
public class CallbackContext {

    /** Receives a plugin's answer; message is JSON text on success, plain text on error. */
    public interface Listener {
        void onResult(String callbackId, boolean success, String message);
    }

    private final String callbackId;
    private final Listener listener;

    public CallbackContext(String callbackId, Listener listener) {
        this.callbackId = callbackId;
        this.listener = listener;
    }

    /**
     * Unlike Cordova's, which ignores answers once a call is finished, every answer here reaches
     * the listener.
     */
    public void success(JSONObject message) {
        listener.onResult(callbackId, true, message.toString());
    }

    public void error(String message) {
        listener.onResult(callbackId, false, message);
    }
}
