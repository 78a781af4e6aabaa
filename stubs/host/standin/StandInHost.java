// Stand-in for the app's configuration host, a public file host that no machine here reaches: a
// local HTTP server that serves a folder of files by URL path, and the network setting for runs
// here that points the app's https requests at it (https://any-host/path goes to
// http://127.0.0.1:PORT/path), so the app, the networking stand-in and the image loader run
// unchanged. Used by the README's start command and by the tests.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrifen.draw3d.ui.SplashActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

public final class StandInHost {
    /** The sample of the host's files; a run may serve another folder through "standin.root". */
    public static final String SAMPLE = "stubs/host/files";

    /**
     * Starts the server once per JVM. The URL handler factory can be set only once, and each
     * Robolectric sandbox has its own class loader, so the guard and the port are System
     * properties, read on every call.
     */
    public static void start() throws IOException {
        System.clearProperty("standin.root");
        if (System.getProperty("standin.port") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", StandInHost::serve);
        server.start();
        System.setProperty("standin.port", String.valueOf(server.getAddress().getPort()));
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ToStandInHost() : null);
    }

    /**
     * For each test: the host started, and the image loader let go afterwards, since it keeps the
     * first app run's context otherwise (one process per app run).
     */
    public static TestRule eachTest() {
        return new ExternalResource() {
            @Override
            protected void before() throws IOException {
                start();
            }

            @Override
            protected void after() {
                ImageLoader.getInstance().destroy();
            }
        };
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File root = new File(System.getProperty("standin.root", SAMPLE)).getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (file.isFile() && file.toPath().startsWith(root.toPath())) {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream body = exchange.getResponseBody()) {
                Files.copy(file.toPath(), body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static class ToStandInHost extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            int port = Integer.getInteger("standin.port");
            return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
        }
    }

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Opens the app from its launcher screen and runs it until the splash screen closes. */
    public static SplashActivity openApp() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(splash::isFinishing);
        return splash;
    }

    /** Opens the screen that the app itself started last, from the intent it sent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
