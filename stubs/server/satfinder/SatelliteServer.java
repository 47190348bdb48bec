// Replacement of the app's server (the real one is not reachable here): serves the satellite-list
// version and the list from stubs/server/satellites.json, and stores the feedback posted to it.
// HTTPS on 127.0.0.1 with the self-signed key that the build makes (target/tls/server.p12).
// Run it alone from the project root:
//   java stubs/server/satfinder/SatelliteServer.java target/tls/server.p12
package satfinder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SatelliteServer {
    private static final String DATA = "stubs/server/satellites.json";

    private final HttpsServer server;
    private final String list;
    /** The list version that it serves; a test may have it answer another text. */
    public volatile String version;
    /** Every path asked for, and every feedback body received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());

    private SatelliteServer(String keystore, int port) throws Exception {
        list = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("\"version\"\\s*:\\s*(\\d+)").matcher(list);
        if (!matcher.find()) {
            throw new IllegalStateException(DATA + " has no version");
        }
        version = matcher.group(1);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/satfinder/satellites/", this::satellites);
        server.createContext("/satfinder/feedback.php", this::feedback);
    }

    public static SatelliteServer start(String keystore, int port) throws Exception {
        SatelliteServer replacement = new SatelliteServer(keystore, port);
        replacement.server.start();
        return replacement;
    }

    public void stop() {
        server.stop(0);
    }

    private void satellites(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String name = path.substring("/satfinder/satellites/".length());
        if (name.equals("version")) {
            answer(exchange, 200, "text/plain", version);
        } else if (name.equals(version)) {
            answer(exchange, 200, "application/json", list);
        } else {
            answer(exchange, 404, "text/plain", "no list " + name);
        }
    }

    private void feedback(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        if (!exchange.getRequestMethod().equals("POST")) {
            answer(exchange, 405, "text/plain", "POST only");
            return;
        }
        byte[] body = readAll(exchange);
        String text = new String(body, StandardCharsets.UTF_8);
        feedback.add(text);
        System.out.println("feedback: " + text);
        answer(exchange, 200, "text/plain", "OK");
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        start(args[0], port);
        System.out.println("serving satfinder-app.example on 127.0.0.1:" + port);
    }
}
