/*
 * Answers the app's HTTP calls from per-user state held in memory. handle is synchronized, so only
 * one request at a time reads or changes the users map and a user's sets. A GET request becomes an
 * HTML page through page, and a POST body becomes a JSON answer through answer. Any exception in
 * either path, such as an unknown code, user, offer or key, is returned as a JSON error with
 * status 400. Code 1 creates the user that every other code looks up. Codes 52 and 64 each use up
 * one time that was issued earlier by code 53.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's own API server, which is not here: a small working replacement on the
 * JDK's HttpServer, compiled with the tests and not into the app. It keeps users, keys, balances,
 * credited offers and issued times in memory, reads its offer catalogue from
 * stubs/server/offers.json (run from the project root) and computes every answer from that state.
 * Calls are JSON POSTs to /earncash_main_service/&lt;code&gt; carrying the device "uuid"; a key
 * comes AES-encrypted with the uuid (codes 52 and 64: with "uuid,time" for a time it issued), and
 * one it cannot decrypt or does not know is refused with status 400. Pages 81, 83, 67 and 84-89 are GETs
 * answering HTML for the user named by "?uuid=", and an error page with status 404 for a user it does
 * not know. /banners/ serves the home banners' frames and the catalogue's offer icons and banners
 * from stubs/server/banners.
 * Start by hand: see README.md.
 */
public class ApiServer {

    private static final String FUN = "/earncash_main_service/";
    private static final int PAGE_SIZE = 3;
    private static final int AD_CONTROL_VERSION = 116;
    /** Coins per ICoinConstants.AddCoinType 1..8 (index = type). */
    private static final int[] TYPE_COINS = {0, 10, 20, 30, 40, 35, 50, 25, 30};
    /** Lucky card prizes, drawn in turn; their reward types 0, 1 and 2 go round in turn too. */
    private static final int[] LUCKY_COINS = {5, 10, 20, 50};

    private final HttpServer http;
    private final JSONArray offers;
    private final Map<String, User> users = new LinkedHashMap<>();

    private static class User {
        String uuid, key, inviteCode, username = "";
        int loginType = 3, lockScreen, balance, totalBalance, draws, videos;
        final Set<String> credited = new HashSet<>();
        final Set<String> installed = new HashSet<>();
        final Set<Long> times = new HashSet<>();
    }

