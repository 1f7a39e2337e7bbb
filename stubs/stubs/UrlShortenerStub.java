/*
 * Stand-in for the URL shortener service, which can't be had here. A POST of {"longUrl": ...}
 * answers {"id": short, "longUrl": ...}; a GET of the short URL redirects (301) to the long one.
 * Any other path answers 404. It listens on this machine's loopback only; the app reaches it
 * through the setting key_short_url_request_url.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlShortenerStub {

    private final HttpServer server;
    private final Map<String, String> shortToLong = new ConcurrentHashMap<>();
    private final Map<String, String> longToShort = new ConcurrentHashMap<>();

    public UrlShortenerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> GyazoStub.answer(exchange, 404, new byte[0]));
        server.createContext("/urlshortener/v1/url", this::shorten);
        server.createContext("/s/", exchange -> {
            String longUrl = shortToLong.get(base() + exchange.getRequestURI().getPath());
            if (longUrl != null) {
                exchange.getResponseHeaders().set("Location", longUrl);
            }
            GyazoStub.answer(exchange, longUrl == null ? 404 : 301, new byte[0]);
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String requestUrl() {
        return base() + "/urlshortener/v1/url";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The request method is not checked, so any request to this path with a longUrl body is
     * shortened. The real service shortens only on a POST.
     */
    private void shorten(HttpExchange exchange) throws IOException {
        String longUrl;
        try {
            longUrl = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getString("longUrl");
        } catch (JSONException e) {
            GyazoStub.answer(exchange, 400, "{\"error\":\"longUrl expected\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String shortUrl = longToShort.computeIfAbsent(longUrl, url -> {
            String made = base() + "/s/" + Integer.toString(shortToLong.size() + 1, 36);
            shortToLong.put(made, url);
            return made;
        });
        String json = "{\"id\":" + JSONObject.quote(shortUrl) + ",\"longUrl\":" + JSONObject.quote(longUrl) + "}";
        GyazoStub.answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }
}
