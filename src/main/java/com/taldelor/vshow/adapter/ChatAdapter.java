/*
 * Shows chat messages in a RecyclerView, choosing one of three row layouts from the message's type
 * code and tinting each row's background from a static type-to-style table. b turns a type code
 * into lv1, lv2 or lv3; a(ViewGroup, int) inflates the layout for that level; a(j, int,
 * ChatMessage) fills avatar, level and nickname for lv1 rows or an icon for lv2 and lv3 rows, then
 * sets the content text. isTappable separately marks which type codes accept taps.
 */
package com.taldelor.vshow.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import b.a.a.a.h;
import b.a.a.a.i;
import b.a.a.a.j;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taldelor.vshow.R;
import com.taldelor.vshow.entity.ChatMessage;
import com.taldelor.vshow.util.NicknameFormatter;
import com.taldelor.vshow.view.LevelView;

/**
 * 文字消息展示的adapter
 * 包含普通消息、点赞消息、设置管理员消息、取消管理员消息、禁言消息、关注消息、系统消息、礼物消息
 */
public class ChatAdapter extends h<ChatMessage> {

    /**
     * Type code to {colour resource, icon resource}; type 0 has icon 0, and types 7, 8888 and 1000
     * share one system style.
     */
    private static SparseArray<Integer[]> msgStyles = new SparseArray<>();

    static {
        msgStyles.put(0,
                new Integer[]{R.color.ll_chat_normal_msg, 0});
        msgStyles.put(3,
                new Integer[]{R.color.ll_chat_like_msg, R.mipmap.ll_ic_like});
        msgStyles.put(101,
                new Integer[]{R.color.ll_chat_set_admin_msg, R.mipmap.ll_ic_set_admin});
        msgStyles.put(102,
                new Integer[]{R.color.ll_chat_cancel_admin_msg, R.mipmap.ll_ic_cancel_admin});
        msgStyles.put(5,
                new Integer[]{R.color.ll_chat_ban_msg, R.mipmap.ll_ic_ban});
        msgStyles.put(6,
                new Integer[]{R.color.ll_chat_follow_msg, R.mipmap.ll_ic_follow});
        msgStyles.put(7,
                new Integer[]{R.color.ll_chat_system_msg, R.mipmap.ll_ic_bell});
        msgStyles.put(8888,
                new Integer[]{R.color.ll_chat_system_msg, R.mipmap.ll_ic_bell});
        msgStyles.put(100,
                new Integer[]{R.color.ll_chat_gift_msg, R.mipmap.ll_ic_gift});
        msgStyles.put(1000,
                new Integer[]{R.color.ll_chat_system_msg, R.mipmap.ll_ic_bell});
    }

    public ChatAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.ll_item_chat_msg);
    }

    /**
     * 消息是否可以点击，普通消息、点赞消息、关注消息、礼物消息可以点击
     */
    public boolean isTappable(int position) {
        ChatMessage chatMessage = f(position);
        // Only types 0, 6, 100 and 3 return true; every other code, including unknown ones,
        // returns false.
        switch (chatMessage.getType()) {
            case 0:
            case 6:
            case 100:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /** Adds a message at the end of the list. */
    public void addMessage(ChatMessage message) {
        a(message);
    }

    private static final int lv1 = 1;
    private static final int lv2 = 2;
    private static final int lv3 = 3;

    /**
     * 获取消息类型，用于判断显示的样式
     * 属于被点赞、管理员变更、被禁言、关注的是lv2,
     * 属于系统、礼物等的是lv3
     * 其余的均为lv1（它们的样式一样）
     */
    @Override
    public int b(int position) {
        ChatMessage chatMessage = f(position);
        // E.g. type 101 gives lv2, 8888 gives lv3, and an unlisted code such as 42 gives lv1, the
        // same as 0.
        switch (chatMessage.getType()) {
            case 3:
            case 101:
            case 102:
            case 5:
            case 6:
                return lv2;
            case 7:
            case 8888:
            case 100:
            case 1000:
                return lv3;
            default:
                return lv1;
        }
    }

    @Override
    public i a(ViewGroup group, int type) {
        int layout = 0;
        switch (type){
            case lv1:
                layout = R.layout.ll_item_chat_msg;
                break;
            case lv2:
                layout = R.layout.ll_item_chat_msg_2;
                break;
            case lv3:
                layout = R.layout.ll_item_chat_msg_3;
                break;
            default:
                // Any type other than the three levels is left to the superclass's own creation.
                return super.a(group, type);
        }
        i holder = new i(i,LayoutInflater.from(b).inflate(layout, group, false),g_3,h_3);
        holder.y().a(d);
        holder.y().a(e);
        holder.y().a(f_3);
        a(holder.y());
        return holder;
    }

    @Override
    protected void a(j holder,int position, ChatMessage chatMessage) {
        int level = b(position);
        int type = chatMessage.getType();

        // mutate() keeps the colour and alpha set below from changing other views that share this
        // background's drawable state.
        GradientDrawable drawable = (GradientDrawable) holder.c(R.id.layout_msg).getBackground().mutate();
        Integer[] style = msgStyles.get(type);
        // A type with no table entry keeps the drawable's current colour.
        if (style != null) {
            drawable.setColor(b.getResources().getColor(style[0]));
        }

        switch (level) {
            case lv1:
                // 77 of 255 is about 30% opaque; lv2 and lv3 rows use 179, about 70%.
                drawable.setAlpha(77);
                ImageView ivAvatar = (ImageView) holder.c(R.id.avatar_view);
                LevelView levelView = (LevelView) holder.c(R.id.user_level);
                levelView.setLevel(chatMessage.getLevel());
                holder.a(R.id.nickname, NicknameFormatter.format(chatMessage.getNickname(), chatMessage.getVshowId()));
                ImageLoader.getInstance().displayImage(chatMessage.getAvatar(), ivAvatar);

                holder.b(R.id.avatar_view);
                holder.b(R.id.nickname);
                break;
            case lv2:
            case lv3:
                drawable.setAlpha(179);
                // Every type that b maps to lv2 or lv3 has a table entry with a nonzero icon.
                if (style != null) {
                    holder.d(R.id.ic_type).setImageResource(style[1]);
                }
                holder.b(R.id.content);
                break;
        }
        // Content text is set for every level.
        holder.e(R.id.content).setText(chatMessage.getContent());
    }
}