    /** Starts on localhost at port (0 picks a free one). */
    public ApiServer(int port) throws IOException, JSONException {
        offers = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/offers.json")),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The catalogue's image paths become URLs of this server, which serves them below /banners/.
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            for (String field : new String[]{"icon", "banner_url"}) {
                if (offer.has(field)) {
                    offer.put(field, "http://localhost:" + getPort() + offer.getString(field));
                }
            }
        }
        http.createContext(FUN, this::handle);
        http.createContext("/banners/", this::banner);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]));
        System.out.println("Server stand-in on http://localhost:" + server.getPort() + "/");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The reverse of the app's EncryptUtils.encrypt. */
    public static String decrypt(String data, String key) throws GeneralSecurityException {
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private void banner(HttpExchange exchange) throws IOException {
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString();
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/server/banners", name));
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String type = "application/json";
        int status = 200;
        String body;
        try {
            int code = Integer.parseInt(exchange.getRequestURI().getPath().substring(FUN.length()));
            if ("GET".equals(exchange.getRequestMethod())) {
                String query = exchange.getRequestURI().getQuery();
                User user = query != null && query.startsWith("uuid=") ? users.get(query.substring(5)) : null;
                if (user == null) {
                    status = 404;
                }
                body = "<html><body>" + (user == null ? "<p>Unknown user.</p>" : page(code, user)) + "</body></html>";
                type = "text/html";
            } else {
                JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                body = answer(code, request).toString();
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(int code, JSONObject request) throws Exception {
        String uuid = request.getString("uuid");
        User user;
        switch (code) {
            case 1: // register
                user = new User();
                user.uuid = uuid;
                user.key = UUID.randomUUID().toString();
                user.inviteCode = "INV" + (users.size() + 1);
                users.put(uuid, user);
                return new JSONObject().put("key", user.key).put("user_info", userInfo(user));
            case 2: // lock screen
                user = keyed(request);
                user.lockScreen = request.getInt("is_lock_screen");
                return new JSONObject().put("user_info", userInfo(user));
            case 3: // log in
                user = keyed(request);
                user.loginType = request.getInt("login_type");
                user.username = request.optString("name");
                return new JSONObject().put("user_info", userInfo(user));
            case 53: // server time, remembered for the next 52 or 64
                long time = System.currentTimeMillis();
                user(uuid).times.add(time);
                return new JSONObject().put("time", time);
            case 8888:
                return home(keyed(request));
            case 69:
                return offerTab(keyed(request), request.optInt("page", 1));
            case 49: // offers found installed on the device
                user = user(uuid);
                JSONArray ids = request.getJSONArray("app_id_array");
                for (int i = 0; i < ids.length(); i++) {
                    user.installed.add(ids.getString(i));
                }
                return new JSONObject().put("count", ids.length());
            case 52: // add coin by type
                user = timed(request);
                int coinType = request.getInt("type");
                if (coinType < 1 || coinType >= TYPE_COINS.length) {
                    throw new IllegalArgumentException("unknown type " + coinType);
                }
                int refresh = 0;
                if (coinType == 3 || coinType == 4 || coinType == 5 || coinType == 7) {
                    user.videos++;
                    // the fourth video ends the daily video tasks: the app reloads home and shows its extra reward
                    refresh = user.videos == 4 ? 1 : 0;
                }
                credit(user, TYPE_COINS[coinType]);
                return new JSONObject().put("coin", TYPE_COINS[coinType]).put("type", coinType)
                        .put("is_refresh", refresh).put("user_balance", balance(user));
            case 50: // install coin, once per offer
                user = user(uuid);
                JSONObject offer = offer(request.getString("key"));
                int coins = user.credited.add(offer.getString("key")) ? offer.getInt("coins") : 0;
                credit(user, coins);
                return new JSONObject().put("coin", coins).put("user_balance", balance(user));
            case 64: // lucky card draw
                user = timed(request);
                int prize = LUCKY_COINS[user.draws++ % LUCKY_COINS.length];
                credit(user, prize);
                return new JSONObject().put("reward_balance", prize).put("reward_type", (user.draws - 1) % 3)
                        .put("user_balance", balance(user));
            case 68: // offers to show after an uninstall
                return new JSONObject().put("task_item_list", offers(keyed(request), 2));
            case 54: // ad control
                JSONArray placements = new JSONArray().put(new JSONObject().put("placement_id", 5)
                        .put("frequency1", 10).put("switch", true))
                        .put(new JSONObject().put("placement_id", 14).put("interval", 60000));
                JSONArray abtest = new JSONArray().put(new JSONObject().put("test_user", "AAA")
                        .put("functions", new JSONArray().put(new JSONObject().put("function", 0))
                                .put(new JSONObject().put("function", 1).put("param1", "0").put("param2", "24"))
                                .put(new JSONObject().put("function", 2))));
                return new JSONObject().put("ad_control_version", AD_CONTROL_VERSION)
                        .put("ads", new JSONArray().put(new JSONObject().put("params", placements)))
                        .put("abtest", abtest);
            default:
                throw new IllegalArgumentException("unknown code " + code);
        }
    }

    private User user(String uuid) {
        User user = users.get(uuid);
        if (user == null) {
            throw new IllegalArgumentException("unknown user");
        }
        return user;
    }

    /** The user whose key, encrypted with the uuid, the request carries. */
    private User keyed(JSONObject request) throws Exception {
        User user = user(request.getString("uuid"));
        if (!decrypt(request.getString("key"), user.uuid).equals(user.key)) {
            throw new IllegalArgumentException("unknown key");
        }
        return user;
    }

    /** As keyed, with "uuid,time" for a time issued by code 53; each time serves once. */
    private User timed(JSONObject request) throws Exception {
        User user = user(request.getString("uuid"));
        for (Long time : user.times) {
            try {
                if (decrypt(request.getString("key"), user.uuid + "," + time).equals(user.key)) {
                    user.times.remove(time);
                    return user;
                }
            } catch (GeneralSecurityException e) {
                // not this time
            }
        }
        throw new IllegalArgumentException("unknown key");
    }

    private JSONObject offer(String key) throws JSONException {
        for (int i = 0; i < offers.length(); i++) {
            if (offers.getJSONObject(i).getString("key").equals(key)) {
                return offers.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("unknown offer " + key);
    }

    /** The catalogue's offers of a list type that the user has neither credited nor installed. */
    private JSONArray offers(User user, int listType) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offer.getInt("offer_type") == listType && !user.credited.contains(offer.getString("key"))
                    && !user.installed.contains(offer.getString("app_id"))) {
                result.put(offer);
            }
        }
        return result;
    }

    private void credit(User user, int coins) {
        user.balance += coins;
        user.totalBalance += coins;
    }

    private JSONObject balance(User user) throws JSONException {
        return new JSONObject().put("balance", user.balance).put("totalbalance", user.totalBalance);
    }

    private JSONObject userInfo(User user) throws JSONException {
        return new JSONObject().put("user_id", user.inviteCode.substring(3)).put("username", user.username)
                .put("avatar", "").put("login_type", user.loginType).put("is_lock_screen", user.lockScreen)
                .put("coupon_count", 0).put("invite_code", user.inviteCode);
    }

    private JSONObject home(User user) throws JSONException {
        JSONArray links = new JSONArray();
        JSONArray recommended = offers(user, 0);
        for (int i = 0; i < recommended.length(); i++) {
            links.put(recommended.getJSONObject(i).getString("click_url"));
        }
        return new JSONObject().put("interval", 30).put("cleaning_function", true).put("tap_interval", 3)
                .put("additional_click_request", 2).put("uninstall_ad", true)
                .put("footer_coin", TYPE_COINS[2]).put("daily_task_coin", TYPE_COINS[3] + TYPE_COINS[4]
                        + TYPE_COINS[5] + TYPE_COINS[7])
                .put("supersonic_coin", TYPE_COINS[3]).put("supersonic_enabled", true)
                .put("adcolony_coin", TYPE_COINS[4]).put("adcolony_enabled", true)
                .put("vungle_coin", TYPE_COINS[5]).put("vungle_enabled", true)
                .put("appnext_coin", TYPE_COINS[7]).put("appnext_enabled", true)
                .put("lucky_card_enabled", true).put("tap_add_enabled", true).put("mora_enabled", true)
                .put("invite_bonus_format", "Invite a friend: %s coins").put("invite_bonus_amount", "100")
                .put("left_banner_urls", banners("turntable")).put("middle_banner_urls", banners("luckycard"))
                .put("right_banner_urls", banners("mora"))
                // the newbie privilege lasts while the user has no offer credited
                .put("newbie_expire_in", user.credited.isEmpty() ? 7 : -1).put("newbie_title", "Newbie privilege")
                .put("newbie_expire_format", "%d days left").put("newbie_ratio", "150%")
                .put("report_newbie_offset", true)
                .put("header_html", "<p>" + user.inviteCode + ": " + user.totalBalance + " coins earned</p>")
                .put("balance", user.balance).put("totalbalance", user.totalBalance)
                .put("notinstalled_list", offers(user, 2))
                .put("ad_control_version", AD_CONTROL_VERSION).put("offer_link", links);
    }

    /** The two frames of a home banner. */
    private JSONArray banners(String name) {
        String base = "http://localhost:" + getPort() + "/banners/" + name;
        return new JSONArray().put(base + "1.png").put(base + "2.png");
    }

    private JSONObject offerTab(User user, int page) throws JSONException {
        JSONArray more = offers(user, 2);
        JSONArray pageItems = new JSONArray();
        int coin = 0;
        for (int i = 0; i < more.length(); i++) {
            coin += more.getJSONObject(i).getInt("coins");
            if (i >= (page - 1) * PAGE_SIZE && i < page * PAGE_SIZE) {
                pageItems.put(more.getJSONObject(i));
            }
        }
        JSONArray recommended = offers(user, 0);
        JSONObject answer = new JSONObject().put("notinstalled_list", pageItems)
                .put("next_page", page * PAGE_SIZE < more.length() ? page + 1 : -1)
                .put("userBuffer", "Balance: " + user.balance + " coins")
                .put("earn_more_task", new JSONObject().put("recommend_count", recommended.length()).put("coin", coin));
        if (page == 1) {
            // Day-count offers: a credited one has its first day done and nothing left to collect now.
            JSONArray installed = new JSONArray();
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = new JSONObject(offers.getJSONObject(i).toString());
                if (offer.getInt("offer_type") == 1) {
                    int done = user.credited.contains(offer.getString("key")) ? 1 : 0;
                    int coins = offer.getInt("coins");
                    installed.put(offer.put("finish_days", done).put("coins", done == 1 ? 0 : coins)
                            .put("remaining_coins", coins * (offer.getInt("total_days") - done)));
                }
            }
            answer.put("recommended_list", recommended).put("installed_list", installed);
        }
        return answer;
    }

    private String page(int code, User user) throws JSONException {
        switch (code) {
            case 81:
                return "<h3>Daily tasks</h3><ul><li>Videos watched: " + user.videos + "</li><li>Lucky cards drawn: "
                        + user.draws + "</li><li>Offers installed: " + user.credited.size() + "</li></ul>";
            case 83:
                return "<h3>Invite friends</h3><p>Your invite code: <b>" + user.inviteCode + "</b></p>";
            case 67:
                List<User> ranked = new ArrayList<>(users.values());
                ranked.sort((a, b) -> b.balance - a.balance);
                StringBuilder list = new StringBuilder("<h3>Rank list</h3><ol>");
                for (User other : ranked) {
                    list.append("<li>").append(other.inviteCode).append(": ").append(other.balance).append("</li>");
                }
                return list.append("</ol>").toString();
            case 84: // nearby: the other users
                StringBuilder nearby = new StringBuilder("<h3>Nearby</h3><ul>");
                for (User other : users.values()) {
                    if (other != user) {
                        nearby.append("<li>").append(other.username.isEmpty() ? other.inviteCode : other.username).append("</li>");
                    }
                }
                return nearby.append("</ul>").toString();
            case 85:
                return "<h3>Rules</h3><p>Coins per task type 1 to 8: "
                        + Arrays.toString(Arrays.copyOfRange(TYPE_COINS, 1, TYPE_COINS.length))
                        + "</p><p>Each offer pays once.</p>";
            case 86:
                return "<h3>Help</h3><p>Quote your id " + user.inviteCode.substring(3) + " when you write to us.</p>";
            case 87: // newbie privilege: the recommended offers still open to the user
                StringBuilder newbie = new StringBuilder("<h3>Newbie privilege</h3><ul>");
                JSONArray open = offers(user, 0);
                for (int i = 0; i < open.length(); i++) {
                    newbie.append("<li>").append(open.getJSONObject(i).getString("app_name")).append(": ")
                            .append(open.getJSONObject(i).getInt("coins")).append("</li>");
                }
                return newbie.append("</ul>").toString();
            case 88:
                return "<h3>Turntable</h3><p>Prizes: " + Arrays.toString(LUCKY_COINS) + "</p><p>Your draws: "
                        + user.draws + "</p>";
            case 89:
                return "<h3>Mora</h3><p>Rock, paper or scissors against us.</p><p>Your balance: " + user.balance
                        + " coins</p>";
            default:
                throw new IllegalArgumentException("unknown page " + code);
        }
    }
}
