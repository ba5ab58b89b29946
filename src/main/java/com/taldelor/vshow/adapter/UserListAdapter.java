/*
 * Shows a list of users, where two userId values stand for action entries that show an invite or
 * kick icon instead of an avatar.
 */
package com.taldelor.vshow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import b.a.a.a.h;
import b.a.a.a.j;

import com.taldelor.vshow.R;
import com.taldelor.vshow.entity.BaseUser;
import com.taldelor.vshow.util.AvatarBinder;
import com.taldelor.vshow.view.CustomAvatarView;

import java.util.List;

public class UserListAdapter<T extends BaseUser> extends h<T> {

    public UserListAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.ll_item_live_user);
    }

    /** Replaces the list. */
    public void setUsers(List<T> users) {
        b(users);
    }

    /** Appends a page. */
    public void addUsers(List<T> users) {
        a(users);
    }

    public T getItem(int position) {
        return f(position);
    }

    @Override
    protected void a(j holder, int i, T baseUser) {
        CustomAvatarView avatarView = (CustomAvatarView) holder.c(R.id.avatar);
        ImageView iconView = holder.d(R.id.invite_icon);
        // A switch on a String throws NullPointerException if userId is null.
        switch (baseUser.userId) {
            case "invite_user":
                // Both views get their visibility set in every branch, so a reused row never keeps
                // the previous item's state.
                avatarView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.mipmap.ll_ic_invite_user);
                break;
            case "un-invite_user":
                avatarView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.mipmap.ll_ic_kick_user);
                break;
            default:
                avatarView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                AvatarBinder.bind(avatarView, baseUser);
                break;
        }
    }
}
