/*
 * Stand-in for the app's own scale API back end (the server at LicenseData.ScaleApiUrl), which
 * can't be had here. A plain HTTP server on 127.0.0.1 with only the endpoints the app calls:
 * POST auth_url (password and refresh_token grants), GET api_changes_endpoint + the trucks,
 * routes, route stops, services, products, events, assets and messages endpoints, and POST
 * api_url + each record endpoint. Its data comes from a JSON file: page arrays named like the
 * app's tables ("Trucks", "Routes", "RouteStops", "Services", "Products", "Events", "Assets",
 * "Messages"), whose rows may carry "Version" (changes after a version) and "MeterSerialNumber"
 * (rows for one meter only); "Drivers" with Username, PasswordSha256 (hex) and optional
 * Organization/Location; optional "clientId" and "tokenSeconds". Endpoint paths are the values
 * of the app's strings (src/main/res/values/strings.xml when present, else the data file's
 * "endpoints" object, keyed by string name). Each message is handed to a meter once. Every
 * accepted record is kept per endpoint name, for records(name).
 */
package scaleapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScaleApiServer {

    /** Changes endpoints (string name) and the page each one answers with. */
    private static final String[][] PAGES = {{"api_trucks_endpoint", "Trucks"}, {"api_routes_endpoint", "Routes"},
            {"api_route_stops_endpoint", "RouteStops"}, {"api_services_endpoint", "Services"},
            {"api_products_endpoint", "Products"}, {"api_events_endpoint", "Events"},
            {"api_assets_endpoint", "Assets"}, {"api_messages_endpoint", "Messages"}};
    /** Record endpoints (string name) that take a POSTed JSON array of records. */
    private static final String[] RECORDS = {"loads_api_endpoint", "missed_loads_api_endpoint",
            "confirm_pickup_endpoint", "arrive_endpoint", "depart_endpoint", "events_api_endpoint",
            "assets_api_endpoint", "learn_location_api_endpoint", "zero_api_endpoint", "landfill_api_endpoint",
            "meter_power_api_endpoint", "gps_api_endpoint", "api_messages_endpoint"};

    private final JSONObject data;
    private final Map<String, String> strings = new HashMap<>();
    private final Map<String, Object[]> accessTokens = new HashMap<>(); // token -> {username, expiry ms}
    private final Map<String, String> refreshTokens = new HashMap<>();  // token -> username
    private final Map<String, JSONArray> posted = new HashMap<>();
    private final Set<String> delivered = new HashSet<>();              // meter + message index
    private int latestVersion;
    private HttpServer server;

    public ScaleApiServer(String dataJson) throws JSONException, IOException {
        data = new JSONObject(dataJson);
        JSONObject endpoints = data.optJSONObject("endpoints");
        if (endpoints != null) {
            for (Iterator<String> names = endpoints.keys(); names.hasNext(); ) {
                String name = names.next();
                strings.put(name, endpoints.getString(name));
            }
        }
        Path res = Paths.get("src/main/res/values/strings.xml");
        if (Files.exists(res)) {
            Matcher m = Pattern.compile("<string name=\"(\\w+)\"[^>]*>([^<]*)</string>").matcher(Files.readString(res));
            while (m.find()) strings.put(m.group(1), m.group(2).trim());
        }
        for (String[] page : PAGES) {
            JSONArray rows = data.optJSONArray(page[1]);
            for (int i = 0; rows != null && i < rows.length(); i++) {
                latestVersion = Math.max(latestVersion, rows.getJSONObject(i).optInt("Version"));
            }
        }
    }

    public ScaleApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "{\"Message\":" + JSONObject.quote(e.toString()) + "}");
            }
        });
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base address to store as LicenseData.ScaleApiUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The records accepted so far on one record endpoint, named as its string (e.g. "loads_api_endpoint"). */
    public synchronized JSONArray records(String endpointName) throws JSONException {
        return new JSONArray(posted.getOrDefault(endpointName, new JSONArray()).toString());
    }

    private String path(String... names) {
        StringBuilder path = new StringBuilder("/");
        for (String name : names) path.append(strings.get(name));
        return path.toString().replaceAll("/+", "/");
    }

    private synchronized void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean post = ex.getRequestMethod().equals("POST");
        if (post && path.equals(path("auth_url"))) {
            token(ex, parse(body, "&"));
            return;
        }
        for (String[] page : PAGES) {
            if (!post && path.equals(path("api_changes_endpoint", page[0]))) {
                if (authorized(ex)) changes(ex, page[1], parse(ex.getRequestURI().getRawQuery(), "&"));
                return;
            }
        }
        for (String name : RECORDS) {
            if (post && path.equals(path("api_url", name))) {
                if (authorized(ex)) store(ex, name, new JSONArray(body));
                return;
            }
        }
        reply(ex, 404, "{\"Message\":\"No resource at " + path + "\"}");
    }

    /** OAuth password and refresh_token grants; the reply holds only the Driver table's token columns. */
    private void token(HttpExchange ex, Map<String, String> form) throws Exception {
        String clientId = data.optString("clientId", null);
        String user = null;
        if (clientId == null || clientId.equals(form.get("client_id"))) {
            if ("password".equals(form.get("grant_type"))) {
                JSONArray drivers = data.optJSONArray("Drivers");
                for (int i = 0; drivers != null && i < drivers.length(); i++) {
                    JSONObject d = drivers.getJSONObject(i);
                    if (d.getString("Username").equalsIgnoreCase(form.get("username"))
                            && d.getString("PasswordSha256").equalsIgnoreCase(sha256(form.getOrDefault("password", "")))
                            && d.optString("Organization", form.get("organization")).equals(form.get("organization"))
                            && d.optString("Location", form.get("location")).equals(form.get("location"))) {
                        user = d.getString("Username");
                    }
                }
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                user = refreshTokens.get(form.get("refresh_token"));
            }
        }
        if (user == null) {
            reply(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"The user name or password is incorrect.\"}");
            return;
        }
        int seconds = data.optInt("tokenSeconds", 86400);
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Object[]{user, System.currentTimeMillis() + seconds * 1000L});
        refreshTokens.put(refresh, user);
        JSONObject reply = new JSONObject().put("access_token", access).put("token_type", "bearer")
                .put("expires_in", seconds).put("refresh_token", refresh);
        reply(ex, 200, reply.toString());
    }

    private boolean authorized(HttpExchange ex) throws IOException {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Object[] token = header == null || !header.toLowerCase().startsWith("bearer ") ? null
                : accessTokens.get(header.substring(7).trim());
        if (token != null && (long) token[1] > System.currentTimeMillis()) return true;
        reply(ex, 401, "{\"Message\":\"Authorization has been denied for this request.\"}");
        return false;
    }

    /**
     * Rows changed at or after ?version= (messages: those not yet handed to this meter), for the
     * given meterSerialNumber when a row names one, numbered from 1 and cut to minRow <= n < maxRow.
     */
    private void changes(HttpExchange ex, String page, Map<String, String> query) throws Exception {
        int version = Integer.parseInt(query.getOrDefault("version", "0"));
        String meter = query.getOrDefault("meterSerialNumber", "");
        int minRow = Integer.parseInt(query.getOrDefault("minRow", "1"));
        int maxRow = Integer.parseInt(query.getOrDefault("maxRow", "" + Integer.MAX_VALUE));
        JSONArray rows = data.optJSONArray(page);
        JSONArray out = new JSONArray();
        for (int i = 0, n = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            String rowMeter = row.optString("MeterSerialNumber");
            if (!meter.isEmpty() && !rowMeter.isEmpty() && !rowMeter.equals(meter)) continue;
            if (page.equals("Messages") ? !delivered.add(meter + "/" + i) : row.optInt("Version") < version) continue;
            n++;
            if (n >= minRow && n < maxRow) out.put(row);
        }
        JSONObject changes = new JSONObject().put("LatestVersion", latestVersion).put(page, out);
        reply(ex, 200, new JSONArray().put(changes).toString());
    }

    /**
     * Keeps a batch of records unless one repeats the MeterSerialNumber, DateTime and Msg of a stored
     * record, which refuses the whole batch as the database's primary key would. The reply lists
     * the records taken.
     */
    private void store(HttpExchange ex, String name, JSONArray batch) throws Exception {
        JSONArray stored = posted.computeIfAbsent(name, k -> new JSONArray());
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < stored.length(); i++) keys.add(key(stored.getJSONObject(i)));
        for (int i = 0; i < batch.length(); i++) {
            if (batch.getJSONObject(i).has("DateTime") && !keys.add(key(batch.getJSONObject(i)))) {
                reply(ex, 500, new JSONObject().put("Message", "Violation of PRIMARY KEY constraint. Cannot insert"
                        + " duplicate key (" + key(batch.getJSONObject(i)) + ").").toString());
                return;
            }
        }
        for (int i = 0; i < batch.length(); i++) stored.put(batch.get(i));
        JSONObject reply = new JSONObject().put("VersionNumber", latestVersion + 1).put(strings.get("api_records_key"), batch);
        reply(ex, 200, new JSONArray().put(reply).toString());
    }

    private static String key(JSONObject record) {
        return record.optString("MeterSerialNumber") + " " + record.optString("DateTime") + " " + record.optString("Msg");
    }

    private static Map<String, String> parse(String text, String separator) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: ScaleApiServer <data file> [port] */
    public static void main(String[] args) throws Exception {
        ScaleApiServer server = new ScaleApiServer(Files.readString(Paths.get(args[0])))
                .start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Scale API stand-in listening on " + server.getUrl());
    }
}
