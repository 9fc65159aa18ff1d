// Stand-in for the provider's web service (HTTPS), used by tests and the README start command: serves register.rb, getbalance.rb, getcallhistory.rb, delcalls.rb, getcurrencies.rb, pleaseh.rb and rat01.lst for all four app hosts, and keeps all state in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server answers every host name; requests are dispatched by path only. Every reply is UTF-8
 * text/plain. The test helpers setBalance and addCall create the user (balance 0) when missing.
 */
public final class WebService {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String USD_ONLY = "USD/US Dollar/1";

    private static HttpsServer server;
    private static final Map<String, Long> balances = new LinkedHashMap<String, Long>();
    private static final Map<String, String> clids = new HashMap<String, String>();
    private static final Map<String, List<String>> calls = new HashMap<String, List<String>>();
    private static final Map<String, List<String>> answers = new HashMap<String, List<String>>();
    private static final Map<String, String> lastQueries = new HashMap<String, String>();
    private static String currencies = USD_ONLY;
    private static String rates = "";
    private static int nextCallId = 1;

    private WebService() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) return;
        int port = Integer.getInteger("standin.port", 443);
        String keystore = System.getProperty("standin.keystore", "target/stubs/keystore.p12");
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keystore);
            try {
                ks.load(in, PASSWORD);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", WebService::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin-web");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts the server.
            Thread starter = new Thread(s::start, "standin-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in web service failed to start on port " + port, e);
        }
    }

    /** Stops the server, as when the service cannot be reached; start() serves the same state again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Clears users, call records, help answers, rates and queries; currencies go back to USD only. */
    public static synchronized void reset() {
        balances.clear();
        clids.clear();
        calls.clear();
        answers.clear();
        lastQueries.clear();
        currencies = USD_ONLY;
        rates = "";
        nextCallId = 1;
    }

    public static synchronized void setBalance(String username, long thousandths) {
        balances.put(username, thousandths);
    }

    public static synchronized void addCall(String username, String number, String gmtDate, int minutes, String amount) {
        if (!balances.containsKey(username)) balances.put(username, 0L);
        records(username).add((nextCallId++) + ";" + username + ";" + number + ";" + gmtDate + ";" + minutes + ";" + amount);
    }

    public static synchronized void setCurrencies(String list) {
        currencies = list;
    }

    public static synchronized void setRates(String ratesFileText) {
        rates = ratesFileText == null ? "" : ratesFileText;
    }

    public static synchronized boolean isRegistered(String username) {
        return balances.containsKey(username);
    }

    public static synchronized List<String> helpAnswers(String username) {
        List<String> list = answers.get(username);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public static synchronized int callCount(String username) {
        List<String> list = calls.get(username);
        return list == null ? 0 : list.size();
    }

    public static synchronized String lastQuery(String path) {
        return lastQueries.get(path);
    }

    private static List<String> records(String username) {
        List<String> list = calls.get(username);
        if (list == null) {
            list = new ArrayList<String>();
            calls.put(username, list);
        }
        return list;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // keep the raw value when it is not valid URL encoding
            }
            params.put(key, value);
        }
        return params;
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String raw = ex.getRequestURI().getRawQuery();
            String body = answer(path, raw == null ? "" : raw, parseQuery(raw));
            byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            // the client sees a broken reply, as with a real network failure
        } finally {
            ex.close();
        }
    }

    /** Returns the reply body, or null for 404. */
    private static synchronized String answer(String path, String raw, Map<String, String> q) {
        lastQueries.put(path, raw);
        String user = q.containsKey("username") ? q.get("username") : "";
        if (path.equals("register.rb")) {
            if (user.isEmpty()) return "KO";
            if (balances.containsKey(user)) return "KO: Duplicate entry '" + user + "' for key 'username'";
            balances.put(user, 0L);
            clids.put(user, q.containsKey("clid") ? q.get("clid") : "");
            return "OK";
        } else if (path.equals("getbalance.rb")) {
            Long balance = balances.get(user);
            return balance == null ? "KO:2:UNK USER" : "OK:" + balance;
        } else if (path.equals("getcallhistory.rb")) {
            if (!balances.containsKey(user)) return "KO";
            List<String> list = calls.get(user);
            if (list == null || list.isEmpty()) return "OK";
            StringBuilder sb = new StringBuilder("OK:");
            for (String record : list) sb.append(record).append("/");
            return sb.toString();
        } else if (path.equals("delcalls.rb")) {
            if (!balances.containsKey(user)) return "KO";
            calls.remove(user);
            return "OK";
        } else if (path.equals("getcurrencies.rb")) {
            return "OK:" + currencies;
        } else if (path.equals("pleaseh.rb")) {
            List<String> list = answers.get(user);
            if (list == null) answers.put(user, list = new ArrayList<String>());
            list.add(q.containsKey("pleaseh") ? q.get("pleaseh") : "");
            return "OK";
        } else if (path.equals("rat01.lst")) {
            return rates.isEmpty() ? null : rates;
        }
        return null;
    }
}
