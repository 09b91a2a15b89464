// Stand-in for the lender's company server: the SOAP 1.1 (.asmx) service called by web/Webservices
// and persistence/DaoSms, plus the plain HTTP hosts the app reaches (images, reverse geocoding,
// connectivity probe, public IP). Not the company's code. Data lives in memory, seeded from
// data.json beside this file. The app reaches it through http.proxyHost/http.proxyPort, so it
// answers by path and SOAP method, never by host.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CompanyServer {

    /** Customer fields as answers name them; the client's flexjson keys start lower-case. */
    static final String[] FIELDS = {"Document_id", "Document_Tax", "Name", "SurName", "NickName", "Reference",
            "Address", "City", "Neighborhood", "PostalCode", "Telephone", "Celular", "email", "Check_Call"};

    public static class Route {
        public int id, partner, country;
        public String imei, password, nickName, prefix, contractAccepted;
        /** Pending order for isOpen2_v5 ("doclose", "reset", "unlinked 0"), delivered once. */
        public String order = "", lastClosed = "";
        public double balance;
        public JSONObject cfg, device, telemetry, seller;
        public Cash cash;
        public final Map<String, String> keys = new LinkedHashMap<>(); // key -> new | issued | used
    }

    public static class Cash {
        public long id;
        public int route;
        public Date opened;
        public double initial, closedBalance;
        public boolean confirmed, closed;
        List<JSONObject> rows;
        public final Map<String, JSONObject> visits = new LinkedHashMap<>(); // "customer,loan" -> action 2 item
        public final Map<Long, Long> sales = new LinkedHashMap<>();          // device _id -> loan id
        public final Map<Long, JSONObject> expenses = new LinkedHashMap<>(); // device _id -> action 3 item
        final Set<String> delivered = new HashSet<>();
    }

    public static class Customer {
        public long id;
        public int route, rating;
        public String picsSync = "N";
        public final JSONObject d = new JSONObject();
        public final List<String> keys = new ArrayList<>();
    }

    public static class Loan {
        public long id, customer, product, cash;
        public int route, payments, frequency, weekDay;
        public double amount, interest, periodValue, finalValue;
        public Date date;
        public String service = "N", newKeys = "";
        public final List<Mov> movs = new ArrayList<>();

        public double paid() {
            return paidBefore(-1);
        }

        double paidBefore(long cash) {
            double s = 0;
            for (Mov m : movs) {
                if (m.cash != cash) {
                    s += m.amount;
                }
            }
            return s;
        }
    }

    public static class Mov {
        public long cash;
        public Date date;
        public double amount;
        public String tx;

        Mov(long cash, Date date, double amount, String tx) {
            this.cash = cash;
            this.date = date;
            this.amount = amount;
            this.tx = tx;
        }
    }

    public static class Sms {
        public int route;
        public String type, loan, cash, customer, phone, text;
    }

    public static class Message {
        public long id;
        public int route;
        public String from, date, text;
        public boolean delivered, confirmed;
    }

    public static class KeyRequest {
        public long id, customer;
        public int route, value;
        public String type, status, key;
    }

    public final Map<Integer, Route> routes = new LinkedHashMap<>();
    public final Map<Long, Customer> customers = new LinkedHashMap<>();
    public final Map<Long, Loan> loans = new LinkedHashMap<>();
    public final Map<Long, Cash> cashes = new LinkedHashMap<>();
    public final List<Sms> outbox = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<Long, KeyRequest> keyRequests = new LinkedHashMap<>();
    public final List<String> tasks = new ArrayList<>();
    /** When set, SetRoute_v4 action 3 answers this instead of taking the rows (an error or another count). */
    public volatile String expensesAnswer;

    private JSONObject data;
    private final Map<String, byte[]> images = new HashMap<>();
    private long nextCustomer = 1, nextLoan = 1, nextCash = 1, nextRow = 1, nextRequest = 1;
    private HttpServer http;
    private ExecutorService pool;

    public static CompanyServer start(int port) throws Exception {
        CompanyServer s = new CompanyServer();
        s.load(readData());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "company-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        CompanyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.port());
    }

    /** data.json from the classpath (beside this class), else stubs/server/data.json under the working directory. */
    static String readData() throws IOException {
        try (InputStream in = CompanyServer.class.getResourceAsStream("data.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), UTF_8);
            }
        }
        return new String(Files.readAllBytes(Paths.get("stubs", "server", "data.json")), UTF_8);
    }

    void load(String text) throws Exception {
        data = new JSONObject(text);
        JSONObject pj = data.getJSONObject("partner"), rj = data.getJSONObject("route");
        Route r = new Route();
        r.id = rj.getInt("id");
        r.partner = pj.getInt("id");
        r.country = pj.getInt("country");
        r.imei = rj.getString("imei");
        r.password = rj.getString("password");
        r.nickName = rj.getString("nickName");
        r.prefix = rj.getString("prefix");
        r.balance = rj.getDouble("balance");
        r.cfg = rj.getJSONObject("cfg");
        nextCash = rj.getLong("firstCash");
        JSONArray keys = rj.getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++) {
            r.keys.put(keys.getString(i), "new");
        }
        routes.put(r.id, r);
        JSONArray cs = data.getJSONArray("customers");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            Customer cu = new Customer();
            cu.id = c.getLong("id");
            cu.route = r.id;
            cu.rating = c.optInt("Rating");
            for (String f : FIELDS) {
                cu.d.put(f, c.optString(f));
            }
            addKeys(cu, c.optString("keys"));
            customers.put(cu.id, cu);
            nextCustomer = Math.max(nextCustomer, cu.id + 1);
            JSONArray ls = c.getJSONArray("loans");
            for (int j = 0; j < ls.length(); j++) {
                JSONObject lj = ls.getJSONObject(j);
                Loan l = new Loan();
                l.id = lj.getLong("id");
                l.customer = cu.id;
                l.route = r.id;
                l.product = lj.getLong("product");
                l.amount = lj.getDouble("amount");
                l.interest = lj.getDouble("interest");
                l.payments = lj.getInt("payments");
                l.frequency = lj.getInt("frequency");
                l.date = daysAgo(lj.getInt("daysAgo"));
                l.weekDay = localDate(l.date).getDayOfWeek().getValue();
                l.finalValue = l.amount * (1 + l.interest / 100);
                l.periodValue = l.finalValue / l.payments;
                JSONArray pa = lj.getJSONArray("paid");
                for (int k = 0; k < pa.length(); k++) {
                    l.movs.add(new Mov(0, daysAgo(pa.getJSONArray(k).getInt(0)), pa.getJSONArray(k).getDouble(1), ""));
                }
                loans.put(l.id, l);
                nextLoan = Math.max(nextLoan, l.id + 1);
            }
        }
        JSONArray ms = data.getJSONArray("messages");
        for (int i = 0; i < ms.length(); i++) {
            Message m = new Message();
            m.id = ms.getJSONObject(i).getLong("id");
            m.route = r.id;
            m.from = ms.getJSONObject(i).getString("From");
            m.text = ms.getJSONObject(i).getString("Message");
            m.date = fmtB(new Date());
            messages.add(m);
        }
        JSONObject im = data.getJSONObject("images");
        for (Iterator<String> it = im.keys(); it.hasNext(); ) {
            String k = it.next();
            images.put(k, Base64.getDecoder().decode(im.getString(k)));
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null) {
                path = "/";
            }
            if ("POST".equals(ex.getRequestMethod())) {
                soap(ex);
            } else if (path.equals("/generate_204")) {
                ex.sendResponseHeaders(204, -1);
            } else if (path.startsWith("/maps/api/geocode/")) {
                send(ex, 200, "application/json; charset=utf-8", geocode(ex.getRequestURI().getRawQuery()).getBytes(UTF_8));
            } else if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                send(ex, 200, "image/png", images.get(path.substring(8)));
            } else if (path.equals("/")) {
                send(ex, 200, "text/plain", (ex.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        String method = null, result;
        Map<String, String> p = new HashMap<>();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler());
            Node b = db.parse(new ByteArrayInputStream(body)).getElementsByTagNameNS("*", "Body").item(0);
            List<Element> m = b == null ? List.of() : kids(b);
            if (!m.isEmpty()) {
                method = m.get(0).getLocalName();
                for (Element c : kids(m.get(0))) {
                    p.put(c.getLocalName(), c.getTextContent());
                }
            }
        } catch (Exception e) {
            // unreadable body: the SOAPAction header still names the method
        }
        String action = ex.getRequestHeaders().getFirst("SOAPAction");
        if (method == null && action != null) {
            action = action.replace("\"", "");
            method = action.substring(action.lastIndexOf('/') + 1);
        }
        try {
            synchronized (this) {
                result = call(method, p);
            }
        } catch (Exception e) {
            result = null;
            action = String.valueOf(e);
        }
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>";
        String tail = "</soap:Body></soap:Envelope>";
        if (result == null) {
            send(ex, 500, "text/xml; charset=utf-8", (head + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + esc("Server was unable to process request: " + method + " " + action) + "</faultstring></soap:Fault>" + tail).getBytes(UTF_8));
        } else {
            send(ex, 200, "text/xml; charset=utf-8", (head + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + esc(result) + "</" + method + "Result></" + method + "Response>" + tail).getBytes(UTF_8));
        }
    }

    static List<Element> kids(Node n) {
        List<Element> l = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) {
                l.add((Element) c);
            }
        }
        return l;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
    }

    /** Google-Geocoding-style answer naming the nearest place of the data file. */
    String geocode(String query) throws Exception {
        JSONArray res = new JSONArray();
        try {
            String latlng = "";
            for (String kv : query.split("&")) {
                if (kv.startsWith("latlng=")) {
                    latlng = URLDecoder.decode(kv.substring(7), "UTF-8");
                }
            }
            String[] a = latlng.split(",");
            double lat = Double.parseDouble(a[0].trim()), lng = Double.parseDouble(a[1].trim()), best = Double.MAX_VALUE;
            JSONArray places = data.getJSONArray("places");
            JSONObject near = null;
            for (int i = 0; i < places.length(); i++) {
                JSONObject pl = places.getJSONObject(i);
                double dy = pl.getDouble("lat") - lat, dx = (pl.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    near = pl;
                }
            }
            JSONArray types = new JSONArray().put("locality").put("political");
            res.put(new JSONObject().put("formatted_address", near.getString("address")).put("address_components", new JSONArray()
                    .put(new JSONObject().put("long_name", near.getString("city")).put("short_name", near.getString("city")).put("types", types))));
        } catch (Exception e) {
            // no usable latlng: empty result
        }
        return new JSONObject().put("results", res).put("status", res.length() > 0 ? "OK" : "INVALID_REQUEST").toString();
    }

    // ---- SOAP methods ----

    String call(String m, Map<String, String> p) throws Exception {
        Route r = auth(p);
        Cash cash = r == null ? null : cashes.get(n(p, "id_Cash"));
        if (cash != null && cash.route != r.id) {
            cash = null;
        }
        Customer cu = cust(r, n(p, "id_Customer"));
        switch (m == null ? "" : m) {
            case "WhichMyRoute_v305":
                return whichMyRoute(p);
            case "isOpen2_v5":
                return isOpen(r, p);
            case "taskAccomplished_v305":
                tasks.add(v(p, "IMEI") + " " + v(p, "id_Route") + " " + v(p, "Action"));
                return "ok";
            case "getDateTime_v305":
                return r == null ? "error" : fmtB(new Date());
            case "GetRoute_v4_4":
                return getRoute(r);
            case "confirmOpening_v4_4":
                if (r == null || r.cash == null || r.cash.rows == null || r.cash.id != n(p, "id_Cash") || r.cash.rows.size() != n(p, "records")) {
                    return "no";
                }
                r.cash.confirmed = true;
                return "yes";
            case "getNewCustomers_v4":
                return newCustomers(cash);
            case "get_List_Payments_v305":
                return visits(cash, false);
            case "get_List_NotPayments_v305":
                return visits(cash, true);
            case "get_IncomesExpenses_v4":
                return expenses(cash);
            case "get_list_Goods_v4":
                return r == null ? gz("") : gzList("list_Goods_V2]", data.getJSONArray("products"));
            case "get_List_Expenses_Income_v305":
                return r == null ? gz("") : gzList("list_Expenses_Income]", data.getJSONArray("expenseTypes"));
            case "get_CustomersSaved_Keys_v305":
                return r == null ? gz("") : gzList("dtSaved_Keys]", savedKeys(r));
            case "get_KeysAuth_v305":
                return issueKeys(r);
            case "getNumbersKeys":
                return r == null ? "error" : String.valueOf(count(r, "issued"));
            case "create_KeyRequest":
                return createKey(r, p);
            case "request_Key":
                return requestKey(r, p);
            case "GetPhoneCodeByRoute":
                return routes.containsKey((int) n(p, "idRoute")) ? data.getJSONArray("cities").toString() : "[]";
            case "get_Messages_v305":
                return messages(r);
            case "notify_receivedMsg_v305":
                for (Message x : messages) {
                    if (r != null && x.route == r.id && x.id == n(p, "id_Msg")) {
                        x.confirmed = true;
                        return "yes";
                    }
                }
                return "no";
            case "SetRoute_v4":
                return r == null ? "E: access denied" : setRoute(r, p);
            case "DummyWSMethod":
                if (r == null) {
                    return "error";
                }
                r.seller = new JSONObject(unz(v(p, "data")));
                return "ok";
            case "update_DataCustomer_v305":
                return updateCustomer(r, p);
            case "getCustomerInfo_v305":
                return cu == null ? gz("") : gzList("dtClientFull_V3]", new JSONArray().put(clientRow(cu, lastLoan(cu))));
            case "getHistoryLoans_v305":
                return history(cu);
            case "Sales_Mov":
                return salesMov(r, p);
            case "Check_Cash_V4":
                return checkCash(cash);
            case "UpdateCustomerImages_V4":
                if (cu == null) {
                    return "error";
                }
                cu.picsSync = v(p, "Pics_Sync");
                return "ok";
            case "updateInfoDevice":
                if (r == null) {
                    return "error";
                }
                r.telemetry = new JSONObject(unz(v(p, "json")));
                return "ok";
            case "updateUnit_v4":
                if (r == null) {
                    return "error";
                }
                r.nickName = v(p, "NickName_Route");
                r.cfg.put("updateInfo", "N");
                return "ok";
            case "sendSms_v4_3":
                return sms(r, p);
            case "GetContract_v4": {
                JSONObject t = data.getJSONObject("contract");
                String lang = v(p, "Language").toLowerCase();
                return t.optString(lang.length() > 2 ? lang.substring(0, 2) : lang, t.getString("es"));
            }
            case "ConfirmContract_v4":
                if (r == null) {
                    return "error";
                }
                r.contractAccepted = fmtB(new Date());
                return "yes";
            case "CalculatorModule": {
                Route d = byImei(v(p, "Imei"));
                return new JSONObject().put("Info_Calculator_Module", new JSONObject()
                        .put("CalculatorModule", d == null ? "N" : s(d.cfg, "CalculatorModule"))
                        .put("PasswordCalc", d == null ? "" : s(d.cfg, "PasswordCalc"))).toString();
            }
            case "getimagePathMobile":
                return byImei(v(p, "IMEI")) == null ? "none" : base() + "/images/logo.png";
            case "GetAdvertisingByPartnerCountry": {
                Route d = byImei(v(p, "phone_IMEI"));
                if (d == null || d.country != n(p, "id_Country")) {
                    return "none";
                }
                return new JSONObject().put("advertising", new JSONObject().put("New", base() + "/images/advert.png").put("isPathUrl", "Y")).toString();
            }
            default:
                return null;
        }
    }

    String whichMyRoute(Map<String, String> p) throws Exception {
        JSONObject in = new JSONObject(unz(v(p, "DeviceInfo")));
        Route r = byImei(s(in, "IMEI"));
        JSONObject o = new JSONObject();
        String[] cfg = {"UseGPS", "Limit_LoanValue", "Limit_ExpenseDaily", "keyAskOverdueNumPayment", "daysNumberMaxLoan"};
        if (r == null) {
            o.put("id_Partner", "0").put("id_Route", "0").put("URLServer", "").put("Password", "").put("listSaved_Keys", "");
            for (String k : cfg) {
                o.put(k, k.equals("UseGPS") ? "N" : "0");
            }
        } else {
            r.device = in;
            o.put("id_Partner", String.valueOf(r.partner)).put("id_Route", String.valueOf(r.id))
                    .put("URLServer", base() + "/routines.asmx").put("Password", r.password);
            for (String k : cfg) {
                o.put(k, s(r.cfg, k));
            }
            JSONArray sk = savedKeys(r);
            o.put("listSaved_Keys", sk.length() == 0 ? "" : new JSONObject().put("dtSaved_Keys]", sk).toString());
        }
        return gz(new JSONObject().put("DeviceInfo_V3", o).toString());
    }

    String isOpen(Route r, Map<String, String> p) throws Exception {
        Route x = routes.get((int) n(p, "id_Route"));
        if (x == null || !x.imei.equals(v(p, "Phone_IMEI"))) {
            return "unlinked 0";
        }
        if (r == null) {
            return "error";
        }
        if (!r.order.isEmpty()) {
            String o = r.order;
            r.order = "";
            if (o.equals("doclose") && r.cash != null) {
                close(r, r.cash);
            }
            return o;
        }
        if (r.cash == null) {
            if (r.lastClosed.equals(LocalDate.now().toString())) {
                return "no";
            }
            Cash c = new Cash();
            c.id = nextCash++;
            c.route = r.id;
            c.opened = new Date();
            c.initial = r.balance;
            r.cash = c;
            cashes.put(c.id, c);
        }
        return gz(new JSONObject(r.cfg.toString()).put("id_cash", r.cash.id).put("id_Route", r.id).put("Phone_IMEI", r.imei)
                .put("Phone_Password", r.password).put("id_Partner", r.partner).put("id_Country", r.country).toString());
    }

    void close(Route r, Cash c) {
        c.closed = true;
        c.closedBalance = balance(c).doubleValue();
        r.balance = c.closedBalance;
        r.cash = null;
        r.lastClosed = LocalDate.now().toString();
    }

    /** Initial balance + payments + incomes - new loans (services excluded) - expenses - withdrawals. */
    public BigDecimal balance(Cash c) {
        BigDecimal b = bd(c.initial);
        for (JSONObject v : c.visits.values()) {
            b = b.add(bd(v.optDouble("TAmountpaid", 0)));
        }
        for (long id : c.sales.values()) {
            Loan l = loans.get(id);
            b = "Y".equals(l.service) ? b : b.subtract(bd(l.amount));
        }
        for (JSONObject e : c.expenses.values()) {
            String t = s(e, "typeOfTran");
            BigDecimal a = bd(e.optDouble("amount", 0));
            b = t.equals("I") ? b.add(a) : t.equals("E") || t.equals("W") ? b.subtract(a) : b;
        }
        return b;
    }

    String getRoute(Route r) throws Exception {
        Cash c = r == null ? null : r.cash;
        if (c == null) {
            return gz("");
        }
        if (c.rows == null) {
            c.rows = new ArrayList<>();
            for (Loan l : loans.values()) {
                if (l.route == r.id && l.cash != c.id && l.finalValue - l.paidBefore(c.id) > 0.005) {
                    c.rows.add(routeRow(r, c, l));
                }
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject row : c.rows) {
            a.put(row);
        }
        a.put(new JSONObject().put("id", -1111).put("id_Customer", c.id).put("id_Loan", 0).put("NickName", "")
                .put("FinalValue", num(c.initial)).put("LastDPayment", fmtA(c.opened)).put("NumberPayments", c.rows.size()));
        return gz(new JSONObject().put("dtRoute_Daily", a).toString());
    }

    JSONObject routeRow(Route r, Cash c, Loan l) throws Exception {
        Customer cu = customers.get(l.customer);
        int count = 0;
        Date last = l.date;
        for (Mov m : l.movs) {
            if (m.cash != c.id) {
                count++;
                last = m.date.after(last) ? m.date : last;
            }
        }
        double paid = l.paidBefore(c.id);
        long per = l.frequency == 0 ? 1 : l.frequency == 2 ? 15 : l.frequency == 3 ? 30 : 7;
        long due = Math.min(l.payments, days(l.date) / per) - (l.periodValue > 0 ? (long) Math.floor(paid / l.periodValue + 1e-9) : 0);
        int index = c.rows.size() + 1;
        return new JSONObject().put("id", nextRow++).put("id_Customer", cu.id).put("id_Loan", l.id)
                .put("NickName", cu.d.getString("NickName")).put("FinalValue", num(l.finalValue)).put("Amount_paid", num(paid))
                .put("TotNumPayments", count).put("LastDPayment", fmtA(last)).put("Keys_id", String.join(",", cu.keys))
                .put("NumberPayments", l.payments).put("Phone", cu.d.getString("Celular")).put("daysOverdue", Math.max(0, due * per))
                .put("OrderIndex", index).put("OrderIndex_New", index).put("id_RoutePrefix", r.prefix).put("keyAuth", "")
                .put("dataGPS", "").put("dateLoan", fmtA(l.date)).put("Pay_frequency", l.frequency).put("WeekDay_Collect", l.weekDay)
                .put("PeriodValue_Collect", num(l.periodValue)).put("visible", days(last) >= per ? "Y" : "N")
                .put("Rating", cu.rating).put("Pics_Sync", cu.picsSync).put("Amount", num(l.amount));
    }

    String newCustomers(Cash c) throws Exception {
        JSONArray a = new JSONArray();
        if (c != null) {
            for (Map.Entry<Long, Long> e : c.sales.entrySet()) {
                Loan l = loans.get(e.getValue());
                a.put(clientRow(customers.get(l.customer), l).put("_id", e.getKey()));
                c.delivered.add(l.customer + "," + l.id);
            }
        }
        return gzList("dtClientFull_V3]", a);
    }

    JSONObject clientRow(Customer cu, Loan l) throws Exception {
        l = l == null ? new Loan() : l;
        return new JSONObject(cu.d.toString()).put("_id", 0).put("id_DRoute", 0).put("id_Customer", cu.id).put("id_Loan", l.id)
                .put("Synchronized", "Y").put("NewKeys_id", l.newKeys).put("id_Product", l.product).put("Amount", num(l.amount))
                .put("Payment_Number", l.payments).put("Pay_frequency", l.frequency).put("Interest_rate", num(l.interest))
                .put("WeekDay_Collect", l.weekDay).put("PeriodValue_Collect", num(l.periodValue)).put("Service", l.service);
    }

    Loan lastLoan(Customer cu) {
        Loan last = null;
        for (Loan l : loans.values()) {
            if (l.customer == cu.id && (last == null || l.id > last.id)) {
                last = l;
            }
        }
        return last;
    }

    String visits(Cash c, boolean notPaid) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject v : c == null ? new ArrayList<JSONObject>() : c.visits.values()) {
            if ("Y".equals(s(v, "notPayment")) == notPaid) {
                JSONObject o = new JSONObject().put("id_Loan", v.optLong("idLoan")).put("id_Customer", v.optLong("idCustomer"))
                        .put("DateTime_Checked", dateB(s(v, "dateofPayment")));
                a.put(notPaid ? o.put("Comments", s(v, "comments")) : o.put("Amount_paid", num(v.optDouble("TAmountpaid", 0))));
            }
        }
        return gzList(notPaid ? "list_NotPayments]" : "list_Payments]", a);
    }

    String expenses(Cash c) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject e : c == null ? new ArrayList<JSONObject>() : c.expenses.values()) {
            a.put(new JSONObject().put("_id", e.optLong("_id")).put("id_ExInc", e.optLong("id_ExInc")).put("Description", s(e, "description"))
                    .put("dtExpense", dateB(s(e, "dtExpense"))).put("Amount", num(e.optDouble("amount", 0))).put("Comments", s(e, "comments"))
                    .put("TypeOfTran", s(e, "typeOfTran")).put("keyAuth", s(e, "keyAuth")).put("hasPic", s(e, "hasPic")));
        }
        return gzList("dtExpenIncoChecked_V2]", a);
    }

    JSONArray savedKeys(Route r) throws Exception {
        JSONArray a = new JSONArray();
        for (Customer cu : customers.values()) {
            for (String k : cu.route == r.id ? cu.keys : new ArrayList<String>()) {
                a.put(new JSONObject().put("id_Customer", cu.id).put("NickName", cu.d.getString("NickName"))
                        .put("Phone", cu.d.getString("Celular")).put("Keys_id", k));
            }
        }
        return a;
    }

    static void addKeys(Customer cu, String keys) {
        for (String k : keys.split(",")) {
            if (!k.trim().isEmpty() && !cu.keys.contains(k.trim())) {
                cu.keys.add(k.trim());
            }
        }
        while (cu.keys.size() > 3) {
            cu.keys.remove(0);
        }
    }

    // ---- authorization keys ----

    String issueKeys(Route r) throws Exception {
        if (r == null) {
            return gz("");
        }
        List<String> fresh = new ArrayList<>();
        for (Map.Entry<String, String> e : r.keys.entrySet()) {
            if (e.getValue().equals("new") && fresh.size() < r.cfg.getInt("keysPerIssue")) {
                fresh.add(e.getKey());
            }
        }
        String list = String.join(",", fresh);
        if (list.length() <= 10) {
            return gz(""); // the client ignores lists of 10 chars or less
        }
        for (String k : fresh) {
            r.keys.put(k, "issued");
        }
        return gz(list);
    }

    public int count(Route r, String state) {
        int n = 0;
        for (String st : r.keys.values()) {
            n += st.equals(state) ? 1 : 0;
        }
        return n;
    }

    static void useKey(Route r, String key) {
        if (r.keys.containsKey(key)) {
            r.keys.put(key, "used");
        }
    }

    String createKey(Route r, Map<String, String> p) throws Exception {
        if (r == null || !s(r.cfg, "AutomaticKeys").equals("Y")) {
            return "error";
        }
        KeyRequest k = new KeyRequest();
        k.id = nextRequest++;
        k.route = r.id;
        k.type = v(p, "typeKey");
        k.value = (int) n(p, "valueAuth");
        k.customer = n(p, "id_Customer");
        k.status = r.cfg.getBoolean("autoApproveKeys") ? "approved" : "pending";
        keyRequests.put(k.id, k);
        return String.valueOf(k.id);
    }

    /** An approved request gets an issued key K, sent as K + (amount without trailing zeros % 1000) + digits of amount (tools/Key). */
    String requestKey(Route r, Map<String, String> p) {
        KeyRequest k = keyRequests.get(n(p, "id_Key"));
        if (r == null || k == null || k.route != r.id || k.status.equals("pending")) {
            return "error";
        }
        if (k.key == null && k.status.equals("approved") && k.value > 0) {
            for (Map.Entry<String, String> e : r.keys.entrySet()) {
                if (e.getValue().equals("issued")) {
                    k.key = e.getKey();
                    e.setValue("used");
                    break;
                }
            }
        }
        if (k.key == null) {
            k.status = "denied";
            return "No Autorizado";
        }
        int a = k.value;
        while (a % 10 == 0) {
            a /= 10;
        }
        return String.valueOf(Integer.parseInt(k.key) + a % 1000 + String.valueOf(k.value).length());
    }

    // ---- uploads ----

    String setRoute(Route r, Map<String, String> p) throws Exception {
        int action = (int) n(p, "id_Action");
        long id = n(p, "id_Cash");
        Cash done = cashes.get(id);
        if (action == 101 && done != null && done.route == r.id && done.closed) {
            return "0";
        }
        Cash c = r.cash;
        if (c == null || c.id != id) {
            return "E: cash " + id + " is not open";
        }
        String text = unz(v(p, "data"));
        if (text == null) {
            return "E: unreadable data";
        }
        if (action == 101) {
            close(r, c);
            return "0";
        }
        if (action == 3 && expensesAnswer != null) {
            return expensesAnswer;
        }
        JSONArray items = new JSONArray(text);
        String answer = action == 3 ? String.valueOf(items.length()) : "E: no items";
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (action == 1) {
                answer = sale(r, c, it);
            } else if (action == 2) {
                answer = visit(r, c, it);
            } else if (action == 3) {
                c.expenses.put(it.optLong("_id"), it);
                useKey(r, s(it, "keyAuth"));
            } else {
                return "E: unknown action " + action;
            }
        }
        return answer;
    }

    String sale(Route r, Cash c, JSONObject it) throws Exception {
        Long done = c.sales.get(it.optLong("_id"));
        Loan l = done == null ? null : loans.get(done);
        if (l == null) {
            Customer cu = cust(r, it.optLong("id_Customer"));
            if (cu == null) {
                cu = new Customer();
                cu.id = nextCustomer++;
                cu.route = r.id;
                customers.put(cu.id, cu);
            }
            for (String f : FIELDS) {
                // A returning customer's sale sends the fields it doesn't show empty: they keep their value.
                String v = s(it, Character.toLowerCase(f.charAt(0)) + f.substring(1));
                if (!v.isEmpty() || !cu.d.has(f)) {
                    cu.d.put(f, v);
                }
            }
            l = new Loan();
            l.id = nextLoan++;
            l.customer = cu.id;
            l.route = r.id;
            l.cash = c.id;
            l.date = new Date();
            l.product = it.optLong("id_Product");
            l.amount = it.optDouble("amount", 0);
            l.payments = it.optInt("payment_Number");
            l.frequency = it.optInt("pay_frequency");
            l.interest = it.optDouble("interest_rate", 0);
            l.weekDay = it.optInt("weekDay_Collect");
            l.periodValue = it.optDouble("periodValue_Collect", 0);
            l.finalValue = it.optDouble("finalValue", 0);
            l.service = s(it, "service");
            l.newKeys = s(it, "newKeys_id");
            addKeys(cu, l.newKeys);
            useKey(r, s(it, "keyAuth"));
            loans.put(l.id, l);
            c.sales.put(it.optLong("_id"), l.id);
        }
        return l.customer + "," + l.id;
    }

    /** Upsert by (cash, customer, loan): a resent visit replaces the earlier one, never adds to it. */
    String visit(Route r, Cash c, JSONObject it) {
        long cu = it.optLong("idCustomer"), id = it.optLong("idLoan");
        Loan l = loans.get(id);
        if (l == null || l.customer != cu || l.route != r.id) {
            return "E: unknown loan " + id;
        }
        c.visits.put(cu + "," + id, it);
        l.movs.removeIf(m -> m.cash == c.id);
        double paid = it.optDouble("TAmountpaid", 0);
        if (paid > 0) {
            Date d = parseB(s(it, "dateofPayment"));
            l.movs.add(new Mov(c.id, d == null ? new Date() : d, paid, s(it, "transactionID")));
        }
        addKeys(customers.get(cu), s(it, "newKeys_id"));
        useKey(r, s(it, "keyAuth"));
        return "0";
    }

    String updateCustomer(Route r, Map<String, String> p) throws Exception {
        String text = r == null ? null : unz(v(p, "data"));
        if (text == null) {
            return "Error!";
        }
        JSONArray items = new JSONArray(text);
        String answer = "Error!";
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            Customer cu = cust(r, it.optLong("id_Customer"));
            if (cu == null) {
                return "Error!";
            }
            for (String f : FIELDS) {
                String k = Character.toLowerCase(f.charAt(0)) + f.substring(1);
                if (it.has(k)) {
                    cu.d.put(f, s(it, k));
                }
            }
            addKeys(cu, s(it, "newKeys_id"));
            answer = String.valueOf(cu.id);
        }
        return answer;
    }

    // ---- reports ----

    String history(Customer cu) throws Exception {
        JSONArray a = new JSONArray();
        for (Loan l : cu == null ? new ArrayList<Loan>() : loans.values()) {
            if (l.customer == cu.id) {
                Date last = null;
                for (Mov m : l.movs) {
                    last = last == null || m.date.after(last) ? m.date : last;
                }
                a.put(new JSONObject().put("id", l.id).put("Date_Loan", fmtB(l.date)).put("Amount", Math.round(l.amount))
                        .put("Number_of_Payments", l.payments).put("Interest_rate", Math.round(l.interest)).put("Pay_frequency", l.frequency)
                        .put("LastPayment", last == null ? "" : fmtB(last)).put("StatusLoan", l.paid() >= l.finalValue - 0.005 ? "Pagado" : "Activo")
                        .put("Days", days(l.date)));
            }
        }
        return gzList("listHistLoans]", a);
    }

    String salesMov(Route r, Map<String, String> p) throws Exception {
        Loan l = loans.get(n(p, "id_Loan"));
        if (r == null || l == null || l.route != r.id) {
            return gz("");
        }
        List<Mov> ms = new ArrayList<>(l.movs);
        ms.sort((x, y) -> x.date.compareTo(y.date));
        JSONArray a = new JSONArray();
        double run = 0;
        for (Mov m : ms) {
            run += m.amount;
            long pending = l.payments - (l.periodValue > 0 ? (long) Math.floor(run / l.periodValue + 1e-9) : 0);
            a.put(new JSONObject().put("Date_payment", fmtB(m.date)).put("Amount_paid", String.valueOf(num(m.amount)))
                    .put("NumPayments", String.valueOf(a.length() + 1)).put("Balance", String.valueOf(num(l.finalValue - run)))
                    .put("Pending_NumPayments", String.valueOf(Math.max(0, pending))));
        }
        return gz(new JSONObject().put("sales_mov]", a).toString());
    }

    String checkCash(Cash c) throws Exception {
        if (c == null) {
            return gz("");
        }
        Set<String> sync = new HashSet<>(c.visits.keySet());
        sync.addAll(c.delivered);
        return gz(new JSONObject().put("check_Cash]", new JSONArray().put(new JSONObject().put("NewCustomer", String.valueOf(c.sales.size()))
                .put("TotSync", String.valueOf(sync.size()))
                .put("CurrBalance", balance(c).setScale(0, RoundingMode.HALF_UP).toBigInteger().toString()))).toString());
    }

    String messages(Route r) throws Exception {
        JSONArray a = new JSONArray();
        for (Message x : messages) {
            if (r != null && x.route == r.id && !x.delivered) {
                x.delivered = true;
                a.put(new JSONObject().put("id", x.id).put("From", x.from).put("DateMsg", x.date).put("Message", x.text));
            }
        }
        return gzList("quickMessage]", a);
    }

    /** DaoSms sends "loan|cash|customer|phone|text" with a type; Webservices.sendValidationCode "customer,loan,routeDaily,cell,PIN". */
    String sms(Route r, Map<String, String> p) {
        String[] f = p.containsKey("type") ? v(p, "json").split("\\|", 5) : v(p, "json").split(",", 5);
        if (r == null || f.length < 5) {
            return "false";
        }
        Sms m = new Sms();
        m.route = r.id;
        m.type = p.containsKey("type") ? v(p, "type") : "PIN";
        m.loan = f[p.containsKey("type") ? 0 : 1];
        m.cash = p.containsKey("type") ? f[1] : "";
        m.customer = f[p.containsKey("type") ? 2 : 0];
        m.phone = f[3];
        m.text = f[4];
        outbox.add(m);
        return "true";
    }

    // ---- helpers ----

    Route auth(Map<String, String> p) {
        Route r = routes.get((int) n(p, "id_Route"));
        return r != null && r.partner == n(p, "id_Partner") && r.password.equals(unz(v(p, "Password"))) ? r : null;
    }

    Route byImei(String imei) {
        for (Route r : routes.values()) {
            if (!imei.isEmpty() && r.imei.equals(imei)) {
                return r;
            }
        }
        return null;
    }

    Customer cust(Route r, long id) {
        Customer c = customers.get(id);
        return r != null && c != null && c.route == r.id ? c : null;
    }

    String base() {
        return "http://127.0.0.1:" + port();
    }

    static String v(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    static long n(Map<String, String> p, String k) {
        try {
            return (long) Double.parseDouble(v(p, k).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String s(JSONObject o, String k) {
        return o.isNull(k) ? "" : o.optString(k);
    }

    static Object num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
    }

    static BigDecimal bd(double d) {
        return new BigDecimal(Double.toString(d));
    }

    /** Client → server payloads: Base64 of a 4-byte length prefix and a gzip stream (classes/gzCompressor). */
    static String unz(String s) {
        try {
            byte[] b = Base64.getDecoder().decode(s.replaceAll("\\s", ""));
            return new String(new GZIPInputStream(new ByteArrayInputStream(b, 4, b.length - 4)).readAllBytes(), UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** Server → client answers: Base64 of a plain gzip stream, no prefix, no line breaks. */
    static String gz(String s) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(o)) {
            z.write(s.getBytes(UTF_8));
        }
        return Base64.getEncoder().encodeToString(o.toByteArray());
    }

    static String gzList(String key, JSONArray a) throws Exception {
        return gz(a.length() == 0 ? "" : new JSONObject().put(key, a).toString());
    }

    static String fmtA(Date d) {
        return new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(d);
    }

    static String fmtB(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    static Date parseB(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    static String dateB(String s) {
        Date d = parseB(s);
        return fmtB(d == null ? new Date() : d);
    }

    static Date daysAgo(int n) {
        return new Date(System.currentTimeMillis() - n * 86400000L);
    }

    static LocalDate localDate(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static long days(Date d) {
        return ChronoUnit.DAYS.between(localDate(d), LocalDate.now());
    }
}
