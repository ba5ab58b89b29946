// Stand-in for the live-show server's data (com.taldelor.vshow's web API and socket server):
// a few broadcasters with their shows, some viewers, the gift catalogue, and what happens in
// each room (likes, V-money, visits), changed by what the stand-in is told or pushes.
package stubs.live;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The stand-in's own data; every answer of LiveWebApi and LiveSocketServer is computed from it. */
public final class LiveData {

    /** A user: broadcaster or viewer. */
    public static final class User {
        public final String userId;
        public final String nickname;
        public final String vshowId;
        public final int level;
        public final int isAuth;
        public final int isExcellentAuth;
        public final String avatar;

        User(String userId, String nickname, String vshowId, int level, int isAuth, int isExcellentAuth) {
            this.userId = userId;
            this.nickname = nickname;
            this.vshowId = vshowId;
            this.level = level;
            this.isAuth = isAuth;
            this.isExcellentAuth = isExcellentAuth;
            this.avatar = "http://images.example/live/avatar/" + userId + ".png";
        }

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", userId);
            m.put("nickname", nickname);
            m.put("avatar", avatar);
            m.put("vshowId", vshowId);
            m.put("level", level);
            m.put("isAuth", isAuth);
            m.put("isExcellentAuth", isExcellentAuth);
            return m;
        }
    }

    /** A gift of the catalogue; ids 12, 13, 14 and 16 play full-screen animations. */
    public static final class Gift {
        public final int giftId;
        public final String name;
        public final int vcoin;
        public final int senderExp;
        public final int isMult;
        public final boolean fullScreen;

        Gift(int giftId, String name, int vcoin, int senderExp, int isMult, boolean fullScreen) {
            this.giftId = giftId;
            this.name = name;
            this.vcoin = vcoin;
            this.senderExp = senderExp;
            this.isMult = isMult;
            this.fullScreen = fullScreen;
        }

        String avatar() {
            return "http://images.example/live/gift/" + giftId + ".png";
        }

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("giftId", giftId);
            m.put("name", name);
            m.put("avatar", avatar());
            m.put("vcoin", vcoin);
            m.put("senderExp", senderExp);
            m.put("isMult", isMult);
            return m;
        }
    }

    /** A show and what has happened in its room. */
    public static final class Live {
        public final String liveId;
        public final String liveRoomId;
        public final User host;
        public final String liveName;
        public final long startTime;
        /** 1 live, 2 broadcaster away, 3 over. */
        public volatile int status = 1;
        public final List<User> audience = new ArrayList<>();
        public volatile int likes;
        public volatile int vmoney;
        public volatile int visits;
        /** Set by live/record: 1 keep the recording, 0 drop it, -1 not said. */
        public volatile int record = -1;

        Live(String liveId, User host, String liveName, long startTime, int likes, int vmoney, int visits) {
            this.liveId = liveId;
            this.liveRoomId = "room-" + liveId;
            this.host = host;
            this.liveName = liveName;
            this.startTime = startTime;
            this.likes = likes;
            this.vmoney = vmoney;
            this.visits = visits;
        }

        public String flvUrl() {
            return "http://127.0.0.1/live/" + liveId + ".flv";
        }

        /** Host plus audience, as the audience list counts them. */
        public int online() {
            return audience.size() + 1;
        }

        Map<String, Object> toJson() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("liveId", liveId);
            m.put("liveRoomId", liveRoomId);
            m.put("userId", host.userId);
            m.put("nickname", host.nickname);
            m.put("avatar", host.avatar);
            m.put("vshowId", host.vshowId);
            m.put("flvUrl", flvUrl());
            m.put("liveName", liveName);
            m.put("online", online());
            m.put("isAuth", host.isAuth);
            m.put("isExcellentAuth", host.isExcellentAuth);
            m.put("startTime", startTime);
            return m;
        }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    public final Map<String, Live> lives = new LinkedHashMap<>();

    private LiveData() {
    }

    /** The stand-in's starting data. */
    public static LiveData create() {
        LiveData d = new LiveData();
        String[][] hosts = {
                {"1001", "Mia Sings", "880101", "12", "1", "0"},
                {"1002", "Chef Tomas", "880102", "20", "1", "1"},
                {"1003", "Night Owl Radio", "880103", "7", "0", "0"},
                {"1004", "Street Dance Crew", "880104", "15", "1", "0"},
                {"1005", "Guitar Lessons", "880105", "9", "0", "0"},
        };
        for (String[] h : hosts) {
            d.addUser(new User(h[0], h[1], h[2], Integer.parseInt(h[3]), Integer.parseInt(h[4]), Integer.parseInt(h[5])));
        }
        String[] viewers = {"Ana", "Ben", "Chen", "Dara", "Eli", "Femi", "Gus", "Hana", "Ivo", "Jun", "Kai", "Lea",
                "Mo", "Nia", "Oz", "Pia", "Quin", "Rae", "Sol", "Tao", "Uma", "Vik", "Wen", "Xia", "Yas"};
        for (int i = 0; i < viewers.length; i++) {
            d.addUser(new User(String.valueOf(2001 + i), viewers[i], String.valueOf(990001 + i), 1 + i % 10, 0, 0));
        }
        int[][] giftRows = {
                {1, 1, 1, 1, 0}, {2, 5, 5, 1, 0}, {3, 10, 10, 1, 0}, {5, 50, 50, 0, 0},
                {12, 300, 300, 0, 1}, {13, 1000, 1000, 0, 1}, {14, 2000, 2000, 0, 1}, {16, 500, 500, 0, 1},
        };
        String[] giftNames = {"Rose", "Heart", "Kiss", "Crown", "Balloons", "Yacht", "Rocket", "Plane"};
        for (int i = 0; i < giftRows.length; i++) {
            int[] g = giftRows[i];
            d.gifts.put(g[0], new Gift(g[0], giftNames[i], g[1], g[2], g[3], g[4] == 1));
        }
        long now = System.currentTimeMillis() / 1000;
        String[] titles = {"Evening songs", "Pasta from scratch", "Late talk", "Battle practice", "Blues basics"};
        int[] audienceSizes = {24, 6, 3, 12, 0};
        for (int i = 0; i < hosts.length; i++) {
            Live live = new Live("L" + (100 + i), d.users.get(hosts[i][0]), titles[i], now - 600L * (i + 1),
                    40 * (5 - i), 100 * (5 - i), 50 * (i + 1));
            for (int v = 0; v < audienceSizes[i]; v++) {
                live.audience.add(d.users.get(String.valueOf(2001 + (v + i) % viewers.length)));
            }
            d.lives.put(live.liveId, live);
        }
        return d;
    }

    private void addUser(User u) {
        users.put(u.userId, u);
    }

    public synchronized Live liveByRoom(String roomId) {
        for (Live l : lives.values()) {
            if (l.liveRoomId.equals(roomId)) {
                return l;
            }
        }
        return null;
    }

    /** Shows that are on (status 1 or 2), in the order of the data. */
    public synchronized List<Live> onAir() {
        List<Live> out = new ArrayList<>();
        for (Live l : lives.values()) {
            if (l.status != 3) {
                out.add(l);
            }
        }
        return out;
    }
}
