package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.entity.UserDetail;
import com.taldelor.vshow.web.RequestTask;

/** Command user/detail: a broadcaster's details. */
public class GetUserInLiveReq extends RequestTask<UserParams, UserDetail> {
    public static final String CMD = "user/detail";

    public GetUserInLiveReq(String userId) {
        super(CMD, UserParams.class);
        params.userId = userId;
    }
}
