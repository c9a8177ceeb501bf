/*
 * Stand-in for the restaurant back-office server that the app calls through its R.string URLs (login, gcm, logout,
 * testServer, uploadPendingOrders2, uploadDayClosurePending, uploadTableMove, kdsListCategoryWise(ServeNow),
 * prepared_status_kds(_serve_now), distUpdateOrderStatus, fetch_inv, upload_in_inv, fetch_dish,
 * distributorOrderDetails) and for the SMS gateway (R.string.mainUrl: any GET carrying authkey).
 * It serves http://127.0.0.1:<port>/<string name>, takes form-urlencoded POST bodies and GET query strings, keeps
 * its state in memory starting from stubs/backoffice/restaurant.json (read relative to the working directory), and
 * computes each reply from the request and that state in the form the app's code parses.
 * Start from the project's root: java -cp <gson jar> stubs/backoffice/java/backoffice/BackOffice.java [port, default 8765]
 */
package backoffice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackOffice {
    static final String DATA_FILE = "stubs/backoffice/restaurant.json";
    static final String TS = "yyyy-MM-dd HH:mm:ss";
    static final String[] MASTER = {"dish", "menu", "menu_details", "category", "categoy_details", "combo_master",
            "combo_details", "br_tables", "projects", "taxes", "discounts", "emp_discount", "sub_dish", "ing",
            "parent_master", "parent_details", "child_master", "child_details"};

    /** One stored order: the app's OrdersModel JSON as last uploaded and changed here, under a server id and code. */
    public static class Order {
        public final int id;
        public final String code, branch;
        public JsonObject data;
        /** Category ids the kitchen marked prepared; "*" = the whole order. */
        public final Set<String> preparedCats = new HashSet<>();
        public final List<String> preparedBy = new ArrayList<>();
        final long received = System.currentTimeMillis();
        Map<String, Double> usage = new HashMap<>();

        Order(int id, String branch) {
            this.id = id;
            this.branch = branch;
            this.code = "B" + branch + "-" + id;
        }

        public String status() {
            return str(data, "or_status");
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final List<Order> orders = new ArrayList<>();
    private final Set<String> sessions = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, String>> sms = new ArrayList<>();
    private final List<JsonObject> moves = new ArrayList<>();
    private final Map<String, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();

    private BackOffice(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public static BackOffice start(int port) throws IOException {
        return new BackOffice(port);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        BackOffice bo = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Back office stand-in on http://127.0.0.1:" + bo.port() + "/");
    }

    // ---- state for tests ----
    public synchronized List<Order> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized String status(String orderId) {
        Order o = byId(orderId);
        return o == null ? null : o.status();
    }

    public synchronized List<JsonObject> inventory() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("inventory")) l.add(e.getAsJsonObject().deepCopy());
        return l;
    }

    /** A master table of the data file as it stands now (emp_discount follows uploads). */
    public synchronized JsonArray table(String name) {
        return data.getAsJsonArray(name).deepCopy();
    }

    public synchronized List<Map<String, String>> smsMessages() {
        return new ArrayList<>(sms);
    }

    public synchronized String token(String userId) {
        return tokens.get(userId);
    }

    public synchronized Set<String> sessions() {
        return new HashSet<>(sessions);
    }

    public synchronized List<JsonObject> tableMoves() {
        return new ArrayList<>(moves);
    }

    public synchronized Map<String, JsonObject> customers() {
        return new LinkedHashMap<>(customers);
    }

    /** How many requests reached that URL name (e.g. kdsListCategoryWise). */
    public synchronized int requests(String name) {
        return requests.getOrDefault(name, 0);
    }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = ex.getRequestURI().getPath();
        int code = 200;
        String reply;
        try {
            synchronized (this) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                requests.merge(name, 1, Integer::sum);
                reply = p.containsKey("authkey") ? sms(p) : route(name, p);
            }
            if (reply == null) {
                code = 404;
                reply = "unknown URL " + path;
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = "error: " + e;
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private String route(String name, Map<String, String> p) {
        switch (name) {
            case "login": return login(p);
            case "gcm": return gcm(p);
            case "logout": return logout(p);
            case "testServer": return "success";
            case "uploadPendingOrders2":
            case "uploadDayClosurePending": return uploadOrders(p);
            case "uploadTableMove": return tableMove(p);
            case "kdsListCategoryWise": return kdsList(p, false);
            case "kdsListCategoryWiseServeNow": return kdsList(p, true);
            case "prepared_status_kds": return prepared(p, false);
            case "prepared_status_kds_serve_now": return prepared(p, true);
            case "distUpdateOrderStatus": return updateStatus(p);
            case "fetch_inv": return fetchInv(p);
            case "upload_in_inv": return uploadInv(p);
            case "fetch_dish": return fetchDish(p);
            case "distributorOrderDetails": return distOrders(p);
            default: return null;
        }
    }

    // ---- users ----
    private String login(Map<String, String> p) {
        JsonObject u = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject x = e.getAsJsonObject();
            if (str(x, "user_name").equals(p.get("user_name")) && str(x, "user_password").equals(p.get("user_password"))) u = x;
        }
        if (u == null || !"do".equals(p.get("login"))) return "nf";
        if (sessions.contains(str(u, "user_id"))) return "LoggedIn";
        // id, project, branch, type, name, quick-order flag, offline flag, prefix, shift flag, -, fssai
        return String.join("XX", str(u, "user_id"), str(data, "project_id"), str(data, "branch_id"), str(u, "user_type"),
                str(u, "name"), str(u, "quick_order"), str(u, "offline"), str(u, "prefix"), str(u, "shift"), "-", str(u, "fssai"));
    }

    private String gcm(Map<String, String> p) {
        String id = p.get("user_id");
        if (user(id) == null) return "unknown user";
        tokens.put(id, p.get("gcmid"));
        sessions.add(id);
        return "success";
    }

    private String logout(Map<String, String> p) {
        String id = p.get("user_id");
        if (user(id) == null) return "unknown user";
        sessions.remove(id);
        return "success";
    }

    private JsonObject user(String id) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (str(e.getAsJsonObject(), "user_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** The categories the data file gives that user, or null (no such list: every category). */
    private Set<String> userCats(String id) {
        JsonObject u = user(id);
        if (u == null || !u.has("categories")) return null;
        Set<String> s = new HashSet<>();
        for (JsonElement e : u.getAsJsonArray("categories")) s.add(e.getAsString());
        return s;
    }

    private boolean branchOk(Map<String, String> p) {
        return str(data, "project_id").equals(p.get("proj_id")) && str(data, "branch_id").equals(p.get("branch_id"));
    }

    // ---- orders ----
    private String uploadOrders(Map<String, String> p) {
        if (!branchOk(p)) return "invalid project or branch";
        JsonArray codes = new JsonArray();
        for (JsonElement e : array(p.get("ordersList"))) {
            JsonObject o = e.getAsJsonObject();
            String sent = str(o, "or_status");
            Order s = byCode(str(o, "or_server_code"));
            if (s == null) {
                s = new Order(orders.size() + 1, p.get("branch_id"));
                orders.add(s);
            } else if ("5".equals(s.status())) {
                o.addProperty("or_status", "5");   // a closed order stays closed
            }
            o.addProperty("or_server_code", s.code);
            s.data = o;
            consume(s);
            JsonObject c = new JsonObject();
            c.addProperty("or_id", str(o, "or_id"));
            c.addProperty("or_code", s.code);
            c.addProperty("or_status", sent);
            codes.add(c);
        }
        JsonArray emp = data.getAsJsonArray("emp_discount");
        for (JsonElement e : array(p.get("empDiscList"))) {
            JsonObject row = find(emp, "emp_dis_id", str(e.getAsJsonObject(), "emp_dis_id"));
            if (row == null) emp.add(e);
            else for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) row.add(f.getKey(), f.getValue());
        }
        for (JsonElement e : array(p.get("userDetailsList")))
            customers.put(str(e.getAsJsonObject(), "u_mob_no"), e.getAsJsonObject());
        JsonObject r = new JsonObject();
        r.add("NewOCCodes", codes);
        return "successXCX" + r;
    }

    private String tableMove(Map<String, String> p) {
        if (!branchOk(p)) return "invalid project or branch";
        for (JsonElement e : array(p.get("tableMoveList"))) {
            JsonObject m = e.getAsJsonObject();
            m.addProperty("cameFrom", p.get("cameFrom"));
            moves.add(m);
            String dish = str(m, "t_m_dish_id");
            Order to = openAt(str(m, "t_m_to_table_id"), p.get("branch_id"));
            // The uploaded target order already holds the moved line: the move is in the stored orders.
            if (to != null && line(to, dish, str(m, "t_m_by"), str(m, "t_m_time")) != null) continue;
            Order from = byCode(str(m, "or_server_code"));
            JsonObject src = from == null ? null : line(from, dish, str(m, "od_by"), str(m, "od_timestamp"));
            if (src == null) continue;
            double q = num(m, "t_m_dish_quan"), had = num(src, "od_quan"), left = had - q;
            double unit = had > 0 ? num(src, "od_dish_price") / had : 0;
            if (left <= 0) lines(from).remove(src);
            else {
                src.addProperty("od_quan", fmt(left));
                src.addProperty("od_dish_price", fmt(unit * left));
            }
            total(from);
            consume(from);
            if (to != null && to != from) {
                JsonObject l = src.deepCopy();
                l.addProperty("od_id", "M" + moves.size());
                l.addProperty("or_id", str(to.data, "or_id"));
                l.addProperty("od_quan", fmt(Math.min(q, had)));
                l.addProperty("od_dish_price", fmt(unit * Math.min(q, had)));
                l.addProperty("od_timestamp", str(m, "t_m_time"));
                l.addProperty("od_by", str(m, "t_m_by"));
                lines(to).add(l);
                total(to);
                consume(to);
            }
        }
        return "success";
    }

    private String kdsList(Map<String, String> p, boolean serveNow) {
        if (!branchOk(p)) return "NF";
        Set<String> cats = serveNow ? null : userCats(p.get("user_id"));
        int after = serveNow ? 0 : toInt(p.get("order_id"));
        Map<String, String> catOf = dishCategories();
        StringBuilder sb = new StringBuilder();
        for (Order o : orders) {
            if (!o.branch.equals(p.get("branch_id")) || o.id <= after || !open(o)) continue;
            if (serveNow && !"Serve Now".equals(str(o.data, "or_served_at"))) continue;
            JsonArray dishes = new JsonArray();
            for (JsonElement e : lines(o)) {
                JsonObject l = e.getAsJsonObject();
                String cat = catOf.get(str(l, "dish_id"));
                if ("3".equals(str(l, "od_status")) || done(o, cat) || (cats != null && !cats.contains(cat))) continue;
                JsonObject d = new JsonObject();
                d.addProperty("dish_id", str(l, "dish_id"));
                d.addProperty("od_quan", str(l, "od_quan"));
                d.addProperty("dish_name", dishName(str(l, "dish_id")));
                dishes.add(d);
            }
            if (dishes.size() == 0) continue;
            String at = servedAt(o), ins = str(o.data, "or_instruction");
            long min = (System.currentTimeMillis() - parseTime(at)) / 60000;
            if (sb.length() > 0) sb.append("XX");
            // id##code##served at##created##instruction##location code[##table]##{"OrderDetails":[...]}
            sb.append(o.id).append("##").append(o.code).append("##").append(at).append("##")
                    .append(min < 1 ? "moments ago" : min + " min").append("##").append(ins.isEmpty() ? "NF" : ins)
                    .append("##").append(str(o.data, "or_code"));
            if (serveNow) sb.append("##").append(tableName(o));
            JsonObject det = new JsonObject();
            det.add("OrderDetails", dishes);
            sb.append("##").append(det);
        }
        return sb.length() == 0 ? "NF" : sb.toString();
    }

    private String prepared(Map<String, String> p, boolean serveNow) {
        Order o = byId(p.get("OrderID"));
        if (o == null) return "Order not found";
        Set<String> cats = serveNow ? null : userCats(p.get("prepared_by"));
        if (cats == null) o.preparedCats.add("*");
        else o.preparedCats.addAll(cats);
        o.preparedBy.add(p.get("prepared_by"));
        return "Order " + str(o.data, "or_code") + " prepared";
    }

    private String updateStatus(Map<String, String> p) {
        Order o = byId(p.get("or_id"));
        String st = p.get("status");
        if (o == null) return "Order not found";
        if (st == null || st.isEmpty()) return "No status given";
        o.data.addProperty("or_status", st);
        if ("5".equals(st)) {
            o.data.addProperty("or_closed_by", p.get("user_id"));
            o.data.addProperty("or_closed_time", new SimpleDateFormat(TS).format(new Date()));
        }
        consume(o);
        return "success";
    }

    /*
     * distributorOrderDetails (proj_id, branch_id): the paid (or_status "4"), not yet closed orders of the branch as
     * a JSON array of DistOrdersModel objects (Gson-parseable into List<DistOrdersModel>):
     * [{"or_id":"<server id, for distUpdateOrderStatus>","or_code":"<server code>","or_server_order_code":"<same>",
     *   "internal_or_code":"<the cashier's or_code, as in the bill QR>","biller_id","paid_timeStamp" ("NF" if unpaid),
     *   "po_branch_id","or_status","or_served_at","or_total_price","or_instruction","tb_name","or_created","e_id"
     *   (creator),"m_id","or_date","od_ids":[..],"dish_ids":[..],"dish_names":[..],"dish_quans":[..],"dish_status":[..]}]
     * "[]" when there are none; "NF" for an unknown project/branch.
     */
    private String distOrders(Map<String, String> p) {
        if (!branchOk(p)) return "NF";
        JsonArray r = new JsonArray();
        for (Order o : orders) {
            if (!o.branch.equals(p.get("branch_id")) || !"4".equals(o.status())) continue;
            JsonObject d = new JsonObject(), s = o.data;
            d.addProperty("or_id", String.valueOf(o.id));
            d.addProperty("or_code", o.code);
            d.addProperty("or_server_order_code", o.code);
            d.addProperty("internal_or_code", str(s, "or_code"));
            d.addProperty("biller_id", or(str(s, "biller_id")));
            d.addProperty("paid_timeStamp", or(str(s, "paid_at")));
            d.addProperty("po_branch_id", o.branch);
            for (String k : new String[]{"or_status", "or_served_at", "or_total_price", "or_instruction", "or_created", "m_id", "or_date"})
                d.addProperty(k, str(s, k));
            d.addProperty("tb_name", tableName(o));
            d.addProperty("e_id", str(s, "or_created_by"));
            JsonArray[] l = {new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray()};
            for (JsonElement e : lines(o)) {
                JsonObject x = e.getAsJsonObject();
                l[0].add(str(x, "od_id"));
                l[1].add(str(x, "dish_id"));
                l[2].add(dishName(str(x, "dish_id")));
                l[3].add(str(x, "od_quan"));
                l[4].add(str(x, "od_status"));
            }
            String[] names = {"od_ids", "dish_ids", "dish_names", "dish_quans", "dish_status"};
            for (int i = 0; i < 5; i++) d.add(names[i], l[i]);
            r.add(d);
        }
        return r.toString();
    }

    // ---- master data and inventory ----
    /*
     * fetch_dish (proj_id, branch_id): the cashier's master data as one JSON object, one array per local table, keys
     * = DbAdapter's column names, except menu_details (MenuDetailsModel: md_id, cat_id, m_id, dish_id) and
     * categoy_details (CategoryDetailsModel: cd_id, cat_id, dish_id); dish objects are DishDetailsModel's fields.
     * {"dish":[{dish_id,dish_name,dish_price,dish_quan,dish_serves,dish_img_name,dish_group,dish_code,dish_mrp,
     *   dish_type,dish_miyw}], "menu":[{menu_id,m_start_time,m_end_time}], "menu_details":[..], "category":[{cat_id,
     *   cat_name}], "categoy_details":[..], "combo_master":[{co_id,co_name,co_price,menu_id}], "combo_details":[{cd_id,
     *   co_id,dish_id}], "br_tables":[{tb_id,tb_name}], "projects":[{p_id,p_name,p_add,p_phone_number,p_vat_no,
     *   p_cst_no,p_ser_no,p_cin_no}], "taxes":[{t_id,t_name,t_percent}], "discounts":[{dis_id,dis_name,dis_per,
     *   dis_min_am}], "emp_discount":[{emp_dis_id,emp_id,emp_dis_amt,emp_rem_amt,emp_dis_valid,emp_android_edit}],
     *   "sub_dish":[{sub_dish_id,dish_id,sub_dish_name,sub_max_quantity}], "ing":[{ing_id,ing_name,sub_dish_id,
     *   dish_id,in_price}], "parent_master":[{parent_id,dish_id,parent_name}], "parent_details":[{parent_d_id,
     *   parent_id,parent_d_name,parent_d_price}], "child_master":[{child_id,parent_id,child_name,child_max}],
     *   "child_details":[{child_d_id,child_id,child_d_name,child_d_price}]}
     * All values are strings. "NF" for an unknown project/branch.
     */
    private String fetchDish(Map<String, String> p) {
        if (!branchOk(p)) return "NF";
        JsonObject r = new JsonObject();
        for (String k : MASTER) r.add(k, data.has(k) ? data.get(k).deepCopy() : new JsonArray());
        return r.toString();
    }

    /* The list in InventoryModel form; with last_out_list (name -> the device's inv_out) each listed item carries the
     * device's figure and follows "YZY" again with the usage since then, which InventoryHome adds to it. */
    private String fetchInv(Map<String, String> p) {
        if (!branchOk(p)) return "NF";
        String lo = p.get("last_out_list");
        JsonObject last = lo == null || lo.isEmpty() ? new JsonObject() : JsonParser.parseString(lo).getAsJsonObject();
        JsonArray all = new JsonArray(), upd = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("inventory")) {
            JsonObject it = e.getAsJsonObject(), r = new JsonObject();
            for (String k : new String[]{"in_id", "in_name", "in_unit", "in_total_used", "inv_in", "inv_current", "inv_in_total", "inv_min"})
                r.addProperty(k, str(it, k));
            String name = str(it, "in_name");
            if (last.has(name)) {
                double was = parse(last.get(name).getAsString());
                JsonObject d = r.deepCopy();
                d.addProperty("in_total_used", fmt(num(it, "in_total_used") - was));
                upd.add(d);
                r.addProperty("in_total_used", fmt(was));
            }
            all.add(r);
        }
        if (all.size() == 0) return "NF";
        return all + (upd.size() > 0 ? "YZY" + upd : "");
    }

    private String uploadInv(Map<String, String> p) {
        if (!branchOk(p)) return "invalid project or branch";
        JsonObject it = find(data.getAsJsonArray("inventory"), "in_name", p.get("inv_name"));
        if (it == null) return "unknown ingredient";
        double in = parse(p.get("inv_in"));
        if (in != 0) {
            it.addProperty("inv_in", fmt(in));
            it.addProperty("inv_in_total", String.valueOf(toInt(str(it, "inv_in_total")) + Math.round(in)));
        }
        it.addProperty("inv_min", fmt(parse(p.get("inv_min"))));
        it.addProperty("inv_current", fmt(parse(p.get("inv_current"))));
        it.addProperty("inv_waste", fmt(num(it, "inv_waste") + parse(p.get("inv_waste"))));
        it.addProperty("inv_by", p.get("inv_by"));
        return "success";
    }

    /** Books the ingredients an order's live lines use (per_dish of each inventory item), minus what it booked before. */
    private void consume(Order o) {
        Map<String, Double> now = new HashMap<>();
        if (!"3".equals(o.status())) {
            for (JsonElement e : data.getAsJsonArray("inventory")) {
                JsonObject it = e.getAsJsonObject(), per = it.getAsJsonObject("per_dish");
                double u = 0;
                for (JsonElement le : lines(o)) {
                    JsonObject l = le.getAsJsonObject();
                    if (per != null && per.has(str(l, "dish_id")) && !"3".equals(str(l, "od_status")))
                        u += num(l, "od_quan") * per.get(str(l, "dish_id")).getAsDouble();
                }
                if (u != 0) now.put(str(it, "in_name"), u);
            }
        }
        for (JsonElement e : data.getAsJsonArray("inventory")) {
            JsonObject it = e.getAsJsonObject();
            String n = str(it, "in_name");
            double d = (now.containsKey(n) ? now.get(n) : 0) - (o.usage.containsKey(n) ? o.usage.get(n) : 0);
            if (d == 0) continue;
            it.addProperty("in_total_used", fmt(num(it, "in_total_used") + d));
            it.addProperty("inv_current", fmt(num(it, "inv_current") - d));
        }
        o.usage = now;
    }

    // ---- SMS gateway ----
    private String sms(Map<String, String> p) {
        String to = p.get("mobiles");
        if (to == null || to.trim().isEmpty()) return "error: no mobile number";
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(sms.size() + 1));
        for (String k : new String[]{"mobiles", "message", "route", "sender"}) m.put(k, p.get(k));
        sms.add(m);
        return "message " + m.get("id") + " queued for " + to;
    }

    // ---- helpers ----
    private Order byId(String id) {
        for (Order o : orders) if (String.valueOf(o.id).equals(id)) return o;
        return null;
    }

    private Order byCode(String code) {
        for (Order o : orders) if (o.code.equals(code)) return o;
        return null;
    }

    private static boolean open(Order o) {
        return "1".equals(o.status()) || "4".equals(o.status());
    }

    private static boolean done(Order o, String cat) {
        return o.preparedCats.contains("*") || o.preparedCats.contains(cat);
    }

    private Order openAt(String table, String branch) {
        Order r = null;
        for (Order o : orders)
            if (o.branch.equals(branch) && "1".equals(o.status()) && table.equals(str(o.data, "tb_id"))) r = o;
        return r;
    }

    private static JsonArray lines(Order o) {
        if (!o.data.has("orderDetails") || !o.data.get("orderDetails").isJsonArray()) o.data.add("orderDetails", new JsonArray());
        return o.data.getAsJsonArray("orderDetails");
    }

    private static JsonObject line(Order o, String dish, String by, String time) {
        for (JsonElement e : lines(o)) {
            JsonObject l = e.getAsJsonObject();
            if (dish.equals(str(l, "dish_id")) && by.equals(str(l, "od_by")) && time.equals(str(l, "od_timestamp"))) return l;
        }
        return null;
    }

    private static void total(Order o) {
        double t = 0;
        for (JsonElement e : lines(o)) {
            JsonObject l = e.getAsJsonObject();
            if (!"3".equals(str(l, "od_status"))) t += num(l, "od_dish_price");
        }
        o.data.addProperty("or_total_price", fmt(t));
    }

    private Map<String, String> dishCategories() {
        Map<String, String> m = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("categoy_details"))
            m.put(str(e.getAsJsonObject(), "dish_id"), str(e.getAsJsonObject(), "cat_id"));
        return m;
    }

    private String dishName(String id) {
        JsonObject d = find(data.getAsJsonArray("dish"), "dish_id", id);
        return d == null ? "Dish " + id : str(d, "dish_name");
    }

    private String tableName(Order o) {
        JsonObject t = find(data.getAsJsonArray("br_tables"), "tb_id", str(o.data, "tb_id"));
        return t != null ? str(t, "tb_name") : str(o.data, "or_served_at");
    }

    /** The order's or_created when it has the app's time form, else when it arrived here. */
    private static String servedAt(Order o) {
        String c = str(o.data, "or_created");
        return parseTime(c) > 0 ? c : new SimpleDateFormat(TS).format(new Date(o.received));
    }

    private static long parseTime(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(TS);
            f.setLenient(false);
            return f.parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray array(String json) {
        return json == null || json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String or(String s) {
        return s.isEmpty() ? "NF" : s;
    }

    private static double num(JsonObject o, String k) {
        return parse(str(o, k));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int toInt(String s) {
        return (int) parse(s == null ? "" : s);
    }

    private static String fmt(double d) {
        return new BigDecimal(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
