// Stand-in for the university's web services (POST /login, POST /log) and the push registration
// server (POST /GCMServer/api/GCMClient): a small HTTP server on 127.0.0.1 only.
// Settings (system properties): myuk.stub.accounts ("id:password,id2:password2") and
// myuk.stub.requiredVersion (the lowest AppVersion it accepts), read at each request.
package edu.torrirex.myuk.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    /** Logs posted to /log, in the order they came. */
    public final List<JsonObject> logs = new CopyOnWriteArrayList<>();
    /** Push registrations, by UKDeviceToken. */
    public final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private int port;

    /** Starts on the given port (0 for any free one) of 127.0.0.1. */
    public synchronized void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    public int getPort() {
        return port;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.endsWith("/login")) {
            send(exchange, 200, login(body).toString());
        } else if (path.endsWith("/log")) {
            logs.add(body);
            send(exchange, 204, "");
        } else if (path.endsWith("/GCMServer/api/GCMClient")) {
            registrations.put(text(body, "UKDeviceToken"), body);
            send(exchange, 200, "Registered " + text(body, "UserID"));
        } else {
            send(exchange, 404, "");
        }
    }

    private JsonObject login(JsonObject model) {
        JsonObject answer = new JsonObject();
        String required = System.getProperty("myuk.stub.requiredVersion", "0");
        if (compareVersions(text(model, "AppVersion"), required) < 0) {
            answer.addProperty("LoginSuccessful", false);
            answer.addProperty("Type", "UpdateApp");
            answer.addProperty("Message", "Please update the app to version " + required + " or later.");
            return answer;
        }
        String password = accounts().get(text(model, "LoginId"));
        if (password == null || !password.equals(text(model, "Password"))) {
            answer.addProperty("LoginSuccessful", false);
            answer.addProperty("Type", "LoginFailed");
            answer.addProperty("Message", "The login ID or password is not correct.");
            return answer;
        }
        byte[] ticket = new byte[32];
        random.nextBytes(ticket);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        answer.addProperty("LoginSuccessful", true);
        answer.addProperty("Type", "LoginSuccessful");
        answer.addProperty("Message", "Welcome, " + text(model, "LoginId") + ".");
        answer.addProperty("Ticket", Base64.getEncoder().encodeToString(ticket));
        answer.addProperty("TicketIssued", format.format(new Date()));
        return answer;
    }

    private static Map<String, String> accounts() {
        Map<String, String> accounts = new HashMap<>();
        for (String account : System.getProperty("myuk.stub.accounts", "").split(",")) {
            int colon = account.indexOf(':');
            if (colon > 0) {
                accounts.put(account.substring(0, colon).trim(), account.substring(colon + 1).trim());
            }
        }
        return accounts;
    }

    /** Compares dotted versions part by part; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Integer.compare(part(left, i), part(right, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
