package com.taldelor.vshow.entity;

/** A logged-in account; the viewer SDK never has one (its socket login is always a guest's). */
public class LoginUser {
    public String userId;
    public String token;
    public String vshowId;
    public String nickname;
    public String avatar;
    public int level;
}
