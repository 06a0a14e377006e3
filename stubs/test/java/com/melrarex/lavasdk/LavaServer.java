// Stand-in for the Lava HTTP API at http://127.0.0.1:18082 (string lava_base_url):
// app-key token issue, users, devices, profiles, inbox with expiry, an events log, secure member
// tokens with expiry, config and pass pages, all held in memory. Any app key is accepted.
package com.melrarex.lavasdk;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LavaServer extends Dispatcher {
    private static final Gson GSON = new Gson();
    private static MockWebServer server;

    public static final Map<String, String> userEmails = new ConcurrentHashMap<>();   // user id -> email ("" = anonymous)
    public static final Map<String, String[]> userTokens = new ConcurrentHashMap<>(); // token -> {user id, expiry}
    public static final Map<String, JsonObject> devices = new ConcurrentHashMap<>();  // install id -> device
    public static final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    public static final Map<String, List<JsonObject>> inbox = new ConcurrentHashMap<>();
    public static final List<JsonObject> events = new CopyOnWriteArrayList<>();
    public static final Map<String, Instant> memberTokens = new ConcurrentHashMap<>(); // secure member token -> expiry
    public static volatile long tokenSeconds = 3600;
    public static volatile String tokenLogLevel;
    public static volatile boolean enforceMemberBearer = true;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = new MockWebServer();
        server.setDispatcher(new LavaServer());
        server.start(InetAddress.getByName("127.0.0.1"), 18082);
    }

    public static synchronized void stop() throws Exception {
        if (server != null) server.shutdown();
        server = null;
    }

    public static void reset() {
        userEmails.clear(); userTokens.clear(); devices.clear(); profiles.clear(); inbox.clear(); events.clear();
        memberTokens.clear(); tokenSeconds = 3600; tokenLogLevel = null; enforceMemberBearer = true;
    }

    public static void addMessage(String userId, String id, String title, Instant expiresAt) {
        JsonObject m = new JsonObject();
        m.addProperty("message_id", id);
        JsonObject payload = new JsonObject();
        payload.addProperty("title", title);
        m.addProperty("payload", payload.toString());
        m.addProperty("created_at", Instant.now().toString());
        m.addProperty("expires_at", expiresAt == null ? null : expiresAt.toString());
        m.addProperty("read", false);
        inbox.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>()).add(m);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String body = request.getBody().readUtf8();
        JsonObject json = body.startsWith("{") ? GSON.fromJson(body, JsonObject.class) : new JsonObject();
        String device = request.getHeader("Lava-Device");
        if (path.equals("/v2/auth/token")) return issueToken(request, json);
        if (path.startsWith("/img/")) return new MockResponse().setHeader("Content-Type", "image/png").setBody(path);
        if (path.equals("/v2/track")) {
            events.add(json);
            return ok("{}");
        }
        if (path.equals("/v2/auth/secure-member") || path.equals("/v2/config") || path.equals("/v2/passes")) {
            String auth = request.getHeader("Authorization");
            String member = auth != null ? auth.replace("Bearer ", "") : request.getHeader("Lava-User-Token");
            Instant expiry = member == null ? null : memberTokens.get(member);
            if (expiry == null || expiry.isBefore(Instant.now())) return new MockResponse().setResponseCode(401);
            if (path.equals("/v2/auth/secure-member")) devices.computeIfAbsent(device, k -> new JsonObject()).addProperty("member", member);
            if (path.equals("/v2/config")) return ok("{\"enforce_secure_member_token\":" + enforceMemberBearer + "}");
            if (path.equals("/v2/passes")) return passPage(request.getRequestUrl().queryParameter("id"), member);
            return ok("{}");
        }
        String[] token = userTokens.get(String.valueOf(request.getHeader("Lava-User-Token")));
        if (token == null || Instant.parse(token[1]).isBefore(Instant.now())) return new MockResponse().setResponseCode(401);
        String user = token[0];
        List<JsonObject> messages = inbox.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>());
        switch (request.getMethod() + " " + path) {
            case "POST /v2/devices":
                json.addProperty("user_id", user);
                devices.put(device, json);
                return ok("{}");
            case "POST /v2/auth/logout":
                devices.computeIfAbsent(device, k -> new JsonObject()).remove("member");
                return ok("{}");
            case "GET /v2/profile":
                return ok(profiles.getOrDefault(user, new JsonObject()).toString());
            case "POST /v2/profile":
                profiles.put(user, json);
                return ok("{}");
            case "GET /v2/inbox/messages":
                return ok(GSON.toJson(messages));
            case "POST /v2/inbox/messages/read":
            case "POST /v2/inbox/messages/delete":
                List<String> ids = new ArrayList<>();
                for (JsonElement id : json.getAsJsonArray("message_ids")) ids.add(id.getAsString());
                for (JsonObject m : messages) {
                    if (!m.get("message_id").isJsonNull() && ids.contains(m.get("message_id").getAsString())) {
                        if (path.endsWith("read")) m.add("read", json.get("read"));
                        else messages.remove(m);
                    }
                }
                return ok("{}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse issueToken(RecordedRequest request, JsonObject json) {
        String appKey = request.getHeader("Lava-Authorization");
        if (appKey == null || !appKey.startsWith("Bearer ")) return new MockResponse().setResponseCode(401);
        String email = json.has("email") && !json.get("email").isJsonNull() ? json.get("email").getAsString() : "";
        String userId = null;
        for (Map.Entry<String, String> u : userEmails.entrySet()) {
            if (!email.isEmpty() && u.getValue().equals(email)) userId = u.getKey();
        }
        if (userId == null) userId = UUID.randomUUID().toString();
        userEmails.put(userId, email);
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", userId);
        claims.addProperty("enableLogging", tokenLogLevel);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{}".getBytes()) + "." + b64.encodeToString(claims.toString()
                .getBytes(StandardCharsets.UTF_8)) + "." + UUID.randomUUID();
        String expiry = Instant.now().plusSeconds(tokenSeconds).toString();
        userTokens.put(token, new String[]{userId, expiry});
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.addProperty("expires_at", expiry);
        answer.addProperty("user_id", userId);
        return ok(answer.toString());
    }

    private static MockResponse passPage(String passId, String member) {
        return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body><h1>Pass "
                + passId + "</h1><p>Member " + member.hashCode() + "</p><button onclick=\"LavaJSInterface"
                + ".onInAppPassCloseButtonClick()\">Close</button></body></html>");
    }

    private static MockResponse ok(String json) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(json);
    }
}
