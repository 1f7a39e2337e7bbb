/*
 * Stand-in for Gyazo's image upload API, which can't be had here. It takes a multipart/form-data
 * POST with the fields "access_token" and "imagedata", keeps the image bytes and answers
 * {"url": ...} naming where it serves them by GET. It listens on this machine's loopback only;
 * the app reaches it through the setting key_image_upload_url.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GyazoStub {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"");

    private final HttpServer server;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public GyazoStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/upload", this::upload);
        server.createContext("/images/", exchange -> {
            byte[] image = images.get(exchange.getRequestURI().getPath());
            answer(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String uploadUrl() {
        return base() + "/api/upload";
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            answer(exchange, 400, "{\"message\":\"multipart POST expected\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Bytes map one to one onto ISO-8859-1 chars, so the image survives the split.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String extension = "";
        for (String part : body.split("\r\n--" + type.substring(type.indexOf("boundary=") + 9))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            fields.put(name.group(1), part.substring(headEnd + 4));
            Matcher fileName = FILE_NAME.matcher(part.substring(0, headEnd));
            if (fileName.find() && fileName.group(1) != null) {
                extension = fileName.group(1);
            }
        }
        // Any non-empty access_token is accepted here, whereas Gyazo checks the token and refuses
        // one it does not know.
        if (fields.get("access_token") == null || fields.get("access_token").isEmpty()) {
            answer(exchange, 401, "{\"message\":\"access_token missing\"}".getBytes(StandardCharsets.UTF_8));
        } else if (fields.get("imagedata") == null || fields.get("imagedata").isEmpty()) {
            answer(exchange, 400, "{\"message\":\"imagedata missing\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            // The reply holds only url, numbered by the upload count on this server. Gyazo's reply
            // also gives fields such as image_id and permalink_url.
            String path = "/images/" + (images.size() + 1) + extension;
            images.put(path, fields.get("imagedata").getBytes(StandardCharsets.ISO_8859_1));
            String json = "{\"url\":" + JSONObject.quote(base() + path) + "}";
            answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
