package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.web.PagingHttpParams;

import java.util.List;

import com.taldelor.vshow.web.RequestTask;

/** Command live/list: one page (pageNo from 0, pageSize) of the shows on now. */
public class GetLivesReq extends RequestTask<PagingHttpParams, List<LiveShow>> {
    public static final String CMD = "live/list";

    public GetLivesReq() {
        super(CMD, PagingHttpParams.class);

    }
}
