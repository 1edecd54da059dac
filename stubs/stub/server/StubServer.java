// Shared part of the server stand-ins in this folder: an HTTP server on 127.0.0.1 that hands each
// request's path and fields (a JSON body or form fields) to the stand-in's answer.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public abstract class StubServer {
    private HttpServer server;

    /** Serves this stand-in on 127.0.0.1 at port (0: any free port). */
    <T extends StubServer> T listen(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        @SuppressWarnings("unchecked")
        T self = (T) this;
        return self;
    }

    /** The answer to a request on path from remoteIp, or null for an unknown path. */
    abstract Object answer(String path, JSONObject req, String remoteIp) throws JSONException;

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // the raw URI: "//gamesdk-pay/..." would otherwise read as a host name
        String path = exchange.getRequestURI().toString().replaceAll("^/+|\\?.*$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String out;
        try {
            Object answer = answer(path, parse(body), exchange.getRemoteAddress().getAddress().getHostAddress());
            if (answer == null) {
                status = 404;
                out = "no such path: " + path;
            } else {
                out = answer.toString();
            }
        } catch (JSONException e) {
            status = 400;
            out = e.getMessage();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        String type = out.startsWith("{") ? "application/json" : out.startsWith("<") ? "text/html" : "text/plain";
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** A JSON body as is, or form fields as a JSON object. */
    private static JSONObject parse(String body) throws JSONException {
        if (body.trim().startsWith("{")) {
            return new JSONObject(body);
        }
        JSONObject fields = new JSONObject();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
