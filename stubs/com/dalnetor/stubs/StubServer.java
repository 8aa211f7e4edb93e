/*
 * Serves the app's JSON operations, login, authenticate, a payments listing and a store page from
 * one in-memory JSONObject read from seed.json, through a plain HTTP listener and an HTTPS
 * listener that share one handler and an eight-thread pool. HTTPS requests arrive through a
 * loopback CONNECT proxy that tunnels each connection to the HTTPS listener whatever host it
 * names, using a self-signed key pair made once per JVM with keytool. Request handling holds the
 * server's monitor, so balances, new members, newest-first lists and the seq counter behind new
 * ids change one request at a time. Obtain an instance with start(), read its URLs and ports, and
 * call stop() to close both listeners, the proxy and the pool.
 */
package com.dalnetor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server (its operations, login and authenticate), the UPI payments
 * service (over HTTPS through the JVM's HTTPS proxy setting) and the store page: one
 * in-memory HTTP server on 127.0.0.1, its state freshly seeded from seed.json on every start.
 * The payments host is served by an HTTPS listener with the stand-in's own certificate, reached
 * through a small CONNECT proxy.
 */
public class StubServer {

    /** The payments host that UpiPayment.BASE_URL names; the stand-in's certificate is made for it. */
    private static final String PAYMENTS_HOST = "api.payments.example";
    private static final char[] STORE_PASSWORD = "stand-in".toCharArray();
    private static SSLContext tls;

    private static final String[] OPERATIONS = {"optrs", "opcdata", "bplan", "recharge", "last", "dispute",
            "bbpsreport", "memreport", "listreg", "mycomm", "mmtype", "checkrtid", "updatertcount", "package",
            "newreg", "profile", "changempin", "cpass", "contact", "getdisti", "companybank", "addfund", "aepsbal",
            "getbankdtl", "tramwallet", "trabank", "aepswallet", "listtrabank"};

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final JSONObject st;
    private final SecureRandom random = new SecureRandom();

    private StubServer(JSONObject seed) throws IOException {
        st = seed;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "stand-in proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** A key pair and self-signed certificate for PAYMENTS_HOST, made once per JVM with keytool. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        try {
            File store = File.createTempFile("stand-in", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + PAYMENTS_HOST, "-ext", "SAN=dns:" + PAYMENTS_HOST, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, STORE_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(km.getKeyManagers(), trust.getTrustManagers(), null);
            return tls = context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("stand-in certificate: " + e, e);
        }
    }

    /** The HTTPS proxy: each CONNECT gets a tunnel to the HTTPS listener, whatever host it names. */
    private void acceptTunnels() {
        while (true) {
            Socket client;
            try {
                client = proxy.accept();
            } catch (IOException closed) {
                return;
            }
            Thread tunnel = new Thread(() -> tunnel(client), "stand-in tunnel");
            tunnel.setDaemon(true);
            tunnel.start();
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // The CONNECT request ends with an empty line.
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) return;
                last = (last << 8) | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> pipe(in, target));
            up.setDaemon(true);
            up.start();
            pipe(target.getInputStream(), c);
            up.join();
        } catch (IOException | InterruptedException ignored) {
            // the app or the listener closed the connection
        }
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    /** Starts a server on a free port of 127.0.0.1 with a fresh copy of the seed state. */
    public static StubServer start() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            return new StubServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("seed.json: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for ApiConstants.BaseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** The port for https.proxyHost 127.0.0.1: the way to the payments host. */
    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /** Trusts the stand-in's certificate: for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public SSLSocketFactory sslSocketFactory() {
        return tls.getSocketFactory();
    }

    /** The value for ApiConstants.PlayStoreUrl. */
    public String storeUrl() {
        return "http://127.0.0.1:" + port() + "/store/apps/details?id=";
    }

    /** The version the store page shows. */
    public synchronized void setStoreVersion(String version) {
        put(st, "storeVersion", version);
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            proxy.close();
        } catch (IOException ignored) {
            // already closed
        }
        executor.shutdownNow();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            Map<String, String> f = post ? form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : q;
            synchronized (this) {
                if (path.equals("/public/api/v1/payments") || path.equals("/api/v1/payments")) {
                    if (post) {
                        body = addPayment(f);
                        if (body == null) {
                            code = 400;
                            body = new JSONObject().put("error", "otxn_amount must be a positive amount and user_id given").toString();
                        }
                    } else {
                        body = payments(q.getOrDefault("user_id", ""));
                    }
                } else if (path.equals("/store/apps/details")) {
                    type = "text/html; charset=utf-8";
                    body = "<html><body><div>Current Version <span itemprop=\"softwareVersion\">"
                            + st.getString("storeVersion") + "</span></div></body></html>";
                } else if (path.equals("/api/login") && post) {
                    body = login(f).toString();
                } else if (path.equals("/api/authenticate") && post) {
                    body = authenticate(f).toString();
                } else if ((path.equals("/api/") || path.equals("/api")) && post) {
                    body = operation(f).toString();
                } else {
                    code = 404;
                    type = "text/plain; charset=utf-8";
                    body = "Not found: " + ex.getRequestMethod() + " " + path;
                }
            }
        } catch (Exception e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            body = "Stand-in server error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- login and authenticate ----

    private JSONObject login(Map<String, String> f) throws JSONException {
        for (JSONObject m : list("members")) {
            if (m.getString("username").equals(f.get("username")) && m.getString("password").equals(f.get("password"))) {
                return obj("status", "1", "message", "Login successful", "mcode", m.getString("mcode"),
                        "mpin", m.getString("mpin"), "memberid", m.getString("memberid"), "msrno", m.getString("msrno"),
                        "membername", m.getString("name"), "email", m.getString("email"), "mobile", m.getString("mobile"),
                        "memberimage", m.getString("memberimage"), "membertype", typeName(m.getString("membertypeid")));
            }
        }
        return obj("status", "0", "message", "Invalid username or password");
    }

    private JSONObject authenticate(Map<String, String> f) throws Exception {
        String ru = f.getOrDefault("ru", ""), key = f.getOrDefault("key", "");
        if (ru.isEmpty()) return obj("status", "0", "message", "ru is missing");
        if (find("members", "mcode", key) == null) return obj("status", "0", "message", "Invalid key");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((ru + "|" + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b));
        if (!hex.toString().equals(f.get("checksum"))) return obj("status", "0", "message", "Checksum mismatch");
        return obj("status", "1", "message", "Authenticated");
    }

    // ---- UPI payments ----

    private String payments(String userId) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject p : list("payments")) {
            if (p.getString("user_id").equals(userId)) {
                JSONObject r = new JSONObject(p.toString());
                r.remove("user_id");
                rows.put(r);
            }
        }
        return obj("data", obj("count", rows.length(), "payments", rows)).toString();
    }

    private String addPayment(Map<String, String> f) throws JSONException {
        double amount = num(f.get("otxn_amount"));
        String user = f.getOrDefault("user_id", "");
        if (!(amount > 0) || user.isEmpty()) return null;
        String id = next("OTX");
        shiftIn("payments", obj("user_id", user, "otxn_id", id, "upi_txnStatus", "SUCCESS",
                "rupi_name", f.getOrDefault("rupi_name", ""), "otxn_note", f.getOrDefault("otxn_note", ""),
                "otxn_amount", money(amount), "upi_txnDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return obj("data", obj("otxn_id", id, "upi_txnStatus", "SUCCESS")).toString();
    }

    // ---- operations ----

    private JSONObject operation(Map<String, String> f) throws Exception {
        String op = f.containsKey("OPERATIONNAME") ? f.get("OPERATIONNAME") : f.getOrDefault("OperationName", "");
        if (!java.util.Arrays.asList(OPERATIONS).contains(op)) {
            return reply("Unknown", status("0", "Unknown operation"));
        }
        JSONObject me = null;
        if (f.containsKey("mcode")) {
            me = find("members", "mcode", f.get("mcode"));
            if (me == null) return reply(op, status("0", "Your account not active"));
        }
        String memberid = f.getOrDefault("memberid", "");
        JSONObject mem = find("members", "memberid", memberid);
        double amount = num(f.get("amount"));
        JSONArray rows = new JSONArray();
        switch (op) {
            case "optrs": {
                for (JSONObject o : list("operators")) {
                    rows.put(obj("OperatorCode", o.getString("OperatorCode"), "OperatorName", o.getString("OperatorName"),
                            "ServiceTypeID", o.getString("ServiceTypeID"), "opcname", o.getString("opcname")));
                }
                return obj("optrs", rows, "circle", st.getJSONArray("circles"), "fbank", st.getJSONArray("fbank"), "tbank", st.getJSONArray("tbank"));
            }
            case "opcdata": {
                String mobile = f.getOrDefault("mobile", ""), best = "";
                JSONObject hit = null;
                for (JSONObject s : list("series")) {
                    String p = s.getString("prefix");
                    if (mobile.startsWith(p) && p.length() > best.length()) { best = p; hit = s; }
                }
                if (hit == null) return reply(op, obj("ResponseStatus", "Number series not found"));
                return reply(op, obj("ResponseCode", "1", "operatorcode", hit.getString("operatorcode"), "circlecode", hit.getString("circlecode")));
            }
            case "bplan": {
                for (JSONObject p : list("plans")) {
                    if (p.getString("op").equals(f.get("operatorid")) && p.getString("circle").equals(f.get("circleid"))) {
                        rows.put(obj("ResponseCode", "1", "ResponseStatus", "Success", "price", p.getString("price"),
                                "validity", p.getString("validity"), "description", p.getString("description"), "category", p.getString("category")));
                    }
                }
                return rows.length() > 0 ? obj(op, rows) : reply(op, status("0", "No plans found for this operator and circle"));
            }
            case "recharge": {
                if (me == null) return reply(op, status("0", "Your account not active"));
                String number = f.getOrDefault("number", ""), stype = f.getOrDefault("servicetype", "");
                JSONObject o = operator(f.getOrDefault("operatorcode", ""), stype);
                if (number.isEmpty()) return reply(op, status("0", "Please enter the number"));
                if (o == null) return reply(op, status("0", "Invalid operator"));
                if (!(amount > 0)) return reply(op, status("0", "Invalid amount"));
                String id = next("RC");
                boolean ok = amount <= me.getDouble("wallet");
                if (ok) me.put("wallet", me.getDouble("wallet") - amount);
                shiftIn("recharges", obj("memberid", me.getString("memberid"), "TransId", id, "Mobile", number,
                        "OperatorCode", o.getString("OperatorCode"), "ServiceTypeID", stype, "circlecode", f.getOrDefault("circlecode", ""),
                        "acno", f.getOrDefault("acno", ""), "amount", money(amount), "status", ok ? "Success" : "Failed", "Date", now()));
                return reply(op, obj("ResponseCode", ok ? "1" : "0", "ResponseStatus", ok
                        ? "Recharge successful. TransId " + id + ", balance Rs " + money(me.getDouble("wallet"))
                        : "Recharge failed: insufficient balance (Rs " + money(me.getDouble("wallet")) + ")", "TransId", id));
            }
            case "last": {
                if (me == null) return reply(op, status("0", "Your account not active"));
                for (JSONObject r : list("recharges")) {
                    if (!r.getString("memberid").equals(me.getString("memberid"))) continue;
                    JSONObject o = operator(r.getString("OperatorCode"), r.getString("ServiceTypeID"));
                    rows.put(obj("ResponseCode", "1", "Mobile", r.getString("Mobile"), "TransId", r.getString("TransId"),
                            "status", r.getString("status"), "Date", r.getString("Date"), "amount", r.getString("amount"),
                            "Operatorname", o == null ? r.getString("OperatorCode") : o.getString("OperatorName"),
                            "ServiceTypeName", st.getJSONObject("serviceTypes").optString(r.getString("ServiceTypeID"))));
                }
                return rows.length() > 0 ? obj(op, rows) : reply(op, status("0", "No recharge found"));
            }
            case "dispute": {
                JSONObject r = find("recharges", "TransId", f.getOrDefault("transid", ""));
                if (me == null || r == null || !r.getString("memberid").equals(me.getString("memberid"))) {
                    return reply(op, obj("ResponseCode", "0", "ResponseMessage", "Transaction not found"));
                }
                r.put("dispute", f.getOrDefault("details", ""));
                return reply(op, obj("ResponseCode", "1", "ResponseMessage", "Dispute registered for TransId " + r.getString("TransId")));
            }
            case "bbpsreport": {
                if (me == null) return reply(op, status("0", "Your account not active"));
                for (JSONObject b : list("bbps")) {
                    if (!b.getString("memberid").equals(me.getString("memberid"))) continue;
                    JSONObject r = obj("ResponseCode", "1", "ResponseStatus", "Success");
                    for (java.util.Iterator<String> k = b.keys(); k.hasNext(); ) {
                        String key = k.next();
                        if (!key.equals("memberid")) r.put(key, b.get(key));
                    }
                    rows.put(r);
                }
                return rows.length() > 0 ? obj(op, rows) : reply(op, status("0", "No record found"));
            }
            case "memreport": {
                for (JSONObject d : list("dmr")) if (d.getString("MemberID").equals(memberid)) rows.put(d);
                return rows.length() > 0 ? obj(op, rows) : reply("Unknown", status("0", "No record found"));
            }
            case "listreg": {
                for (JSONObject m : list("members")) {
                    if (!m.getString("parent").equals(memberid) || memberid.isEmpty()) continue;
                    rows.put(obj("MemberType", typeName(m.getString("membertypeid")), "MemberID", m.getString("memberid"),
                            "MemberName", m.getString("name"), "Email", m.getString("email"), "Mobile", m.getString("mobile"),
                            "ActiveStatus", m.getString("active"), "Address", m.getString("address")));
                }
                return obj(op, rows);
            }
            case "mycomm": {
                for (JSONObject o : list("operators")) {
                    rows.put(obj("ResponseCode", "1", "OperatorName", o.getString("OperatorName"),
                            "MyCommission", String.format(Locale.US, "%.2f %%", o.getDouble("commission")),
                            "ServiceType", st.getJSONObject("serviceTypes").optString(o.getString("ServiceTypeID"))));
                }
                return obj(op, rows);
            }
            case "mmtype": {
                if (mem == null) return reply(op, status("0", "Member not found"));
                JSONArray may = type(mem.getString("membertypeid")).getJSONArray("registers");
                for (int i = 0; i < may.length(); i++) {
                    rows.put(obj("membertype", typeName(may.getString(i)), "membertypeid", may.getString(i)));
                }
                return obj(op, rows);
            }
            case "checkrtid": {
                String left = mem == null ? "null" : mem.getJSONObject("remaining").optString(f.getOrDefault("membertypeid", ""), "0");
                return reply(op, obj("Remaningcount", left));
            }
            case "updatertcount": {
                double total = num(f.get("totalcount"));
                if (mem == null || Double.isNaN(total)) return reply(op, obj("RESPONSE", "FAILED"));
                mem.getJSONObject("remaining").put(f.getOrDefault("membertypeid", ""), String.valueOf(Math.max(0, (int) total - 1)));
                return reply(op, obj("RESPONSE", "SUCCESS"));
            }
            case "package": {
                JSONArray p = st.getJSONObject("packages").optJSONArray(f.getOrDefault("newmmid", ""));
                return obj(op, p == null ? rows : p);
            }
            case "newreg":
                return reply(op, register(mem, f));
            case "profile": {
                if (me == null) return reply(op, status("0", "Your account not active"));
                if (!f.getOrDefault("name", "").trim().isEmpty()) me.put("name", f.get("name").trim());
                if (!f.getOrDefault("address", "").trim().isEmpty()) me.put("email", f.get("address").trim());
                String image = f.getOrDefault("memberimage", "").trim();
                if (!image.isEmpty() && Base64.getMimeDecoder().decode(image).length > 0) {
                    me.put("memberimage", me.getString("memberid") + "_" + next("") + ".jpg");
                }
                return reply(op, obj("firstname", me.getString("name"), "email", me.getString("email"), "memberimage", me.getString("memberimage")));
            }
            case "changempin": {
                if (me == null) return reply(op, status("0", "Your account not active"));
                String pin = f.getOrDefault("newpin", "");
                if (!me.getString("mpin").equals(f.get("oldpin"))) return reply(op, status("0", "Old mPin is wrong"));
                if (!pin.matches("\\d{4}")) return reply(op, status("0", "New mPin must be 4 digits"));
                me.put("mpin", pin);
                return reply(op, status("1", "Pin changed successfully"));
            }
            case "cpass": {
                if (me == null) return reply(op, status("0", "Your account not active"));
                String pass = f.getOrDefault("newpass", "");
                if (!me.getString("password").equals(f.get("oldpass"))) return reply(op, status("0", "Old password is wrong"));
                if (pass.isEmpty()) return reply(op, status("0", "New password is empty"));
                me.put("password", pass);
                return reply(op, status("1", "Password changed successfully"));
            }
            case "contact": {
                JSONObject c = new JSONObject(st.getJSONObject("contact").toString());
                return reply(op, c.put("ResponseCode", "1"));
            }
            case "getdisti": {
                JSONObject m = find("members", "msrno", f.getOrDefault("MsrNo", ""));
                JSONObject p = m == null ? null : find("members", "memberid", m.getString("parent"));
                if (p == null) return reply(op, status("0", "No distributor found"));
                String[] name = p.getString("name").split(" ", 2);
                return reply(op, obj("FirstName", name[0], "LastName", name.length > 1 ? name[1] : "",
                        "Mobile", p.getString("mobile"), "Email", p.getString("email")));
            }
            case "companybank": {
                for (JSONObject b : list("companyBanks")) rows.put(new JSONObject(b.toString()).put("ResponseCode", "1").put("ResponseStatus", "Success"));
                return rows.length() > 0 ? obj(op, rows) : reply(op, status("0", "No bank found"));
            }
            case "addfund": {
                if (me == null) return reply(op, status("0", "Your account not active"));
                if (!(amount > 0)) return reply(op, status("0", "Invalid amount"));
                String id = next("");
                shiftIn("fundRequests", obj("FundRequestID", id, "memberid", me.getString("memberid"), "amount", money(amount),
                        "remark", f.getOrDefault("remark", ""), "paymentmode", f.getOrDefault("paymentmode", ""),
                        "chequenumber", f.getOrDefault("chequenumber", ""), "frombank", f.getOrDefault("frombank", ""),
                        "tobank", f.getOrDefault("tobank", ""), "proof", !f.getOrDefault("paymentproof", "").isEmpty(), "Date", now()));
                return reply(op, obj("FundRequestID", id));
            }
            case "aepsbal": {
                if (mem == null) return reply(op, status("0", "Member not found"));
                return reply(op, obj("usebal", money(mem.getDouble("usebal")), "walletbal", money(mem.getDouble("wallet")), "fzbal", money(mem.getDouble("fzbal"))));
            }
            case "getbankdtl": {
                if (mem == null) return reply(op, status("0", "Member not found"));
                return reply(op, new JSONObject(mem.getJSONObject("bank").toString()));
            }
            case "tramwallet": {
                if (mem == null) return reply(op, obj("RESPONSE", "FAILED", "RESP_MSG", "Member not found"));
                if (!(amount > 0)) return reply(op, obj("RESPONSE", "FAILED", "RESP_MSG", "Invalid amount"));
                if (amount > mem.getDouble("usebal")) return reply(op, obj("RESPONSE", "FAILED", "RESP_MSG", "Insufficient AEPS balance"));
                mem.put("usebal", mem.getDouble("usebal") - amount).put("wallet", mem.getDouble("wallet") + amount);
                ledger(mem, amount, "Transfer to main wallet");
                return reply(op, obj("RESPONSE", "SUCCESS", "RESP_MSG", "Rs " + money(amount) + " moved to your wallet"));
            }
            case "trabank": {
                String bank = f.getOrDefault("bankname", ""), ac = f.getOrDefault("bankac", "");
                if (mem == null) return reply("Unknown", status("0", "Member not found"));
                if (!(amount > 0)) return reply("Unknown", status("0", "Invalid amount"));
                if (amount > mem.getDouble("usebal")) return reply("Unknown", status("0", "Insufficient AEPS balance"));
                if (bank.isEmpty() || ac.isEmpty()) return reply("Unknown", status("0", "Bank details missing"));
                String id = next("WR");
                mem.put("usebal", mem.getDouble("usebal") - amount);
                ledger(mem, amount, "Bank transfer " + id);
                shiftIn("withdrawals", obj("memberid", memberid, "txnid", id, "amount", money(amount), "bank", bank,
                        "ac", ac, "adate", now(), "Stattus", "Pending"));
                return reply(op, obj("RESPONSE", "SUCCESS", "RESP_MSG", "Withdraw request " + id + " raised for Rs " + money(amount)));
            }
            case "aepswallet":
            case "listtrabank": {
                for (JSONObject r : list(op.equals("aepswallet") ? "aepsLedger" : "withdrawals")) {
                    if (!r.getString("memberid").equals(memberid)) continue;
                    JSONObject c = new JSONObject(r.toString());
                    c.remove("memberid");
                    rows.put(c);
                }
                return obj(op, rows);
            }
            default:
                return reply("Unknown", status("0", "Unknown operation"));
        }
    }

    private JSONObject register(JSONObject parent, Map<String, String> f) throws JSONException {
        String type = f.getOrDefault("newmmid", ""), mobile = f.getOrDefault("mobile", "").trim();
        if (parent == null) return obj("RESPONSE", "FAILED", "RESP_MSG", "Member not found");
        JSONArray may = type(parent.getString("membertypeid")).getJSONArray("registers");
        if (!may.toString().contains("\"" + type + "\"") || type.isEmpty()) return obj("RESPONSE", "FAILED", "RESP_MSG", "You cannot register this member type");
        if (num(parent.getJSONObject("remaining").optString(type, "0")) <= 0) return obj("RESPONSE", "FAILED", "RESP_MSG", "No registrations remaining for this member type");
        if (f.getOrDefault("fname", "").trim().isEmpty() || !mobile.matches("\\d{10}")) return obj("RESPONSE", "FAILED", "RESP_MSG", "Name and a 10 digit mobile are required");
        if (find("members", "mobile", mobile) != null || find("members", "username", mobile) != null) {
            return obj("RESPONSE", "FAILED", "RESP_MSG", "Mobile number already registered");
        }
        String n = next(""), password = String.valueOf(100000 + random.nextInt(900000));
        String mcode = Long.toHexString(random.nextLong() & 0xffffffffffffL);
        JSONObject m = obj("memberid", "DN" + n, "msrno", n, "mcode", mcode, "username", mobile, "password", password,
                "mpin", "1234", "name", (f.get("fname").trim() + " " + f.getOrDefault("lastname", "").trim()).trim(),
                "email", f.getOrDefault("email", ""), "mobile", mobile,
                "address", (f.getOrDefault("address", "") + ", " + f.getOrDefault("cname", "") + ", " + f.getOrDefault("sname", "")).replaceAll("(, )+$", ""),
                "membertypeid", type, "parent", parent.getString("memberid"), "memberimage", "default.jpg", "active", "Active",
                "wallet", 0.0, "usebal", 0.0, "fzbal", 0.0, "remaining", new JSONObject(),
                "bank", obj("bankname", "", "bankifsc", "", "bankac", "", "branchname", "", "custmername", ""),
                "packageid", f.getOrDefault("packageid", ""));
        st.getJSONArray("members").put(m);
        return obj("RESPONSE", "SUCCESS", "RESP_MSG", "Member DN" + n + " registered. Username " + mobile + ", password " + password + ", mPin 1234");
    }

    // ---- state helpers ----

    private void ledger(JSONObject m, double amount, String narration) throws JSONException {
        shiftIn("aepsLedger", obj("memberid", m.getString("memberid"), "amount", money(amount),
                "Balance", money(m.getDouble("usebal")), "Date", now(), "Factor", "Dr", "narration", narration));
    }

    private JSONObject operator(String code, String serviceType) throws JSONException {
        for (JSONObject o : list("operators")) {
            if (o.getString("OperatorCode").equals(code) && o.getString("ServiceTypeID").equals(serviceType)) return o;
        }
        return null;
    }

    private JSONObject type(String id) throws JSONException {
        JSONObject t = find("memberTypes", "membertypeid", id);
        return t != null ? t : obj("membertypeid", id, "membertype", id, "registers", new JSONArray());
    }

    private String typeName(String id) throws JSONException {
        return type(id).getString("membertype");
    }

    private java.util.List<JSONObject> list(String name) throws JSONException {
        JSONArray a = st.getJSONArray(name);
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private JSONObject find(String name, String field, String value) throws JSONException {
        for (JSONObject o : list(name)) if (value != null && o.optString(field).equals(value)) return o;
        return null;
    }

    /** Puts a row at the front of a list (newest first). */
    private void shiftIn(String name, JSONObject row) throws JSONException {
        JSONArray old = st.getJSONArray(name), a = new JSONArray().put(row);
        for (int i = 0; i < old.length(); i++) if (!old.isNull(i)) a.put(old.get(i));
        st.put(name, a);
    }

    private String next(String prefix) throws JSONException {
        int n = st.getInt("seq") + 1;
        st.put("seq", n);
        return prefix + n;
    }

    private static JSONObject reply(String op, JSONObject row) throws JSONException {
        return obj(op, new JSONArray().put(row));
    }

    private static JSONObject status(String code, String message) throws JSONException {
        return obj("ResponseCode", code, "ResponseStatus", message);
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** A date like "Dec 17 2026 10:05AM". */
    private static String now() {
        return new SimpleDateFormat("MMM dd yyyy hh:mma", Locale.US).format(new Date());
    }
}
