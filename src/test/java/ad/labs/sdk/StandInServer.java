package ad.labs.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in ad server for the tests and points the SDK at it.
 */
public final class StandInServer {

    private static HttpServer server;
    static int port;

    /**
     * Starts the server once; call it before the SDK's first request reads the setting.
     */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = AdServer.start(port, new File("stubs/server/adserver"));
            port = server.getAddress().getPort();
            System.setProperty("ad.labs.sdk.server", "http://127.0.0.1:" + port + "/show/");
        }
    }

    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    /**
     * Idles the main looper, where the SDK's and the image loader's callbacks arrive, until the
     * condition holds, for 20 s at most.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
