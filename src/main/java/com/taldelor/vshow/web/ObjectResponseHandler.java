/*
 * Turns the envelope's "data" element into an object of type T with Gson and delivers it through
 * onResult. Parsing runs in an AsyncTask. If Gson throws, the task sets a flag, and onPostExecute
 * reports code 1000 through notifyFailure instead. The target type is read from the subclass's
 * generic argument, and RequestTask.execute replaces it through setType.
 */
package com.taldelor.vshow.web;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ObjectResponseHandler<T> extends JsonResponseHandler {
    private static final Gson gson = new GsonBuilder().create();

    /**
     * Requires a subclass that fixes T, as in new ObjectResponseHandler<User>() {...}, which gives
     * User. A raw subclass has no ParameterizedType superclass, and the cast throws during
     * construction.
     */
    private Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    /**
     * RequestTask.execute calls this with its own result type, which overrides the type read from
     * the generics.
     */
    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public void onSuccess(JsonElement data) {
        parseAsync(data);
    }

    private void parseAsync(JsonElement data) {
        // Parsing runs off the main thread; onResult, or onFailure for data that does not parse,
        // is called back on the main thread.
        final AsyncTask<JsonElement, Void, T> parseTask = new AsyncTask<JsonElement, Void, T>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
            // background work completes.
            private boolean failed;

            @Override
            protected T doInBackground(JsonElement... params) {
                return parse(params);
            }

            protected T parse(JsonElement... params) {
                T object = null;
                try {
                    object = gson.fromJson(params[0], type);
                } catch (Exception e) {
                    com.orhanobut.logger.Logger.e("json parse failed");
                    failed = true;
                }
                return object;
            }

            @Override
            protected void onPostExecute(T object) {
                if (failed) {
                    notifyFailure(1000);
                    return;
                }
                onResult(object);

            }
        };
        // AsyncTask.execute is meant to be called from the main thread.
        parseTask.execute(data);
    }

    public abstract void onResult(T result);

    public abstract void onFailure(int errorCode, String message);

}
