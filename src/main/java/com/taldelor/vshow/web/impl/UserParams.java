package com.taldelor.vshow.web.impl;

import com.taldelor.vshow.web.BaseParams;

/** Parameters naming one user. */
public class UserParams extends BaseParams {
    public String userId;
}
