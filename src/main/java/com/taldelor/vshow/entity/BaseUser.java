package com.taldelor.vshow.entity;

/** A user as the audience list gives it (LiveUsers.users). */
public class BaseUser {
    public String userId;
    public String nickname;
    public String avatar;
    public String vshowId;
    public int level;
    public int isAuth;
    public int isExcellentAuth;
}
