// Stand-in for Apache Cordova's older plugin API (org.apache.cordova), whose served 10.x version
// hands out an androidx activity this support-library app cannot give. Written from the app's
// calls (ChooseImagePlugin and the project's web fragments): only the members used.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

/** What a plugin gets from the screen that hosts it. */
public interface CordovaInterface {

    Activity getActivity();

    /** Starts an activity whose result is handed to command.onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
