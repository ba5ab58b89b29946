package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.web.RequestTask;

/** Command live/get: one show by liveId. */
public class GetLiveReq extends RequestTask<LiveIdParams, LiveShow> {
    public static final String CMD = "live/get";

    public GetLiveReq(String liveId) {
        super(CMD, LiveIdParams.class);
        params.liveId = liveId;
    }
}
