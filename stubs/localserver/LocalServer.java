package localserver;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.prefs.AesCrypto;

/**
 * Stand-in for the app's servers (remote settings, push file, push stats, pay check), which
 * cannot be reached here: an HTTP server on this machine's loopback address. It serves the files
 * it is given, records every form it receives, and answers pay checks at /pay in the app's own
 * encrypted format: unpaid, unless a test's own call sets a paid total.
 */
public class LocalServer {
    private final HttpServer server;
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();
    private volatile String paySeed;
    private volatile int totalPay;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
    }

    /** Serves body for GET path. */
    public void serve(String path, String body) {
        files.put(path, body);
    }

    /** The forms posted so far, each with "path" added; pay checks hold their decrypted fields. */
    public List<Map<String, String>> forms() {
        return forms;
    }

    /** Answers pay checks at /pay, encrypted with the given seed. */
    public void answerPayChecks(String seed) {
        paySeed = seed;
    }

    /** Test hook: the total that later pay checks report (0, unpaid, by default). */
    public void setTotalPay(int total) {
        totalPay = total;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String reply;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            form.put("path", path);
            reply = path.equals("/pay") && paySeed != null ? payReply(form) : "ok";
            forms.add(form);
        } else if (files.containsKey(path)) {
            reply = files.get(path);
        } else {
            status = 404;
            reply = "<html><body>Not found</body></html>";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decrypts the request into the form and encrypts the answer, as the pay server does. */
    private String payReply(Map<String, String> form) {
        String d = form.get("d").replace("-", "=").replace("_", "/").replace(".", "+");
        String request = AesCrypto.decrypt(new String(Base64.decode(d, Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8), paySeed);
        if (request == null) return "<html><body>Bad request</body></html>";
        try {
            JSONObject fields = new JSONObject(request);
            for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.put(key, fields.getString(key));
            }
            JSONObject answer = new JSONObject().put("status", "OK").put("error", false);
            if (fields.getString("tag").equals("pay_save")) answer.put("success", true);
            else answer.put("total_pay", totalPay);
            return Base64.encodeToString(AesCrypto.encrypt(answer.toString(), paySeed).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        } catch (Exception e) {
            return "<html><body>Bad request</body></html>";
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
