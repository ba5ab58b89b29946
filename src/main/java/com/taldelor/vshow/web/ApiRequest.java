/*
 * Shortcut request task that POSTs plain BaseParams to the given command path.
 */
package com.taldelor.vshow.web;

public class ApiRequest<T> extends RequestTask<BaseParams, T> {

    public ApiRequest(String cmd) {
        super(cmd, BaseParams.class);
    }
}
