// Stand-in for Apache Cordova's older plugin API (org.apache.cordova), whose served 10.x version
// hands out an androidx activity this support-library app cannot give. Written from the app's
// calls (ChooseImagePlugin and the project's web fragments): only the members used.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

/** A native action the page can run; the hosting screen initializes it with itself. */
public class CordovaPlugin {

    public CordovaInterface cordova;

    /**
     * Cordova's initialize also takes the CordovaWebView; this stub takes only the interface.
     */
    public void initialize(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    /** Runs the action; false when the plugin does not know it. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** Result of an activity started through cordova.startActivityForResult(this, ...). */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
