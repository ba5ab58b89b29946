package com.taldelor.vshow.entity;

/** A gift of the web API's gift list (GetGiftsReq); giftId 12/13/14/16 have full-screen animations. */
public class Gift {
    public int giftId;
    public String name;
    public String avatar;
    public int vcoin;
    public int senderExp;
    /** 1: can be sent as a combo (GiftMessage keeps a 30 s countdown for it). */
    public int isMult;
}
