/*
 * Shared set-up for the Robolectric tests. data starts the stub server once per JVM on a copy of
 * its data file, and editData and writeData change that copy while tests run. startServer, called
 * first in each test, also binds NetworkStateService and resets state that outlives a test.
 * waitFor and settle run the main looper in real time, so the server's answers, which come from
 * other threads, can arrive and be handled on it.
 */
package com.eldero.android;

import android.app.Application;
import android.content.ComponentName;
import android.support.v4.content.FileProvider;

import com.eldero.android.platform.utils.ClickUtils;
import com.eldero.android.product.application.control.receiver.NetworkStateService;
import com.eldero.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host set-up: stubs/server started once per JVM on a copy of its data (tests may edit the copy),
 * NetworkStateService bound as the system would, and a wait that idles the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The data file the server reads: a copy of stubs/server/data.json. */
    public static File data() throws Exception {
        // Kept in a system property: every Robolectric sandbox of the JVM shares the one server.
        if (System.getProperty("stubserver.data") == null) {
            File dir = Files.createTempDirectory("stubserver").toFile();
            // Puts the real files folder, through a symbolic link, beside the copied data.json.
            Files.createSymbolicLink(new File(dir, "files").toPath(), new File("stubs/server/files").getAbsoluteFile().toPath());
            File data = new File(dir, "data.json");
            Files.copy(new File("stubs/server/data.json").toPath(), data.toPath());
            // The port comes from the stubserver.port system property, 18642 when it is not set.
            StubServer.start(Integer.getInteger("stubserver.port", 18642), data);
            // Set only after the server has started, so a failed start is tried again on the next
            // call.
            System.setProperty("stubserver.data", data.getPath());
        }
        // Every later call, from any sandbox, goes to the same file.
        return new File(System.getProperty("stubserver.data"));
    }

    /** Rewrites the server's data (from replaced by to) and gives back the old text. */
    public static String editData(String from, String to) throws Exception {
        // Returns the text from before the change, for writeData to put back in a finally block.
        String old = new String(Files.readAllBytes(data().toPath()), StandardCharsets.UTF_8);
        // String.replace changes every occurrence of from, not just the first.
        writeData(old.replace(from, to));
        return old;
    }

    /** Replaces the server's data in one step, so the server never reads a half-written file. */
    public static void writeData(String text) throws Exception {
        // Written in the data file's own folder, because an atomic move cannot cross file systems.
        File next = new File(data().getParentFile(), "next.json");
        Files.write(next.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // ATOMIC_MOVE makes the swap all at once; if the file system cannot do that, Files.move
        // throws AtomicMoveNotSupportedException instead of copying.
        Files.move(next.toPath(), data().toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Starts the server if needed and binds NetworkStateService for the list screens. */
    public static void startServer() throws Exception {
        // Called only for its side effect of starting the server.
        data();
        Application app = RuntimeEnvironment.getApplication();
        // The binder is registered before the service is created: a list screen left over from an
        // earlier test may bind while the service starts.
        ServiceController<NetworkStateService> service = Robolectric.buildService(NetworkStateService.class);
        // service.get() builds the service object without calling onCreate, so its binder can be
        // registered first.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkStateService.class), service.get().binder);
        service.create();
        // State that outlives a test in the JVM while each test gets a new clock and new folders:
        // the last tap time of ClickUtils and FileProvider's roots.
        ClickUtils.isFastDoubleClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Read by reflection because the cache is private to FileProvider; its roots belong to the
        // previous test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Idles the main looper for 1.5 s: the home screen's background loads (columns are read after
     * 500 ms, then the pages bind NetworkStateService) land in the test that started them, not in
     * the next one.
     */
    public static void settle() throws Exception {
        // Uses the wall clock, not the shadowed one, so advancing ShadowSystemClock does not
        // shorten the wait.
        long end = System.currentTimeMillis() + 1500;
        // The condition stays false until the time is up, so this always idles for the full 1.5 s.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Idles the main looper until the condition holds; false after 15 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The 15 s is real time; the shadowed clock does not move with it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs everything queued on the main looper, including the handlers that carry the
            // server's answers.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            // Gives the other threads time to answer before the next round.
            Thread.sleep(20);
        }
        // Reached only once the condition has stayed false for the whole 15 s.
        return false;
    }
}
