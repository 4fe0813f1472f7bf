// Local stand-in for the app's servers (stubs/server): one HTTP + websocket server on localhost:8777 that
// serves the campus GraphQL API (/api, /auth), the transit subscriptions (Phoenix websocket), the trip
// planner, the alert RSS feed, directory/places/social, giving, sign-in/token and flyer image endpoints.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import javax.imageio.ImageIO;
import javax.net.ServerSocketFactory;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {
    public static final int PORT = 8777;
    public static final String BASE_URL = "http://localhost:" + PORT;

    private static StubServer instance;

    // Controls (see README.md); reset() restores these defaults.
    private static volatile String feedMode = "items";
    private static volatile boolean paymentAccepts = false;
    private static volatile boolean refuseTokens = false;
    private static volatile boolean serverError = false;
    private static volatile boolean dropRequests = false;
    private static volatile long pushIntervalMs = 2000;
    private static volatile String planMode = "plan";

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final DateTimeFormatter RSS_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);

    private final MockWebServer server = new MockWebServer();
    private final Campus campus = Campus.load();
    private final Transit transit = new Transit(campus);
    private final Graph graph = new Graph(campus, transit);
    private final Trips trips = new Trips(transit);
    private final Auth auth = new Auth();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final List<Socket> accepted = new CopyOnWriteArrayList<>();
    private final AtomicInteger subscriptionCounter = new AtomicInteger();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stubserver-push");
        t.setDaemon(true);
        return t;
    });

    /** One websocket subscription ("doc" frame) and when it is pushed next. */
    private static final class Subscription {
        final WebSocket socket;
        final String id;
        final String query;
        final Map<String, Object> variables;
        volatile long nextPushAt;

        Subscription(WebSocket socket, String id, String query, Map<String, Object> variables) {
            this.socket = socket;
            this.id = id;
            this.query = query;
            this.variables = variables;
        }
    }

    private StubServer() {
    }

    /** Starts the server once per JVM (later calls return the running instance). */
    public static synchronized StubServer start() {
        if (instance == null) {
            StubServer s = new StubServer();
            try {
                s.server.setDispatcher(new Dispatcher() {
                    @Override
                    public MockResponse dispatch(RecordedRequest request) {
                        if (dropRequests) {
                            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                        }
                        try {
                            return s.handle(request);
                        } catch (Exception e) {
                            return json(500, Map.of("error", String.valueOf(e)));
                        }
                    }
                });
                s.server.setServerSocketFactory(s.new TrackingSocketFactory());
                s.server.start(InetAddress.getByName("localhost"), PORT);
            } catch (Exception e) {
                throw new IllegalStateException("cannot start the stub server on port " + PORT, e);
            }
            s.ticker.scheduleWithFixedDelay(s::tick, 100, 100, TimeUnit.MILLISECONDS);
            instance = s;
        }
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server listening on " + BASE_URL);
        Thread.currentThread().join();
    }

    // ---- controls for tests ----

    /** "items" (default), "empty" (no items) or "fail" (HTTP 500) for the alert RSS feed. */
    public static void setFeedMode(String mode) {
        feedMode = mode;
    }

    /** Whether a valid payment is answered ACCEPT (default false: DECLINE). */
    public static void setPaymentAccepts(boolean accepts) {
        paymentAccepts = accepts;
    }

    /** Access tokens issued so far now get 401; refresh still works. */
    public static void expireAccessTokens() {
        start().auth.expireAll();
    }

    /** While true, /auth answers 403 to every bearer token. */
    public static void refuseTokens(boolean refuse) {
        refuseTokens = refuse;
    }

    /** While true, the GraphQL endpoints /api and /auth answer HTTP 500. */
    public static void setServerError(boolean error) {
        serverError = error;
    }

    /** While true, every HTTP request is answered by closing the connection (the client gets an IOException, as offline). */
    public static void setDropRequests(boolean drop) {
        dropRequests = drop;
    }

    /**
     * Drops every open connection abruptly, like a network cut: websocket clients see a failure (no close
     * frame); pooled HTTP connections are simply re-opened by clients. The server keeps listening.
     */
    public static void dropSockets() {
        StubServer s = start();
        s.subscriptions.clear();
        for (Socket socket : s.accepted) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        s.accepted.clear();
    }

    /** Pushes the current data to every subscription now, one per tick. */
    public static void pushNow() {
        StubServer s = start();
        for (Subscription sub : s.subscriptions) {
            sub.nextPushAt = 0;
        }
    }

    /**
     * "plan" (default), "none" (a plan without itineraries), "nosteps" (legs without steps) or "fail" (the
     * connection is cut before an answer) for the trip planner.
     */
    public static void setPlanMode(String mode) {
        planMode = mode;
    }

    /** Time between pushes of each subscription (default 2000 ms). */
    public static void setPushIntervalMs(long ms) {
        pushIntervalMs = ms;
    }

    /** Back to the defaults: feed items, payments decline, tokens accepted, no server error, no dropped requests, 2000 ms pushes, no tokens. */
    public static void reset() {
        feedMode = "items";
        paymentAccepts = false;
        refuseTokens = false;
        serverError = false;
        dropRequests = false;
        pushIntervalMs = 2000;
        planMode = "plan";
        if (instance != null) {
            instance.auth.reset();
        }
    }

    /** Server sockets that remember the connections they accept, so dropSockets() can cut them. */
    private final class TrackingSocketFactory extends ServerSocketFactory {
        @Override
        public ServerSocket createServerSocket() throws IOException {
            return new ServerSocket() {
                @Override
                public Socket accept() throws IOException {
                    Socket socket = new Socket();
                    implAccept(socket);
                    accepted.removeIf(Socket::isClosed);
                    accepted.add(socket);
                    return socket;
                }
            };
        }

        @Override
        public ServerSocket createServerSocket(int port) throws IOException {
            throw new IOException("unbound server sockets only");
        }

        @Override
        public ServerSocket createServerSocket(int port, int backlog) throws IOException {
            throw new IOException("unbound server sockets only");
        }

        @Override
        public ServerSocket createServerSocket(int port, int backlog, InetAddress address) throws IOException {
            throw new IOException("unbound server sockets only");
        }
    }

    // ---- HTTP ----

    private MockResponse handle(RecordedRequest request) throws Exception {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        String body = request.getBody().readUtf8();
        switch (path) {
            case "/api":
                return graphql(body);
            case "/auth":
                return authGraphql(request.getHeader("Authorization"), body);
            case "/socket/websocket":
                return new MockResponse().withWebSocketUpgrade(new SocketListener());
            case "/otp/routers/default/plan": {
                String from = url.queryParameter("fromPlace");
                String to = url.queryParameter("toPlace");
                if (from == null || to == null) {
                    return json(400, Map.of("error", Map.of("msg", "fromPlace and toPlace are required")));
                }
                String mode = url.queryParameter("mode");
                if ("fail".equals(planMode)) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
                }
                Map<String, Object> plan = trips.plan(from, to, mode == null ? "WALK" : mode);
                if ("none".equals(planMode)) {
                    plan = Map.of("plan", Map.of("itineraries", List.of()));
                } else if ("nosteps".equals(planMode)) {
                    plan = Trips.withoutSteps(plan);
                }
                return json(200, plan);
            }
            case "/category/latestnews/feed.xml":
                return feed();
            case "/directory/search":
                return json(200, Rest.directorySearch(campus, url.queryParameter("q")));
            case "/directory/profile": {
                Object person = Rest.person(campus, url.queryParameter("ldapkey"));
                return person == null ? json(404, Map.of("error", "no such person")) : json(200, person);
            }
            case "/places":
                return json(200, Rest.placesByTag(campus, url.queryParameter("tag")));
            case "/places/detail": {
                Object place = Rest.placeDetail(campus, url.queryParameter("id"));
                return place == null ? json(404, Map.of("error", "no such place")) : json(200, place);
            }
            case "/social":
                return json(200, campus.list("social"));
            case "/funds":
                return json(200, Map.of("members", Rest.funds(campus)));
            case "/funds/search":
                return json(200, Rest.fundSearch(campus, url.queryParameter("q")));
            case "/payment":
                return json(200, Map.of("authorize", Rest.authorize(body, paymentAccepts)));
            case "/mobileapp/android/login":
                return login(url);
            case "/mobileapp/android/token": {
                String session = param(url, body, "session_token");
                if (session == null) {
                    return json(400, Map.of("error", "invalid_request"));
                }
                Map<String, Object> tokens = auth.exchange(session);
                return tokens == null ? json(401, Map.of("error", "invalid_grant")) : json(200, tokens);
            }
            case "/mobileapp/android/refresh": {
                Map<String, Object> tokens = auth.refresh(param(url, body, "refresh_token"));
                return tokens == null ? json(401, Map.of("error", "invalid_grant")) : json(200, tokens);
            }
            case "/mobileapp/android/revoke": {
                String token = param(url, body, "token");
                auth.revoke(token != null ? token : param(url, body, "refresh_token"));
                return json(200, Map.of("revoked", true));
            }
            default:
                if (path.startsWith("/images/") && path.endsWith(".png") && method.equals("GET")) {
                    return image(path.substring("/images/".length()));
                }
                return json(404, Map.of("error", "not found: " + path));
        }
    }

    private MockResponse graphql(String body) {
        if (serverError) {
            return json(500, Map.of("errors", List.of(Map.of("message", "Internal server error"))));
        }
        Map<String, Object> req;
        try {
            req = GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (Exception e) {
            req = null;
        }
        if (req == null || !(req.get("query") instanceof String query)) {
            return json(400, Map.of("errors", List.of(Map.of("message", "the body must be JSON with a query"))));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> variables = (Map<String, Object>) req.get("variables");
        return json(200, graph.execute(query, (String) req.get("operationName"), variables));
    }

    private MockResponse authGraphql(String authorization, String body) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        if (!auth.valid(token)) {
            return json(401, Map.of("errors", List.of(Map.of("message", "Unauthorized"))));
        }
        if (refuseTokens) {
            return json(403, Map.of("errors", List.of(Map.of("message", "Forbidden"))));
        }
        return graphql(body);
    }

    private MockResponse login(HttpUrl url) {
        if ("1".equals(url.queryParameter("approve"))) {
            return new MockResponse().setResponseCode(302)
                    .setHeader("Location", "dukemobile3://oauth?session_token=" + auth.newSession())
                    .setBody("");
        }
        String html = "<!DOCTYPE html>\n<html><head><title>Sign in</title></head><body>\n"
                + "<h1>Sign in</h1>\n"
                + "<form method=\"get\" action=\"/mobileapp/android/login\">\n"
                + "<input type=\"hidden\" name=\"approve\" value=\"1\">\n"
                + "<button type=\"submit\" id=\"sign-in\">Sign in</button>\n"
                + "</form>\n"
                + "<p><a id=\"sign-in-link\" href=\"/mobileapp/android/login?approve=1\">Sign in</a></p>\n"
                + "</body></html>\n";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    private MockResponse feed() {
        if ("fail".equals(feedMode)) {
            return new MockResponse().setResponseCode(500).setBody("Internal server error");
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n"
                + "<title>Emergency alerts</title><link>" + BASE_URL + "/category/latestnews/</link><description>Latest news</description>\n");
        if (!"empty".equals(feedMode)) {
            for (Map<String, Object> item : campus.list("alerts")) {
                xml.append("<item><title>").append(Rest.xml(Campus.str(item, "title"))).append("</title><link>")
                        .append(Rest.xml(Campus.str(item, "link"))).append("</link><pubDate>")
                        .append(RSS_DATE.format(Instant.parse(Campus.str(item, "pubDate")))).append("</pubDate></item>\n");
            }
        }
        xml.append("</channel></rss>\n");
        return new MockResponse().setHeader("Content-Type", "application/rss+xml; charset=utf-8").setBody(xml.toString());
    }

    /** A plain PNG: one solid colour derived from the image name. */
    private static MockResponse image(String name) throws Exception {
        int w = 300;
        int h = 400;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Math.floorMod(name.hashCode(), 360)) / 360f, 0.55f, 0.85f);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    /** A parameter from the query string, a form body or a JSON body. */
    private static String param(HttpUrl url, String body, String name) {
        String v = url.queryParameter(name);
        if (v != null || body == null || body.isBlank()) {
            return v;
        }
        String b = body.trim();
        if (b.startsWith("{")) {
            try {
                JsonElement e = JsonParser.parseString(b).getAsJsonObject().get(name);
                return e == null || e.isJsonNull() ? null : e.getAsString();
            } catch (Exception ignored) {
                return null;
            }
        }
        HttpUrl form = HttpUrl.parse("http://localhost/?" + b);
        return form == null ? null : form.queryParameter(name);
    }

    static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    // ---- websocket (Phoenix channels, v2 serializer: [join_ref, ref, topic, event, payload]) ----

    private final class SocketListener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonArray frame;
            try {
                frame = JsonParser.parseString(text).getAsJsonArray();
            } catch (Exception e) {
                return;
            }
            JsonElement joinRef = frame.get(0);
            JsonElement ref = frame.get(1);
            String topic = frame.get(2).getAsString();
            String event = frame.get(3).getAsString();
            JsonObject payload = frame.size() > 4 && frame.get(4).isJsonObject() ? frame.get(4).getAsJsonObject() : new JsonObject();
            // Phoenix answers a phx_join to a topic that has no channel with an error reply
            // ("unmatched topic"), but this stub answers ok to heartbeat, phx_join and phx_leave
            // on any topic and keeps no record of which channels were joined.
            if (event.equals("heartbeat") || event.equals("phx_join") || event.equals("phx_leave")) {
                reply(webSocket, joinRef, ref, topic, "ok", Map.of());
            } else if (event.equals("doc")) {
                String query = payload.has("query") ? payload.get("query").getAsString() : "";
                Map<String, Object> variables = payload.has("variables") && payload.get("variables").isJsonObject()
                        ? GSON.fromJson(payload.get("variables"), new TypeToken<Map<String, Object>>() { }.getType()) : null;
                Map<String, Object> first = graph.execute(query, null, variables);
                if (first.get("data") == null) {
                    reply(webSocket, joinRef, ref, topic, "error", Map.of("errors", first.get("errors")));
                    return;
                }
                Subscription sub = new Subscription(webSocket, "__absinthe__:doc:" + subscriptionCounter.incrementAndGet(), query, variables);
                reply(webSocket, joinRef, ref, topic, "ok", Map.of("subscriptionId", sub.id));
                // Absinthe answers a doc frame only with the subscriptionId reply and pushes
                // subscription:data when a matching event is published. This stub also sends the
                // current result at once, then re-runs the document from tick() every
                // pushIntervalMs whether or not anything changed.
                send(sub, first);
                subscriptions.add(sub);
            } else {
                reply(webSocket, joinRef, ref, topic, "error", Map.of("reason", "unmatched event " + event));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            forget(webSocket);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            forget(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            forget(webSocket);
        }
    }

    private void forget(WebSocket webSocket) {
        subscriptions.removeIf(s -> s.socket == webSocket);
    }

    private static void reply(WebSocket ws, JsonElement joinRef, JsonElement ref, String topic, String status, Object response) {
        List<Object> frame = new ArrayList<>();
        frame.add(joinRef == null || joinRef.isJsonNull() ? null : joinRef.getAsString());
        frame.add(ref == null || ref.isJsonNull() ? null : ref.getAsString());
        frame.add(topic);
        frame.add("phx_reply");
        frame.add(Map.of("status", status, "response", response));
        ws.send(GSON.toJson(frame));
    }

    private void push(Subscription sub) {
        send(sub, graph.execute(sub.query, null, sub.variables));
    }

    private void send(Subscription sub, Map<String, Object> result) {
        List<Object> frame = new ArrayList<>();
        frame.add(null);
        frame.add(null);
        frame.add(sub.id);
        frame.add("subscription:data");
        frame.add(Map.of("result", result, "subscriptionId", sub.id));
        sub.socket.send(GSON.toJson(frame));
        sub.nextPushAt = System.currentTimeMillis() + pushIntervalMs;
    }

    private void tick() {
        try {
            long now = System.currentTimeMillis();
            // One subscription per tick, the newest first: a client's frames for two routes never arrive together
            // (the app keeps one vehicle live data for all routes; frames posted in one main-loop turn merge into the last).
            for (int i = subscriptions.size() - 1; i >= 0; i--) {
                Subscription sub = subscriptions.get(i);
                if (now >= sub.nextPushAt) {
                    push(sub);
                    return;
                }
            }
        } catch (RuntimeException e) {
            // keep ticking
        }
    }
}
