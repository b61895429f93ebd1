package brivanor.system;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's side for the tests: the theme server on 127.0.0.1, the remote-config store and the main looper. */
public final class TestHost {
    private static HttpServer server;
    /** While set, the theme server answers every request with an error. */
    public static volatile boolean serverFails;

    /** Serves stubs/themes on 127.0.0.1 and points the app's theme server setting at it. */
    public static void serveThemes() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    File file = new File("stubs/themes", exchange.getRequestURI().getPath());
                    if (serverFails || !file.isFile()) {
                        exchange.sendResponseHeaders(500, -1);
                    } else {
                        byte[] body = Files.readAllBytes(file.toPath());
                        exchange.sendResponseHeaders(200, body.length);
                        exchange.getResponseBody().write(body);
                    }
                    exchange.close();
                }
            });
            server.start();
        }
        serverFails = false;
        config().edit().putString("theme_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    /** The remote-config stand-in's store. */
    public static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("commercial_config", 0);
    }

    /** Runs the main looper until done holds (background threads post to it), failing after 5 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
