/*
 * Describes one API call. It holds a relative URL, an HTTP method, a params object created by
 * reflection and a result type read from the subclass's generic arguments. execute turns the
 * params into a JSON body, passes the result type to the handler so it parses into the right
 * class, and sends through WebClient. The returned handle is kept for cancel, isDone and
 * isFinished.
 */
package com.taldelor.vshow.web;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class RequestTask<Params extends BaseParams, Result> {

    public Params params;
    private String url;
    private int method;
    private RequestHandle handle;
    private Type resultType;

    public RequestTask(String url, Class<Params> paramsCls) {
        this(url, 2, paramsCls);
    }

    // method: 1 = GET, 2 = POST
    public RequestTask(String url, int method, Class<Params> paramsCls) {
        this.url = url;
        this.method = method;
        // A subclass of RequestTask<P, R> gives two arguments. A subclass of a one-argument class
        // gives one: class X extends ApiRequest<User> yields [User], so params become BaseParams.
        // A non-generic superclass makes this cast throw.
        Type[] generics = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        Type paramsType = null;
        if (generics.length == 2) {
            paramsType = generics[0];
            resultType = generics[1];
        } else if (generics.length == 1) {
            paramsType = BaseParams.class;
            resultType = generics[0];
        } else {
            throw new RuntimeException("Missing generic info");
        }
        try {
            // Needs a public no-argument constructor; if that fails, params stays null and execute
            // sends no parameters.
            params = (Params) ((Class<?>) paramsType).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void execute(ObjectResponseHandler<Result> handler) {
        RequestParams httpParams = null;
        if (this.params != null) {
            httpParams = this.params.buildParams();
            // Makes the library send the parameters as a streamed JSON body instead of form
            // fields.
            httpParams.setUseJsonStreamer(true);
        }
        if (handler != null) {
            handler.setType(resultType);
        }
        // Any method value other than 1 or 2 sends nothing and leaves handle unchanged.
        switch (method) {
            case 1:
                handle = WebClient.get(url, httpParams, handler);
                break;
            case 2:
                handle = WebClient.post(url, httpParams, handler);
                break;
        }
    }

    /**
     * Returns true when there is nothing to cancel. Clearing handle before cancelling means isDone
     * and isFinished report true afterwards.
     */
    public boolean cancel() {
        boolean aborted = true;
        if (handle != null && !handle.isCancelled()) {
            RequestHandle h = handle;
            handle = null;
            aborted = h.cancel(true);
        }
        return aborted;
    }

    /**
     * Also true before execute has been called, since handle is then null.
     */
    public boolean isDone() {
        return handle == null || handle.isCancelled();
    }

    public boolean isFinished() {
        return handle == null || handle.isFinished();
    }
}
