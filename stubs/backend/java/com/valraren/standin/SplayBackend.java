/*
 * Stand-in for the Splay backend (the sign-in, game-content, billing and tracking servers that
 * SplayNetworkHelper calls), which can't be had here. It listens with HTTPS on 127.0.0.1:443 and
 * HTTP on 127.0.0.1:80; the test JVM reaches it under the code's own host names through a hosts
 * file and a trust store (see pom.xml). Every answer is computed from the request and the state it
 * keeps: the apps it knows, the accounts it registered, the sessions and OTPs it issued, the news,
 * banners, rankings and purchases in its catalogue, and the events it was sent. Bad input gets
 * {"status": false, "error_code": n, "message": "..."}. It only records the OTPs it "texts": a
 * test or the host reads them with lastOtp. Purchases stay unpaid unless a caller of markPaid or
 * addWebPurchase (a test's own call) says otherwise.
 */
package com.valraren.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request to either server goes through handle: the query string and then the body (JSON when
 * the Content-Type says so, else form-encoded) fill one parameter map, with body keys overwriting
 * query keys, and the request is recorded as a Hit before any answer. Paths ending in .png get the
 * fixed image; every other request is routed by the Host header, port stripped, and then by path,
 * holding this object's lock so the state maps are changed by one request at a time. An unknown
 * route gets the error JSON with status 404; unparsable JSON gets an error body sent with status
 * 200.
 */
public final class SplayBackend implements AutoCloseable {

    /** One request the backend answered. */
    public static final class Hit {
        public final String host;
        public final String method;
        public final String path;
        public final Map<String, Object> params;
        public final Map<String, String> headers;
        public final String clientIp;

        Hit(String host, String method, String path, Map<String, Object> params, Map<String, String> headers, String clientIp) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.clientIp = clientIp;
        }

        public String param(String name) {
            Object value = params.get(name);
            return value == null ? null : String.valueOf(value);
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    /** An app that may call the backend, known by its API keys. */
    public static final class App {
        public final long serviceId;
        public boolean sdkStatus = true;
        public boolean ingameButton = true;
        public boolean requireUpdateInfo;
        public boolean showLog;
        public int forceUpdate;
        public String privacyUrlEn = "";
        public String tosUrlEn = "";
        public List<String> loginMethods = new ArrayList<>(List.of("USERNAME", "GUEST"));
        public List<String> trackedEvents = new ArrayList<>(List.of("screen_view", "install_from_GG"));

        App(long serviceId) {
            this.serviceId = serviceId;
        }
    }

    static final class Account {
        final long id;
        String username;
        String password;
        String email = "";
        String mobile = "";
        String passport = "";
        boolean guest;
        boolean infoUpdated;
        JSONObject info;

        Account(long id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    static final class Otp {
        final String code;
        final JSONObject pending;

        Otp(String code, JSONObject pending) {
            this.code = code;
            this.pending = pending;
        }
    }

    private static final Pattern USERNAME = Pattern.compile("^[a-z0-9_]{6,30}$");
    private static final Pattern MOBILE = Pattern.compile("^0\\d{9,10}$");
    private static final long EXPIRES_IN = 86400;
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAECAIAAAA8r+mnAAAAEUlEQVR4nGOQ63iKFTFQTwIAjMsxYTLPlk0AAAAASUVORK5CYII=");

    public final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final Map<String, App> apps = new HashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> lastOtpByMobile = new HashMap<>();
    private final Map<String, Long> guestsByDevice = new HashMap<>();
    private final Map<String, Long> partnerTokens = new HashMap<>();
    private final Map<Long, Integer> playTime = new HashMap<>();
    private final List<JSONObject> news = new ArrayList<>();
    private final List<JSONObject> banners = new ArrayList<>();
    private final List<JSONObject> roles = new ArrayList<>();
    private final List<JSONObject> guilds = new ArrayList<>();
    private final List<JSONObject> webPurchases = new ArrayList<>();
    private final Map<String, Boolean> paidTransactions = new HashMap<>();
    private final List<JSONObject> sponsors = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextAccountId = 100001;
    private long nextRequestId = 5001;

    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "splay-backend");
        t.setDaemon(true);
        return t;
    });

    /** Starts on 127.0.0.1:443 and :80 with the demo app of assets/developer_config.properties. */
    public static SplayBackend start() throws Exception {
        return new SplayBackend(Integer.getInteger("standin.https.port", 443), Integer.getInteger("standin.http.port", 80));
    }

