/*
 * Stand-in for the maker's new-widget server (R.string.new_widget_url), which cannot be had. It
 * answers the path of the URL it is given with JSON {"Register_time": "...", "Package": "..."} for
 * the newest of the widget releases it was started with (register times in a sortable form, such
 * as 2026-12-01 09:00:00), and 404 for any other path.
 *
 *   java stubs/server/newwidget/NewWidgetServer.java http://localhost:18080/widget/new \
 *       "2026-11-20 10:00:00" com.example.widget.one "2026-12-01 09:00:00" com.example.widget.two
 */
package newwidget;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NewWidgetServer {

    /** Starts serving; releases are pairs of register time and package name. */
    public static HttpServer start(String url, String... releases) throws IOException {
        final URI uri = URI.create(url);
        String time = null;
        String packageName = null;
        for (int i = 0; i + 1 < releases.length; i += 2) {
            if (time == null || releases[i].compareTo(time) > 0) {
                time = releases[i];
                packageName = releases[i + 1];
            }
        }
        final byte[] body = time == null ? null : ("{\"Register_time\": \"" + escape(time)
                + "\", \"Package\": \"" + escape(packageName) + "\"}").getBytes(StandardCharsets.UTF_8);

        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (body == null || !exchange.getRequestURI().getPath().equals(uri.getPath())) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3 || args.length % 2 == 0) {
            System.err.println("usage: NewWidgetServer <url> <register_time> <package> [<register_time> <package> ...]");
            System.exit(2);
        }
        start(args[0], Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Serving " + args[0]);
    }
}
