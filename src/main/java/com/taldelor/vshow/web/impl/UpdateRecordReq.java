package com.taldelor.vshow.web.impl;

import com.google.gson.JsonElement;
import com.taldelor.vshow.web.RequestTask;

/** Command live/record: keeps (1) or drops (0) the recording of a finished show. */
public class UpdateRecordReq extends RequestTask<UpdateRecordReq.Params, JsonElement> {
    public static final String CMD = "live/record";

    public static class Params extends LiveIdParams {
        public int record;
    }

    public UpdateRecordReq(String liveId, int record) {
        super(CMD, Params.class);
        params.liveId = liveId;
        params.record = record;
    }
}
