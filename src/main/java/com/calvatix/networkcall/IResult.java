package com.calvatix.networkcall;

import com.android.volley.VolleyError;

/**
 * Receives the answer of a VolleyService request. requestType is the value the request was sent
 * with ("POST" or "GET"), and response is the raw body text.
 */
public interface IResult {
    void notifySuccess(String requestType, String response);

    void notifyError(String requestType, VolleyError error);
}
