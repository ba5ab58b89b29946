package com.taldelor.vshow.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * loopj's JsonHttpResponseHandler in Gson's terms: a text answer is parsed as JSON and handed on as
 * an object or an array; an answer that is not JSON goes to {@link #a(int, Header[], String, Throwable)}.
 */
public abstract class BaseResponseHandler extends TextHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, com.google.gson.JsonObject response);

    public abstract void onSuccess(int statusCode, Header[] headers, JsonArray response);

    /** A failure whose body is not JSON, or a success whose body is not JSON. */
    public abstract void a(int statusCode, Header[] headers, String responseString, Throwable throwable);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, com.google.gson.JsonObject errorResponse);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, JsonArray errorResponse);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        JsonElement json;
        try {
            json = new JsonParser().parse(responseString);
        } catch (RuntimeException e) {
            a(statusCode, headers, responseString, e);
            return;
        }
        if (json != null && json.isJsonObject()) {
            onSuccess(statusCode, headers, json.getAsJsonObject());
        } else if (json != null && json.isJsonArray()) {
            onSuccess(statusCode, headers, json.getAsJsonArray());
        } else {
            a(statusCode, headers, responseString, new IllegalStateException("not a JSON object or array"));
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JsonElement json = null;
        try {
            json = responseString != null ? new JsonParser().parse(responseString) : null;
        } catch (RuntimeException ignored) {
            // not JSON: reported as text below
        }
        if (json != null && json.isJsonObject()) {
            onFailure(statusCode, headers, throwable, json.getAsJsonObject());
        } else if (json != null && json.isJsonArray()) {
            onFailure(statusCode, headers, throwable, json.getAsJsonArray());
        } else {
            a(statusCode, headers, responseString, throwable);
        }
    }
}
