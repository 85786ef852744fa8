/*
 * Stand-in for the servers the app talks to, for tests and the README's start command. It is not
 * the real product: a small HTTPS server on localhost that plays the API gateway (its version
 * answer, see ServerSettingsActivity's connection test), the LN SOAP services (Ln.java), the
 * document store (IDM/api: upload, search, stream), the user services (Mingle user detail and
 * usermgt users/me), the OAuth 2 identity endpoints (authorize, token, revoke) and an analytics
 * collector. Key store: the PKCS12 file named by -Dstub.keystore (password changeit). Its data
 * comes from data.json beside this file; what the app creates is kept in memory while it runs.
 *
 * URLs: gateway {base}/ionapi (the .ionapi "iu"), tenant path {base}/ionapi/{tenant}/...,
 * identity {base}/as/authorization.oauth2 | token.oauth2 | revoke_token.oauth2, analytics
 * {base}/analytics/... (any path below it, POST JSON).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    /** The app's OAuth redirect URI (mdm/MDMConstants.CALLBACK_URL). */
    public static final String REDIRECT_URI = "com.branerix.LN.nonconformancereporting://oidc_callback";
    /** The client name SettingsUtil.validateServer expects in a server configuration. */
    public static final String CLIENT_NAME = "LN Non-Conformance Reporting Android";
    static final String GATEWAY = "/ionapi", AUTH = "/as/", ANALYTICS = "/analytics/";
    private static final String JSON = "application/json";
    private static final Pattern STREAM = Pattern.compile("IDM/api/items/([^/]+)/resource/stream");
    private static final Pattern XQUERY_ATTR = Pattern.compile("@(\\w+)\\s*=\\s*\"([^\"]*)\"");

    /** Tokens issued to one user; the flags are cleared by expiry (expireAccessTokens), revocation or a refresh. */
    public static final class Tokens {
        public String accessToken, refreshToken, idToken, userName;
        public boolean accessValid = true, refreshValid = true;
    }

    /** A document stored through IDM/api/bc; attrs holds MDS_EntityType, MDS_AccountingEntity and MDS_id1. */
    public record Attachment(String pid, String ncrId, Map<String, String> attrs, String fileName, String mimeType,
                             byte[] bytes, String ticket) {
    }

    /** An NCR as the server holds it: fields by the request's element names (Value/UOM for the quantity). */
    public static final class Ncr {
        public String id, company, reportedBy, assignedTo;
        public boolean submitted;
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** Lot/serial rows: Sequence, Lot, Serial, Value, UOM. */
        public final List<Map<String, String>> lots = new ArrayList<>();
    }

    private final JsonObject data;
    private final Ln ln;
    private final HttpsServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final List<Tokens> issued = new ArrayList<>();
    private final List<String> revoked = new ArrayList<>();
    private final List<Attachment> attachments = new ArrayList<>();
    private final List<String> analyticsPosts = new ArrayList<>();

    private StandInServer(int port) throws IOException, GeneralSecurityException {
        data = loadData();
        ln = new Ln(data);
        String keystore = System.getProperty("stub.keystore");
        if (keystore == null) throw new IllegalStateException("-Dstub.keystore=<PKCS12 file> is not set");
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this::handle);
    }

    /** Starts the server on the port (0 = any free one) and prints its base URL. */
    public static StandInServer start(int port) throws IOException, GeneralSecurityException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        System.out.println("Stand-in server listening on " + server.baseUrl());
        return server;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Server configuration: " + server.configJson());
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "https://localhost:" + http.getAddress().getPort();
    }

    /** The gateway base URL ("iu"); the app's requests go to gatewayUrl()/tenant()/... */
    public String gatewayUrl() {
        return baseUrl() + GATEWAY;
    }

    public String tenant() {
        return data.get("tenant").getAsString();
    }

    /** Base URL for an analytics ClientConfig: every POST below it is kept. */
    public String analyticsUrl() {
        return baseUrl() + ANALYTICS;
    }

    /** The data file as loaded (users, companies, items, orders...). */
    public JsonObject data() {
        return data;
    }

    /** The server configuration (.ionapi / QR JSON) that points the app at this server. */
    public String configJson() {
        JsonObject c = new JsonObject();
        c.addProperty("ci", data.get("clientId").getAsString());
        c.addProperty("cs", data.get("clientSecret").getAsString());
        c.addProperty("iu", gatewayUrl());
        c.addProperty("pu", baseUrl() + AUTH);
        c.addProperty("oa", "authorization.oauth2");
        c.addProperty("ot", "token.oauth2");
        c.addProperty("or", "revoke_token.oauth2");
        c.addProperty("ru", REDIRECT_URI);
        c.addProperty("ti", tenant());
        c.addProperty("ev", "STANDIN");
        c.addProperty("v", "1.0");
        c.addProperty("cn", CLIENT_NAME);
        JsonArray scopes = new JsonArray();
        scopes.add("openid");
        scopes.add("profile");
        c.add("sc", scopes);
        return c.toString();
    }

    /** Tokens for the first user of the data file, as if the sign-in had happened. */
    public Tokens issueTokens() {
        return issueTokens(firstUserName());
    }

    public synchronized Tokens issueTokens(String userName) {
        return issue(ln.user(userName));
    }

    /** Every access token stops being valid (refresh tokens stay), so the next call gets a 401. */
    public synchronized void expireAccessTokens() {
        issued.forEach(t -> t.accessValid = false);
    }

    /** Every token set issued so far, in order, with its state. */
    public synchronized List<Tokens> issuedTokens() {
        return new ArrayList<>(issued);
    }

    public synchronized List<String> revokedTokens() {
        return new ArrayList<>(revoked);
    }

    public synchronized List<Ncr> ncrs() {
        return new ArrayList<>(ln.ncrs);
    }

    public synchronized Ncr ncr(String id) {
        return ln.find(id);
    }

    public synchronized List<Attachment> attachments() {
        return new ArrayList<>(attachments);
    }

    /** The bodies of the analytics posts received, in order. */
    public synchronized List<String> analyticsPosts() {
        return new ArrayList<>(analyticsPosts);
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("data.json");
        if (in == null) in = Files.newInputStream(Path.of("stubs/server/standin/data.json"));
        try (InputStreamReader reader = new InputStreamReader(in, UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            if (path.startsWith(AUTH)) {
                oauth(ex, path, query, body);
            } else if (path.startsWith(ANALYTICS) && method.equals("POST")) {
                JsonParser.parseString(body);
                analyticsPosts.add(body);
                send(ex, 200, JSON, "{\"received\":" + analyticsPosts.size() + "}");
            } else if (path.equals(GATEWAY) || path.equals(GATEWAY + "/")) {
                send(ex, 200, JSON, "{\"versionNumber\":\"" + data.get("versionNumber").getAsString() + "\"}");
            } else if (!path.startsWith(GATEWAY + "/" + tenant() + "/")) {
                send(ex, 404, JSON, "{\"error\":\"No service at " + path + "\"}");
            } else {
                api(ex, path.substring((GATEWAY + "/" + tenant() + "/").length()), method, query, body);
            }
        } catch (Ln.Fault f) {
            send(ex, 500, "text/xml", Ln.fault(f));
        } catch (JsonParseException | IllegalStateException e) {
            send(ex, 400, JSON, "{\"error\":\"Malformed JSON: " + String.valueOf(e.getMessage()).replace('"', '\'') + "\"}");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/xml", Ln.fault(new Ln.Fault("500", "Stand-in server error: " + e)));
        }
    }

    private void api(HttpExchange ex, String api, String method, Map<String, String> query, String body) throws Exception {
        Matcher stream = STREAM.matcher(api);
        JsonObject user = null;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        for (Tokens t : issued) {
            if (t.accessValid && auth != null && auth.equals("Bearer " + t.accessToken)) user = ln.user(t.userName);
        }
        if (stream.matches() && method.equals("GET")) {
            Attachment a = attachments.stream().filter(x -> x.pid.equals(stream.group(1))).findFirst().orElse(null);
            if (a == null) {
                send(ex, 404, JSON, "{\"error\":{\"message\":\"Item " + stream.group(1) + " not found\"}}");
            } else if (user == null && !a.ticket.equals(query.get("$token"))) {
                unauthorized(ex);
            } else {
                ex.getResponseHeaders().set("Content-Type", a.mimeType);
                ex.sendResponseHeaders(200, a.bytes.length == 0 ? -1 : a.bytes.length);
                ex.getResponseBody().write(a.bytes);
                ex.close();
            }
            return;
        }
        if (user == null) {
            unauthorized(ex);
            return;
        }
        switch (api) {
            case "LN/c4ws/services/Company":
                send(ex, 200, "text/xml", ln.companyList(body));
                break;
            case "LN/c4ws/services/NonConformanceReporting_WT":
                send(ex, 200, "text/xml", ln.nonConformance(body, user));
                break;
            case "IDM/api/bc":
                send(ex, 200, JSON, upload(body));
                break;
            case "IDM/api/items/search":
                send(ex, 200, JSON, search(body, query));
                break;
            case "Mingle/SocialService.Svc/User/Detail":
                send(ex, 200, JSON, "{\"UserDetailList\":[{\"UserName\":\"" + user.get("userName").getAsString()
                        + "\",\"UserGUID\":\"" + user.get("guid").getAsString() + "\"}],\"ErrorList\":[]}");
                break;
            case "ifsservice/usermgt/v2/users/me":
                send(ex, 200, JSON, "{\"response\":{\"userlist\":[{\"id\":\"" + user.get("guid").getAsString()
                        + "\",\"ifsPersonId\":\"" + user.get("personId").getAsString()
                        + "\",\"userName\":\"" + user.get("userName").getAsString() + "\"}]}}");
                break;
            default:
                send(ex, 404, JSON, "{\"error\":\"No service at " + api + "\"}");
        }
    }

    // ---- identity: authorize (302 to the redirect URI with a code), token, revoke ----

    private void oauth(HttpExchange ex, String path, Map<String, String> query, String body) throws IOException {
        Map<String, String> form = form(body);
        if (path.endsWith("revoke_token.oauth2")) {
            String token = form.getOrDefault("token", "");
            // The token is revoked without checking the client's credentials or a token_type_hint,
            // whereas the OAuth 2 revocation endpoint requires a confidential client such as this
            // one to authenticate.
            for (Tokens t : issued) {
                if (t.refreshToken.equals(token) || t.accessToken.equals(token)) {
                    t.accessValid = t.refreshValid = false;
                    revoked.add(token);
                }
            }
            send(ex, 200, JSON, "");
        } else if (path.endsWith("token.oauth2")) {
            String basic = ex.getRequestHeaders().getFirst("Authorization");
            if (basic != null && basic.startsWith("Basic ")) {
                String[] pair = new String(Base64.getDecoder().decode(basic.substring(6).trim()), UTF_8).split(":", 2);
                form.putIfAbsent("client_id", URLDecoder.decode(pair[0], UTF_8));
                form.putIfAbsent("client_secret", pair.length > 1 ? URLDecoder.decode(pair[1], UTF_8) : "");
            }
            if (!data.get("clientId").getAsString().equals(form.get("client_id"))
                    || !data.get("clientSecret").getAsString().equals(form.get("client_secret"))) {
                send(ex, 401, JSON, "{\"error\":\"invalid_client\",\"error_description\":\"Unknown client or wrong secret\"}");
                return;
            }
            JsonObject user = null;
            if ("authorization_code".equals(form.get("grant_type"))) {
                // The code is looked up on its own, and the request's redirect_uri and any PKCE
                // code_verifier are ignored. OAuth 2 requires the redirect_uri to match the one
                // sent to the authorize endpoint, and the verifier to match its challenge. A code
                // works only once, because remove drops it, but it never expires.
                user = codes.remove(form.getOrDefault("code", ""));
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                Tokens old = issued.stream().filter(t -> t.refreshValid && t.refreshToken.equals(form.get("refresh_token")))
                        .findFirst().orElse(null);
                if (old != null) {
                    old.refreshValid = false;
                    user = ln.user(old.userName);
                }
            }
            if (user == null) {
                send(ex, 400, JSON, "{\"error\":\"invalid_grant\",\"error_description\":\"The code or refresh token is unknown, used or revoked\"}");
                return;
            }
            Tokens t = issue(user);
            // expires_in is always 7200, but the access token does not lapse with time here. It
            // stays valid until expireAccessTokens runs or the token is revoked, while a real
            // server rejects it once that lifetime has passed.
            send(ex, 200, JSON, "{\"access_token\":\"" + t.accessToken + "\",\"refresh_token\":\"" + t.refreshToken
                    + "\",\"id_token\":\"" + t.idToken + "\",\"token_type\":\"Bearer\",\"expires_in\":7200}");
        } else if (path.endsWith("authorization.oauth2")) {
            String redirect = query.get("redirect_uri");
            if (redirect == null) {
                send(ex, 400, "text/plain", "redirect_uri is missing");
                return;
            }
            String params;
            // Only client_id, response_type and the user are checked before a code goes to the
            // given redirect_uri. Any redirect_uri is accepted, whereas an OAuth 2 server compares
            // it with the URI registered for the client.
            if (!data.get("clientId").getAsString().equals(query.get("client_id"))) {
                params = "error=unauthorized_client";
            } else if (!"code".equals(query.get("response_type"))) {
                params = "error=unsupported_response_type";
            } else if (ln.user(query.getOrDefault("login_hint", firstUserName())) == null) {
                params = "error=access_denied";
            } else {
                String code = token();
                codes.put(code, ln.user(query.getOrDefault("login_hint", firstUserName())));
                params = "code=" + code;
            }
            if (query.containsKey("state")) params += "&state=" + URLEncoder.encode(query.get("state"), UTF_8);
            ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + params);
            send(ex, 302, "text/plain", "");
        } else {
            send(ex, 404, JSON, "{\"error\":\"No identity endpoint at " + path + "\"}");
        }
    }

    private String firstUserName() {
        return Ln.list(data, "users").get(0).get("userName").getAsString();
    }

    private Tokens issue(JsonObject user) {
        String name = user.get("userName").getAsString();
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String claims = "{\"iss\":\"" + baseUrl() + "\",\"sub\":\"" + user.get("guid").getAsString() + "\",\"aud\":\""
                + data.get("clientId").getAsString() + "\",\"name\":\"" + user.get("employeeName").getAsString()
                + "\",\"preferred_username\":\"" + name + "\",\"iat\":" + now + ",\"exp\":" + (now + 7200) + "}";
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(UTF_8)) + ".";
        Tokens t = new Tokens();
        t.accessToken = token();
        t.refreshToken = token();
        t.idToken = idToken;
        t.userName = name;
        issued.add(t);
        return t;
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- document store: upload (bc), search by XQuery attributes, stream ----

    private String upload(String body) throws Ln.Fault {
        JsonObject item = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("item");
        if (item == null) throw new Ln.Fault("400", "The upload has no item");
        Map<String, String> attrs = new HashMap<>();
        for (JsonElement a : item.getAsJsonObject("attrs").getAsJsonArray("attr")) {
            attrs.put(a.getAsJsonObject().get("name").getAsString(), a.getAsJsonObject().get("value").getAsString());
        }
        JsonObject res = item.getAsJsonObject("resrs").getAsJsonArray("res").get(0).getAsJsonObject();
        if (attrs.get("MDS_id1") == null || !res.has("base64")) throw new Ln.Fault("400", "The upload needs MDS_id1 and a resource");
        String pid = item.get("entityName").getAsString() + "-" + (attachments.size() + 1) + "-1-LATEST";
        Attachment a = new Attachment(pid, attrs.get("MDS_id1"), attrs, res.get("filename").getAsString(),
                res.get("mimetype").getAsString(), Base64.getMimeDecoder().decode(res.get("base64").getAsString()), token());
        attachments.add(a);
        return "{\"item\":" + describe(a) + "}";
    }

    private String search(String xquery, Map<String, String> query) {
        Map<String, String> wanted = new HashMap<>();
        Matcher m = XQUERY_ATTR.matcher(xquery);
        while (m.find()) wanted.put(m.group(1), m.group(2));
        List<String> found = new ArrayList<>();
        for (Attachment a : attachments) {
            if (wanted.entrySet().stream().allMatch(w -> w.getValue().equals(a.attrs.get(w.getKey())))) found.add(describe(a));
        }
        int offset = Integer.parseInt(query.getOrDefault("$offset", "0")), limit = Integer.parseInt(query.getOrDefault("$limit", "20"));
        List<String> page = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
        return "{\"items\":{\"item\":[" + String.join(",", page) + "],\"@offset\":" + offset + ",\"@limit\":" + limit
                + ",\"@total\":" + found.size() + "}}";
    }

    private String describe(Attachment a) {
        JsonObject res = new JsonObject();
        res.addProperty("filename", a.fileName);
        res.addProperty("mimetype", a.mimeType);
        res.addProperty("size", a.bytes.length);
        res.addProperty("url", gatewayUrl() + "/" + tenant() + "/IDM/api/items/" + a.pid + "/resource/stream?$token=" + a.ticket);
        JsonObject item = new JsonObject();
        item.addProperty("pid", a.pid);
        item.addProperty("entityName", "MDS_GenericDocument");
        item.add("resrs", new JsonObject());
        item.getAsJsonObject("resrs").add("res", new JsonArray());
        item.getAsJsonObject("resrs").getAsJsonArray("res").add(res);
        return item.toString();
    }

    // ---- plumbing ----

    private void unauthorized(HttpExchange ex) throws IOException {
        send(ex, 401, JSON, "{\"error\":\"invalid_token\",\"error_description\":\"The access token is missing, expired or revoked\"}");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
        ex.close();
    }
}
