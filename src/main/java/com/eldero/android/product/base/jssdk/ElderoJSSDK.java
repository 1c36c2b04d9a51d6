/*
 * Maps service names to plugin classes and makes fresh instances on demand. initJSSDK must run
 * before any page calls a plugin; otherwise createPlugin finds nothing and every call is answered
 * as an unknown action.
 */
package com.eldero.android.product.base.jssdk;

import android.content.Context;

import com.eldero.android.product.base.jssdk.camera.ChooseImagePlugin;

import org.apache.cordova.CordovaPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * JS SDK registry: the service names the pages call and the plugin classes that answer them. The
 * web fragments make one instance of each plugin they use (see CordovaTitleFragment.exec).
 */
public class ElderoJSSDK {

    /** Service of ChooseImagePlugin (actions "chooseImage" and "chooseVideoAndPic"). */
    public static final String SERVICE_CHOOSE_IMAGE = "ChooseImage";

    private static final Map<String, Class<? extends CordovaPlugin>> plugins = new HashMap<String, Class<? extends CordovaPlugin>>();

    public static void initJSSDK(Context context) {
        plugins.put(SERVICE_CHOOSE_IMAGE, ChooseImagePlugin.class);
    }

    /** A new instance of the plugin registered under the service, or null when there is none. */
    public static CordovaPlugin createPlugin(String service) {
        Class<? extends CordovaPlugin> cls = plugins.get(service);
        if (cls == null) {
            return null;
        }
        try {
            // newInstance needs a public no-argument constructor. Any reflection failure is logged
            // and turned into null, which callers treat like an unregistered service.
            return cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
