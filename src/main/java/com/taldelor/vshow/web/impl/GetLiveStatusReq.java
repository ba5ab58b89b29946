package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.entity.LiveStatus;
import com.taldelor.vshow.web.RequestTask;

/** Command live/status: whether a show is on (1), paused (2) or over (3). */
public class GetLiveStatusReq extends RequestTask<LiveIdParams, LiveStatus> {
    public static final String CMD = "live/status";

    public GetLiveStatusReq(String liveId) {
        super(CMD, LiveIdParams.class);
        params.liveId = liveId;
    }
}