    private SplayBackend(int httpsPort, int httpPort) throws Exception {
        reset();
        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("standin.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        // Conscrypt, as on Robolectric's client side: once Robolectric has installed it, the JDK's
        // own TLS server side no longer starts in this JVM.
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void close() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- state

    /** Forgets everything and seeds the demo app and its catalogue again. */
    public synchronized void reset() {
        hits.clear();
        apps.clear();
        accounts.clear();
        sessions.clear();
        otps.clear();
        lastOtpByMobile.clear();
        guestsByDevice.clear();
        partnerTokens.clear();
        playTime.clear();
        news.clear();
        banners.clear();
        roles.clear();
        guilds.clear();
        webPurchases.clear();
        paidTransactions.clear();
        sponsors.clear();
        App demo = addApp("splay-demo-key", "splay-demo-sandbox-key", 1001);
        long now = System.currentTimeMillis() / 1000;
        addNews(demo.serviceId, "Server Phoenix opens", false, now - 3600, 0);
        addNews(demo.serviceId, "Double experience weekend", true, now - 7200, now + 3 * 86400);
        addNews(demo.serviceId, "Patch notes 1.2", false, now - 86400, 0);
        addNews(demo.serviceId, "Guild war season", true, now - 2 * 86400, now + 5 * 3600);
        addBanner(demo.serviceId, "Welcome back", "popup", "browser");
        addBanner(demo.serviceId, "Top-up bonus", "trigger-banner", "webview");
        addRole(demo.serviceId, 1, "S1 Phoenix", "Aria", 12000, 45, 3);
        addRole(demo.serviceId, 2, "S2 Dragon", "Borin", 15500, 40, 5);
        addRole(demo.serviceId, 1, "S1 Phoenix", "Cato", 9000, 52, 1);
        addGuild(demo.serviceId, 1, "S1 Phoenix", "Red Lotus", 88000, 7, "Aria");
        addGuild(demo.serviceId, 2, "S2 Dragon", "Iron Wolves", 91000, 6, "Borin");
    }

    public synchronized App addApp(String apiKey, String sandboxApiKey, long serviceId) {
        App app = new App(serviceId);
        apps.put(apiKey, app);
        apps.put(sandboxApiKey, app);
        return app;
    }

    public synchronized void removeApp(String apiKey) {
        apps.remove(apiKey);
    }

    public synchronized App app(String apiKey) {
        return apps.get(apiKey);
    }

    public synchronized void addNews(long serviceId, String title, boolean isEvent, long publishedAt, long eventEndsAt) {
        int id = 700 + news.size() + 1;
        news.add(new JSONObject(Map.of("serviceId", serviceId, "id", id, "title", title, "isEvent", isEvent,
                "publishDateInt", publishedAt, "eventEndTimeInt", eventEndsAt,
                "imageUrl", "http://mobile.example/news/" + id + ".png",
                "detail", "<p>" + title + ": all the details.</p>")));
    }

    public synchronized void addBanner(long serviceId, String title, String type, String openType) {
        int id = 900 + banners.size() + 1;
        banners.add(new JSONObject(Map.of("serviceId", serviceId, "id", id, "title", title, "type", type,
                "image_url", "http://mobile.example/banner/" + id + ".png",
                "destination_url", "https://services.example/promo/" + id, "sort", banners.size() + 1,
                "url_open_type", openType)));
    }

    public synchronized void clearBanners() {
        banners.clear();
    }

    public synchronized void addRole(long serviceId, int serverId, String serverName, String roleName, long power, int level, int vip) {
        roles.add(new JSONObject(Map.of("serviceId", serviceId, "serverId", serverId, "serverName", serverName,
                "roleName", roleName, "power", power, "level", level, "vip", vip)));
    }

    public synchronized void addGuild(long serviceId, int serverId, String serverName, String name, long power, int level, String ceo) {
        guilds.add(new JSONObject(Map.of("serviceId", serviceId, "serverId", serverId, "serverName", serverName,
                "name", name, "power", power, "level", level, "ceo", ceo)));
    }

    /** The code last texted to mobile, or null. */
    public synchronized String lastOtp(String mobile) {
        return lastOtpByMobile.get(mobile);
    }

    /** Marks an in-app transaction as paid: only then does from_inapp accept it. */
    public synchronized void markPaid(String transactionId) throws JSONException {
        paidTransactions.put(transactionId, true);
    }

    /** A purchase the player paid on the web, waiting to be delivered in the game. */
    public synchronized void addWebPurchase(String username, String transactionId, long amount, String currency) {
        webPurchases.add(new JSONObject(Map.of("username", username, "transactionId", transactionId,
                "purchaseAmount", String.valueOf(amount), "paymentType", "web", "currency", currency,
                "eventName", "purchase", "delivered", false)));
    }

    public synchronized void setAccountContact(String username, String email, String mobile) {
        Account account = byName(username);
        account.email = email;
        account.mobile = mobile;
    }

    /** The requests whose path ends with suffix. */
    public List<Hit> hits(String suffix) {
        List<Hit> found = new ArrayList<>();
        for (Hit hit : hits) if (hit.path.endsWith(suffix)) found.add(hit);
        return found;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("application/json") && !body.isEmpty()) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.get(key));
                }
            } else {
                parseForm(body, params);
            }
            Map<String, String> headers = new HashMap<>();
            for (String name : List.of("Authorization", "App-Version", "Device-Id")) {
                String value = exchange.getRequestHeaders().getFirst(name);
                if (value != null) headers.put(name, value);
            }
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Hit hit = new Hit(host, exchange.getRequestMethod(), path, params, headers,
                    exchange.getRemoteAddress().getAddress().getHostAddress());
            hits.add(hit);
            if (path.endsWith(".png")) {
                send(exchange, "image/png", PNG);
                return;
            }
            JSONObject answer;
            synchronized (this) {
                answer = route(hit);
            }
            int status = answer == null ? 404 : 200;
            if (answer == null) answer = error(404, "no such endpoint: " + path);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (JSONException e) {
            send(exchange, "application/json", error(400, "bad JSON: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String text, Map<String, Object> into) throws JSONException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JSONObject route(Hit r) throws JSONException {
        String p = r.path;
        switch (r.host) {
            case "graph.example":
            case "sandbox.graph.example":
            case "graph-backup.example":
                if (p.equals("/")) return ok();
                if (p.equals("/appconfig/default.aspx")) return remoteConfig(r);
                if (p.startsWith("/accountapiv4/server/")) return account(r, p.substring("/accountapiv4/server/".length()).replace(".aspx", ""));
                if (p.equals("/billingapi/server/get_inapp_product.aspx")) return inAppProducts(r);
                if (p.equals("/billingapiv4/server/from_inapp.aspx")) return fromInApp(r);
                return null;
            case "services.example":
                switch (p) {
                    case "/ads/v1/lpm": return webPurchases(r);
                    case "/ads/v1/log": return eventLog(r);
                    case "/spa/Button/trackinginfo": return trackingInfo(r);
                    case "/spa/button/appinfo": return appInfo(r);
                    case "/spa/content/news": return newsList(r);
                    case "/spa/content/newsdetail": return newsDetail(r);
                    case "/spa/ranking/role": return roleRanking(r);
                    case "/spa/ranking/group": return guildRanking(r);
                    case "/spa/ranking/servers": return servers(r);
                    case "/inf/Users/authenTokenSdk": return authenTokenSdk(r);
                    case "/inf/support/submitSupport": return submitSupport(r);
                    default: return null;
                }
            case "timetracking.example":
                if (p.equals("/api/v1/auth/partner_login")) return partnerLogin(r);
                if (p.equals("/api/v1/time/update")) return timeUpdate(r);
                return null;
            case "crm-ads.example":
                if (p.equals("/api/dynamic-advertising/contents")) return bannerList(r);
                return null;
            default:
                return null;
        }
    }

    private JSONObject account(Hit r, String name) throws JSONException {
        switch (name) {
            case "register": return register(r);
            case "login": return login(r);
            case "fast_login": return fastLogin(r);
            case "logout": return logout(r);
            case "update_profile": return bindAccount(r);
            case "register_mobile": return registerMobile(r);
            case "register_mobile_active": return activateMobile(r);
            case "forgot_by_email": return forgotByEmail(r);
            case "forgot_by_mobile": return forgotByMobile(r);
            case "delete": return deleteAccount(r);
            case "delete_by_email": return deleteByEmail(r);
            case "delete_by_mobile": return deleteByMobile(r);
            case "change_passport": return changePassport(r);
            case "get_user_info": return userInfo(r);
            case "get_user_info_by_name": return userInfoByName(r);
            case "check_device": return checkDevice(r);
            case "check_updateinfo": return checkUpdateInfo(r);
            case "update_infomation": return updateInformation(r);
            case "authen_otp_myvtc": return authenOtp(r);
            case "create_info_google": return socialLogin(r, "gg_", "googleId");
            case "oauth_facebook": return socialLogin(r, "fb_", "facebookId");
            case "upload_image": return uploadImage(r);
            case "query_role_exist": return roleExists(r);
            case "sponsor_newinfo": return sponsorInfo(r);
            case "sponsor_start": return sponsorStart(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- answers

    private static JSONObject ok() throws JSONException {
        return new JSONObject(Map.of("status", true, "error_code", 0, "message", "OK"));
    }

    private static JSONObject ok(Object data) throws JSONException {
        return ok().put("data", data);
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject(Map.of("status", false, "error_code", code, "message", message));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private String newOtp(String mobile, JSONObject pending) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(mobile, new Otp(code, pending));
        lastOtpByMobile.put(mobile, code);
        return code;
    }

    /** The pending OTP of key when code matches it; it is used up either way when it matches. */
    private Otp takeOtp(String key, String code) {
        Otp otp = otps.get(key);
        if (otp == null || !otp.code.equals(code)) return null;
        otps.remove(key);
        return otp;
    }

    private App appOf(Hit r) {
        return apps.get(r.param("api_key"));
    }

    private App appByService(String serviceId) {
        for (App app : apps.values()) if (String.valueOf(app.serviceId).equals(serviceId)) return app;
        return null;
    }

    private Account byName(String username) {
        for (Account account : accounts.values()) if (account.username.equalsIgnoreCase(String.valueOf(username))) return account;
        return null;
    }

    private Account bySession(String accessToken) {
        Long id = sessions.get(accessToken);
        return id == null ? null : accounts.get(id);
    }

    /** Whether the account's mobile ends with the (at least three) digits the player typed. */
    private static boolean mobileEndsWith(Account account, String digits) {
        return !account.mobile.isEmpty() && digits != null && digits.length() >= 3 && account.mobile.endsWith(digits);
    }

    private static String hideMobile(String mobile) {
        return mobile.isEmpty() ? "" : "*******" + mobile.substring(mobile.length() - 3);
    }

    /** A new session for account, with the hash SplaySession checks. */
    private JSONObject session(Account account) throws JSONException {
        String accessToken = token();
        String refreshToken = token();
        String expiresIn = String.valueOf(EXPIRES_IN);
        String userId = String.valueOf(account.id);
        sessions.put(accessToken, account.id);
        JSONObject data = new JSONObject()
                .put("access_token", accessToken).put("refresh_token", refreshToken).put("expires_in", expiresIn)
                .put("user_id", userId).put("username", account.username).put("email", account.email)
                .put("hash", md5(accessToken + expiresIn + refreshToken + userId + account.username));
        return ok(data);
    }

    private JSONObject remoteConfig(Hit r) throws JSONException {
        App app = appOf(r);
        if (app == null) return error(401, "Unknown api_key");
        JSONArray partners = new JSONArray().put(new JSONObject().put("name", "thinkingdata"));
        JSONObject term = new JSONObject().put("privacy_url_en", app.privacyUrlEn).put("privacy_url_vi", "").put("privacy_url_km", "")
                .put("tos_url_en", app.tosUrlEn).put("tos_url_vi", "").put("tos_url_km", "");
        JSONArray paymentMethods = new JSONArray()
                .put(new JSONObject().put("method", "GOOGLE_PLAY").put("notice", "Paid through Google Play"))
                .put(new JSONObject().put("method", "CARD").put("options", new JSONArray().put(new JSONObject()
                        .put("currency", "VND").put("amounts", new JSONArray()
                                .put(new JSONObject().put("amount", 20000).put("gameCurrency", 200))
                                .put(new JSONObject().put("amount", 50000).put("gameCurrency", 500).put("promotion", 10))))));
        JSONObject data = new JSONObject()
                .put("serviceId", app.serviceId)
                .put("lang", r.params.containsKey("lang") ? r.param("lang") : "en")
                .put("ip_client", r.clientIp)
                .put("showLog", app.showLog)
                .put("minVersionAndroid", 1)
                .put("enable_play_time", 1)
                .put("loginMethods", new JSONArray(app.loginMethods))
                .put("registerMethods", new JSONArray(List.of("USERNAME", "MOBILE")))
                .put("tracking_partners", partners)
                .put("term_info", term)
                .put("gameCurrency", new JSONObject().put("type", "gold").put("data", "Gold"))
                .put("paymentMethods", paymentMethods);
        return ok(data);
    }

    private JSONObject register(Hit r) throws JSONException {
        if (appOf(r) == null) return error(401, "Unknown api_key");
        String username = String.valueOf(r.param("username")).toLowerCase(Locale.US);
        String password = r.param("password");
        if (!USERNAME.matcher(username).matches()) return error(2, "The user name must be 6 to 30 letters, digits or _");
        if (password == null || password.length() < 6) return error(3, "The password must have at least 6 characters");
        if (byName(username) != null) return error(4, "This user name is taken");
        Account account = new Account(nextAccountId++, username, password);
        accounts.put(account.id, account);
        return session(account);
    }

    private JSONObject login(Hit r) throws JSONException {
        if (appOf(r) == null) return error(401, "Unknown api_key");
        Account account = byName(r.param("username"));
        if (account == null) return error(5, "This account does not exist");
        if (!account.password.equals(r.param("password"))) return error(6, "Wrong password");
        return session(account);
    }

    /** The same device always gets back its guest account. */
    private JSONObject fastLogin(Hit r) throws JSONException {
        if (appOf(r) == null) return error(401, "Unknown api_key");
        String deviceId = r.param("device_id");
        if (deviceId == null || deviceId.isEmpty()) return error(2, "device_id is required");
        Long id = guestsByDevice.get(deviceId);
        Account account = id == null ? null : accounts.get(id);
        if (account == null) {
            account = new Account(nextAccountId++, "", token());
            account.username = "_fastlogin_" + account.id;
            account.guest = true;
            accounts.put(account.id, account);
            guestsByDevice.put(deviceId, account.id);
        }
        return session(account);
    }

    private JSONObject logout(Hit r) throws JSONException {
        String userId = r.param("user_id");
        int ended = 0;
        for (Iterator<Map.Entry<String, Long>> it = sessions.entrySet().iterator(); it.hasNext(); ) {
            if (String.valueOf(it.next().getValue()).equals(userId)) {
                it.remove();
                ended++;
            }
        }
        return ended == 0 ? error(7, "No session for this user") : ok(new JSONObject().put("sessions_ended", ended));
    }

    /** A guest account takes a user name and password and becomes a named account. */
    private JSONObject bindAccount(Hit r) throws JSONException {
        Account account = null;
        try {
            account = accounts.get(Long.parseLong(String.valueOf(r.param("user_id"))));
        } catch (NumberFormatException ignored) {
            // no such account
        }
        if (account == null) return error(5, "This account does not exist");
        if (!account.guest) return error(8, "This account already has a user name");
        String username = String.valueOf(r.param("username")).toLowerCase(Locale.US);
        String password = r.param("password");
        if (!USERNAME.matcher(username).matches()) return error(2, "The user name must be 6 to 30 letters, digits or _");
        if (password == null || password.length() < 6) return error(3, "The password must have at least 6 characters");
        if (byName(username) != null) return error(4, "This user name is taken");
        account.username = username;
        account.password = password;
        account.guest = false;
        if (r.params.containsKey("email")) account.email = r.param("email");
        guestsByDevice.values().remove(account.id);
        return session(account);
    }

    private JSONObject registerMobile(Hit r) throws JSONException {
        String mobile = r.param("mobile");
        if (mobile == null || !MOBILE.matcher(mobile).matches()) return error(2, "Invalid mobile number");
        if (r.param("password") == null || r.param("password").length() < 6) return error(3, "The password must have at least 6 characters");
        if (byName(mobile) != null) return error(4, "This mobile number is taken");
        newOtp(mobile, new JSONObject().put("password", r.param("password")));
        return ok(new JSONObject().put("mobile", hideMobile(mobile)));
    }

    private JSONObject activateMobile(Hit r) throws JSONException {
        String mobile = r.param("mobile");
        Otp otp = takeOtp(String.valueOf(mobile), r.param("otp"));
        if (otp == null) return error(9, "Wrong or expired code");
        if (!otp.pending.optString("password").equals(r.param("password"))) return error(6, "Wrong password");
        Account account = new Account(nextAccountId++, mobile, r.param("password"));
        account.mobile = mobile;
        accounts.put(account.id, account);
        return session(account);
    }

    private JSONObject forgotByEmail(Hit r) throws JSONException {
        Account account = byName(r.param("username"));
        if (account == null) return error(5, "This account does not exist");
        if (account.email.isEmpty()) return error(10, "This account has no e-mail");
        String masked = account.email.charAt(0) + "***" + account.email.substring(account.email.indexOf('@'));
        return ok(new JSONObject().put("email", masked));
    }

    /** Step 1 checks the mobile's last digits and texts a code, 2 checks the code, 3 sets the password. */
    private JSONObject forgotByMobile(Hit r) throws JSONException {
        Account account = byName(r.param("username"));
        if (account == null) return error(5, "This account does not exist");
        if (!mobileEndsWith(account, r.param("hidemobile"))) return error(11, "The mobile number does not match");
        String key = "reset:" + account.id;
        switch (String.valueOf(r.param("step"))) {
            case "1":
                String code = newOtp(key, new JSONObject());
                lastOtpByMobile.put(account.mobile, code);
                return ok(new JSONObject().put("mobile", hideMobile(account.mobile)));
            case "2":
                Otp otp = otps.get(key);
                return otp != null && otp.code.equals(r.param("otp")) ? ok() : error(9, "Wrong or expired code");
            case "3":
                if (takeOtp(key, r.param("otp")) == null) return error(9, "Wrong or expired code");
                String password = r.param("new_password");
                if (password == null || password.length() < 6) return error(3, "The password must have at least 6 characters");
                account.password = password;
                return ok();
            default:
                return error(2, "Unknown step");
        }
    }

    private JSONObject deleteAccount(Hit r) throws JSONException {
        Account account = bySession(r.param("access_token"));
        if (account == null) return error(401, "Invalid access token");
        remove(account);
        return ok();
    }

    private void remove(Account account) {
        accounts.remove(account.id);
        sessions.values().removeIf(id -> id == account.id);
        guestsByDevice.values().remove(account.id);
    }

    private JSONObject deleteByEmail(Hit r) throws JSONException {
        Account account = bySession(r.param("access_token"));
        if (account == null) return error(401, "Invalid access token");
        if (account.email.isEmpty()) return error(10, "This account has no e-mail");
        return ok(new JSONObject().put("email", account.email.charAt(0) + "***" + account.email.substring(account.email.indexOf('@'))));
    }

    /** Without a code texted yet, texts one; with the right code, deletes the account. */
    private JSONObject deleteByMobile(Hit r) throws JSONException {
        Account account = bySession(r.param("access_token"));
        if (account == null) return error(401, "Invalid access token");
        if (!mobileEndsWith(account, r.param("hidemobile"))) return error(11, "The mobile number does not match");
        String key = "delete:" + account.id;
        if (!otps.containsKey(key)) {
            lastOtpByMobile.put(account.mobile, newOtp(key, new JSONObject()));
            return error(12, "A code was sent to " + hideMobile(account.mobile));
        }
        if (takeOtp(key, r.param("otp")) == null) return error(9, "Wrong or expired code");
        remove(account);
        return ok();
    }

    private JSONObject changePassport(Hit r) throws JSONException {
        Account account = bySession(r.param("access_token"));
        if (account == null) return error(401, "Invalid access token");
        String passport = r.param("passport");
        if (passport == null || !passport.matches("\\d{9,12}")) return error(2, "The ID number must have 9 to 12 digits");
        if (!account.passport.isEmpty() && !account.passport.equals(r.param("old_passport"))) {
            return error(13, "The old ID number does not match");
        }
        account.passport = passport;
        if (r.params.containsKey("email")) account.email = r.param("email");
        if (r.params.containsKey("mobile")) account.mobile = r.param("mobile");
        return ok(userJson(account));
    }

    private static JSONObject userJson(Account account) throws JSONException {
        return new JSONObject().put("user_id", String.valueOf(account.id)).put("username", account.username)
                .put("email", account.email).put("mobile", account.mobile).put("passport", account.passport)
                .put("is_guest", account.guest);
    }

    private JSONObject userInfo(Hit r) throws JSONException {
        Account account = bySession(r.param("access_token"));
        return account == null ? error(401, "Invalid access token") : ok(userJson(account));
    }

    private JSONObject userInfoByName(Hit r) throws JSONException {
        Account account = byName(r.param("username"));
        if (account == null) return error(5, "This account does not exist");
        return ok(new JSONObject().put("user_id", String.valueOf(account.id)).put("username", account.username)
                .put("mobile", hideMobile(account.mobile)).put("has_email", !account.email.isEmpty()));
    }

    private JSONObject checkDevice(Hit r) throws JSONException {
        if (appOf(r) == null) return error(401, "Unknown api_key");
        String expected = md5(r.param("device_id") + r.param("api_key") + r.param("request_id"));
        if (!expected.equals(r.param("sign"))) return error(14, "Bad sign");
        return ok(new JSONObject().put("device_id", r.param("device_id"))
                .put("has_guest", guestsByDevice.containsKey(r.param("device_id"))));
    }

    /** The signed calls of the update-info flow: the account of the token, or null. */
    private Account signedAccount(Hit r, String signed) {
        if (appOf(r) == null || !md5(r.param("device_id") + r.param("api_key") + signed).equals(r.param("sign"))) return null;
        Account account = bySession(r.param("access_token"));
        return account != null && String.valueOf(account.id).equals(r.param("account_id")) ? account : null;
    }

    private JSONObject checkUpdateInfo(Hit r) throws JSONException {
        Account account = signedAccount(r, "");
        if (account == null) return error(14, "Bad sign or access token");
        App app = appOf(r);
        boolean mustUpdate = app.requireUpdateInfo && !account.infoUpdated;
        return ok(new JSONObject().put("is_update", mustUpdate ? 1 : 0).put("force_update", mustUpdate ? app.forceUpdate : 0));
    }

    private JSONObject updateInformation(Hit r) throws JSONException {
        String mobile = String.valueOf(r.param("mobile"));
        Account account = signedAccount(r, mobile);
        if (account == null) return error(14, "Bad sign or access token");
        if (String.valueOf(r.param("full_name")).isBlank()) return error(2, "The name is required");
        if (!MOBILE.matcher(mobile).matches()) return error(2, "Invalid mobile number");
        long requestId = nextRequestId++;
        JSONObject info = new JSONObject();
        for (String key : List.of("full_name", "mobile", "birthday", "guardian_name", "guardian_mobile", "guardian_birthday")) {
            info.put(key, String.valueOf(r.param(key)));
        }
        String code = newOtp("info:" + requestId, info.put("account_id", account.id));
        lastOtpByMobile.put(mobile, code);
        return ok().put("request_id", requestId);
    }

    private JSONObject authenOtp(Hit r) throws JSONException {
        String otpCode = String.valueOf(r.param("otp"));
        String requestId = String.valueOf(r.param("request_id"));
        Account account = signedAccount(r, otpCode + requestId);
        if (account == null) return error(14, "Bad sign or access token");
        Otp otp = otps.get("info:" + requestId);
        if (otp == null || otp.pending.optLong("account_id") != account.id || !otp.code.equals(otpCode)) {
            return error(9, "Wrong or expired code");
        }
        otps.remove("info:" + requestId);
        account.info = otp.pending;
        account.infoUpdated = true;
        return ok();
    }

    private JSONObject socialLogin(Hit r, String prefix, String idParam) throws JSONException {
        if (appOf(r) == null) return error(401, "Unknown api_key");
        String id = r.param(idParam);
        if (id == null || id.isEmpty()) return error(2, idParam + " is required");
        Account account = byName(prefix + id);
        if (account == null) {
            account = new Account(nextAccountId++, prefix + id, token());
            Object email = r.params.containsKey("email") ? r.params.get("email") : r.params.get("googleEmail");
            if (email != null) account.email = String.valueOf(email);
            accounts.put(account.id, account);
        }
        return session(account);
    }

    private JSONObject uploadImage(Hit r) throws JSONException {
        Account account = bySession(r.param("access_token"));
        if (account == null) return error(401, "Invalid access token");
        try {
            if (java.util.Base64.getDecoder().decode(String.valueOf(r.param("ibase64"))).length == 0) return error(2, "Empty image");
        } catch (IllegalArgumentException e) {
            return error(2, "The image is not base64");
        }
        long id = account.id;
        return ok(new JSONObject().put("url", "http://mobile.example/avatar/account/" + id / 1000000 + "/" + id / 1000 + "/"
                + id + "/" + id + ".png.200.200.cache"));
    }

    /** Whether the game logged a role for the account (through the event log). */
    private JSONObject roleExists(Hit r) throws JSONException {
        String accountId = r.param("roleId");
        boolean exists = false;
        for (Hit hit : hits) {
            if (hit.path.equals("/ads/v1/log") && accountId != null && accountId.equals(hit.param("accountId"))
                    && hit.params.get("eventValue") instanceof JSONObject) {
                exists = true;
            }
        }
        return ok(new JSONObject().put("exist", exists));
    }

    private JSONObject sponsorInfo(Hit r) throws JSONException {
        JSONArray codes = new JSONArray();
        for (JSONObject sponsor : sponsors) {
            if (sponsor.optString("gameAccount").equals(r.param("gameAccount"))) codes.put(sponsor.optString("sponsorCode"));
        }
        return ok(new JSONObject().put("gameAccount", r.param("gameAccount")).put("sponsorCodes", codes));
    }

    private JSONObject sponsorStart(Hit r) throws JSONException {
        String code = r.param("sponsorCode");
        if (code == null || code.isEmpty()) return error(2, "The KOL code is required");
        if (accounts.get(parseLong(r.param("gameAccount"))) == null) return error(5, "This account does not exist");
        sponsors.add(new JSONObject().put("gameAccount", r.param("gameAccount")).put("sponsorCode", code));
        return ok(new JSONObject().put("sponsorCode", code));
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JSONObject inAppProducts(Hit r) throws JSONException {
        App app = appOf(r);
        if (app == null) return error(401, "Unknown api_key");
        if (bySession(r.param("access_token")) == null) return error(401, "Invalid access token");
        JSONArray products = new JSONArray();
        long[][] packs = {{1, 22000, 100}, {2, 109000, 550}, {3, 499000, 2600}};
        for (long[] pack : packs) {
            products.put(new JSONObject().put("productid", "com.valraren.splay.gold" + pack[0])
                    .put("price", pack[1] + " VND").put("gameCurrency", pack[2]).put("promotion", pack[0] == 3 ? 10 : 0));
        }
        return ok(products);
    }

    /** Unpaid unless markPaid named the transaction. */
    private JSONObject fromInApp(Hit r) throws JSONException {
        if (appOf(r) == null) return error(401, "Unknown api_key");
        if (bySession(r.param("access_token")) == null) return error(401, "Invalid access token");
        String transactionId = String.valueOf(r.param("transaction_id"));
        if (!Boolean.TRUE.equals(paidTransactions.get(transactionId))) return error(20, "The payment was not verified");
        paidTransactions.put(transactionId, false);
        long amount = parseLong(r.param("amount"));
        if (amount <= 0) return error(2, "Invalid amount");
        return ok(new JSONObject().put("amount", amount).put("time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("type", "GOOGLE_PLAY").put("transaction_id", Math.abs(transactionId.hashCode())).put("currency", "VND"));
    }

    /** GET lists the account's web purchases not delivered yet; POST delivers up to lastTransactionId. */
    private JSONObject webPurchases(Hit r) throws JSONException {
        if (apps.get(r.param("api_key")) == null) return error(401, "Unknown api_key");
        Account account = bySession(r.param("access_token"));
        if (account == null) return error(401, "Invalid access token");
        JSONArray list = new JSONArray();
        String last = r.param("lastTransactionId");
        for (JSONObject purchase : webPurchases) {
            if (!purchase.optString("username").equals(account.username) || purchase.optBoolean("delivered")) continue;
            if ("POST".equals(r.method) && last != null) {
                purchase.put("delivered", true);
                if (purchase.optString("transactionId").equals(last)) break;
            } else {
                list.put(purchase);
            }
        }
        return ok(list);
    }

    private JSONObject eventLog(Hit r) throws JSONException {
        if (apps.get(r.headers.get("Authorization")) == null) return error(401, "Unknown api_key");
        if (!r.params.containsKey("eventName")) return error(2, "eventName is required");
        return ok(new JSONObject().put("eventName", r.param("eventName")).put("logged", hits("/ads/v1/log").size()));
    }

    /** The partners the request names, each with its ThinkingData ids and the events it wants. */
    private JSONObject trackingInfo(Hit r) throws JSONException {
        App app = appByService(r.param("service_id"));
        if (app == null) return error(2, "Unknown service_id");
        Object requested = r.params.get("tracking_partners");
        if (!(requested instanceof JSONArray)) return error(2, "tracking_partners is required");
        JSONArray partners = new JSONArray();
        JSONArray names = (JSONArray) requested;
        for (int i = 0; i < names.length(); i++) {
            JSONObject partner = names.optJSONObject(i);
            String name = partner == null ? names.optString(i) : partner.optString("name");
            partners.put(new JSONObject().put("name", name).put("app_id", md5(name + app.serviceId).substring(0, 16))
                    .put("server_url", "https://services.example/td/" + name).put("events", new JSONArray(app.trackedEvents)));
        }
        return ok(new JSONObject().put("tracking_partners", partners));
    }

    private JSONObject appInfo(Hit r) throws JSONException {
        App app = appByService(r.param("serviceId"));
        if (app == null) return error(2, "Unknown serviceId");
        return ok(new JSONObject().put("sdkStatus", app.sdkStatus)
                .put("sdkReviewUrl", "https://services.example/review/" + app.serviceId)
                .put("butonAdroid", app.ingameButton)
                .put("websiteUrl", "https://services.example/game/" + app.serviceId)
                .put("fanpageUrl", "https://services.example/fanpage/" + app.serviceId)
                .put("groupUrl", "https://services.example/group/" + app.serviceId)
                .put("messagerUrl", "https://services.example/messenger/" + app.serviceId)
                .put("mobile", "19001234")
                .put("hasRanking", true).put("rankGroup", true).put("rankPower", true).put("rankLevel", true));
    }

    private List<JSONObject> ofService(List<JSONObject> items, String serviceId) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) if (item.optString("serviceId").equals(serviceId)) found.add(item);
        return found;
    }

    /** Newest first, one page of pagesize; contentType -1 is every kind. */
    private JSONObject newsList(Hit r) throws JSONException {
        List<JSONObject> found = ofService(news, r.param("serviceId"));
        if (appByService(r.param("serviceId")) == null) return error(2, "Unknown serviceId");
        found.sort(Comparator.comparingLong((JSONObject n) -> n.optLong("publishDateInt")).reversed());
        int index = Math.max(1, (int) parseLong(r.param("pageindex")));
        int size = Math.max(1, (int) parseLong(r.param("pagesize")));
        JSONArray page = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(found.size(), index * size); i++) {
            JSONObject item = found.get(i);
            page.put(new JSONObject().put("id", item.getInt("id")).put("title", item.getString("title"))
                    .put("publishDate", new java.text.SimpleDateFormat("dd/MM/yyyy", Locale.US)
                            .format(new java.util.Date(item.getLong("publishDateInt") * 1000)))
                    .put("imageUrl", item.getString("imageUrl")).put("publishDateInt", item.getLong("publishDateInt"))
                    .put("eventEndTimeInt", item.getLong("eventEndTimeInt")).put("isEvent", item.getBoolean("isEvent")));
        }
        return ok(page).put("total", found.size());
    }

    private JSONObject newsDetail(Hit r) throws JSONException {
        for (JSONObject item : news) {
            if (item.optString("id").equals(r.param("id"))) {
                return ok(new JSONObject().put("title", item.getString("title")).put("detail", item.getString("detail"))
                        .put("publishDateInt", item.getLong("publishDateInt")).put("isEvent", item.getBoolean("isEvent"))
                        .put("eventEndTimeInt", item.getLong("eventEndTimeInt")));
            }
        }
        return error(15, "No such news item");
    }

    private JSONObject bannerList(Hit r) throws JSONException {
        if (appByService(r.param("service_id")) == null) return error(2, "Unknown service_id");
        JSONArray list = new JSONArray();
        List<JSONObject> found = ofService(banners, r.param("service_id"));
        found.sort(Comparator.comparingInt(b -> b.optInt("sort")));
        for (JSONObject banner : found) {
            JSONObject copy = new JSONObject(banner.toString());
            copy.remove("serviceId");
            list.put(copy);
        }
        return ok(list);
    }

    /** Roles of the server (0: all), strongest first for type 1, highest level first otherwise. */
    private JSONObject roleRanking(Hit r) throws JSONException {
        List<JSONObject> found = onServer(ofService(roles, r.param("serviceId")), r.param("serverId"));
        String key = "1".equals(r.param("type")) ? "power" : "level";
        found.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(key)).reversed());
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size(); i++) {
            JSONObject role = found.get(i);
            list.put(new JSONObject().put("position", i + 1).put("serverName", role.getString("serverName"))
                    .put("roleName", role.getString("roleName")).put("power", role.getLong("power"))
                    .put("level", role.getInt("level")).put("vip", role.getInt("vip")));
        }
        return ok(list);
    }

    private static List<JSONObject> onServer(List<JSONObject> items, String serverId) {
        if ("0".equals(serverId)) return items;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) if (item.optString("serverId").equals(serverId)) found.add(item);
        return found;
    }

    private JSONObject guildRanking(Hit r) throws JSONException {
        List<JSONObject> found = onServer(ofService(guilds, r.param("serviceId")), r.param("serverId"));
        found.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("power")).reversed());
        JSONArray list = new JSONArray();
        for (int i = 0; i < found.size(); i++) {
            JSONObject guild = found.get(i);
            list.put(new JSONObject().put("position", i + 1).put("serverName", guild.getString("serverName"))
                    .put("name", guild.getString("name")).put("power", guild.getLong("power"))
                    .put("level", guild.getInt("level")).put("ceo", guild.getString("ceo")));
        }
        return ok(list);
    }

    private JSONObject servers(Hit r) throws JSONException {
        Map<Integer, String> found = new java.util.TreeMap<>();
        for (JSONObject role : ofService(roles, r.param("serviceId"))) found.put(role.getInt("serverId"), role.getString("serverName"));
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> e : found.entrySet()) {
            list.put(new JSONObject().put("serverId", e.getKey()).put("serverName", e.getValue()));
        }
        return ok(list);
    }

    private JSONObject authenTokenSdk(Hit r) throws JSONException {
        String expected = md5(r.param("user_id") + r.param("user_name") + r.param("request_time"));
        if (!expected.equals(r.param("sign"))) return error(14, "Bad sign");
        Account account = accounts.get(parseLong(r.param("user_id")));
        if (account == null) return error(5, "This account does not exist");
        String token = token();
        partnerTokens.put(token, account.id);
        return ok(new JSONObject().put("token", token));
    }

    private JSONObject submitSupport(Hit r) throws JSONException {
        Long id = partnerTokens.get(r.headers.get("Authorization"));
        if (id == null) return error(401, "Invalid token");
        String code = r.param("code");
        if (code == null || code.isEmpty()) return error(2, "The KOL code is required");
        sponsors.add(new JSONObject().put("gameAccount", String.valueOf(id)).put("sponsorCode", code));
        return ok(new JSONObject().put("code", code).put("serviceId", r.param("serviceId")));
    }

    /** The partner signs its client id with its API key. */
    private JSONObject partnerLogin(Hit r) throws JSONException {
        String clientId = r.param("clientId");
        for (Map.Entry<String, App> e : apps.entrySet()) {
            if (md5(clientId + e.getKey()).equals(r.param("sign"))) {
                String token = token();
                partnerTokens.put(token, -e.getValue().serviceId);
                return ok(new JSONObject().put("token", token));
            }
        }
        return error(14, "Bad sign");
    }

    private JSONObject timeUpdate(Hit r) throws JSONException {
        Long owner = partnerTokens.get(r.headers.get("Authorization"));
        if (owner == null) return error(401, "Invalid token");
        long played = parseLong(r.param("timePlayed"));
        if (played < 0) return error(2, "Invalid timePlayed");
        int total = playTime.merge(owner, (int) played, Integer::sum);
        return ok(new JSONObject().put("serviceId", r.param("serviceId")).put("totalPlayed", total));
    }
}
