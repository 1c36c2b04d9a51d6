package com.eldero.android;

import com.eldero.stubserver.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.Callable;

/** Starts stubs/server once per JVM and waits for the app's asynchronous answers. */
public final class TestSupport {

    public static final File DATA = new File("stubs/server/data.json");
    private static StubServer server;

    private TestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        if (server == null) {
            try {
                server = StubServer.start(18642, DATA);
            } catch (java.net.BindException alreadyRunning) {
                // Another sandbox of this JVM started it already.
            }
        }
    }

    /** Idles the main looper until the condition holds; false after 15 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
