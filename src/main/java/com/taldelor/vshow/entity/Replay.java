package com.taldelor.vshow.entity;

import android.os.Parcel;

/**
 * A recorded show: a LiveShow with its visit and play counts. Plain Gson parsing of a
 * List&lt;LiveShow&gt; never creates one, so the views' Replay branches only run for objects built
 * as Replay.
 */
public class Replay extends LiveShow {
    public int totalVisit;
    public int totalPlay;

    public Replay() {
    }

    protected Replay(Parcel in) {
        super(in);
        totalVisit = in.readInt();
        totalPlay = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(totalVisit);
        dest.writeInt(totalPlay);
    }

    public static final Creator<Replay> CREATOR = new Creator<Replay>() {
        @Override
        public Replay createFromParcel(Parcel in) {
            return new Replay(in);
        }

        @Override
        public Replay[] newArray(int size) {
            return new Replay[size];
        }
    };
}
