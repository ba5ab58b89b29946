package com.taldelor.vshow.entity;

/** GetLiveStatusReq: 1 = live, 2 = broadcaster away, 3 = stopped. */
public class LiveStatus {
    public int liveStatus;
}
