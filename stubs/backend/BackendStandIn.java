// Stand-in for the store's backend and the M-PESA service, for running and testing the app here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's form POSTs (BASE_URL + "name.php", BASE_MPESA_URL + "confirmtransaction/" and
 * "onlinecheckout/") with the JSON shapes the app's tasks and services parse. Everything it is sent
 * is kept in memory and every answer is built from that. Listens on the loopback address only.
 * It prints one "backend: stored ..." line for each thing it stores.
 */
public class BackendStandIn {

    /** M-PESA answers "NOT_PAID" unless a test sets this; then it answers "SUCCESS". */
    public static volatile boolean mpesaPaid = false;

    /** Only tests set this: the top-level key (e.g. "userDetails") of an answer that then comes with no rows, storing nothing. */
    public volatile String emptyAnswer = null;

    static final String[] USER_KEYS = {"result", "userID", "userName", "userPOBox", "userPIN", "userVAT", "userLocation"};

    private final int requestedPort;
    private final String apiKey;
    private HttpServer server;

    // In-memory data. Rows are string maps keyed by the names the app reads.
    static final class Store {
        String id, name, email, phone, password, poBox = "", pin = "", vat = "", location = "";
        final List<Map<String, String>> staff = new ArrayList<>(), categories = new ArrayList<>(),
                items = new ArrayList<>(), taxes = new ArrayList<>(), sales = new ArrayList<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        /** "cat|terminal|localId" or "item|terminal|localId" to this backend's id. */
        final Map<String, String> localIds = new HashMap<>();
    }

    private final Map<String, Store> stores = new LinkedHashMap<>();
    private final Map<String, String> terminals = new HashMap<>(); // terminal id -> store id
    private final List<Map<String, String>> mpesaRequests = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public BackendStandIn(int port, String apiKey) {
        this.requestedPort = port;
        this.apiKey = apiKey;
        // A terminal sends a category or item under its own row id if it made it, or under the id
        // given here if it downloaded it; ids start at 100001 so the two never look alike.
        counters.put("cat", 100000);
        counters.put("item", 100000);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + "/"; }

    public String mpesaUrl() { return baseUrl() + "mpesa/"; }

