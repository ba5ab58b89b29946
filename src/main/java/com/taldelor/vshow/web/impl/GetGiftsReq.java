package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.entity.Gift;
import com.taldelor.vshow.web.BaseParams;

import java.util.List;

import com.taldelor.vshow.web.RequestTask;

/** Command gift/list: every gift a viewer can send. */
public class GetGiftsReq extends RequestTask<BaseParams, List<Gift>> {
    public static final String CMD = "gift/list";

    public GetGiftsReq() {
        super(CMD, BaseParams.class);

    }
}
