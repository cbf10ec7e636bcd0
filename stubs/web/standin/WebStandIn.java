// Stand-in for the social sites, which these machines cannot reach: a small web server on
// 127.0.0.1 that serves files from a folder laid out as <folder>/<host>/<path>, and a redirect
// that sends every https URL the JVM opens to that server. Used by the tests and the start
// command only; the app's code knows nothing of it.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public final class WebStandIn {

    // Kept in system properties so that every class loader (Robolectric makes one per sandbox)
    // shares the one server and redirect of this JVM.
    private static final String PORT = "standin.port";
    private static final String ROOT = "standin.root";

    private WebStandIn() {
    }

    /**
     * Starts the server and installs the redirect, once per JVM, and returns the folder it serves:
     * a page for https://host/a/b/ is the file <folder>/host/a/b/index, one for https://host/a/b.json
     * the file <folder>/host/a/b.json. The query string is ignored.
     */
    public static synchronized File start() throws IOException {
        if (System.getProperty(PORT) == null) {
            File root = Files.createTempDirectory("sites").toFile();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                File file = new File(System.getProperty(ROOT), path.endsWith("/") ? path + "index" : path);
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
                exchange.close();
            });
            server.start();
            int port = server.getAddress().getPort();
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection();
                }
            });
            System.setProperty(ROOT, root.getPath());
            System.setProperty(PORT, String.valueOf(port));
        }
        return new File(System.getProperty(ROOT));
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".json")) return "application/json";
        return "text/html";
    }
}
