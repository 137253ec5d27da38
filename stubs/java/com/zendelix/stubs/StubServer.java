/*
 * STAND-IN for the SDK's server (contents, categories, community, project, navigation, push,
 * buddy beacon, audio guide and coordinate conversion API, icon font, image service, the guide's audio
 * files, the flight videos' music (stubs/data/audio/music.json) with generated WAV previews, the
 * contents' share images, and the map host's reverse geocoding: the nearest town of the data
 * file), which cannot be had here. A small HTTP server on a loopback port, started by the tests and
 * by the app's start (AppLauncher). It answers the requests that com.zendelix.sdk.api builds, each
 * computed from the request and from its data file (stubs/data/contents.json) and from what
 * earlier requests stored (sessions, viewed contents, push tokens, video orders, beacon positions,
 * contributions). The community
 * sign-in part is a plain stand-in for a sign-in service: users from the data file or registered
 * by a test's own call, the right password logs in, a wrong one is refused, tokens are random.
 */
package com.zendelix.stubs;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zendelix.j.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers HTTP requests on a loopback port. handle records every request, asks route for a reply
 * by path and turns a runtime or I/O exception into a 500; most JSON replies are built by items as
 * an answer count plus the item list. The audio, music and share-image contexts record and write
 * their own replies. Users come from contents.json and registerUser, and sign-in creates random
 * session tokens that userOf resolves from the Bearer header. Full content loads by a signed-in
 * user feed the viewed lists behind recently viewed and recommendations. Tests read stored state
 * through requests, pushToken, activationMails and beaconPositions.
 */
public final class StubServer {

    /** A request as the server received it. */
    public static final class Recorded {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String authorization;
        public final String body;

        Recorded(String method, String path, Map<String, String> query, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        Answer(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final Pattern API = Pattern.compile("^/api/v2/(project|cms)/([^/]+)/(.+)$");
    private static final Pattern IMAGE = Pattern.compile("^/img/([^/]+)$");
    private static final List<String> DENSITIES = List.of("mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi");
    private static final Pattern PORTAL = Pattern.compile("^/portal/([^/]+)/(.+)$");
    private static final Pattern BEARER = Pattern.compile("Bearer (\\S+)");
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;
    private final JsonNode data;
    private final Map<String, ObjectNode> users = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> sessions = new ConcurrentHashMap<>();
    private final Map<String, LinkedList<String>> viewed = new ConcurrentHashMap<>();
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final List<JsonNode> videoOrders = new CopyOnWriteArrayList<>();
    private final List<String> activationMails = new CopyOnWriteArrayList<>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final Map<String, List<JsonNode>> beaconPositions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> beaconFollowers = new ConcurrentHashMap<>();
    private final Map<String, String> followLinks = new ConcurrentHashMap<>();

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs/contents.json")) {
            data = JSON.readTree(in);
        }
        for (JsonNode user : data.get("users")) {
            users.put(user.get("username").asText(), (ObjectNode) user.deepCopy());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/audio/", this::audio);
        server.createContext("/music/", this::musicPreview);
        server.createContext("/img/socialshare/", this::socialShareImage);
        server.start();
    }

    /** Starts a server with the state of its data file. */
    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Points the app's developer settings at this server: API server "Other" and the map server. */
    public StubServer pointAppAt(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.preference_key_app_developer_api_server),
                context.getString(R.string.preference_value_app_developer_api_server_other))
            .putString(context.getString(R.string.preference_key_app_developer_api_server_other_hostname), url())
            .putString(context.getString(R.string.preference_key_app_developer_map_server_hostname), url())
            .commit();
        return this;
    }

    /** Adds a user that can sign in with the password (when activated). */
    public void registerUser(String username, String password, boolean activated) {
        ObjectNode user = JSON.createObjectNode().put("username", username).put("password", password)
            .put("activated", activated).put("userId", "u-" + username).put("accountId", "a-" + username)
            .put("logonOrgId", "org-showcase");
        users.put(username, user);
    }

    public List<Recorded> requests() {
        return requests;
    }

    public Recorded lastRequest() {
        return requests.get(requests.size() - 1);
    }

    /** The push token registered for a user id. */
    public String pushToken(String userId) {
        return pushTokens.get(userId);
    }

