package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.entity.LiveStatistic;
import com.taldelor.vshow.web.RequestTask;

/** Command live/statistic: a finished show's visits, V-money and likes. */
public class GetLiveStatisticReq extends RequestTask<LiveIdParams, LiveStatistic> {
    public static final String CMD = "live/statistic";

    public GetLiveStatisticReq(String liveId) {
        super(CMD, LiveIdParams.class);
        params.liveId = liveId;
    }
}
