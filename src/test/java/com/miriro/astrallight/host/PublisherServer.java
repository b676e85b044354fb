// Host stand-in for the publisher's more-games server (MoreGames.BASE_REMOTE_URL), which can't be
// had here: an HTTP server on this machine serves the files of stubs/more-games, and the JVM's https
// handler for the publisher's host is pointed at it. The game's code stays as it is. A test may have
// the next request for one file answered with a server error.
package com.miriro.astrallight.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class PublisherServer {
    public static final String HOST = "publisher.example";
    private static final String PATH = "/more-games/";
    private static final Path FILES = Paths.get("stubs", "more-games");
    // JVM-wide, since a URL handler factory can be set once and Robolectric loads this class per sandbox
    private static final String PORT_PROPERTY = "astrallight.publisher.port";
    private static final String FAIL_NEXT_PROPERTY = "astrallight.publisher.failNext";

    private PublisherServer() {
    }

    /** The next request for this file is answered with a server error (null: none is). */
    public static void failNext(String file) {
        if (file == null) System.clearProperty(FAIL_NEXT_PROPERTY);
        else System.setProperty(FAIL_NEXT_PROPERTY, file);
    }

    /** Whether the server error asked for by failNext is still to be answered. */
    public static boolean failurePending() {
        return System.getProperty(FAIL_NEXT_PROPERTY) != null;
    }

    public static synchronized void start() {
        // A set port property means some copy of this class already started the server.
        if (System.getProperty(PORT_PROPERTY) != null) return;
        try {
            // Port 0 lets the system pick a free port, which is read back after start.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext(PATH, exchange -> {
                // The request path without "/more-games/" is resolved under stubs/more-games.
                // Normalizing folds any "..", so the startsWith check below only serves files
                // inside that folder.
                Path file = FILES.resolve(exchange.getRequestURI().getPath().substring(PATH.length())).normalize();
                // Matches on the file name alone, in any subfolder. The flag is cleared on its
                // first match, so only one request fails.
                boolean failing = file.getFileName().toString().equals(System.getProperty(FAIL_NEXT_PROPERTY));
                if (failing) System.clearProperty(FAIL_NEXT_PROPERTY);
                boolean found = file.startsWith(FILES) && Files.isRegularFile(file);
                byte[] body = failing ? "Internal Server Error".getBytes() : found ? Files.readAllBytes(file) : new byte[0];
                // In HttpServer a length of -1 means no body, while 0 would mean a chunked body.
                // An empty file or a 404 is therefore sent with no body.
                exchange.sendResponseHeaders(failing ? 500 : found ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            int port = server.getAddress().getPort();
            System.setProperty(PORT_PROPERTY, String.valueOf(port));
            // Returning null for every protocol but https keeps the JVM's own handlers for them.
            // The factory can be set only once per JVM, which is why the port property guards
            // start.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Only the publisher's host is redirected. Any other https host fails as
                    // unknown instead of reaching the network.
                    if (!url.getHost().equals(HOST)) throw new UnknownHostException(url.getHost());
                    return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, url.getFile()).openConnection();
                }
            });
        } catch (IOException e) {
            // Wrapped unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
