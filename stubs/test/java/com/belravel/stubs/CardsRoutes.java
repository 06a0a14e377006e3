package com.belravel.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes of the content server stand-in (ContentServer) for the live game cards and game stats: the DMA auth
 * token, the session token (lat/lon -> DMA code), the media objects (the games shown in that DMA), the playback
 * id, the box scores and the loyalty actions. Tokens are JWTs it signs (HS256) and checks itself.
 */
public class CardsRoutes implements HttpHandler {

    static class Reply {
        final int code;
        final String type;
        final String body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    public static void register() {
        CardsRoutes routes = new CardsRoutes();
        ContentServer.route("/dma/", routes);
        ContentServer.route("/gamestats/", routes);
        ContentServer.route("/loyalty/", routes);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply = handle("http://127.0.0.1:" + ContentServer.PORT, uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()), exchange.getRequestHeaders()::getFirst, body);
        ContentServer.send(exchange, reply.code, reply.type, reply.body.getBytes(StandardCharsets.UTF_8));
    }

    /** A game: id, title, shield content id, network, category, channel, the DMA codes it is shown in. */
    public static final String[][] GAMES = {
            {"g1", "Buccaneers at Steelers", "shield-g1", "FOX", "REGULAR", "FOX", "539"},
            {"g2", "Saints at Steelers", "shield-g2", "CBS", "REGULAR", "CBS", "508"},
    };
    /** DMA code, centre latitude, centre longitude. */
    static final double[][] DMAS = {{539, 27.95, -82.46}, {508, 40.44, -79.99}};

    public static long authTokenSeconds = 3600;
    public static int authTokensIssued;
    public static final List<String> loyaltyActions = new ArrayList<>();
    private static final byte[] SECRET = "content-stand-in-secret".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new Gson();

    /** Answers a request for path?query. */
    static Reply handle(String base, String target, Function<String, String> header, String body) {
        String path = target.split("\\?")[0];
        Map<String, String> query = query(target);
        String[] segments = path.split("/");
        if (segments.length == 4 && segments[1].equals("gamestats") && segments[3].equals("boxscore")) {
            String[] game = game(segments[2]);
            return xml("<BoxScore><LiveVideoType>" + (game == null ? "NONE" : "NFL") + "</LiveVideoType><CTA><ImageUrl>"
                    + (game == null ? "" : base + "/images/cta.png") + "</ImageUrl><AltText>Tickets</AltText>"
                    + "<Url>" + base + "/tickets/" + segments[2] + "</Url></CTA></BoxScore>");
        }
        if (path.equals("/dma/authtoken")) {
            if (isEmpty(query.get("application"))) return error(400, "application missing");
            authTokensIssued++;
            Map<String, Object> claims = new LinkedHashMap<>();
            claims.put("sub", query.get("application"));
            return xml("<DMAAuthToken><VideoToken>" + sign(claims, authTokenSeconds) + "</VideoToken></DMAAuthToken>");
        }
        if (path.equals("/loyalty/actions")) {
            Map<?, ?> action = GSON.fromJson(body, Map.class);
            if (action == null || action.get("action") == null) return error(400, "no action");
            loyaltyActions.add(String.valueOf(action.get("action")));
            return json("{\"points\":" + 10 * loyaltyActions.size() + "}");
        }
        Map<String, Object> auth = verify(bearer(header.apply("Authorization")));
        if (auth == null) return error(401, "invalid auth token");
        if (segments.length == 4 && segments[2].equals("session")) {
            String dma;
            try {
                String[] latLon = segments[3].split(",");
                dma = dmaCode(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            } catch (RuntimeException e) {
                return error(400, "no location");
            }
            if (dma == null) return error(403, "outside the US markets");
            Map<String, Object> claims = new LinkedHashMap<>();
            claims.put("dmaCode", dma);
            claims.put("countryCode", "US");
            claims.put("clientId", auth.get("sub"));
            claims.put("formFactor", query.get("formFactor"));
            Map<String, String> answer = new HashMap<>();
            answer.put("session_token", sign(claims, 3600));
            return json(GSON.toJson(answer));
        }
        Map<String, Object> session = verify(header.apply("nfl_session"));
        if (session == null) return error(401, "invalid session");
        String dma = (String) session.get("dmaCode");
        if (path.equals("/dma/media")) {
            List<Map<String, Object>> objects = new ArrayList<>();
            for (String[] g : GAMES) {
                if (!Arrays.asList(g[6].split(",")).contains(dma)) continue;
                Map<String, Object> media = new LinkedHashMap<>();
                media.put("title", g[1]);
                media.put("shieldContentId", g[2]);
                media.put("network", g[3]);
                media.put("hostNetwork", g[3]);
                media.put("currentGameId", g[0]);
                media.put("gameCategory", g[4]);
                media.put("networkChannels", new String[]{g[5]});
                objects.add(media);
            }
            return json(GSON.toJson(objects));
        }
        if (segments.length == 4 && segments[2].equals("playback")) {
            String anvack = "TABLET".equals(query.get("formFactor")) ? "anvack-tablet" : "anvack-mobile";
            if (!anvack.equals(query.get("anvack"))) return error(403, "wrong anvack");
            for (String[] g : GAMES) {
                if (!g[2].equals(segments[3])) continue;
                if (!Arrays.asList(g[6].split(",")).contains(dma)) return error(403, "not shown in DMA " + dma);
                if (g[4].equals("CELLULAR") && !"cellular".equals(query.get("networkType"))) {
                    return error(403, "mobile data only");
                }
                Map<String, Object> claims = new LinkedHashMap<>();
                claims.put("content", g[2]);
                Map<String, String> answer = new HashMap<>();
                answer.put("mcpPlaybackId", "mcp-" + g[0] + "-" + dma);
                answer.put("anvacToken", sign(claims, 600));
                return json(GSON.toJson(answer));
            }
            return error(404, "no such content");
        }
        return error(404, "not found");
    }

    static String[] game(String id) {
        for (String[] g : GAMES) if (g[0].equals(id)) return g;
        return null;
    }

    static String dmaCode(double lat, double lon) {
        String best = null;
        double bestDistance = 2.0;
        for (double[] d : DMAS) {
            double distance = Math.hypot(lat - d[1], lon - d[2]);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = String.valueOf((int) d[0]);
            }
        }
        return best;
    }

    public static String sign(Map<String, Object> claims, long seconds) {
        long now = System.currentTimeMillis() / 1000;
        claims.put("iat", now);
        claims.put("exp", now + seconds);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String unsigned = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + b64.encodeToString(hmac(unsigned));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> verify(String jwt) {
        if (jwt == null) return null;
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) return null;
        byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
        if (!MessageDigest.isEqual(signature, hmac(parts[0] + "." + parts[1]))) return null;
        Map<String, Object> claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]),
                StandardCharsets.UTF_8), Map.class);
        Number exp = (Number) claims.get("exp");
        return exp != null && exp.longValue() > System.currentTimeMillis() / 1000 ? claims : null;
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String bearer(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static Map<String, String> query(String target) {
        Map<String, String> map = new HashMap<>();
        int q = target.indexOf('?');
        if (q < 0) return map;
        for (String pair : target.substring(q + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(java.net.URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Reply xml(String body) {
        return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json", body);
    }

    private static Reply error(int code, String message) {
        return new Reply(code, "application/json", "{\"error\":\"" + message + "\"}");
    }
}