    /** The user names an activation mail was sent to. */
    public List<String> activationMails() {
        return activationMails;
    }

    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Recorded request = new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
            parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Authorization"), body);
        requests.add(request);
        Answer answer;
        try {
            answer = route(request);
        } catch (RuntimeException | IOException e) {
            answer = new Answer(500, "text/plain", String.valueOf(e));
        }
        byte[] bytes = answer.body;
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(Recorded r) throws IOException {
        ObjectNode user = userOf(r.authorization);
        Matcher portal = PORTAL.matcher(r.path);
        if (portal.matches()) {
            return portal(portal.group(2), r, user);
        }
        Matcher image = IMAGE.matcher(r.path);
        if (image.matches()) {
            // The image service: a square in a colour of the image's id, as wide as asked
            return png(image.group(1).hashCode() | 0xFF000000, Integer.parseInt(r.query.getOrDefault("width", "16")));
        }
        if (r.path.equals("/map/v1/navigation") && r.method.equals("POST")) {
            return navigation(r);
        }
        if (r.path.equals("/map/v1/geocode/reverse")) {
            return reverseGeocode(Double.parseDouble(r.query.get("lat")), Double.parseDouble(r.query.get("lon")));
        }
        Matcher api = API.matcher(r.path);
        if (!api.matches()) {
            return notFound();
        }
        String name = api.group(3);
        if (api.group(1).equals("cms") && (name.equals("login") || name.equals("logout"))) {
            name = "community/" + name;
        }
        String[] parts = name.split("/");
        switch (name) {
            case "category/tree":
                return items(categoryTrees(r.query));
            case "avalanche/regions":
                return items(idList(block(avalancheReportIds(r.query.get("regions")), r.query)));
            case "contents":
                return items(idList(idsOfType(r.query.get("type"))));
            case "pushnotification/token":
                return pushToken(r, user);
            case "recently/user/content":
                return user == null ? unauthorized() : items(idList(block(viewedBy(user), r.query)));
            case "user/recommendation":
                return user == null ? unauthorized() : items(idList(block(recommendationsFor(user), r.query)));
            case "settings":
                return items(Collections.singletonList(data.get("settings")));
            case "community/login":
                return login(JSON.readTree(r.body));
            case "community/logout":
                return logout(JSON.readTree(r.body));
            case "community/resendactivationemail":
                return resendActivationEmail(JSON.readTree(r.body));
            case "buddybeacon/position":
                return beaconPosition(r, user);
            case "buddybeacon/followers":
                return beaconFollowers(r, user);
            case "buddybeacon/beacons":
                return user == null ? unauthorized() : items(beaconsFollowedBy(user.get("userId").asText()));
            case "buddybeacon/link":
            case "buddybeacon/link/revoke":
                return followLink(r, user, name.endsWith("revoke"));
            case "buddybeacon/users":
                return user == null ? unauthorized() : items(usersMatching(r.query.getOrDefault("query", ""), user));
            case "audioguide":
                return items(audioGuide());
            case "flightvideo/music":
                return items(music());
            case "coordinate/convert":
                return items(coordinates(Double.parseDouble(r.query.get("lat")), Double.parseDouble(r.query.get("lon"))));
            case "token/validation":
                return items(Collections.singletonList(user != null ? sessionAnswer(user) : error("INVALID_TOKEN")));
            default:
        }
        if (parts[0].equals("contents") && parts.length == 3 && parts[2].equals("related")) {
            return r.method.equals("POST") ? sendContribution(parts[1], r, user) : items(related(parts[1], r.query));
        }
        if (parts[0].equals("contents") && parts.length == 2) {
            return contents(parts[1].split(","), "snippet".equals(r.query.get("display")), user);
        }
        if (parts[0].equals("iconfont") && parts.length == 2 && parts[1].endsWith(".png") && DENSITIES.contains(r.query.get("density"))) {
            // An icon of the icon font: a square in the asked colour, 24 dp at the asked density
            int size = new int[] {24, 36, 48, 72, 96}[DENSITIES.indexOf(r.query.get("density"))];
            return png(Integer.parseInt(r.query.getOrDefault("color", "000000"), 16) | 0xFF000000, size);
        }
        if (parts[0].equals("knowledgepage") && parts.length == 2) {
            return knowledgePage(parts[1]);
        }
        if (parts[0].equals("challenge") && parts.length == 3 && parts[2].equals("leaderboard")) {
            return leaderboard(parts[1], r.query, user);
        }
        if (parts[0].equals("poi") && parts.length == 4 && parts[2].equals("nearby")) {
            return nearby(parts[1], parts[3].split(","), r.query);
        }
        if (parts[0].equals("flightvideo") && parts.length == 3 && r.method.equals("POST")) {
            return flightVideo(parts[1], parts[2], JSON.readTree(r.body), user);
        }
        if (parts[0].equals("community") && parts.length == 3 && parts[2].equals("login")) {
            return singleSignOn(parts[1], JSON.readTree(r.body), "true".equals(r.query.get("autoCreateAccount")));
        }
        return notFound();
    }

    // --- buddy beacon and audio guide -----------------------------------------------------------

    /** The positions a user's beacon sent, oldest first. */
    public List<JsonNode> beaconPositions(String userId) {
        return beaconPositions.getOrDefault(userId, Collections.emptyList());
    }

