package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's server, which can't be reached here. It answers the app's form posts on
 * a free loopback port, from the accounts in accounts.json beside it and the sessions that users
 * upload, which it keeps in memory.
 */
public final class AppServer {
    private final JSONArray accounts;
    private final Map<Integer, Map<String, JSONArray>> sessions = new HashMap<>();
    private final HttpServer http;

    private AppServer() throws IOException, JSONException {
        accounts = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/accounts.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server and returns its base address, the value for the "api" setting. */
    public static String start() throws IOException, JSONException {
        AppServer server = new AppServer();
        return "http://127.0.0.1:" + server.http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(),
                    form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            reply = "";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private synchronized String answer(String path, Map<String, String> f) throws JSONException {
        if (path.equals("/apiv2/apick.php")) {
            return status("DONE", "No licence for this installation");
        }
        if (path.equals("/api/apiw.php")) {
            JSONObject account = find("e", f.get("email"));
            if (account == null || !account.getString("ak").equals(f.get("apikey"))
                    || !String.valueOf(account.getInt("ui")).equals(f.get("userid"))) {
                return status("fail", "No account matches these details");
            }
            account.put("deleted", true);
            return status("success", "The deletion of the account is requested");
        }
        JSONObject keyed = keyed(f);
        if ("rs".equals(f.get("s"))) {
            JSONArray stored = new JSONArray();
            if (keyed != null) {
                for (JSONArray row : userSessions(keyed).values()) {
                    stored.put(row);
                }
            }
            return stored.toString();
        }
        if ("ps".equals(f.get("s"))) {
            JSONArray storedIds = new JSONArray();
            if (keyed != null) {
                Map<String, JSONArray> user = userSessions(keyed);
                JSONArray posted = new JSONArray(f.getOrDefault("sessions", "[]"));
                for (int i = 0; i < posted.length(); i++) {
                    JSONArray row = posted.getJSONArray(i);
                    JSONArray held = user.get(row.getString(11));
                    // A stored session is replaced by a higher version only; the reply lists every
                    // posted session that the server now holds.
                    if (held == null || row.getInt(30) > held.getInt(30)) {
                        user.put(row.getString(11), row);
                    }
                    storedIds.put(row.getString(11));
                }
            }
            return storedIds.toString();
        }
        JSONObject account = find("e", f.get("e"));
        switch (String.valueOf(f.get("a"))) {
            case "l":
                if (account == null || !account.getString("p").equals(f.get("p"))) {
                    return status("fail", account == null ? "User email not found." : "Wrong password.");
                }
                JSONObject login = new JSONObject(status("success", "Login successful"));
                for (String key : new String[]{"n", "l", "ui", "a", "ac", "av", "m", "dn", "ak", "t"}) {
                    login.put(key, account.get(key));
                }
                return login.toString();
            case "up":
                if (keyed == null) {
                    return status("fail", account == null ? "User email not found" : "Wrong user key");
                }
                keyed.put("h", Integer.parseInt(f.getOrDefault("hn", "0")));
                JSONObject progress = new JSONObject(status("success", "Progress stored"));
                for (String key : new String[]{"l", "a", "ac", "av", "m"}) {
                    progress.put(key, keyed.get(key));
                }
                return progress.put("tu", keyed.get("t")).toString();
            case "rp":
                return account == null ? status("fail", "User email not found")
                        : status("success", "A link to reset the password was sent to " + f.get("e"));
            default:
                return status("fail", "Unknown request");
        }
    }

    private JSONObject find(String key, String value) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString(key).equals(value)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /** The account whose user id and key the form carries. */
    private JSONObject keyed(Map<String, String> f) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (String.valueOf(account.getInt("ui")).equals(f.get("ui")) && account.getString("ak").equals(f.get("ak"))) {
                return account;
            }
        }
        return null;
    }

    private Map<String, JSONArray> userSessions(JSONObject account) throws JSONException {
        return sessions.computeIfAbsent(account.getInt("ui"), ui -> new LinkedHashMap<>());
    }

    private static String status(String status, String message) throws JSONException {
        return new JSONObject().put("STATUS", status).put("MESSAGE", message).toString();
    }
}
