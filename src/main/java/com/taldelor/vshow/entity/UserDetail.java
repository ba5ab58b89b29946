package com.taldelor.vshow.entity;

/** A broadcaster's details (GetUserInLiveReq), cached by UserDetailCache. */
public class UserDetail extends BaseUser {
    public int isFollow;
    public int totalVmoney;

    /** Takes over every field of a fresher copy of the same user. */
    public void update(UserDetail other) {
        if (other == null) {
            return;
        }
        userId = other.userId;
        nickname = other.nickname;
        avatar = other.avatar;
        vshowId = other.vshowId;
        level = other.level;
        isAuth = other.isAuth;
        isExcellentAuth = other.isExcellentAuth;
        isFollow = other.isFollow;
        totalVmoney = other.totalVmoney;
    }
}