    private Answer beaconPosition(Recorded r, ObjectNode user) {
        if (user == null || !r.method.equals("POST")) {
            return unauthorized();
        }
        JsonNode body = parseJson(r.body);
        if (!body.path("latitude").isNumber() || !body.path("longitude").isNumber()) {
            return new Answer(400, "text/plain", "latitude and longitude are needed");
        }
        beaconPositions.computeIfAbsent(user.get("userId").asText(), k -> new CopyOnWriteArrayList<>()).add(body);
        return items(Collections.singletonList(JSON.getNodeFactory().booleanNode(true)));
    }

    /** GET: the user's followers, as the user search answers users; POST {"ids": [...]}: they become the followers. */
    private Answer beaconFollowers(Recorded r, ObjectNode user) {
        if (user == null) {
            return unauthorized();
        }
        String userId = user.get("userId").asText();
        if (r.method.equals("POST")) {
            List<String> ids = new ArrayList<>();
            for (JsonNode id : parseJson(r.body).path("ids")) {
                if (!ids.contains(id.asText()) && !id.asText().equals(userId)) {
                    ids.add(id.asText());
                }
            }
            beaconFollowers.put(userId, ids);
        }
        List<JsonNode> followers = new ArrayList<>();
        for (String id : beaconFollowers.getOrDefault(userId, Collections.emptyList())) {
            followers.add(buddy(id));
        }
        return items(followers);
    }

    /** The user of the id as the user search answers it: id, first name (else the user name) and last name; only the id for an unknown one. */
    private ObjectNode buddy(String userId) {
        ObjectNode buddy = JSON.createObjectNode().put("id", userId);
        for (ObjectNode user : users.values()) {
            if (user.get("userId").asText().equals(userId)) {
                buddy.put("firstName", user.path("firstName").asText(user.get("username").asText())).put("lastName", user.path("lastName").asText(""));
            }
        }
        return buddy;
    }

    /** The beacons of the users who made follower a follower, each with the last position it sent. */
    private List<JsonNode> beaconsFollowedBy(String follower) {
        List<JsonNode> beacons = new ArrayList<>();
        for (ObjectNode buddy : users.values()) {
            String buddyId = buddy.get("userId").asText();
            List<JsonNode> positions = beaconPositions(buddyId);
            if (!beaconFollowers.getOrDefault(buddyId, Collections.emptyList()).contains(follower) || positions.isEmpty()) {
                continue;
            }
            JsonNode last = positions.get(positions.size() - 1);
            ObjectNode beacon = JSON.createObjectNode().put("id", "beacon-" + buddyId);
            ObjectNode message = beacon.putObject("message").put("time", last.path("time").asLong());
            message.putObject("buddy").put("id", buddyId).put("firstName", buddy.path("firstName").asText(buddy.get("username").asText()))
                .put("lastName", buddy.path("lastName").asText(""));
            message.putObject("point").put("latitude", last.get("latitude").asDouble()).put("longitude", last.get("longitude").asDouble());
            beacons.add(beacon);
        }
        return beacons;
    }

    /** GET: the user's follow link, if any; POST: a new one; POST .../revoke: none any more. */
    private Answer followLink(Recorded r, ObjectNode user, boolean revoke) {
        if (user == null) {
            return unauthorized();
        }
        String userId = user.get("userId").asText();
        if (revoke) {
            followLinks.remove(userId);
        } else if (r.method.equals("POST")) {
            followLinks.put(userId, url() + "/follow/" + UUID.randomUUID());
        }
        String link = followLinks.get(userId);
        return items(link == null ? Collections.emptyList() : Collections.singletonList(JSON.getNodeFactory().textNode(link)));
    }

    /** The other users whose user name, first or last name holds the text (any case), as suggestions. */
    private List<JsonNode> usersMatching(String text, ObjectNode me) {
        String wanted = text.trim().toLowerCase();
        List<JsonNode> found = new ArrayList<>();
        for (ObjectNode user : users.values()) {
            String names = (user.get("username").asText() + " " + user.path("firstName").asText() + " " + user.path("lastName").asText()).toLowerCase();
            if (!wanted.isEmpty() && names.contains(wanted) && !user.get("userId").asText().equals(me.get("userId").asText())) {
                found.add(buddy(user.get("userId").asText()));
            }
        }
        found.sort(Comparator.comparing((JsonNode suggestion) -> suggestion.get("firstName").asText()));
        return found;
    }

