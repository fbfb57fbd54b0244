/*
 * Stands in for the app's backend, which cannot be had: a small working server on the JDK's
 * com.sun.net.httpserver, JSON with Gson, state in memory (State, seeded from seed.json), bound to
 * 127.0.0.1. It serves every path the app puts after ApiConfig.apiBaseUrl (route table below, one
 * file of routes per area), web pages under ApiConfig.webBaseUrl and the files it hands out as
 * URLs under /files/<name>. It sends no SMS: it prints what one would carry on its console.
 */
package com.priberen.xintoumama.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priberen.xintoumama.bean.ResultBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    /** The body VolleyErrorUtil matches to send the user back to the login screen. */
    public static final String INVALID_LOGIN = "Invalid Username/Password";
    /** Dates leave the server in this form. */
    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** One path under /api/: gets the request, returns the reply object (serialized with Gson). */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A web page under a path prefix: gets the request and the rest of the path, returns HTML. */
    public interface PageHandler {
        String page(Req req, String rest) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Map<String, Handler> routes = new TreeMap<String, Handler>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, PageHandler> pages = new TreeMap<String, PageHandler>();
    private boolean verbose;

    // the offered app update (none by default) and the IsStop switch (off by default)
    private String updateVersion;
    private String updateFileName;
    private String updateDescription = "修复已知问题，提升使用体验";
    private boolean stopSwitch;

    private BackendServer(int port) throws IOException {
        state = State.fromSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", exchange -> dispatch(exchange));
        AccountRoutes.register(this);
        HomeRoutes.register(this);
        RewardRoutes.register(this);
        GiftRoutes.register(this);
        WalletRoutes.register(this);
        CardRoutes.register(this);
        DetailsRoutes.register(this);
        ProfileRoutes.register(this);
    }

    /** Starts a server on 127.0.0.1 with a fresh state from the seed; port 0 takes any free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    /** For example http://127.0.0.1:12345 (what ApiConfig.webBaseUrl is set to). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** baseUrl() + "/api/" (what ApiConfig.apiBaseUrl is set to). */
    public String apiBaseUrl() {
        return baseUrl() + "/api/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public State state() {
        return state;
    }

    /** Registers a path under /api/, e.g. "MemberApply/LoginPost" ("" is the bare /api/). */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Registers web pages under a path prefix, e.g. "/Contract/". */
    public void page(String prefix, PageHandler handler) {
        pages.put(prefix, handler);
    }

    /** Stores a file served under /files/<name> and returns its URL. */
    public String putFile(String name, byte[] data, String contentType) {
        synchronized (state) {
            state.files.put(name, new State.StoredFile(data, contentType));
        }
        return fileUrl(name);
    }

    /** The URL of a file stored under that name, "" for no name. */
    public String fileUrl(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        return baseUrl() + "/files/" + name;
    }

    /** Offers an app update: UpdateVersionPost answers upgrade "true" to older versions. */
    public void offerUpdate(String version, String fileName, byte[] apk) {
        putFile(fileName, apk, "application/vnd.android.package-archive");
        updateVersion = version;
        updateFileName = fileName;
    }

    public void setStop(boolean stop) {
        stopSwitch = stop;
    }

    public String updateVersion() {
        return updateVersion;
    }

    public String updateFileName() {
        return updateFileName;
    }

    public String updateDescription() {
        return updateDescription;
    }

    public boolean isStop() {
        return stopSwitch;
    }

    // ---- helpers for the route files ----

    /** An HTTP error reply with a plain-text body. */
    public static HttpError error(int status, String message) {
        return new HttpError(status, message);
    }

    /** A reply {errorCode, message}. */
    public static ResultBean result(int errorCode, String message) {
        ResultBean bean = new ResultBean();
        bean.errorCode = errorCode;
        bean.message = message;
        return bean;
    }

    /** Prints what an SMS would carry (the server has no SMS gateway). */
    public static void sms(String phone, String code) {
        System.out.println("[SMS] to " + phone + " : code " + code);
    }

    public static String now() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            Req req = new Req(this, exchange, path, body);
            if (path.startsWith("/api/") || path.equals("/api")) {
                String key = path.length() > 5 ? path.substring(5) : "";
                while (key.endsWith("/")) {
                    key = key.substring(0, key.length() - 1);
                }
                Handler handler = routes.get(key);
                if (handler == null) {
                    throw error(404, "Not Found");
                }
                Object reply;
                synchronized (state) {
                    reply = handler.handle(req);
                }
                send(exchange, 200, "application/json; charset=utf-8",
                        GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                State.StoredFile file;
                synchronized (state) {
                    file = state.files.get(path.substring("/files/".length()));
                }
                if (file == null) {
                    throw error(404, "Not Found");
                }
                send(exchange, 200, file.contentType, file.data);
            } else {
                String prefix = null;
                for (String p : pages.keySet()) {
                    if (path.startsWith(p) && (prefix == null || p.length() > prefix.length())) {
                        prefix = p;
                    }
                }
                if (prefix == null) {
                    throw error(404, "Not Found");
                }
                String html;
                synchronized (state) {
                    html = pages.get(prefix).page(req, path.substring(prefix.length()));
                }
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (HttpError e) {
            status = e.status;
            send(exchange, e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            status = 500;
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", ("服务器内部错误：" + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            if (verbose) {
                System.out.println("[HTTP] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            }
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Standalone: BackendServer PORT [--update VERSION APKFILE] [--stop]
     * --update offers the app update VERSION with that package file; --stop sets IsStop.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        server.verbose = true;
        for (int i = 1; i < args.length; i++) {
            if ("--update".equals(args[i]) && i + 2 < args.length) {
                File apk = new File(args[i + 2]);
                server.offerUpdate(args[i + 1], apk.getName(), Files.readAllBytes(apk.toPath()));
                i += 2;
            } else if ("--stop".equals(args[i])) {
                server.setStop(true);
            } else {
                System.err.println("unknown option: " + args[i]);
                System.err.println("usage: BackendServer PORT [--update VERSION APKFILE] [--stop]");
                System.exit(2);
            }
        }
        System.out.println("Backend stand-in on " + server.baseUrl() + " (api " + server.apiBaseUrl() + ")");
        System.out.println("update offered: " + (server.updateVersion == null ? "none" : server.updateVersion)
                + ", IsStop: " + server.stopSwitch);
    }
}
