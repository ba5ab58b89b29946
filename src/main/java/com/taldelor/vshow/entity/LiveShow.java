package com.taldelor.vshow.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One live show as the web API lists it (GetLivesReq, GetLiveReq); passed between screens as a
 * Parcelable ("show" extra of ShowActivity, "live_info" argument of LiveRoomFragment).
 */
public class LiveShow implements Parcelable {
    public String liveId;
    public String liveRoomId;
    public String userId;
    public String nickname;
    public String avatar;
    public String vshowId;
    public String flvUrl;
    public String liveName;
    public int online;
    public int isAuth;
    public int isExcellentAuth;
    /** Start of the show in seconds since the epoch. */
    public long startTime;

    public LiveShow() {
    }

    protected LiveShow(Parcel in) {
        liveId = in.readString();
        liveRoomId = in.readString();
        userId = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        vshowId = in.readString();
        flvUrl = in.readString();
        liveName = in.readString();
        online = in.readInt();
        isAuth = in.readInt();
        isExcellentAuth = in.readInt();
        startTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(liveId);
        dest.writeString(liveRoomId);
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(vshowId);
        dest.writeString(flvUrl);
        dest.writeString(liveName);
        dest.writeInt(online);
        dest.writeInt(isAuth);
        dest.writeInt(isExcellentAuth);
        dest.writeLong(startTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LiveShow> CREATOR = new Creator<LiveShow>() {
        @Override
        public LiveShow createFromParcel(Parcel in) {
            return new LiveShow(in);
        }

        @Override
        public LiveShow[] newArray(int size) {
            return new LiveShow[size];
        }
    };

    @Override
    public String toString() {
        return "LiveShow{" + liveId + ", room " + liveRoomId + ", " + nickname + "}";
    }
}
