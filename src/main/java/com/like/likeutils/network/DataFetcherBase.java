package com.like.likeutils.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Volley base of the app's fetcher. A URL template is "host/path?key={0}&other={1}//note": the
 * note after the URL is dropped and the {n} are filled in order from the trailing arguments, each
 * URL-encoded.
 * <ul>
 * <li>GET and DELETE send the filled URL as it is.</li>
 * <li>POST and PUT send the query in the body instead: a form for TEXT, a JSON object for JSON.</li>
 * <li>Method 100 is a POST that keeps its query in the URL and sends an empty body.</li>
 * <li>With a body object, the object goes as JSON; a {n} left over by the arguments is the
 * object's slot and drops out of the URL with its key.</li>
 * </ul>
 * Replies and errors go to the given listeners on the main thread.
 */
public class DataFetcherBase {

    /** Not a Volley method: a POST that keeps its query (see the class comment). */
    private static final int METHOD_POST_KEEP_QUERY = 100;

    private static final String LOG_TAG = "DataFetcher";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";
    private static final Pattern UNFILLED_PAIR = Pattern.compile("[?&][^?&=]*=\\{\\d+\\}");
    private static final Pattern FILE_PAIR = Pattern.compile("([^?&=]*)=\\{(\\d+)\\}");

    /** One queue for the whole app, so that every screen's fetcher shares its threads. */
    private static RequestQueue sQueue;

    private Context mContext;
    private String mTag;
    private boolean mDebug = true;
    private int mTimeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;

    public DataFetcherBase(Context context) {
        this(context, null);
    }

    /**
     * @param tag set on every request of this fetcher, e.g. the owning screen's class name
     */
    public DataFetcherBase(Context context, String tag) {
        mContext = context;
        mTag = tag;
    }

    /**
     * Logs each request's method, URL and body.
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Time a request may take before it fails with a TimeoutError; it is not retried.
     */
    public void setTimeoutMs(int timeoutMs) {
        mTimeoutMs = timeoutMs;
    }

    public void fetchData(int method, NetRequest.CONTENTTYPE contentType, String url,
                          Response.Listener<String> listener, Response.ErrorListener errorListener, Object... args) {
        fetchData(method, contentType, url, null, listener, errorListener, args);
    }

    public void fetchData(int method, NetRequest.CONTENTTYPE contentType, String url, Map<String, String> headers,
                          Response.Listener<String> listener, Response.ErrorListener errorListener, Object... args) {
        String fullUrl = fillUrl(url, args);
        String body = null;
        if (method == METHOD_POST_KEEP_QUERY) {
            body = "";
        } else if (method == Request.Method.POST || method == Request.Method.PUT) {
            int q = fullUrl.indexOf('?');
            String query = q < 0 ? "" : fullUrl.substring(q + 1);
            fullUrl = q < 0 ? fullUrl : fullUrl.substring(0, q);
            body = contentType == NetRequest.CONTENTTYPE.JSON ? queryToJson(query) : query;
        }
        String bodyType = contentType == NetRequest.CONTENTTYPE.JSON ? JSON_CONTENT_TYPE : FORM_CONTENT_TYPE;
        send(method, fullUrl, headers, body, bodyType, listener, errorListener);
    }

    public void fetchData(int method, String url, Object body, Map<String, String> headers,
                          Response.Listener<String> listener, Response.ErrorListener errorListener, Object... args) {
        send(method, fillUrl(url, args), headers, GsonUtil.gson.toJson(body), JSON_CONTENT_TYPE, listener, errorListener);
    }

    /**
     * Multipart POST of the files: each "key={n}" of the template's query names the part of the
     * n-th file, and the query itself is not sent.
     */
    public void upload(Map<String, String> headers, String url, Callback.CommonCallback<String> callback, Object... files) {
        String cut = cutNote(url);
        int q = cut.indexOf('?');
        RequestParams params = new RequestParams(q < 0 ? cut : cut.substring(0, q));
        params.setMultipart(true);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                params.addHeader(header.getKey(), header.getValue());
            }
        }
        if (q >= 0) {
            Matcher m = FILE_PAIR.matcher(cut.substring(q + 1));
            while (m.find()) {
                params.addBodyParameter(m.group(1), (File) files[Integer.parseInt(m.group(2))]);
            }
        }
        if (mDebug) {
            Log.d(LOG_TAG, "upload " + params.getUri());
        }
        x.http().post(params, callback);
    }

    /**
     * The template without its note, {n} filled in order with the URL-encoded arguments, and any
     * "key={n}" that no argument fills left out.
     */
    public static String fillUrl(String template, Object... args) {
        String url = cutNote(template);
        for (int i = 0; i < args.length; i++) {
            url = url.replace("{" + i + "}", encode(args[i]));
        }
        url = UNFILLED_PAIR.matcher(url).replaceAll("");
        if (url.indexOf('?') < 0) {
            // The first pair went, so the next one opens the query.
            url = url.replaceFirst("&", "?");
        }
        return url;
    }

    /**
     * Drops the "//note" after the URL; the "//" of "scheme://" is not one.
     */
    private static String cutNote(String template) {
        int scheme = template.indexOf("://");
        int note = template.indexOf("//", scheme < 0 ? 0 : scheme + 3);
        return note < 0 ? template : template.substring(0, note);
    }

    private static String encode(Object arg) {
        try {
            // %20 rather than "+", so the value reads the same in a path segment.
            return URLEncoder.encode(String.valueOf(arg), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String queryToJson(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return GsonUtil.gson.toJson(map);
    }

    private void send(int method, String url, Map<String, String> headers, String body, String bodyType,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        if (mDebug) {
            Log.d(LOG_TAG, method + " " + url + (body == null ? "" : " " + body));
        }
        int volleyMethod = method == METHOD_POST_KEEP_QUERY ? Request.Method.POST : method;
        NetRequest request = new NetRequest(volleyMethod, url, headers, body == null ? null : body.getBytes(UTF_8),
                bodyType, listener, errorListener);
        request.setTag(mTag);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(mTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue(mContext).add(request);
    }

    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }
}
