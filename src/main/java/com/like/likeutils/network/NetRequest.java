package com.like.likeutils.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley string request carrying the headers and the ready body that DataFetcherBase builds. The
 * reply is read in the charset the server names, UTF-8 when it names none.
 */
public class NetRequest extends StringRequest {

    /**
     * How a request's parameters travel in its body: TEXT as a form, JSON as a JSON object.
     */
    public enum CONTENTTYPE {
        TEXT, JSON
    }

    private final Map<String, String> mHeaders;
    private final byte[] mBody;
    private final String mBodyContentType;

    public NetRequest(int method, String url, Map<String, String> headers, byte[] body, String bodyContentType,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mHeaders = headers;
        mBody = body;
        mBodyContentType = bodyContentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders == null ? super.getHeaders() : mHeaders;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mBody;
    }

    @Override
    public String getBodyContentType() {
        return mBodyContentType;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return super.parseNetworkResponse(response);
        }
    }
}
