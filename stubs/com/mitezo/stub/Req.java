/*
 * Stand-in for the app's API server (part of it): one HTTP request as the stand-in reads it. Params come
 * from the query, a form body, a multipart body or the top-level fields of a JSON body alike, keyed in
 * lower case (the app's key case varies). A JSON body, or else a param whose value is JSON (the app's
 * "?x={0}" calls), is kept as json; an uploaded file (multipart part, image_name preferred) as file.
 */
package com.mitezo.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile("[;\\s]filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    final String method;
    final String uri;
    /** Path segments, decoded and trimmed; low holds them in lower case for routing. */
    final String[] seg;
    final String[] low;
    final String auth;
    final Map<String, String> params = new HashMap<>();
    JsonElement json;
    byte[] file;
    String fileName;
    private final byte[] body;
    private boolean multipart;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        uri = ex.getRequestURI().toString();
        List<String> parts = new ArrayList<>();
        for (String p : ex.getRequestURI().getRawPath().split("/")) {
            String d = decode(p).trim();
            if (!d.isEmpty()) parts.add(d);
        }
        seg = parts.toArray(new String[0]);
        low = new String[seg.length];
        for (int i = 0; i < seg.length; i++) low[i] = seg[i].toLowerCase(Locale.ROOT);
        auth = ex.getRequestHeaders().getFirst("Authorization");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        body = readAll(ex.getRequestBody());
        addPairs(ex.getRequestURI().getRawQuery());

        String text = new String(body, StandardCharsets.UTF_8).trim();
        boolean jsonText = text.startsWith("{") || text.startsWith("[");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            multipart = true;
            readParts(type);
        } else if (jsonText) {
            json = parse(text);
        } else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            addPairs(text);
        } else if (body.length > 0) {
            file = body;
        }
        if (json == null) {
            for (String v : params.values()) {
                String t = v.trim();
                if ((t.startsWith("{") || t.startsWith("[")) && (json = parse(t)) != null) break;
            }
        }
        if (json != null && json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                String k = e.getKey().toLowerCase(Locale.ROOT);
                if (e.getValue().isJsonPrimitive() && !params.containsKey(k)) params.put(k, e.getValue().getAsString());
            }
        }
    }

    /** The named param ("" when absent), whatever the case of its key. */
    String p(String name) {
        String v = params.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v.trim();
    }

    /** The path segment at i as sent ("" past the end). */
    String seg(int i) {
        return i < seg.length ? seg[i] : "";
    }

    String line() {
        if (multipart) return method + " " + uri + " [" + fileName + ", " + (file == null ? 0 : file.length) + " bytes]";
        if (body.length == 0) return method + " " + uri;
        return method + " " + uri + " " + new String(body, StandardCharsets.UTF_8);
    }

    private void addPairs(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!k.isEmpty() && !params.containsKey(k)) params.put(k, v);
        }
    }

    private void readParts(String type) {
        int b = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9);
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        boundary = boundary.trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            Matcher name = NAME.matcher(head);
            Matcher fileName = FILE_NAME.matcher(head);
            String n = name.find() ? name.group(1) : "";
            if (fileName.find()) {
                if (file == null || "image_name".equals(n)) {
                    file = data;
                    this.fileName = fileName.group(1);
                }
            } else if (!n.isEmpty()) {
                params.put(n.toLowerCase(Locale.ROOT), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static JsonElement parse(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
