/*
 * Stand-in for the site's servers (stubs/): the JSON interfaces, passport, ads, comments, forum,
 * SNS platforms, skins and the maker's SDK servers, on 127.0.0.1. Answers are computed from the
 * request (ids, pages, keywords) over the data files in stubs/server/data; what is posted is kept
 * and listed back. The app's config asset points its interfaces here; hosts written in the code
 * reach it as an HTTP proxy (http.proxyHost / http.proxyPort), which proxy() sets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int PORT = 18734;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /** A request: its path below the interface, its query and form values. */
    public static class Request {
        public final String method;
        public final String host;
        public final String name;
        public final String rest;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

        Request(String method, String host, String name, String rest) {
            this.method = method;
            this.host = host;
            this.name = name;
            this.rest = rest;
        }

        public String param(String key, String defValue) {
            String value = params.get(key);
            return value == null || value.length() == 0 ? defValue : value;
        }

        public int intParam(String key, int defValue) {
            try {
                return Integer.parseInt(param(key, String.valueOf(defValue)).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }

        /** The first segment after the interface name, as the id the app appends. */
        public String id() {
            String id = rest.replaceAll("^/+", "");
            int slash = id.indexOf('/');
            return slash < 0 ? id : id.substring(0, slash);
        }
    }

    /** An answer. */
    public static class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static HttpServer server;
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private static final Map<String, Object> dataCache = new ConcurrentHashMap<String, Object>();

    /** Starts the server once; later calls do nothing. Also sets the proxy for the written hosts. */
    public static synchronized void start() throws IOException {
        proxy();
        if (server != null) {
            return;
        }
        // A test sandbox of another graphics mode loads these classes again; the port's server,
        // started by the first, answers for all of them.
        server = (HttpServer) System.getProperties().get("standin.server");
        if (server != null) {
            return;
        }
        Sites.register();
        News.register();
        Forum.register();
        Products.register();
        Cars.register();
        Galleries.register();
        Sns.register();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", StandInServer::dispatch);
        server.start();
        System.getProperties().put("standin.server", server);
    }

    /** Hosts written in the app's code (*.example) go through this server. */
    public static void proxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
    }

    static void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** The handler of the interface, for one that answers two apps' requests of the same name. */
    static Handler handler(String name) {
        return handlers.get(name);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getRawPath().replaceAll("/{2,}", "/");
            String trimmed = path.replaceAll("^/+", "");
            int slash = trimmed.indexOf('/');
            String name = slash < 0 ? trimmed : trimmed.substring(0, slash);
            String rest = slash < 0 ? "" : trimmed.substring(slash);
            Request request = new Request(exchange.getRequestMethod(), host, name, URLDecoder.decode(rest, "UTF-8"));
            parseQuery(uri.getRawQuery(), request.params);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                request.params.put("_cookie", cookie);
            }
            request.params.put("_client", exchange.getRemoteAddress().getAddress().getHostAddress());
            if ("POST".equals(exchange.getRequestMethod())) {
                readBody(exchange, request);
            }
            Handler handler = handlers.get(name);
            response = handler == null ? text(404, "no interface " + name) : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = text(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("standin.log")) {
            System.out.println("stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response.status);
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response.body);
        out.close();
    }

    static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            data.write(buffer, 0, n);
        }
        byte[] body = data.toByteArray();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), request);
        } else {
            parseQuery(new String(body, "ISO-8859-1"), request.params);
        }
    }

    // ---- answers

    static Response json(Object json) {
        return new Response(200, "application/json; charset=utf-8", bytes(json.toString()));
    }

    static Response html(String html) {
        return new Response(200, "text/html; charset=utf-8", bytes(html));
    }

    static Response text(int status, String text) {
        return new Response(status, "text/plain; charset=utf-8", bytes(text));
    }

    static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- data files

    static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/server/data"));
    }

    static String readData(String file) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir(), file).toPath()), "UTF-8");
    }

    static JSONObject object(String file) throws Exception {
        Object cached = dataCache.get(file);
        if (cached == null) {
            cached = new JSONObject(readData(file));
            dataCache.put(file, cached);
        }
        return (JSONObject) cached;
    }

    /** The items of a list on one page (pages from 1), with the list's paging numbers. */
    static JSONObject page(JSONArray all, int pageNo, int pageSize, String listName) throws Exception {
        int total = all.length();
        int pageCount = Math.max(1, (total + pageSize - 1) / pageSize);
        JSONArray items = new JSONArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(total, pageNo * pageSize); i++) {
            if (i >= 0) {
                items.put(all.get(i));
            }
        }
        return new JSONObject().put("total", total).put("pageNo", pageNo).put("pageSize", pageSize)
                .put("pageCount", pageCount).put(listName, items);
    }

    /**
     * A small image of the colour the name hashes to (PNG): a square, or for an album's thumbnail
     * a photo's shape, 240 px wide and of one of three heights, as a waterfall of thumbnails has.
     */
    static Response image(String name) {
        if (name.contains("thumb-")) {
            return new Response(200, "image/png", Png.solid(240, new int[] {180, 240, 160}[Math.abs(name.hashCode() % 3)], name.hashCode()));
        }
        return new Response(200, "image/png", Png.solid(48, 48, name.hashCode()));
    }

    static final Map<String, Object> STORE = new HashMap<String, Object>();

    /** How many times the counter of the channel was counted. */
    public static int count(String channel) {
        java.util.concurrent.atomic.AtomicInteger n = Sites.COUNTS.get(channel);
        return n == null ? 0 : n.get();
    }
}
