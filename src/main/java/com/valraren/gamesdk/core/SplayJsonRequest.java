/*
 * A Volley request that sends params and parses the reply as one JSON object. Its constructors
 * choose among three body shapes: form fields, params turned into a JSON object, or ready JSON
 * text sent with app-version and device-id headers. All public constructors end in the private
 * one, and the third can also copy params into the query string. Replies go to the listener, while
 * unreadable text or an unknown charset goes to the error listener as a ParseError.
 */
package com.valraren.gamesdk.core;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valraren.gamesdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose answer is a JSON object. The plain form posts its params as form fields; the
 * other forms send them as a JSON body. A non-empty token goes in the Authorization header.
 */
public class SplayJsonRequest extends Request<JSONObject> {

    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private final Response.Listener<JSONObject> listener;
    private final Map<String, Object> params;
    private final boolean jsonBody;
    private final String token;
    private final String body;
    /**
     * Headers other than Authorization; only the raw-body constructor fills it.
     */
    private final Map<String, String> extraHeaders = new HashMap<>();

    /** params go as form fields. */
    public SplayJsonRequest(int method, String url, Map<String, String> params,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The string map is copied into a new Object map, so later changes to the caller's map are
        // not sent.
        this(method, url, new HashMap<String, Object>(params), false, null, null, listener, errorListener);
    }

    /** params go as a JSON body; token (or key) in the Authorization header. */
    public SplayJsonRequest(int method, String url, Map<String, Object> params, String token,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, params, true, token, null, listener, errorListener);
    }

    /**
     * jsonBody chooses a JSON body over form fields; paramsInUrl also puts the params in the query
     * string, for the endpoints that read them there.
     */
    public SplayJsonRequest(int method, String url, Map<String, Object> params, boolean jsonBody, boolean paramsInUrl,
                            String token, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // withQuery runs before the request is built, so the URL holds the params as they are at
        // construction; they are still sent in the body too.
        this(method, paramsInUrl ? withQuery(url, params) : url, params, jsonBody, token, null, listener,
                errorListener);
    }

    /** Sends jsonBody as it is, with the app version and the device id as headers. */
    public SplayJsonRequest(int method, String url, Map<String, Object> params, String appVersion, String jsonBody,
                            Context context, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        // Because body is set, getBody sends that text unchanged, and no Authorization header is
        // added because token is null.
        this(method, url, params, true, null, jsonBody, listener, errorListener);
        extraHeaders.put("App-Version", appVersion);
        extraHeaders.put("Device-Id", Utils.Companion.getDeviceId(context));
    }

    private SplayJsonRequest(int method, String url, Map<String, Object> params, boolean jsonBody, String token,
                             String body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.jsonBody = jsonBody;
        this.token = token;
        this.body = body;
    }

    private static String withQuery(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        // Appends with & when the URL already has a query. For example, a base ending in ?a=1 with
        // {id=5, name=null} gives ?a=1&id=5: null values are skipped, keys and values are
        // URL-encoded (a space becomes +), and the order follows the map's iteration.
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() == null) continue;
            try {
                sb.append(sep).append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                // Java requires UTF-8 support, so this is not expected to be reached.
                throw new IllegalStateException(ex);
            }
            sep = '&';
        }
        return sb.toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map on each call, so adding Authorization never changes extraHeaders; a null or
        // empty token sends no Authorization header.
        Map<String, String> headers = new HashMap<>(extraHeaders);
        if (token != null && !token.isEmpty()) headers.put("Authorization", token);
        return headers;
    }

    /** Form fields, without the null values that Volley cannot encode. */
    @Override
    protected Map<String, String> getParams() {
        // Volley's form body reads this. For example, {count=3, note=null} sends only count=3,
        // with values turned into text by String.valueOf.
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) form.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return form;
    }

    @Override
    public String getBodyContentType() {
        // JSON bodies declare JSON in UTF-8, matching the bytes getBody writes; form bodies keep
        // Volley's form type.
        return jsonBody ? JSON_CONTENT_TYPE : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (!jsonBody) return super.getBody();
        // A raw body takes precedence over params; otherwise params become one JSON object, so
        // {roleId=7} gives {"roleId":7}.
        String json = body != null ? body : new JSONObject(params).toString();
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when the header names none;
            // a reply that is not a JSON object, such as an array or HTML, becomes a ParseError.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
