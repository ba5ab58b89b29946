package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.entity.LiveUsers;
import com.taldelor.vshow.web.PagingHttpParams;
import com.taldelor.vshow.web.RequestTask;

/** Command live/users: one page of a show's audience, with the number online. */
public class GetLiveUsersReq extends RequestTask<GetLiveUsersReq.Params, LiveUsers> {
    public static final String CMD = "live/users";

    public static class Params extends PagingHttpParams {
        public String liveId;
    }

    public GetLiveUsersReq(String liveId) {
        super(CMD, Params.class);
        params.liveId = liveId;
    }
}
