package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.web.BaseParams;

/** Parameters naming one show. */
public class LiveIdParams extends BaseParams {
    public String liveId;
}
