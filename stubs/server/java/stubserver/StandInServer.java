// Stand-in for the app's own server, not the real server: the routes of Config served on 127.0.0.1
// from in-memory users, sessions, assets and trades, with content and stocks from the data files
// beside it and the quote service of Stocks under /hq/list=. The SMS it would send goes to log().
// Run: java -cp <classes>:<fastjson jar> stubserver.StandInServer [port, default 8000]
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Stocks.Stock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves every request through one synchronized handler, so the maps and lists of users, sessions
 * and trades are touched by one request at a time. Each request becomes a Ctx that merges query
 * and form params and finds or creates the session from the sessionid cookie. Quote, media and
 * HTML paths are answered directly; the rest go through route to a handler whose result becomes
 * the message of a {code, message} envelope, with a Fail giving code 1. Money is kept in cents and
 * shown in yuan: a buy freezes a deposit and adds a Lot, and a sell releases the deposit plus the
 * trade's income.
 */
public class StandInServer {

    static final long START_CASH = 1000000;   // cents: a new user starts with 10000 yuan
    static final int VOUCHER_VALUE = 50;       // yuan: a new user's one voucher, usable for 30 days
    static final long MAX_ORDER = 2000000;     // cents: a buy is at most 20000 yuan
    static final double FIXED_TAX = 0.001;     // sell fee rate
    static final int BUY_TAX = 5;              // yuan for each buy behind a sell
    static final int FEED_SIZE = 20, GUIDE_PAGE = 20;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern GUIDE_LIST = Pattern.compile("/discovers/info/([A-Z]+)/page/(\\d{1,6})/?");
    static final Pattern PAGE = Pattern.compile("/discovers/(info|imageinfo)/([A-Z]+)(?:/(\\d+))?/?");

    /** A logical error: answered with HTTP 200 and {"code":1,"message":...}. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final class Session {
        final String id, csrf;
        User user;
        String codePhone, code, checkedPhone;

        Session(String id, String csrf) {
            this.id = id;
            this.csrf = csrf;
        }
    }

    static final class User {
        int id;
        String phone, password, nick, referPhone, alipay = "", signature = "", avatar = "default.png";
        boolean verified;
        LocalDateTime joined;
        long cash = START_CASH, frozen;
        List<String> substocks = new ArrayList<>();
        final List<Lot> lots = new ArrayList<>();
        final List<JSONObject> cashRecords = new ArrayList<>();
    }

    /** Shares of one buy that are still held. */
    record Lot(Stock stock, int num, long cost, long frozen, LocalDate day) {
    }

    static final class Trade {
        final int id, type, num;
        final User user;
        final Stock stock;
        final long amount;
        final LocalDateTime time;
        long buyAmount, fee, tax;
        int buyTimes;

        Trade(int id, User user, int type, Stock stock, int num, LocalDateTime time) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.stock = stock;
            this.num = num;
            this.amount = stock.priceCents() * num;
            this.time = time;
        }

        long income() {
            return amount - buyAmount - fee - tax;
        }