    /** The stops of stubs/data/audio/guide.json, their files served by this server. */
    private List<JsonNode> audioGuide() throws IOException {
        List<JsonNode> stops = new ArrayList<>();
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs/audio/guide.json")) {
            for (JsonNode stop : JSON.readTree(in)) {
                stops.add(((ObjectNode) stop.deepCopy()).put("url", url() + "/audio/" + stop.get("file").asText()));
            }
        }
        return stops;
    }

    /** The flight videos' music of stubs/data/audio/music.json, each with its preview served by this server. */
    private List<JsonNode> music() throws IOException {
        List<JsonNode> tracks = new ArrayList<>();
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs/audio/music.json")) {
            for (JsonNode track : JSON.readTree(in)) {
                tracks.add(((ObjectNode) track.deepCopy()).put("url", url() + "/music/" + track.get("name").asText() + ".wav"));
            }
        }
        return tracks;
    }

    /** A track's preview: a quarter second of its pitch as a WAV (8 kHz, 8 bit, mono); 404 for a track not in the list. */
    private void musicPreview(HttpExchange exchange) throws IOException {
        requests.add(new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), Collections.emptyMap(), null, ""));
        byte[] bytes = new byte[0];
        for (JsonNode track : music()) {
            if (track.get("url").asText().endsWith(exchange.getRequestURI().getPath())) {
                int rate = 8000, pitch = track.get("pitch").asInt();
                ByteBuffer wav = ByteBuffer.allocate(44 + rate / 4).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate / 4).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate / 4);
                for (int i = 0; i < rate / 4; i++) {
                    wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / rate)));
                }
                bytes = wav.array();
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void audio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/audio/".length());
        requests.add(new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), Collections.emptyMap(), null, ""));
        try (InputStream in = name.contains("/") ? null : StubServer.class.getResourceAsStream("/stubs/audio/" + name)) {
            byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "audio/ogg");
            exchange.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /**
     * A content's share image: a PNG of the asked width and height (200 by 200 without them), of
     * one colour made from the content's and the image's id; 404 for a content that is not known.
     */
    private void socialShareImage(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/img/socialshare/".length());
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, null, ""));
        byte[] bytes = content(id) == null ? new byte[0] : png(Integer.parseInt(query.getOrDefault("width", "200")),
            Integer.parseInt(query.getOrDefault("height", "200")), (id + query.get("image")).hashCode() | 0xFF000000);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // --- contents ------------------------------------------------------------------------------

    /** The content of the id from the data file, or a user (type "user") of the user id. */
    private JsonNode content(String id) {
        for (JsonNode content : data.get("contents")) {
            if (content.get("id").asText().equals(id)) {
                return content;
            }
        }
        for (ObjectNode user : users.values()) {
            if (user.get("userId").asText().equals(id)) {
                return JSON.createObjectNode().put("id", id).put("type", "user").put("title", user.get("username").asText());
            }
        }
        return null;
    }

    private List<String> idsOfType(String type) {
        List<String> ids = new ArrayList<>();
        for (JsonNode content : data.get("contents")) {
            if (content.get("type").asText().equals(type)) {
                ids.add(content.get("id").asText());
            }
        }
        return ids;
    }

    /** Contents in the order of the ids; unknown ids are left out. Loading one in full counts as viewing it. */
    private Answer contents(String[] ids, boolean snippet, ObjectNode user) {
        List<JsonNode> result = new ArrayList<>();
        for (String id : ids) {
            JsonNode content = content(id);
            if (content == null) {
                continue;
            }
            ObjectNode copy = JSON.createObjectNode();
            for (String field : snippet ? new String[]{"id", "type", "title", "category"} : new String[]{"id", "type", "title", "category", "description"}) {
                if (content.has(field)) {
                    copy.set(field, content.get(field));
                }
            }
            if (content.has("lat")) {
                copy.set("point", point(content.get("lat").asDouble(), content.get("lon").asDouble()));
            }
            if (!snippet && content.has("geometry")) {
                tourPath(content, copy);
            }
            if (!snippet && user != null) {
                // A challenge carries the signed-in user's part in it: their entry with its points, and the challenge's goal
                for (JsonNode participant : content.path("participants")) {
                    if (participant.get("id").asText().equals(user.get("userId").asText())) {
                        copy.set("challengeParticipant", participant.<ObjectNode>deepCopy().set("goal", content.get("goal")));
                    }
                }
            }
            result.add(copy);
            if (!snippet && user != null) {
                LinkedList<String> views = viewed.computeIfAbsent(user.get("userId").asText(), k -> new LinkedList<>());
                synchronized (views) {
                    views.remove(id);
                    views.addFirst(id);
                }
            }
        }
        return items(result);
    }

    private static ObjectNode point(double lat, double lon) {
        return JSON.createObjectNode().put("latitude", lat).put("longitude", lon);
    }

    /** A tour's box around its geometry, and its path: a segment to each of its stops. */
    private void tourPath(JsonNode tour, ObjectNode copy) {
        double south = 90, west = 180, north = -90, east = -180;
        for (JsonNode lonLat : tour.get("geometry")) {
            south = Math.min(south, lonLat.get(1).asDouble());
            north = Math.max(north, lonLat.get(1).asDouble());
            west = Math.min(west, lonLat.get(0).asDouble());
            east = Math.max(east, lonLat.get(0).asDouble());
        }
        copy.putObject("bbox").<ObjectNode>set("southWest", point(south, west)).set("northEast", point(north, east));
        if (tour.has("stops")) {
            ArrayNode segments = copy.putObject("path").putArray("segments");
            for (JsonNode stop : tour.get("stops")) {
                JsonNode content = content(stop.asText());
                ObjectNode meta = segments.addObject().putObject("meta");
                meta.put("title", content.get("title").asText()).set("point", point(content.get("lat").asDouble(), content.get("lon").asDouble()));
                meta.putObject("ooi").put("id", stop.asText());
            }
        }
    }

    /** The point in decimal degrees and in degrees, minutes and seconds. */
    private static List<JsonNode> coordinates(double lat, double lon) {
        return List.of(
            JSON.createObjectNode().put("system", "WGS84").put("value", String.format(java.util.Locale.US, "%.5f, %.5f", lat, lon)),
            JSON.createObjectNode().put("system", "DMS").put("value", dms(lat, "N", "S") + " " + dms(lon, "E", "W")));
    }

    private static String dms(double degrees, String positive, String negative) {
        long seconds = Math.round(Math.abs(degrees) * 3600);
        return String.format(java.util.Locale.US, "%d°%02d'%02d\"%s", seconds / 3600, seconds / 60 % 60, seconds % 60, degrees >= 0 ? positive : negative);
    }

    /** The address of the nearest town of the data file within 20 km, as text; 404 where there is none. */
    private Answer reverseGeocode(double lat, double lon) {
        JsonNode nearest = null;
        double nearestDistance = 20000;
        for (JsonNode town : data.get("towns")) {
            double d = distance(lon, lat, town.get("lon").asDouble(), town.get("lat").asDouble());
            if (d < nearestDistance) {
                nearest = town;
                nearestDistance = d;
            }
        }
        return nearest == null ? notFound() : new Answer(200, "text/plain", nearest.get("postalCode").asText() + " " + nearest.get("name").asText());
    }

    /**
     * The contributions made to a content: reviews and questions are comments of that category,
     * tasks are tasks; with sortBy=createdAt the newest first.
     */
    private List<JsonNode> related(String id, Map<String, String> query) {
        List<JsonNode> items = new ArrayList<>();
        for (JsonNode content : contributions().values()) {
            String kind = content.get("type").asText().equals("task") ? "tasks" : content.get("category").asText() + "s";
            if (id.equals(content.path("relatedOoi").asText()) && kind.equals(query.get("type"))) {
                items.add(content);
            }
        }
        if ("createdAt".equals(query.get("sortBy"))) {
            items.sort(Comparator.comparing((JsonNode c) -> c.path("createdAt").asText()).reversed());
        }
        return items;
    }

    // --- contributions sent ----------------------------------------------------------------------

    private Map<String, ObjectNode> contributions;

    /** The contributions made to contents: those of the data file, changed by what was sent. */
    private synchronized Map<String, ObjectNode> contributions() {
        if (contributions == null) {
            contributions = new ConcurrentHashMap<>();
            for (JsonNode content : data.get("contents")) {
                if (content.has("relatedOoi")) {
                    contributions.put(content.get("id").asText(), (ObjectNode) content.deepCopy());
                }
            }
        }
        return contributions;
    }

    /**
     * A contribution sent by the signed-in user to the content of the id (type=reviews|questions|tasks):
     * without an id a new one, with the id of one of the user's own that one changed, or deleted
     * with "deleted": true. The answer holds it as stored (nothing once deleted).
     */
    private synchronized Answer sendContribution(String relatedId, Recorded r, ObjectNode user) {
        if (user == null) {
            return unauthorized();
        }
        JsonNode body = parseJson(r.body);
        String id = body.path("id").asText(UUID.randomUUID().toString());
        ObjectNode stored = contributions().get(id);
        String username = user.get("username").asText();
        if (body.has("id") && (stored == null || !username.equals(stored.path("author").path("username").asText()))) {
            return new Answer(403, "text/plain", "only its author changes a contribution");
        }
        if (body.path("deleted").asBoolean()) {
            contributions().remove(id);
            return items(Collections.emptyList());
        }
        if (stored == null) {
            stored = JSON.createObjectNode().put("id", id).put("type", "tasks".equals(r.query.get("type")) ? "task" : "comment")
                .put("relatedOoi", relatedId).put("createdAt", Instant.now().toString());
            stored.putObject("author").put("username", username);
            contributions().put(id, stored);
        }
        stored.setAll((ObjectNode) body);
        return items(Collections.singletonList(stored));
    }

    private List<JsonNode> categoryTrees(Map<String, String> query) {
        boolean pruned = !"false".equals(query.get("pruned"));
        List<JsonNode> trees = new ArrayList<>();
        for (String type : query.getOrDefault("type", "").split(",")) {
            ObjectNode root = JSON.createObjectNode().put("id", type).put("title", type).put("type", type);
            root.set("children", categories(data.path("categories").path(type), type, pruned));
            trees.add(root);
        }
        return trees;
    }

    private ArrayNode categories(JsonNode categories, String type, boolean pruned) {
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode category : categories) {
            ArrayNode children = categories(category.path("children"), type, pruned);
            String id = category.get("id").asText();
            boolean used = false;
            for (JsonNode content : data.get("contents")) {
                used |= content.get("type").asText().equals(type) && content.get("category").asText().equals(id);
            }
            if (!pruned || used || children.size() > 0) {
                ObjectNode node = JSON.createObjectNode().put("id", id).put("title", category.get("title").asText()).put("type", type);
                node.set("children", children);
                result.add(node);
            }
        }
        return result;
    }

    private List<String> avalancheReportIds(String regions) {
        Set<String> wanted = regions == null ? null : new HashSet<>(List.of(regions.split(",")));
        List<String> ids = new ArrayList<>();
        for (JsonNode content : data.get("contents")) {
            if (content.get("type").asText().equals("avalancheReport") && (wanted == null || wanted.contains(content.get("region").asText()))) {
                ids.add(content.get("id").asText());
            }
        }
        return ids;
    }

    /** The contents of the categories, nearest to the point of interest first. */
    private Answer nearby(String poiId, String[] categories, Map<String, String> query) {
        JsonNode poi = content(poiId);
        if (poi == null || !poi.has("lat")) {
            return notFound();
        }
        Set<String> wanted = new HashSet<>(List.of(categories));
        List<JsonNode> near = new ArrayList<>();
        for (JsonNode content : data.get("contents")) {
            if (content.has("lat") && wanted.contains(content.get("category").asText()) && !content.get("id").asText().equals(poiId)) {
                near.add(content);
            }
        }
        near.sort(Comparator.comparingDouble(c -> distance(poi.get("lon").asDouble(), poi.get("lat").asDouble(), c.get("lon").asDouble(), c.get("lat").asDouble())));
        List<String> ids = new ArrayList<>();
        for (JsonNode content : near) {
            ids.add(content.get("id").asText());
        }
        return items(idList(block(ids, query)));
    }

    /** The knowledge page of the name, from stubs/data/knowledgepages.json. */
    private Answer knowledgePage(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs/knowledgepages.json")) {
            for (JsonNode page : JSON.readTree(in).get("knowledgePages")) {
                if (page.get("name").asText().equals(name)) {
                    return items(Collections.singletonList(page));
                }
            }
        }
        return items(Collections.emptyList());
    }

    // --- community -----------------------------------------------------------------------------

    private List<String> viewedBy(ObjectNode user) {
        LinkedList<String> views = viewed.getOrDefault(user.get("userId").asText(), new LinkedList<>());
        synchronized (views) {
            return new ArrayList<>(views);
        }
    }

    /** Contents of the categories the user viewed, that the user has not viewed yet. */
    private List<String> recommendationsFor(ObjectNode user) {
        List<String> seen = viewedBy(user);
        Set<String> categories = new HashSet<>();
        for (String id : seen) {
            categories.add(content(id).get("category").asText());
        }
        List<String> ids = new ArrayList<>();
        for (JsonNode content : data.get("contents")) {
            String id = content.get("id").asText();
            if (categories.contains(content.get("category").asText()) && !seen.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private Answer leaderboard(String challengeId, Map<String, String> query, ObjectNode user) {
        JsonNode challenge = content(challengeId);
        if (challenge == null || !challenge.get("type").asText().equals("challenge")) {
            return notFound();
        }
        List<JsonNode> ranked = new ArrayList<>();
        challenge.get("participants").forEach(ranked::add);
        ranked.sort(Comparator.comparingInt((JsonNode p) -> p.get("points").asInt()).reversed());
        List<JsonNode> board = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            board.add(((ObjectNode) ranked.get(i).deepCopy()).put("rank", i + 1));
        }
        boolean preview = "true".equals(query.get("showUsersPosition"));
        Map<String, String> blockQuery = new LinkedHashMap<>(query);
        if (preview) {
            // the preview: the top three, and the signed-in user's entry
            blockQuery.putIfAbsent("count", "3");
        }
        List<JsonNode> page = block(board, blockQuery);
        if (preview && user != null) {
            for (JsonNode entry : board) {
                if (entry.get("id").asText().equals(user.get("userId").asText()) && !page.contains(entry)) {
                    page.add(entry);
                }
            }
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.set("data", JSON.valueToTree(page));
        return items(Collections.singletonList(answer));
    }

    private Answer pushToken(Recorded r, ObjectNode user) {
        if (user == null || !r.method.equals("POST")) {
            return unauthorized();
        }
        JsonNode body = parseJson(r.body);
        if (!"pushToken".equals(body.path("type").asText()) || body.path("token").asText().isEmpty()) {
            return new Answer(400, "text/plain", "type pushToken and a token are needed");
        }
        pushTokens.put(user.get("userId").asText(), body.get("token").asText());
        return items(Collections.singletonList(JSON.getNodeFactory().booleanNode(true)));
    }

    private JsonNode parseJson(String body) {
        try {
            return JSON.readTree(body);
        } catch (IOException e) {
            return JSON.createObjectNode();
        }
    }

    private Answer login(JsonNode body) {
        ObjectNode user = users.get(body.path("username").asText());
        if (user == null) {
            return items(Collections.singletonList(error("WRONG_USERNAME")));
        }
        if (!user.get("password").asText().equals(body.path("password").asText())) {
            return items(Collections.singletonList(error("WRONG_PASSWORD")));
        }
        if (!user.get("activated").asBoolean()) {
            return items(Collections.singletonList(error("NOT_ACTIVATED")));
        }
        return items(Collections.singletonList(newSession(user)));
    }

    private Answer singleSignOn(String provider, JsonNode body, boolean autoCreateAccount) {
        String token = body.has("idToken") ? body.get("idToken").asText() : body.path("accessToken").asText();
        String username = data.path("ssoTokens").path(provider + ":" + token).asText(null);
        if (username == null && autoCreateAccount && !token.isEmpty()) {
            username = provider + "-" + Integer.toHexString(token.hashCode());
            registerUser(username, UUID.randomUUID().toString(), true);
        }
        ObjectNode user = username != null ? users.get(username) : null;
        return items(Collections.singletonList(user != null ? newSession(user) : error("INVALID_TOKEN")));
    }

    private Answer logout(JsonNode body) {
        ObjectNode ended = sessions.remove(body.path("token").asText());
        return items(Collections.singletonList(ended != null ? JSON.createObjectNode() : error("INVALID_TOKEN")));
    }

    private Answer resendActivationEmail(JsonNode body) {
        String username = body.path("username").asText();
        ObjectNode user = users.get(username);
        if (user == null) {
            return items(Collections.singletonList(error("UNKNOWN_USER")));
        }
        if (user.get("activated").asBoolean()) {
            return items(Collections.singletonList(error("ALREADY_ACTIVATED")));
        }
        activationMails.add(username);
        return items(Collections.singletonList(JSON.createObjectNode()));
    }

    private JsonNode newSession(ObjectNode user) {
        String token = UUID.randomUUID().toString();
        ObjectNode session = user.deepCopy().put("expiresAt", Instant.now().plus(30, ChronoUnit.DAYS).toString());
        sessions.put(token, session.put("token", token));
        return sessionAnswer(session);
    }

    private JsonNode sessionAnswer(ObjectNode session) {
        ObjectNode data = JSON.createObjectNode().put("user", session.get("username").asText())
            .put("userId", session.get("userId").asText()).put("accountId", session.get("accountId").asText())
            .put("logonOrgId", session.get("logonOrgId").asText()).put("token", session.get("token").asText())
            .put("tokenExpiresAt", session.get("expiresAt").asText());
        ObjectNode answer = JSON.createObjectNode();
        answer.set("data", data);
        return answer;
    }

    /** The session of the Bearer token in the Authorization header, null without a valid one. */
    private ObjectNode userOf(String authorization) {
        if (authorization == null) {
            return null;
        }
        Matcher bearer = BEARER.matcher(authorization);
        return bearer.find() ? sessions.get(bearer.group(1)) : null;
    }

    private static ObjectNode error(String code) {
        return JSON.createObjectNode().put("error", code);
    }

    // --- project and navigation ----------------------------------------------------------------

    private Answer portal(String page, Recorded r, ObjectNode user) {
        String cacheKey = r.query.getOrDefault("apiCacheKey", "");
        String language = cacheKey.substring(cacheKey.lastIndexOf('-') + 1);
        if (page.equals("mapConfig.json")) {
            ObjectNode config = JSON.createObjectNode().put("language", language);
            ArrayNode layers = config.putArray("layers");
            data.get("mapLayers").forEach(layers::add);
            if (user != null) {
                layers.add("account-" + user.get("accountId").asText());
            }
            return new Answer(200, "application/json", config.toString());
        }
        if (!page.startsWith("app-") && !page.equals("community")) {
            return notFound();
        }
        String title = page.replace(".html", "").replace("app-", "").replace('-', ' ');
        return new Answer(200, "text/html", "<html lang=\"" + language + "\"><body><h1>" + title + "</h1></body></html>");
    }

    private Answer flightVideo(String type, String id, JsonNode body, ObjectNode user) {
        if (user == null) {
            return unauthorized();
        }
        JsonNode content = content(id);
        if (content == null || !content.get("type").asText().equals(type)) {
            return notFound();
        }
        ObjectNode order = JSON.createObjectNode().put("id", "video-" + (videoOrders.size() + 1)).put("status", "queued")
            .put("title", body.path("title").asText(content.get("title").asText())).put("ooiId", id)
            .put("oneMinuteVideo", body.path("oneMinuteVideo").asBoolean()).put("userId", user.get("userId").asText());
        videoOrders.add(order);
        return items(Collections.singletonList(order));
    }

    /** The route of a content id, or of the LineStrings of the posted GeoJSON, with its length and time. */
    private Answer navigation(Recorded r) throws IOException {
        List<double[]> points = new ArrayList<>();
        String id = r.query.get("id");
        if (id != null) {
            JsonNode content = content(id);
            if (content == null || !content.has("geometry")) {
                return notFound();
            }
            content.get("geometry").forEach(p -> points.add(new double[]{p.get(0).asDouble(), p.get(1).asDouble()}));
        } else {
            collectLineStrings(JSON.readTree(r.body), points);
        }
        if (points.size() < 2) {
            return new Answer(400, "text/plain", "a route needs two points at least");
        }
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        String profile = r.query.getOrDefault("profile", "hiking");
        double speed = data.path("profileSpeedKmh").path(profile).asDouble(4.0);
        ObjectNode collection = JSON.createObjectNode().put("type", "FeatureCollection");
        ArrayNode features = collection.putArray("features");
        ObjectNode line = feature("LineString", JSON.valueToTree(points));
        ((ObjectNode) line.get("properties")).put("length", Math.round(length)).put("duration", Math.round(length / 1000 / speed * 60))
            .put("profile", profile).put("language", r.query.get("languageCode"));
        features.add(line);
        features.add(feature("Point", JSON.valueToTree(points.get(0))));
        ((ObjectNode) features.get(1).get("properties")).put("instruction", "start");
        features.add(feature("Point", JSON.valueToTree(points.get(points.size() - 1))));
        ((ObjectNode) features.get(2).get("properties")).put("instruction", "destination");
        return items(Collections.singletonList(collection));
    }

    private static ObjectNode feature(String geometryType, JsonNode coordinates) {
        ObjectNode feature = JSON.createObjectNode().put("type", "Feature");
        feature.putObject("geometry").put("type", geometryType).set("coordinates", coordinates);
        feature.putObject("properties");
        return feature;
    }

    private static void collectLineStrings(JsonNode geoJson, List<double[]> points) {
        if ("LineString".equals(geoJson.path("type").asText())) {
            geoJson.get("coordinates").forEach(p -> points.add(new double[]{p.get(0).asDouble(), p.get(1).asDouble()}));
        }
        geoJson.path("features").forEach(f -> collectLineStrings(f, points));
        if (geoJson.has("geometry")) {
            collectLineStrings(geoJson.get("geometry"), points);
        }
    }

    /** Metres between two points (haversine). */
    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // --- answers -------------------------------------------------------------------------------

    /** The block count ids from startIndex on (count -1 or none: all). */
    private static <T> List<T> block(List<T> all, Map<String, String> query) {
        int start = Math.min(Integer.parseInt(query.getOrDefault("startIndex", "0")), all.size());
        int count = Integer.parseInt(query.getOrDefault("count", "-1"));
        int end = count < 0 ? all.size() : Math.min(all.size(), start + count);
        return new ArrayList<>(all.subList(start, end));
    }

    private static List<JsonNode> idList(List<String> ids) {
        ObjectNode answer = JSON.createObjectNode();
        answer.set("ids", JSON.valueToTree(ids));
        return Collections.singletonList(answer);
    }

    private static Answer items(List<? extends JsonNode> items) {
        ObjectNode response = JSON.createObjectNode();
        response.putObject("answer").put("count", items.size());
        response.putArray("items").addAll(items);
        return new Answer(200, "application/json", response.toString());
    }

    private static Answer png(int argb, int size) throws IOException {
        return new Answer(200, "image/png", png(size, size, argb));
    }

    /** A PNG of one colour. */
    private static byte[] png(int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Answer notFound() {
        return new Answer(404, "text/plain", "not found");
    }

    private static Answer unauthorized() {
        return new Answer(401, "text/plain", "a valid session token is needed");
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
