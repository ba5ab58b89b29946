package com.taldelor.vshow.entity;

/** End-of-show figures (GetLiveStatisticReq) shown by LiveStopActivity. */
public class LiveStatistic {
    public int totalVisit;
    public int totalVmoney;
    public int totalLike;
}
