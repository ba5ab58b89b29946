package com.taldelor.vshow.entity;

/**
 * One line of a room's chat list. type: 0/8888 chat, 3 like, 5 forbidden, 6 follow, 7 live state,
 * 100 gift, 101/102 admin set/cancelled, 1000 room-entered notice.
 */
public class ChatMessage {
    private int type;
    private String content;
    private String avatar;
    private String nickname;
    private String userId;
    private String vshowId;
    private String extra;
    private int level;

    private ChatMessage() {
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserId() {
        return userId;
    }

    public String getVshowId() {
        return vshowId;
    }

    /** Type-specific extra: the gift image for gifts, the like type for likes. */
    public String getExtra() {
        return extra;
    }

    public int getLevel() {
        return level;
    }

    public static class Builder {
        private final ChatMessage message = new ChatMessage();

        public Builder setType(int type) {
            message.type = type;
            return this;
        }

        public Builder setContent(String content) {
            message.content = content;
            return this;
        }

        public Builder setAvatar(String avatar) {
            message.avatar = avatar;
            return this;
        }

        public Builder setNickname(String nickname) {
            message.nickname = nickname;
            return this;
        }

        public Builder setUserId(String userId) {
            message.userId = userId;
            return this;
        }

        public Builder setVshowId(String vshowId) {
            message.vshowId = vshowId;
            return this;
        }

        public Builder setExtra(String extra) {
            message.extra = extra;
            return this;
        }

        public Builder setLevel(int level) {
            message.level = level;
            return this;
        }

        public ChatMessage build() {
            ChatMessage built = new ChatMessage();
            built.type = message.type;
            built.content = message.content;
            built.avatar = message.avatar;
            built.nickname = message.nickname;
            built.userId = message.userId;
            built.vshowId = message.vshowId;
            built.extra = message.extra;
            built.level = message.level;
            return built;
        }
    }
}