    public static void main(String[] args) throws IOException {
        BackendStandIn b = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
                com.lorvalor.com.constants.ConstantValues.API_KEY);
        b.start();
        System.out.println("backend: listening, BASE_URL " + b.baseUrl() + " , BASE_MPESA_URL " + b.mpesaUrl());
    }

    // ---- helpers for tests and the start harness (nothing in the app uploads taxes) ----

    public synchronized String addTax(String userID, String name, String rate) {
        Store s = stores.get(userID);
        if (s == null) return null;
        Map<String, String> t = row("taxID", next("tax"), "taxName", name, "taxRate", rate);
        s.taxes.add(t);
        log("stored tax " + t.get("taxID") + " " + name + " " + rate + "% for store " + s.id);
        return t.get("taxID");
    }

    public synchronized String addStaff(String userID, String name, String password) {
        Store s = stores.get(userID);
        return s == null ? null : staff(s, name, password);
    }

    public synchronized void setSetting(String userID, String type, String enabled) {
        Store s = stores.get(userID);
        if (s != null) setting(s, type, enabled);
    }

    /** Copies of the sale rows stored for a store (empty for an unknown store). */
    public synchronized List<Map<String, String>> sales(String userID) {
        List<Map<String, String>> out = new ArrayList<>();
        Store s = stores.get(userID);
        if (s != null) for (Map<String, String> r : s.sales) out.add(new LinkedHashMap<>(r));
        return out;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", ""); // query string is ignored
            String top = ROUTES.get(path);
            if (top == null) {
                send(ex, 404, "text/plain", "not found: " + path);
                return;
            }
            Map<String, String> f = form(ex);
            String body;
            if (apiKey == null || !apiKey.equals(f.get("API_KEY"))) body = refuse(top, "INVALID_API_KEY");
            else body = top.equals(emptyAnswer) ? json(top, List.of()) : answer(path, top, f);
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "backend error: " + e);
        } finally {
            ex.close();
        }
    }

    /** Path (query string and trailing slashes dropped) to the top-level key of its answer. */
    static final Map<String, String> ROUTES = Map.ofEntries(
            Map.entry("/userRegistration.php", "userRegistration"), Map.entry("/userLogin.php", "userLogin"),
            Map.entry("/getUserDetails.php", "userDetails"), Map.entry("/getCategories.php", "userCategories"),
            Map.entry("/getItems.php", "userItems"), Map.entry("/getTaxes.php", "userTaxes"),
            Map.entry("/getStaff.php", "userStaff"), Map.entry("/getSettings.php", "userSettings"),
            Map.entry("/addCategories.php", "addCategories"), Map.entry("/addItems.php", "addItems"),
            Map.entry("/addSale.php", "addSales"), Map.entry("/mpesa/confirmtransaction", "mpesaRequest"),
            Map.entry("/mpesa/onlinecheckout", "mpesaRequest"));

    private synchronized String answer(String path, String top, Map<String, String> f) {
        switch (path) {
            case "/userRegistration.php": return register(f);
            case "/userLogin.php": return login(f);
            case "/mpesa/confirmtransaction":
            case "/mpesa/onlinecheckout": return mpesa(path, f);
            case "/addCategories.php": return upload(top, f.get("categories"), this::putCategory);
            case "/addItems.php": return upload(top, f.get("items"), this::putItem);
            case "/addSale.php": return upload(top, f.get("sale"), this::putSale);
            default: break;
        }
        Store s = stores.get(str(f.get("userID")));
        if (s == null) return refuse(top, "USER_NOT_FOUND");
        switch (top) {
            case "userDetails": return json(top, List.of(userRow(s)), USER_KEYS);
            case "userCategories": return json(top, live(s.categories), "catID", "catName", "catColor");
            case "userItems": {
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> it : live(s.items)) {
                    Map<String, String> r = new LinkedHashMap<>(it);
                    r.put("itemCatID", categoryOf(s, it.get("terminal"), it.get("rawCatID")));
                    rows.add(r);
                }
                return json(top, rows, "itemID", "itemCatID", "itemName", "itemPrice", "itemTax");
            }
            case "userTaxes": return json(top, s.taxes, "taxID", "taxName", "taxRate");
            case "userStaff": return json(top, s.staff, "staffID", "staffName", "staffPassword");
            default: {
                List<Map<String, String>> rows = new ArrayList<>();
                s.settings.forEach((k, v) -> rows.add(row("settingType", k, "settingEnabled", v)));
                return json(top, rows, "settingType", "settingEnabled");
            }
        }
    }

    /** A failure in the endpoint's shape; rows the app only checks by "result" carry every key it reads. */
    private static String refuse(String top, String result) {
        Map<String, String> r = row("result", result);
        if (top.equals("userLogin") || top.equals("userDetails")) return json(top, List.of(r), USER_KEYS);
        if (top.equals("userRegistration")) return json(top, List.of(r), "result", "userID");
        // userCategories etc.: a row without the keys the app reads makes its parse fail, so it shows an error.
        return json(top, List.of(r), "result");
    }

    // ---- endpoints ----

    private String register(Map<String, String> f) {
        String email = str(f.get("email")), password = str(f.get("password"));
        String tid = f.containsKey("terminalID") ? str(f.get("terminalID")) : str(f.get("terminalId"));
        String result;
        Store s = null;
        if (email.isEmpty() || password.isEmpty()) result = "MISSING_FIELDS";
        else if (byEmail(email) != null) result = "EMAIL_EXISTS";
        else {
            s = new Store();
            s.id = next("store");
            s.email = email;
            s.password = password;
            s.name = str(f.get("storeName")).isEmpty() ? email : str(f.get("storeName"));
            s.phone = str(f.get("phone"));
            s.poBox = str(f.get("userPOBox"));
            s.pin = str(f.get("userPIN"));
            s.vat = str(f.get("userVAT"));
            s.location = str(f.get("userLocation"));
            stores.put(s.id, s);
            log("stored store " + s.id + " " + email + " (" + s.name + ")");
            staff(s, s.name, password); // the owner is the store's first staff member
            setting(s, "PRINTER_SETTING", "1"); // the app switches both on itself after a sync
            setting(s, "TAXES_SETTING", "1");
            tieTerminal(s, tid, "");
            result = "SUCCESS";
        }
        return json("userRegistration", List.of(row("result", result, "userID", s == null ? "" : s.id)), "result", "userID");
    }

    private String login(Map<String, String> f) {
        Store s = byEmail(str(f.get("email")));
        if (s == null || !s.password.equals(str(f.get("password")))) return refuse("userLogin", "USER_NOT_FOUND");
        tieTerminal(s, str(f.get("terminalNumber")), str(f.get("terminalName")));
        return json("userLogin", List.of(userRow(s)), USER_KEYS);
    }

    private String mpesa(String path, Map<String, String> f) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("kind", path.endsWith("confirmtransaction") ? "confirmtransaction" : "onlinecheckout");
        for (String k : new String[]{"userID", "userPhone", "amount", "sessionID"}) if (f.containsKey(k)) r.put(k, str(f.get(k)));
        Object data = f.containsKey("mpesaData") ? parse(f.get("mpesaData")) : null;
        if (data instanceof List && !((List<?>) data).isEmpty() && ((List<?>) data).get(0) instanceof Map)
            ((Map<?, ?>) ((List<?>) data).get(0)).forEach((k, v) -> r.put(String.valueOf(k), str(v)));
        String result = mpesaPaid ? "SUCCESS" : "NOT_PAID";
        r.put("result", result);
        mpesaRequests.add(r);
        log("stored mpesa request " + r);
        return json("mpesaRequest", List.of(row("result", result)), "result");
    }

    interface RowStore { String put(Map<?, ?> row); } // returns an error result, or null when stored

    private String upload(String top, String field, RowStore put) {
        Object data = parse(field);
        String result = "SUCCESS";
        if (!(data instanceof List)) result = "INVALID_DATA";
        else for (Object o : (List<?>) data) {
            String err = o instanceof Map ? put.put((Map<?, ?>) o) : "INVALID_DATA";
            if (err != null) result = err; // other rows are still stored; a resend updates them
        }
        return json(top, List.of(row("result", result)), "result");
    }

    private String putCategory(Map<?, ?> in) {
        String tid = str(in.get("terminalID")), local = str(in.get("categoryID")), name = str(in.get("categoryName"));
        Store s = stores.get(terminals.get(tid));
        if (s == null) return "TERMINAL_NOT_FOUND";
        Map<String, String> c = find(s, s.categories, "cat", "catID", tid, local, r -> r.get("catName").equalsIgnoreCase(name));
        if (c == null) s.categories.add(c = row("catID", next("cat")));
        c.put("catName", name);
        c.put("catColor", str(in.get("categoryColorCode")));
        c.put("status", in.get("categoryStatus") == null ? "1" : str(in.get("categoryStatus")));
        if (!local.isEmpty()) s.localIds.put("cat|" + tid + "|" + local, c.get("catID"));
        log("stored category " + c.get("catID") + " " + name + " (status " + c.get("status") + ") for store " + s.id
                + " from terminal " + tid + " id " + local);
        return null;
    }

    private String putItem(Map<?, ?> in) {
        String tid = str(in.get("terminalID")), local = str(in.get("itemID")), name = str(in.get("itemName"));
        String rawCat = str(in.get("itemCategory"));
        Store s = stores.get(terminals.get(tid));
        if (s == null) return "TERMINAL_NOT_FOUND";
        String cat = categoryOf(s, tid, rawCat);
        Map<String, String> it = find(s, s.items, "item", "itemID", tid, local,
                r -> r.get("itemName").equalsIgnoreCase(name) && categoryOf(s, r.get("terminal"), r.get("rawCatID")).equals(cat));
        if (it == null) s.items.add(it = row("itemID", next("item")));
        it.put("itemName", name);
        it.put("itemPrice", str(in.get("itemPrice")));
        it.put("itemTax", str(in.get("itemTax")));
        it.put("itemQty", str(in.get("itemQty")));
        it.put("status", in.get("itemStatus") == null ? "1" : str(in.get("itemStatus")));
        it.put("rawCatID", rawCat); // resolved to a catID when answering getItems
        it.put("terminal", tid);
        if (!local.isEmpty()) s.localIds.put("item|" + tid + "|" + local, it.get("itemID"));
        log("stored item " + it.get("itemID") + " " + name + " price " + it.get("itemPrice") + " category " + cat
                + " (status " + it.get("status") + ") for store " + s.id + " from terminal " + tid + " id " + local);
        return null;
    }

    private String putSale(Map<?, ?> in) {
        String tid = str(in.get("terminalID"));
        Store s = stores.get(terminals.get(tid));
        if (s == null) s = stores.get(str(in.get("userID")));
        if (s == null) return "TERMINAL_NOT_FOUND";
        Map<String, String> sale = new LinkedHashMap<>();
        for (String k : new String[]{"terminalID", "saleSessionID", "itemID", "itemName", "itemQty", "itemPrice"}) sale.put(k, "");
        in.forEach((k, v) -> sale.put(String.valueOf(k), str(v)));
        String key = tid + "|" + sale.get("saleSessionID") + "|" + sale.get("itemID");
        s.sales.removeIf(r -> key.equals(r.get("terminalID") + "|" + r.get("saleSessionID") + "|" + r.get("itemID")));
        s.sales.add(sale);
        log("stored sale " + sale.get("saleSessionID") + " item " + sale.get("itemID") + " " + sale.get("itemName")
                + " x" + sale.get("itemQty") + " @" + sale.get("itemPrice") + " for store " + s.id + " from terminal " + tid);
        return null;
    }

    // ---- store helpers ----

    interface Match { boolean test(Map<String, String> r); }

    /**
     * The row this terminal's id maps to, else the row with that id of this backend's (the terminal
     * downloaded it), else a same-named row that no id of this terminal maps to yet.
     */
    private static Map<String, String> find(Store s, List<Map<String, String>> rows, String kind, String idKey,
                                            String tid, String local, Match sameRow) {
        String id = s.localIds.get(kind + "|" + tid + "|" + local);
        for (Map<String, String> r : rows) if (r.get(idKey).equals(id)) return r;
        for (Map<String, String> r : rows) if (r.get(idKey).equals(local)) return r;
        for (Map<String, String> r : rows) {
            String rid = r.get(idKey);
            boolean mapped = s.localIds.entrySet().stream()
                    .anyMatch(e -> e.getKey().startsWith(kind + "|" + tid + "|") && e.getValue().equals(rid));
            if (!mapped && sameRow.test(r)) return r;
        }
        return null;
    }

    /** An item's category as a catID: the value itself if it is one of the store's catIDs, else the terminal's local id mapped. */
    private static String categoryOf(Store s, String tid, String raw) {
        for (Map<String, String> c : s.categories) if (c.get("catID").equals(raw)) return raw;
        String mapped = s.localIds.get("cat|" + tid + "|" + raw);
        return mapped != null ? mapped : raw;
    }

    private static List<Map<String, String>> live(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (!"0".equals(r.get("status"))) out.add(r);
        return out;
    }

    private Store byEmail(String email) {
        for (Store s : stores.values()) if (s.email.equalsIgnoreCase(email)) return s;
        return null;
    }

    private void tieTerminal(Store s, String tid, String name) {
        if (tid.isEmpty()) return;
        terminals.put(tid, s.id);
        log("stored terminal " + tid + (name.isEmpty() ? "" : " (" + name + ")") + " for store " + s.id);
    }

    private String staff(Store s, String name, String password) {
        Map<String, String> r = row("staffID", next("staff"), "staffName", name, "staffPassword", password);
        s.staff.add(r);
        log("stored staff " + r.get("staffID") + " " + name + " for store " + s.id);
        return r.get("staffID");
    }

    private void setting(Store s, String type, String enabled) {
        s.settings.put(type, enabled);
        log("stored setting " + type + "=" + enabled + " for store " + s.id);
    }

    private static Map<String, String> userRow(Store s) {
        return row("result", "SUCCESS", "userID", s.id, "userName", s.name, "userPOBox", s.poBox,
                "userPIN", s.pin, "userVAT", s.vat, "userLocation", s.location);
    }

    private synchronized String next(String kind) { return String.valueOf(counters.merge(kind, 1, Integer::sum)); }

    private static void log(String line) { System.out.println("backend: " + line.replaceAll("[\\r\\n]+", " ")); }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Object o) { return o == null ? "" : String.valueOf(o).trim(); }

    // ---- form in, JSON out ----

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Charset cs = StandardCharsets.UTF_8;
        int at = type.toLowerCase().indexOf("charset=");
        if (at >= 0) {
            try { cs = Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", "")); }
            catch (RuntimeException ignored) { }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), cs);
        Map<String, String> f = new HashMap<>();
        for (String part : body.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            f.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
        return f;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** {"top":[{k:v,...},...]} with every listed key on every row (absent values as ""). */
    static String json(String top, List<Map<String, String>> rows, String... keys) {
        StringBuilder sb = new StringBuilder("{").append(q(top)).append(":[");
        for (int i = 0; i < rows.size(); i++) {
            sb.append(i > 0 ? ",{" : "{");
            for (int k = 0; k < keys.length; k++)
                sb.append(k > 0 ? "," : "").append(q(keys[k])).append(':').append(q(rows.get(i).getOrDefault(keys[k], "")));
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    /** A JSON string literal in plain ASCII (the app reads answers as ISO-8859-1). */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Parses JSON text into List, Map, String (numbers and true/false as their text) or null; null when malformed. */
    static Object parse(String text) {
        if (text == null) return null;
        try {
            int[] at = {0};
            Object v = value(text, at);
            skip(text, at);
            return at[0] == text.length() ? v : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void skip(String s, int[] at) { while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++; }

    private static Object value(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '[' || c == '{') {
            boolean arr = c == '[';
            List<Object> list = new ArrayList<>();
            Map<String, Object> map = new LinkedHashMap<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == (arr ? ']' : '}')) { at[0]++; return arr ? list : map; }
            while (true) {
                if (arr) list.add(value(s, at));
                else {
                    Object k = value(s, at);
                    skip(s, at);
                    if (!(k instanceof String) || s.charAt(at[0]++) != ':') throw new IllegalArgumentException("key");
                    map.put((String) k, value(s, at));
                }
                skip(s, at);
                char d = s.charAt(at[0]++);
                if (d == (arr ? ']' : '}')) return arr ? list : map;
                if (d != ',') throw new IllegalArgumentException("separator");
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (at[0]++; ; ) {
                char d = s.charAt(at[0]++);
                if (d == '"') return sb.toString();
                if (d != '\\') { sb.append(d); continue; }
                char e = s.charAt(at[0]++);
                if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; }
                else sb.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(e)));
            }
        }
        int start = at[0];
        while (at[0] < s.length() && ",]}: \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String lit = s.substring(start, at[0]);
        if (lit.isEmpty()) throw new IllegalArgumentException("value");
        return lit.equals("null") ? null : lit;
    }
}
