// Stand-in for the merchant's PayUmoney hash server (https://payments.example/PayUMoneyHash.php),
// which is not reachable here: a loopback com.sun.net.httpserver server that answers
// {"result":"<hash>"} with the SHA-512 hex of
// key|txnid|amount|productinfo|firstname|email|udf1|udf2|udf3|udf4|udf5||||||salt.
// install() routes https://payments.example/... to it; any other https host, or
// payments.example when not installed, fails as it does offline (UnknownHostException).
// State shared with the routing is kept in system properties, so copies of this class
// loaded by different Robolectric sandboxes agree (the URL factory is set once per JVM).
package merchant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class HashServer {

    public static final String HOST = "payments.example";
    public static final String PATH = "/PayUMoneyHash.php";
    /** The merchant salt this stand-in holds. */
    public static final String SALT = "stand-in-salt";

    private static final String PORT_PROPERTY = "merchant.HashServer.port";
    private static final String EMPTY_PROPERTY = "merchant.HashServer.answerEmpty";
    private static final String FACTORY_PROPERTY = "merchant.HashServer.factoryInstalled";

    private static HttpServer server;

    private HashServer() {
    }

    /** Starts the server on 127.0.0.1 (ephemeral port) and routes https://payments.example/ to it. */
    public static synchronized void install() {
        installFactory();
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", HashServer::handle);
        server.start();
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
    }

    /** Stops the server; requests to payments.example then fail as offline. */
    public static synchronized void uninstall() {
        if (server == null) {
            return;
        }
        String port = String.valueOf(server.getAddress().getPort());
        if (port.equals(System.getProperty(PORT_PROPERTY))) {
            System.clearProperty(PORT_PROPERTY);
        }
        System.clearProperty(EMPTY_PROPERTY);
        server.stop(0);
        server = null;
    }

    /** Test hook: when true the server answers {"result":""}. Reset by uninstall(). */
    public static void answerEmpty(boolean empty) {
        System.setProperty(EMPTY_PROPERTY, String.valueOf(empty));
    }

    /** The hash the server answers for these posted values (missing values count as ""). */
    public static String hashOf(Map<String, String> p) {
        StringBuilder s = new StringBuilder();
        for (String k : new String[] {"key", "txnid", "amount", "productinfo", "firstname", "email",
                "udf1", "udf2", "udf3", "udf4", "udf5"}) {
            String v = p.get(k);
            s.append(v == null ? "" : v).append('|');
        }
        s.append("|||||").append(SALT);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(s.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void installFactory() {
        if (Boolean.getBoolean(FACTORY_PROPERTY)) {
            return;
        }
        try {
            URL.setURLStreamHandlerFactory(new Factory());
        } catch (Error e) {
            throw new IllegalStateException("Another URLStreamHandlerFactory is already set", e);
        }
        System.setProperty(FACTORY_PROPERTY, "true");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!PATH.equals(exchange.getRequestURI().getPath())) {
                send(exchange, 404, "text/plain", "Not found");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only");
            } else {
                Map<String, String> posted = parseForm(read(exchange.getRequestBody()));
                String hash = Boolean.getBoolean(EMPTY_PROPERTY) ? "" : hashOf(posted);
                send(exchange, 200, "application/json; charset=UTF-8", "{\"result\":\"" + hash + "\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** application/x-www-form-urlencoded, as Volley's Request.getBody encodes getParams(). */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return p;
    }

    /** "https" goes through HttpsHandler; null keeps the JDK's handlers for other protocols. */
    private static final class Factory implements URLStreamHandlerFactory {
        @Override
        public URLStreamHandler createURLStreamHandler(String protocol) {
            return "https".equalsIgnoreCase(protocol) ? new HttpsHandler() : null;
        }
    }

    private static final class HttpsHandler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            String port = System.getProperty(PORT_PROPERTY);
            if (port == null || !HOST.equalsIgnoreCase(u.getHost())) {
                return new OfflineConnection(u);
            }
            // Unlike the real https host, the request goes as plain HTTP to the loopback port, so
            // no TLS handshake or certificate check takes place.
            return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection(Proxy.NO_PROXY);
        }
    }

    /** A connection that fails on use like one made without network. */
    private static final class OfflineConnection extends HttpURLConnection {
        OfflineConnection(URL u) {
            super(u);
        }

        @Override
        public void connect() throws IOException {
            throw new UnknownHostException(url.getHost());
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return null;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            connect();
            return null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
