package com.taldelor.vshow.entity;

import java.util.ArrayList;
import java.util.List;

/** One page of a room's audience (GetLiveUsersReq). */
public class LiveUsers {
    public List<BaseUser> users = new ArrayList<>();
    public int totalOnline;
}
