package com.calvatix.networkcall;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Sends string requests through one RequestQueue shared by the whole app. Each instance keeps the
 * IResult it was built with, so every request it sends answers to that callback even when the
 * caller later builds a new VolleyService with another one.
 */
public class VolleyService {
    private static RequestQueue requestQueue;
    private static Context queueContext;
    private IResult resultCallback;

    public VolleyService(IResult resultCallback, Context context) {
        this.resultCallback = resultCallback;
    }

    /**
     * params go out as form fields (data=<json>). A non-empty token is sent as a Bearer header.
     */
    public void postStringRequest(Context context, String requestType, String url, Map<String, String> params, String token) {
        sendRequest(context, Request.Method.POST, requestType, url, params, token);
    }

    /**
     * params are not sent: the server reads everything it needs from the URL and the token.
     */
    public void getStringRequest(Context context, String requestType, String url, Map<String, String> params, String token) {
        sendRequest(context, Request.Method.GET, requestType, url, null, token);
    }

    private void sendRequest(Context context, int method, final String requestType, String url,
                             final Map<String, String> params, final String token) {
        final IResult callback = resultCallback;
        StringRequest request = new StringRequest(method, serverUrl(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.notifySuccess(requestType, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.notifyError(requestType, error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        // Answers depend on the signed-in user and change with every cart or wish list action.
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    /**
     * The queue is made once per Application (a test host starts a new Application per test, and
     * the old queue is then stopped).
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        Context appContext = context.getApplicationContext();
        if (requestQueue == null || queueContext != appContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        return requestQueue;
    }

    /**
     * With the system property calvatix.server set (e.g. http://127.0.0.1:8089), the scheme and
     * host of an https://<name>.example URL are replaced by it and the path is kept. Unset, or for
     * any other URL, the URL is returned as written.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("calvatix.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return url.replaceFirst("^https://[^/?#]+\\.example(?=[/?#]|$)", Matcher.quoteReplacement(server));
    }
}