        double yield() {
            // Percent of income over buy cost, rounded to 2 places: e.g. an income of 9390 on a
            // buyAmount of 100000 gives 9.39; a buy (type 1) gives 0.
            return type == 2 ? round2(income() * 100.0 / buyAmount) : 0;
        }
    }

    private final class Ctx {
        final HttpExchange ex;
        final Map<String, String> p = new HashMap<>(), cookies = new HashMap<>();
        Session s;
        boolean setCookies;

        Ctx(HttpExchange ex) throws IOException {
            this.ex = ex;
            String query = ex.getRequestURI().getRawQuery();
            decodeInto(p, query == null ? "" : query, "&");
            decodeInto(p, new String(ex.getRequestBody().readAllBytes(), UTF_8), "&");
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            decodeInto(cookies, cookie == null ? "" : cookie, ";");
            s = sessions.get(cookies.getOrDefault("sessionid", ""));
            // Cookies are sent again when the session is new or the client lacks the csrftoken
            // cookie; an unknown sessionid gets a fresh session rather than a failure.
            setCookies = s == null || !cookies.containsKey("csrftoken");
            if (s == null) {
                s = newSession();
            }
        }

        String p(String name) {
            return p.getOrDefault(name, "").trim();
        }

        int num(String name, int absent) {
            try {
                // An absent or empty param gives absent; a negative or non-integer one throws
                // Fail, so handlers only see values from 0 up.
                int n = p(name).isEmpty() ? absent : Integer.parseInt(p(name));
                if (n < 0) {
                    throw new Fail("argument error");
                }
                return n;
            } catch (NumberFormatException e) {
                throw new Fail("argument error");
            }
        }

        LocalDate date(String name) {
            try {
                return LocalDate.parse(p(name));
            } catch (DateTimeParseException e) {
                throw new Fail("argument error");
            }
        }
    }

    private final Stocks stocks = new Stocks();
    private final Content content = new Content();
    private final byte[] image = resource("/placeholder.png");
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Trade> trades = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile Clock clock;
    private HttpServer http;
    private int port;

    public StandInServer(Clock clock) {
        this.clock = clock;
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) and returns the port. */
    public int start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
        log("Stand-in server at " + base());
        return this.port;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** The server's log: the SMS it stands in for ("SMS to <phone>: <code>"), feedback, withdrawals. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    public static void main(String[] args) {
        new StandInServer(Clock.systemDefaultZone()).start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
    }

    // ---- transport ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Ctx c = null;
        try {
            c = new Ctx(ex);
            String path = ex.getRequestURI().getPath();
            String page = page(path);
            if (path.startsWith("/hq/list=")) {
                type = "text/plain; charset=utf-8";
                out = quotes(path.substring("/hq/list=".length())).getBytes(UTF_8);
            } else if (path.startsWith("/media/")) {
                type = "image/png";
                out = image;
            } else if (page != null) {
                type = "text/html; charset=utf-8";
                out = page.getBytes(UTF_8);
            } else {
                Object message;
                try {
                    message = route(path, c);
                } catch (Fail f) {
                    message = f;
                }
                // A handler result and a Fail both answer HTTP 200; only a null result, where no
                // route matched, gives 404, and any other RuntimeException gives 500 with its
                // text.
                if (message == null) {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    out = ("no route " + path).getBytes(UTF_8);
                } else {
                    JSONObject envelope = obj("code", message instanceof Fail ? 1 : 0,
                            "message", message instanceof Fail f ? f.getMessage() : message);
                    out = envelope.toJSONString().getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            log("Error on " + ex.getRequestURI() + ": " + e);
            status = 500;
            type = "text/plain; charset=utf-8";
            out = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (c != null && c.setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + c.s.id + "; Path=/");
            ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + c.s.csrf + "; Path=/");
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    private Object route(String path, Ctx c) {
        return switch (path) {
            case "/users/signup/" -> signUp(c);
            case "/users/signin/" -> signIn(c);
            case "/users/signout/" -> signOut(c);
            case "/users/verifycode/get/" -> sendCode(c);
            case "/users/verifycode/check/" -> checkCode(c);
            case "/users/verify/" -> setVerify(c);
            case "/users/password/reset/" -> resetPassword(c);
            case "/users/password/modify/" -> modifyPassword(c);
            case "/users/update/" -> updateUser(c);
            case "/users/alipay/set/" -> setAlipay(c, "alipay");
            case "/users/alipay/modify/" -> setAlipay(c, "new_alipay");
            case "/stocks/substocks/" -> new JSONArray(new ArrayList<>(slice(user(c).substocks, c)));
            case "/stocks/substocks/update/" -> updateSubstocks(c);
            case "/stocks/search/" -> search(c);
            case "/discovers/tips/" -> tips();
            case "/trades/announcements/new/" -> feed();
            case "/discovers/feedback/add/" -> addFeedback(c);
            case "/discovers/copyright/" -> content.copyright;
            case "/informs/sys/" -> notices(c);
            case "/informs/wztz/" -> wztz();
            case "/assets/" -> assets(c);
            case "/assets/vouchers/" -> vouchers(c);
            case "/assets/cash/apply/" -> withdraw(c);
            case "/assets/records/" -> cashRecords(c);
            case "/trades/buy/" -> buy(c);
            case "/trades/sell/" -> sell(c);
            case "/trades/state/" -> tradeState(c);
            case "/trades/config/" -> obj("fixed_tax", FIXED_TAX, "buy_tax", BUY_TAX);
            case "/trades/holdstocks/" -> holdStocks(c);
            case "/trades/holdstocks/sep/" -> holdStocksSep(c);
            case "/trades/records/" -> tradeRecords(c);
            case "/trades/order/" -> rank(c);
            case "/trades/yield/" -> performance(c);
            default -> guideList(path);
        };
    }

    // ---- users and sessions ----

    private Session newSession() {
        Session s = new Session(token(), token());
        sessions.put(s.id, s);
        return s;
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static User user(Ctx c) {
        if (c.s.user == null) {
            throw new Fail("must signin first");
        }
        return c.s.user;
    }

    /** Django style: the X-CSRFToken header must equal the csrftoken cookie. */
    private static void csrf(Ctx c) {
        String header = c.ex.getRequestHeaders().getFirst("X-CSRFToken");
        if (header == null || header.isEmpty() || !header.equals(c.cookies.get("csrftoken"))) {
            throw new Fail("CSRF verification failed");
        }
    }

    private boolean nickTaken(String nick, User self) {
        for (User u : users.values()) {
            if (u != self && u.nick.equals(nick)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject userJson(User u) {
        return obj("userid", u.id, "phone", u.phone, "nick_name", u.nick, "avatar", u.avatar,
                "signature", u.signature, "alipay", u.alipay, "is_verify", u.verified,
                "is_open_trade_record", false, "sexy", 0, "region", "", "refer_phone", u.referPhone,
                "date_joined", TIME.format(u.joined), "device_id", "");
    }

    private Object signUp(Ctx c) {
        String phone = c.p("phone"), password = c.p("signin_passwd");
        String nick = c.p("nick_name").isEmpty() ? phone : c.p("nick_name");
        if (phone.isEmpty() || password.isEmpty()) {
            throw new Fail("argument error");
        }
        if (users.containsKey(phone)) {
            throw new Fail("phone is already existed");
        }
        if (nickTaken(nick, null)) {
            throw new Fail("nick_name is already existed");
        }
        User u = new User();
        // Users are never removed, so ids run 1, 2, 3 in order of sign-up; phone is the map key,
        // so a second sign-up with the same phone fails.
        u.id = users.size() + 1;
        u.phone = phone;
        u.password = password;
        u.nick = nick;
        u.referPhone = c.p("refer_phone");
        u.joined = now();
        users.put(phone, u);
        return u.id;
    }

    private Object signIn(Ctx c) {
        User u = users.get(c.p("phone"));
        if (u == null || !u.password.equals(c.p("password"))) {
            throw new Fail("phone or password is wrong");
        }
        c.s.user = u;
        return userJson(u);
    }

    private Object signOut(Ctx c) {
        user(c);
        sessions.remove(c.s.id);
        c.s = newSession();
        c.setCookies = true;
        return "ok";
    }

    private Object sendCode(Ctx c) {
        String phone = c.p("phone");
        if (phone.isEmpty()) {
            throw new Fail("argument error");
        }
        c.s.codePhone = phone;
        // Six digits with leading zeros, e.g. 42 becomes 000042; a new code also clears any phone
        // already checked, so only the latest code can be checked.
        c.s.code = String.format("%06d", random.nextInt(1000000));
        c.s.checkedPhone = null;
        log("SMS to " + phone + ": " + c.s.code);
        return "ok";
    }

    private Object checkCode(Ctx c) {
        if (c.s.code == null || !c.s.code.equals(c.p("verify_code"))) {
            throw new Fail("verify code is wrong");
        }
        // The code is cleared once it matches, so it can be checked only once; checkedPhone then
        // admits setVerify and resetPassword.
        c.s.checkedPhone = c.s.codePhone;
        c.s.code = null;
        return "ok";
    }

    /** The phone whose code this session has checked, and its user. */
    private User checkedUser(Ctx c) {
        if (c.s.checkedPhone == null) {
            throw new Fail("must virify first");
        }
        User u = users.get(c.s.checkedPhone);
        if (u == null) {
            throw new Fail("phone is not existed");
        }
        return u;
    }

    private Object setVerify(Ctx c) {
        checkedUser(c).verified = true;
        return "ok";
    }

    private Object resetPassword(Ctx c) {
        csrf(c);
        User u = checkedUser(c);
        if (c.p("password").isEmpty() || !c.p("password").equals(c.p("confirm_passwd"))) {
            throw new Fail("argument error");
        }
        u.password = c.p("password");
        c.s.checkedPhone = null;
        return "ok";
    }

    private Object modifyPassword(Ctx c) {
        csrf(c);
        User u = user(c);
        if (!u.password.equals(c.p("old_passwd"))) {
            throw new Fail("old password is wrong");
        }
        if (c.p("new_passwd").isEmpty() || !c.p("new_passwd").equals(c.p("confirm_passwd"))) {
            throw new Fail("argument error");
        }
        u.password = c.p("new_passwd");
        return "ok";
    }

    private Object updateUser(Ctx c) {
        csrf(c);
        User u = user(c);
        if (!c.p.containsKey("nick_name") && !c.p.containsKey("signature")) {
            throw new Fail("argument error");
        }
        if (c.p.containsKey("nick_name")) {
            if (c.p("nick_name").isEmpty()) {
                throw new Fail("argument error");
            }
            if (nickTaken(c.p("nick_name"), u)) {
                throw new Fail("nick_name is already existed");
            }
            u.nick = c.p("nick_name");
        }
        if (c.p.containsKey("signature")) {
            u.signature = c.p("signature");
        }
        return userJson(u);
    }

    private Object setAlipay(Ctx c, String param) {
        csrf(c);
        User u = user(c);
        if (c.p(param).isEmpty()) {
            throw new Fail("argument error");
        }
        u.alipay = c.p(param);
        if (c.p.containsKey("reason")) {
            log("Alipay of " + u.phone + " changed to " + u.alipay + ": " + c.p("reason"));
        }
        return "ok";
    }

    private Object updateSubstocks(Ctx c) {
        csrf(c);
        List<String> codes = new ArrayList<>();
        for (String code : c.p("stocks").split("-")) {
            if (!code.isEmpty()) {
                codes.add(code);
            }
        }
        user(c).substocks = codes;
        return "ok";
    }

    private Object addFeedback(Ctx c) {
        String from = c.s.user == null ? "a guest" : c.s.user.phone;
        log("Feedback " + c.p("types") + " from " + from + " (" + c.p("contact") + "): " + c.p("content"));
        return "ok";
    }

    // ---- stocks and content ----

    private String quotes(String list) {
        StringBuilder sb = new StringBuilder();
        for (String item : list.split(",")) {
            Stock s = stocks.byKey(item.startsWith("s_") ? item.substring(2) : item);
            long shares = 0, amount = 0;
            for (Trade t : trades) {
                if (t.stock == s && t.time.toLocalDate().equals(today())) {
                    shares += t.num;
                    amount += t.amount;
                }
            }
            sb.append(stocks.quote(item, s, shares, amount, now()));
        }
        return sb.toString();
    }

    /** Code prefix (type "code"), name substring (type "name") or either; "" matches every stock. */
    private Object search(Ctx c) {
        String q = c.p("content"), type = c.p("type");
        List<JSONObject> found = new ArrayList<>();
        for (Stock s : stocks.all) {
            boolean byCode = s.code.startsWith(q), byName = s.name.contains(q);
            if (type.equals("code") ? byCode : type.equals("name") ? byName : byCode || byName) {
                found.add(obj("code", s.code, "name", s.name, "exchange", s.exchange, "stock_type", s.type,
                        "state", s.state));
            }
        }
        return new JSONArray(new ArrayList<>(slice(found, c)));
    }

    private static <T> List<T> slice(List<T> list, Ctx c) {
        int offset = Math.min(c.num("offset", 0), list.size());
        // The offset is clamped to the size, and the end is computed as a long so that the default
        // limit of Integer.MAX_VALUE cannot overflow; e.g. size 5, offset 3, limit 10 gives items
        // 3 and 4.
        return list.subList(offset, (int) Math.min(list.size(), (long) offset + c.num("limit", Integer.MAX_VALUE)));
    }

    private Object tips() {
        JSONArray a = new JSONArray();
        for (String[] t : content.tips) {
            a.add(obj("cover", base() + t[1], "stocks", t[2], "info", obj("title", t[3], "content", t[4])));
        }
        return a;
    }

    private Object guideList(String path) {
        Matcher m = GUIDE_LIST.matcher(path);
        if (!m.matches()) {
            return null;
        }
        List<String[]> items = content.guides(m.group(1));
        JSONArray a = new JSONArray();
        // Page n starts at item n*20: page 1 of 25 items gives items 20 to 24, and a page past the
        // end gives an empty array.
        for (int i = Integer.parseInt(m.group(2)) * GUIDE_PAGE; i < items.size() && a.size() < GUIDE_PAGE; i++) {
            String[] g = items.get(i);
            a.add(obj("info", obj("id", Integer.parseInt(g[2]), "title", g[3], "content", g[4])));
        }
        return a;
    }

    /** The HTML pages: TR and AG, a guide item, a 玩转投资 item; null for any other path. */
    private String page(String path) {
        Matcher m = PAGE.matcher(path);
        if (!m.matches()) {
            return null;
        }
        String tag = m.group(2), id = m.group(3);
        if (m.group(1).equals("imageinfo")) {
            for (String[] w : content.wztz) {
                if (w[1].equals(id)) {
                    return Content.html(w[2], "<img src=\"" + base() + w[4] + "\"><p>" + w[3] + "</p>");
                }
            }
        } else if (id == null) {
            String[] p = content.pages.get(tag);
            return p == null ? null : Content.html(p[2], p[3]);
        } else {
            for (String[] g : content.guides(tag)) {
                if (g[2].equals(id)) {
                    return Content.html(g[3], g[4]);
                }
            }
        }
        return null;
    }

    /** Every notice, oldest first, whatever the offset: the app counts new ones by the length. */
    private Object notices(Ctx c) {
        user(c);
        JSONArray a = new JSONArray();
        for (String[] n : content.notices) {
            a.add(obj("info", obj("update_time", n[1], "content", n[2])));
        }
        return a;
    }

    private Object wztz() {
        JSONArray a = new JSONArray();
        for (String[] w : content.wztz) {
            a.add(obj("cover", base() + w[4], "info", obj("id", Integer.parseInt(w[1]), "title", w[2], "content", w[3])));
        }
        return a;
    }

    // ---- assets ----

    private Object assets(Ctx c) {
        User u = user(c);
        return obj("amount", yuan(u.cash + u.frozen), "cash_amount", yuan(u.cash), "frozen_amount", yuan(u.frozen));
    }

    private Object vouchers(Ctx c) {
        // The voucher expires at 23:59:59 on the 30th day after joining; its state is 3 once now
        // is past that, else 1.
        LocalDateTime expire = user(c).joined.toLocalDate().plusDays(30).atTime(23, 59, 59);
        JSONArray a = new JSONArray();
        a.add(obj("state", now().isAfter(expire) ? 3 : 1,
                "voucher", obj("value", VOUCHER_VALUE, "expire_time", TIME.format(expire))));
        return a;
    }

    private Object withdraw(Ctx c) {
        csrf(c);
        User u = user(c);
        long cents;
        try {
            // Cents are truncated, so "12.345" gives 1234; text that is not a number, or a value
            // beyond long range, is an argument error.
            cents = new BigDecimal(c.p("amount")).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Fail("argument error");
        }
        if (cents <= 0) {
            throw new Fail("argument error");
        }
        if (cents > u.cash) {
            throw new Fail("asset amount not enough");
        }
        u.cash -= cents;
        u.cashRecords.add(obj("create_time", TIME.format(now()), "user_alipay", u.alipay,
                "total_amount", yuan(cents), "state", 1));
        log("Withdraw " + yuan(cents) + " for " + u.phone + " to " + u.alipay);
        return "ok";
    }

    /** Withdrawals in the date range; no recharge is ever paid here, so recharge_record is empty. */
    private Object cashRecords(Ctx c) {
        User u = user(c);
        String from = c.date("start_date").toString(), to = c.date("end_date").toString();
        JSONArray a = new JSONArray();
        for (JSONObject r : u.cashRecords) {
            String day = r.getString("create_time").substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                a.add(r);
            }
        }
        return obj("cash_record", a, "recharge_record", new JSONArray());
    }

    // ---- trades ----

    private Trade addTrade(User u, int type, Stock s, int num) {
        Trade t = new Trade(trades.size() + 1, u, type, s, num, now());
        trades.add(t);
        return t;
    }

    private Object buy(Ctx c) {
        csrf(c);
        User u = user(c);
        Stock s = stocks.byCode(c.p("stock"));
        if (s == null || s.isIndex()) {
            throw new Fail("stock is not valid");
        }
        int num;
        try {
            num = Integer.parseInt(c.p("num"));
        } catch (NumberFormatException e) {
            num = 0;
        }
        if (num <= 0 || num % 100 != 0) {
            throw new Fail("num must be 100s");
        }
        long amount = s.priceCents() * num;
        if (amount > MAX_ORDER) {
            throw new Fail("stock amount exceed MAX");
        }
        // 100 yuan for each started 1000 yuan of the value in whole yuan, as BuyStockAty shows it
        long frozen = (amount / 100 + 999) / 1000 * 100 * 100;
        // E.g. an amount of 1234500 cents is 12345 whole yuan, which starts 13 thousands, so
        // 130000 cents are frozen; only this deposit leaves cash, not the full price.
        if (frozen > u.cash) {
            throw new Fail("asset amount not enough");
        }
        u.cash -= frozen;
        u.frozen += frozen;
        Trade t = addTrade(u, 1, s, num);
        u.lots.add(new Lot(s, num, amount, frozen, t.time.toLocalDate()));
        return t.id;
    }

    /** Sells every share of the stock bought before today (T+1) at the quote. */
    private Object sell(Ctx c) {
        csrf(c);
        User u = user(c);
        String code = c.p("stock");
        if (code.isEmpty()) {
            throw new Fail("stock is require");
        }
        List<Lot> held = u.lots.stream().filter(l -> l.stock().code.equals(code)).toList();
        if (held.isEmpty()) {
            throw new Fail("can not sell stock which you do not have");
        }
        // Lots bought today stay held; all earlier lots of the stock are sold together at the
        // current price.
        List<Lot> sold = held.stream().filter(l -> l.day().isBefore(today())).toList();
        if (sold.isEmpty()) {
            throw new Fail("close number is zero");
        }
        int num = sold.stream().mapToInt(Lot::num).sum();
        long frozen = sold.stream().mapToLong(Lot::frozen).sum();
        Trade t = addTrade(u, 2, sold.get(0).stock(), num);
        t.buyAmount = sold.stream().mapToLong(Lot::cost).sum();
        t.buyTimes = sold.size();
        t.fee = Math.round(t.amount * FIXED_TAX);
        t.tax = BUY_TAX * 100L * t.buyTimes;
        u.lots.removeAll(sold);
        u.frozen -= frozen;
        // The deposit returns to cash together with the income, which is the sale value minus
        // cost, fee and 5 yuan per lot. E.g. cost 100000 and sale 110000 cents with one lot give a
        // fee of 110, a tax of 500 and an income of 9390.
        u.cash += frozen + t.income();
        return t.id;
    }

    private static JSONObject tradeJson(Trade t) {
        JSONObject o = obj("type", t.type, "state", 2, "succ_num", t.num, "succ_amount", yuan(t.amount),
                "stock", t.stock.code, "deal_time", TIME.format(t.time));
        if (t.type == 2) {
            o.put("buy_times", t.buyTimes);
            o.put("buy_amount", yuan(t.buyAmount));
        }
        return o;
    }

    private Object tradeState(Ctx c) {
        User u = user(c);
        int tid = c.num("tid", 0);
        // Trade ids are list positions plus one, so tid picks the trade directly; another user's
        // trade fails as an argument error.
        if (tid < 1 || tid > trades.size() || trades.get(tid - 1).user != u) {
            throw new Fail("argument error");
        }
        return tradeJson(trades.get(tid - 1));
    }

    /** Per stock of the user's lots that pass the filter: {cost, shares, shares bought before today}. */
    private Map<Stock, long[]> holdings(User u, Predicate<Lot> filter) {
        Map<Stock, long[]> map = new LinkedHashMap<>();
        for (Lot l : u.lots) {
            if (filter.test(l)) {
                long[] h = map.computeIfAbsent(l.stock(), k -> new long[3]);
                h[0] += l.cost();
                h[1] += l.num();
                h[2] += l.day().isBefore(today()) ? l.num() : 0;
            }
        }
        return map;
    }

    private Object holdStocks(Ctx c) {
        JSONArray a = new JSONArray();
        holdings(user(c), l -> true).forEach((s, h) -> a.add(obj("stock_id", s.code, "total_amount", yuan(h[0]),
                "total_num", h[1], "close_num", h[2])));
        return a;
    }

    private Object holdStocksSep(Ctx c) {
        User u = user(c);
        return obj("yesterday", holdingsByCode(u, l -> l.day().isBefore(today())),
                "today", holdingsByCode(u, l -> !l.day().isBefore(today())));
    }

    private JSONObject holdingsByCode(User u, Predicate<Lot> filter) {
        JSONObject o = new JSONObject(true);
        holdings(u, filter).forEach((s, h) -> o.put(s.code,
                obj("stock_id", s.code, "total_amount", yuan(h[0]), "total_num", h[1])));
        return o;
    }

    private Object tradeRecords(Ctx c) {
        User u = user(c);
        LocalDate from = c.date("start_date"), to = c.date("end_date");
        JSONArray buys = new JSONArray(), sells = new JSONArray();
        for (Trade t : trades) {
            LocalDate day = t.time.toLocalDate();
            if (t.user == u && !day.isBefore(from) && !day.isAfter(to)) {
                (t.type == 1 ? buys : sells).add(tradeJson(t));
            }
        }
        return obj("buy_record", buys, "sell_record", sells);
    }

    private long profit(User u) {
        long sum = 0;
        for (Trade t : trades) {
            sum += t.user == u && t.type == 2 ? t.income() : 0;
        }
        return sum;
    }

    /** Order 1 is the highest total profit among all users. */
    private Object rank(Ctx c) {
        long mine = profit(user(c));
        int order = 1;
        for (User u : users.values()) {
            // Ties share a place, since order only counts users with strictly more profit; the
            // caller also counts among users.
            order += profit(u) > mine ? 1 : 0;
        }
        return obj("total_user_num", users.size(), "order", order);
    }

    private Object performance(Ctx c) {
        User u = user(c);
        long total = 0, week = 0, month = 0;
        double yields = 0;
        int sells = 0;
        Set<LocalDate> days = new HashSet<>();
        for (Trade t : trades) {
            if (t.user != u) {
                continue;
            }
            LocalDate day = t.time.toLocalDate();
            days.add(day);
            if (t.type == 2) {
                total += t.income();
                // Only days strictly after today minus 7 (or 30) count, so the window holds today
                // and the 6 (or 29) days before.
                week += day.isAfter(today().minusDays(7)) ? t.income() : 0;
                month += day.isAfter(today().minusDays(30)) ? t.income() : 0;
                yields += t.yield();
                sells++;
            }
        }
        return obj("total_profit", yuan(total), "trade_days", days.size(),
                "aver_radio", sells == 0 ? 0.0 : round2(yields / sells), "week_profit", yuan(week), "month_profit", yuan(month));
    }

    /** The latest trades of all users, newest first; succ_amount is the deal price in hundredths of a yuan. */
    private Object feed() {
        JSONArray a = new JSONArray();
        // Walks the trades from the newest and stops at 20 rows; each row scans all trades for
        // that user's sell and win counts.
        for (int i = trades.size() - 1; i >= 0 && a.size() < FEED_SIZE; i--) {
            Trade t = trades.get(i);
            int sellTimes = 0, wins = 0;
            for (Trade x : trades) {
                if (x.user == t.user && x.type == 2) {
                    sellTimes++;
                    wins += x.income() > 0 ? 1 : 0;
                }
            }
            String time = TIME.format(t.time);
            a.add(obj("user_trade_summary", obj("sell_times", sellTimes, "sell_win_times", wins),
                    "user_info", obj("nick_name", t.user.nick, "avatar", t.user.avatar),
                    "trade_info", obj("type", t.type, "succ_amount", t.stock.priceCents(), "succ_num", t.num,
                            "yield", t.yield(), "stock", t.stock.code, "deal_time", time, "create_time", time)));
        }
        return a;
    }

    // ---- helpers ----

    private LocalDateTime now() {
        return LocalDateTime.now(clock).withNano(0);
    }

    private LocalDate today() {
        return LocalDate.now(clock);
    }

    private String base() {
        return "http://127.0.0.1:" + port;
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static double yuan(long cents) {
        return cents / 100.0;
    }

    static double round2(double x) {
        // E.g. 3.14159 becomes 314.159, rounds to 314, and gives 3.14.
        return Math.round(x * 100) / 100.0;
    }

    private static void decodeInto(Map<String, String> map, String text, String separator) {
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            // Keys are decoded and trimmed, which drops the space after ";" in cookies. A pair
            // without "=" maps to "", and a later duplicate replaces an earlier one, so a body
            // param overrides a query param of the same name.
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8).trim();
            if (!key.isEmpty()) {
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    static byte[] resource(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path");
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The lines of a data file that are neither blank nor "#" comments, split at "|". */
    static List<String[]> records(String name) {
        List<String[]> list = new ArrayList<>();
        for (String line : new String(resource(name), UTF_8).split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) {
                // The -1 limit keeps trailing empty fields, so a record ending in "|" still has
                // its last field.
                list.add(line.strip().split("\\|", -1));
            }
        }
        return list;
    }
}
