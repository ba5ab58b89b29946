/*
 * Unwraps a JSON envelope whose "status" field decides the outcome: 200 passes the "data" element
 * to onSuccess(JsonElement), and any other value becomes the error code. Every failure route,
 * including HTTP errors, a top-level JSON array and an envelope that cannot be read, ends in
 * notifyFailure. notifyFailure looks up a message for the code and calls the abstract
 * onFailure(int, String).
 */
package com.taldelor.vshow.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taldelor.vshow.util.ErrorMessages;

public abstract class JsonResponseHandler extends BaseResponseHandler {

    @Override
    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JsonObject response) {
        try {
            // A missing or non-numeric "status" throws here and is reported as code 1000; the HTTP
            // status code is not consulted on this path.
            int code = response.get("status").getAsInt();
            if (code == 200) {
                onSuccess(response.get("data"));
            } else {
                notifyFailure(code);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(1000);
        }
    }

    @Override
    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JsonArray response) {
        notifyFailure(1000);
    }

    @Override
    public void a(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
        notifyFailure(statusCode);
    }

    @Override
    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JsonObject errorResponse) {
        notifyFailure(statusCode);
    }

    @Override
    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JsonArray errorResponse) {
        notifyFailure(statusCode);
    }

    /**
     * Single funnel, so subclasses only ever see onFailure(int, String) with a message from
     * ErrorMessages.
     */
    protected void notifyFailure(int errorCode) {
        onFailure(errorCode, ErrorMessages.getMessage(errorCode));
    }

    public abstract void onSuccess(JsonElement data);

    public abstract void onFailure(int errorCode, String message);

}
