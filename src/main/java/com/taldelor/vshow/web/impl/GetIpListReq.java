package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.web.BaseParams;
import com.taldelor.vshow.web.ObjectResponseHandler;

import java.util.List;

import com.taldelor.vshow.web.RequestTask;

/** Command socket/servers: where the live socket.io server listens. */
public class GetIpListReq extends RequestTask<BaseParams, List<String>> {
    public static final String CMD = "socket/servers";

    /** Sends the request; the answer is the socket.io server URLs, first one preferred. */
    public void request(ObjectResponseHandler<List<String>> handler) {
        execute(handler);
    }

    public GetIpListReq() {
        super(CMD, BaseParams.class);

    }
}
