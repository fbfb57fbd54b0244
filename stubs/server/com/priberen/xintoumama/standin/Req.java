/*
 * Stands in for the app's backend (see BackendServer): one request as a handler sees it. The
 * JSON body (any method) and the query parameters are merged into params(); the caller's account
 * is found from the AuthToken header.
 */
package com.priberen.xintoumama.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Req {
    public final BackendServer server;
    public final State state;
    /** GET, POST, … */
    public final String method;
    /** The decoded path, e.g. /api/MemberApply/LoginPost. */
    public final String path;
    /** Request headers (names case-insensitive). */
    public final Headers headers;
    private final JsonObject params = new JsonObject();

    Req(BackendServer server, HttpExchange exchange, String path, byte[] body) {
        this.server = server;
        this.state = server.state();
        this.method = exchange.getRequestMethod();
        this.path = path;
        this.headers = exchange.getRequestHeaders();
        addForm(exchange.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            } catch (RuntimeException e) {
                throw BackendServer.error(400, "请求数据格式错误");
            }
        } else if (text.contains("=")) {
            addForm(text);
        }
    }

    private void addForm(String form) {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.addProperty(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Body and query parameters as one JSON object. */
    public JsonObject params() {
        return params;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The AuthToken header ("" when absent). */
    public String token() {
        String t = header("AuthToken");
        return t == null ? "" : t.trim();
    }

    /** The Cookie header ("" when absent). */
    public String cookie() {
        String c = header("Cookie");
        return c == null ? "" : c.trim();
    }

    /** The caller's account, or null when the token is missing or unknown. */
    public Account account() {
        return state.byToken(token());
    }

    /** The caller's account; without a valid token the request ends in HTTP 401. */
    public Account requireLogin() {
        Account a = account();
        if (a == null) {
            throw BackendServer.error(401, BackendServer.INVALID_LOGIN);
        }
        return a;
    }

    /** A parameter as text (trimmed), null when absent or JSON null. */
    public String str(String key) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    public String str(String key, String def) {
        String s = str(key);
        return s == null ? def : s;
    }

    public int integer(String key, int def) {
        String s = str(key);
        if (s == null || s.length() == 0) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw BackendServer.error(400, "参数 " + key + " 格式错误");
        }
    }

    public boolean bool(String key, boolean def) {
        String s = str(key);
        if (s == null || s.length() == 0) {
            return def;
        }
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }
}
