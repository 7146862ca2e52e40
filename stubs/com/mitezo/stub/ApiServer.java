/*
 * Stand-in for the app's API server: the real one can't be had here. It runs in-process on the JDK's
 * HTTP server at 127.0.0.1 on a free port, keeps its data in memory (loaded from stubs/seed.json, see
 * Api) and answers the endpoints the app calls. start() points the app's server setting at it; the other
 * static methods are for tests and go through the running server, so they work from any class loader.
 */
package com.mitezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public final class ApiServer {

    private static String sBase;
    private static Api sApi;
    /** While set (stub/fail), requests whose path contains sFailPath get sFailStatus; 0 drops them unanswered. */
    private static volatile String sFailPath;
    private static volatile int sFailStatus;

    private ApiServer() {
    }

    /**
     * Starts the server once per JVM and returns its base URL "http://127.0.0.1:PORT/", which it also
     * sets as the system properties mitezo.base_url and mitezo.prefix. If mitezo.base_url already names
     * a running stand-in (started by another class loader), that one is returned.
     */
    public static synchronized String start() {
        String running = System.getProperty("mitezo.base_url");
        if (running != null && "mitezo-stub".equals(call(running, "GET", "stub/ping"))) {
            return running;
        }
        if (sBase != null) {
            return sBase;
        }
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            sApi = new Api(base, seedFile());
            server.createContext("/", ApiServer::exchange);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "mitezo-stub");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the server's own dispatcher thread is a daemon too and
            // never keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sBase = base;
            System.setProperty("mitezo.base_url", base);
            System.setProperty("mitezo.prefix", base);
            return base;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Makes every access token issued so far expired: the next api/ call with it gets HTTP 401. */
    public static void expireAccessTokens() {
        admin("POST", "stub/expire");
    }

    /** Forgets every refresh token issued so far: refreshing with one is refused. */
    public static void revokeRefreshTokens() {
        admin("POST", "stub/revoke");
    }

    /** Reloads the seed data (tokens stay valid), dropping whatever the requests changed, and ends fail(). */
    public static void reset() {
        admin("POST", "stub/reset");
    }

    /**
     * Until reset(), every request whose path contains path (case ignored) answers HTTP status with an
     * empty body, or, with status 0, is dropped unanswered as a network failure would be.
     */
    public static void fail(String path, int status) {
        admin("POST", "stub/fail?path=" + path.toLowerCase() + "&status=" + status);
    }

    /** The messages sent through api/Message/sendMessage since the start or the last reset, as JSON. */
    public static List<String> sentMessages() {
        return strings(admin("GET", "stub/messages"));
    }

    /** The latest requests (up to 1000), each as "METHOD URI BODY". */
    public static List<String> requests() {
        return strings(admin("GET", "stub/requests"));
    }

    private static void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().toLowerCase();
        if (path.equals("/stub/fail")) {
            String[] q = ex.getRequestURI().getQuery().split("&status=");
            sFailStatus = Integer.parseInt(q[1]);
            sFailPath = q[0].substring("path=".length());
        } else if (path.equals("/stub/reset")) {
            sFailPath = null;
        } else if (sFailPath != null && path.contains(sFailPath)) {
            if (sFailStatus == 0) {
                ex.close();
                return;
            }
            ex.sendResponseHeaders(sFailStatus, -1);
            ex.close();
            return;
        }
        Api.Reply reply;
        try {
            reply = sApi.handle(new Req(ex));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Api.Reply.text(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static File seedFile() {
        File f = new File("stubs/seed.json");
        if (!f.isFile() && System.getProperty("mitezo.seed") != null) {
            f = new File(System.getProperty("mitezo.seed"));
        }
        return f;
    }

    private static List<String> strings(String json) {
        List<String> list = new ArrayList<>();
        JsonArray array = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement e : array) list.add(e.getAsString());
        return list;
    }

    private static String admin(String method, String path) {
        String reply = call(start(), method, path);
        if (reply == null) throw new IllegalStateException("stand-in server did not answer " + path);
        return reply;
    }

    /** The reply text of a call to the server at base, or null when nothing answers. */
    private static String call(String base, String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(2000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
