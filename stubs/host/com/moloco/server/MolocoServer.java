// Stand-in for Moloco's servers (init, init tracking, bid token, bids): a local HTTP server on 127.0.0.1, started
// by the tests and the adapter example. It knows one app; it keeps each request it gets, in order, and the bid tokens
// it issues: a bid request that carries a token gets a bid only if the token is one of them.
package com.moloco.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MolocoServer {
    public static final String APP_KEY = "jewels-atlantis";
    /** The app's ad units and their formats. */
    public static final String AD_UNITS = "{\"banner-unit\":\"banner\",\"interstitial-unit\":\"fullscreen\","
            + "\"rewarded-unit\":\"fullscreen\",\"native-unit\":\"native\"}";

    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** How many of the next bid-token requests fail (503). */
    public final AtomicInteger failingBidTokens = new AtomicInteger();
    /** The bid tokens it has issued. */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public MolocoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        try {
            if (path.equals("/v2/init")) {
                JSONObject request = new JSONObject(body);
                if (!APP_KEY.equals(request.optString("app_key"))) {
                    answer(exchange, 401, "{\"error\":\"unknown app key\"}");
                } else {
                    answer(exchange, 200, new JSONObject().put("region", "EU")
                            .put("ad_units", new JSONObject(AD_UNITS).names()).toString());
                }
            } else if (path.equals("/v1/bidtoken")) {
                if (failingBidTokens.getAndDecrement() > 0) answer(exchange, 503, "");
                else {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    answer(exchange, 200, new JSONObject().put("token", token).toString());
                }
            } else if (path.equals("/v1/bid")) {
                JSONObject request = new JSONObject(body);
                String format = new JSONObject(AD_UNITS).optString(request.optString("ad_unit"));
                String token = request.optString("bid_token", null);
                if (format.isEmpty() || (token != null && !tokens.contains(token))) answer(exchange, 204, "");
                else answer(exchange, 200, bid(format).toString());
            } else {
                answer(exchange, 200, "");
            }
        } catch (JSONException e) {
            answer(exchange, 400, "");
        }
    }

    /** An OpenRTB bid response with one bid for an ad of the format. */
    private JSONObject bid(String format) throws JSONException {
        String adm = format.equals("native") ? nativeAd().toString() : "<html><body>Moloco ad</body></html>";
        JSONObject bid = new JSONObject().put("adm", adm).put("price", 1.25)
                .put("burl", url() + "/v1/burl?price=${AUCTION_PRICE}")
                .put("ext", new JSONObject().put("tracking", new JSONObject().put("show", new JSONArray().put(url() + "/v1/show"))));
        return new JSONObject().put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))));
    }

    /** An OpenRTB native response: icon (0), main image (1), title (2), video (3), data assets, link and trackers. */
    private JSONObject nativeAd() throws JSONException {
        String vast = "<VAST version=\"4.0\"><Ad><InLine><Error><![CDATA[" + url() + "/v1/vast-error?code=[ERRORCODE]&ts=[TIMESTAMP]"
                + "&mime=[MEDIAMIME]&ext=[EXTENSIONS]&cb=[CACHEBUSTING]]]></Error><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/x-flv\"><![CDATA[" + url() + "/v1/ad.flv]]></MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        JSONArray assets = new JSONArray()
                .put(new JSONObject().put("id", 0).put("img", new JSONObject().put("url", url() + "/v1/icon.png")))
                .put(new JSONObject().put("id", 1).put("img", new JSONObject().put("url", url() + "/v1/main.png")))
                .put(new JSONObject().put("id", 2).put("title", new JSONObject().put("text", "Jewels Atlantis")))
                .put(new JSONObject().put("id", 3).put("video", new JSONObject().put("vasttag", vast)))
                .put(data(4, 2, "Match jewels under the sea")).put(data(5, 12, "Install"))
                .put(data(6, 1, "Moloco")).put(data(7, 3, "4.5"));
        return new JSONObject().put("native", new JSONObject().put("assets", assets)
                .put("link", new JSONObject().put("url", "https://play.example/jewels")
                        .put("clicktrackers", new JSONArray().put(url() + "/v1/click")))
                .put("imptrackers", new JSONArray().put(url() + "/v1/impression")));
    }

    private static JSONObject data(int id, int type, String value) throws JSONException {
        return new JSONObject().put("id", id).put("data", new JSONObject().put("type", type).put("value", value));
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
