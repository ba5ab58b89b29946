/*
 * Shows live shows and replays in a RecyclerView grid, giving replays their own view type. The
 * status badge (living or replay) is set once when a holder is created, since the view type fixes
 * it; binding only fills nickname, watcher count and avatar. Avatars use the shared display
 * options with a transparent placeholder for empty, loading and failed images.
 */
package com.taldelor.vshow.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import b.a.a.a.h;
import b.a.a.a.i;
import b.a.a.a.j;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldelor.vshow.R;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.entity.Replay;
import com.taldelor.vshow.manager.ImageLoaderManager;
import com.taldelor.vshow.util.NicknameFormatter;
import com.taldelor.vshow.view.LiveStatusBackground;

public class LiveShowAdapter extends h<LiveShow> {

    private DisplayImageOptions displayOptions;

    public LiveShowAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.ll_grid_live_item);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        // The resource calls pass 0 so no resource image copied from the shared options applies;
        // the transparent drawable is used for empty URI, loading and failure.
        displayOptions = new DisplayImageOptions.Builder()
                .cloneFrom(ImageLoaderManager.getInstance().getDisplayOptions())
                .showImageForEmptyUri(0)
                .showImageForEmptyUri(drawable)
                .showImageOnLoading(0)
                .showImageOnLoading(drawable)
                .showImageOnFail(0)
                .showImageOnFail(drawable)
                .build();
    }

    private static final int listType = 26;//0x0000001a
    private static final int replayType = 178;//0x000000b2

    @Override
    public int b(int position) {
        LiveShow liveShow = (LiveShow) f(position);
        if (liveShow instanceof Replay) {
            return replayType;
        } else {
            return listType;
        }
    }

    @Override
    public i a(ViewGroup group, int type) {
        i holder = super.a(group, type);
        TextView textview = holder.y().e(R.id.live_status);
        if (type == listType) {
            textview.setBackground(new LiveStatusBackground());
            textview.setText(R.string.ll_is_living);
        } else if(type == replayType){
            textview.setBackgroundResource(R.drawable.ll_bg_replay);
            textview.setText(R.string.ll_replay);
        }
        return holder;
    }

    @Override
    protected void a(final j holder, int i, LiveShow liveShow) {
        holder.a(R.id.nickname, NicknameFormatter.format(liveShow.nickname, liveShow.vshowId));
        int watch;
        if (liveShow instanceof Replay) {
            // Replays count visits plus plays, e.g. 120 and 30 show 150; live shows use online.
            watch = ((Replay) liveShow).totalVisit + ((Replay) liveShow).totalPlay;
        } else {
            watch = liveShow.online;
        }
        holder.a(R.id.watching_num, String.valueOf(watch));
        ImageLoader.getInstance().displayImage(liveShow.avatar, holder.d(R.id.image_view), displayOptions);
    }
}
