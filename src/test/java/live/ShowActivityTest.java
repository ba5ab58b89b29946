package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldelor.vshow.LiveStopActivity;
import com.taldelor.vshow.R;
import com.taldelor.vshow.ShowActivity;
import com.taldelor.vshow.adapter.ChatAdapter;
import com.taldelor.vshow.entity.ChatMessage;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.fragment.LiveRoomFragment;
import com.taldelor.vshow.manager.GiftCache;
import com.taldelor.vshow.view.gift.BalloonGiftView;
import com.taldelor.vshow.web.ObjectResponseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubs.live.LiveData;
import stubs.live.LiveServer;
import stubs.live.LiveSocketServer;

/**
 * Watching a show: the lives list (LiveActivity, from the home dock) lists the stand-in's lives and
 * a tap on a row opens its show. ShowActivity plays the stream through the native stand-in, its room
 * logs in as a guest over socket.io, enters the room and shows what the live stand-in pushes; the
 * stop notice leads to LiveStopActivity and its statistics.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ShowActivityTest {

    @After
    public void tearDown() {
        LiveTestSupport.tearDown();
    }


    private static LiveRoomFragment findRoom(ShowActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("live_fragment");
        if (dialog == null || !dialog.isAdded()) {
            return null;
        }
        for (Fragment f : dialog.getChildFragmentManager().getFragments()) {
            if (f instanceof LiveRoomFragment && f.getView() != null) {
                return (LiveRoomFragment) f;
            }
        }
        return null;
    }

    private static boolean chatHas(RecyclerView chat, int type, String text) {
        List<ChatMessage> messages = ((ChatAdapter) chat.getAdapter()).c();
        for (ChatMessage m : messages) {
            if (m.getType() == type && m.getContent() != null && m.getContent().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aRowOfTheListOpensItsShowWhoseRoomShowsPushedMessagesAndTheStopLeadsToStatistics() {
        Application app = RuntimeEnvironment.getApplication();
        LiveTestSupport.startServer();
        LiveData data = LiveServer.data();
        LiveSocketServer socket = LiveServer.socket();
        LiveData.Live live = data.lives.get("L101");

        ActivityController<LiveActivity> lives = LiveTestSupport.openFromTheDock();
        RecyclerView grid = lives.get().findViewById(R.id.content_list);
        int onAir = data.onAir().size();
        LiveTestSupport.waitFor("the lives list", 10000,
                () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == onAir);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View row = grid.getChildAt(data.onAir().indexOf(live));
        assertEquals(live.host.nickname, ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        row.performClick();
        // the list closes: its pull-to-refresh scroll re-posts itself at the same instant, which
        // never ends while the test's clock stands still in an idle
        lives.pause().stop().destroy();
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class,
                shadowOf(lives.get()).getNextStartedActivity()).setup();
        ShowActivity activity = controller.get();

        LiveTestSupport.waitFor("the room", 15000, () -> findRoom(activity) != null);
        LiveRoomFragment room = findRoom(activity);
        View view = room.getView();
        RecyclerView chat = view.findViewById(R.id.chat_list);
        LiveTestSupport.waitFor("entering the room over socket.io", 15000,
                () -> socket.clientsInRoom(live.liveRoomId) == 1
                        && chatHas(chat, 1000, app.getString(R.string.ll_enter_room_notice)));
        assertTrue(socket.received().stream().anyMatch(p -> p.protocolId() == LiveSocketServer.LOGIN
                && p.data().get("type").getAsInt() == 0));
        LiveTestSupport.waitFor("the gift list", 10000, () -> GiftCache.getInstance().findGiftById(12) != null);
        // the audience list pages from the web API (the host's own entry is left out)
        RecyclerView users = view.findViewById(R.id.user_list);
        LiveTestSupport.waitFor("the audience", 10000,
                () -> users.getAdapter().getItemCount() == live.audience.size());

        socket.pushChat(live.liveId, "2001", "Hello from Ana");
        LiveTestSupport.waitFor("the chat line", 10000, () -> chatHas(chat, 0, "Hello from Ana"));

        int vmoneyBefore = live.vmoney;
        socket.pushGift(live.liveId, "2002", 2, 3);
        LiveTestSupport.waitFor("the gift line", 10000, () -> chatHas(chat, 100, "Heart"));
        assertEquals(String.valueOf(vmoneyBefore + 15), ((TextView) view.findViewById(R.id.v_num)).getText().toString());

        socket.pushGift(live.liveId, "2003", 12, 1);
        LiveTestSupport.waitFor("the balloons", 10000, () -> {
            ViewGroup root = (ViewGroup) view;
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof BalloonGiftView) {
                    return true;
                }
            }
            return false;
        });

        int likesBefore = live.likes;
        socket.pushLike(live.liveId, "2004", 1, true);
        LiveTestSupport.waitFor("the like", 10000, () -> chatHas(chat, 3, "Dara"));
        TextView likes = view.findViewById(R.id.like_num_2);
        LiveTestSupport.waitFor("the like count", 5000, () -> likes.getText().toString().equals(String.valueOf(likesBefore + 1)));

        socket.pushFlyComment(live.liveId, "2005", "Flying hello");
        ViewGroup fly = view.findViewById(R.id.flying_comment);
        LiveTestSupport.waitFor("the flying comment", 10000, () -> fly.getChildCount() > 0);

        socket.stopLive(live.liveId);
        LiveTestSupport.waitFor("the stop screen", 10000, () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LiveStopActivity.class.getName());
        });
        Intent stop = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        ActivityController<LiveStopActivity> stopController = Robolectric.buildActivity(LiveStopActivity.class, stop).setup();
        LiveStopActivity stopActivity = stopController.get();
        TextView people = stopActivity.findViewById(R.id.people_num);
        TextView coins = stopActivity.findViewById(R.id.coins_num);
        TextView likesNum = stopActivity.findViewById(R.id.likes_num);
        LiveTestSupport.waitFor("the statistics", 10000, () -> people.getText().length() > 0);
        assertEquals(String.valueOf(live.visits), people.getText().toString());
        assertEquals(String.valueOf(live.vmoney), coins.getText().toString());
        assertEquals(String.valueOf(live.likes), likesNum.getText().toString());
        assertNotNull(stopActivity.findViewById(R.id.nickname));
        stopController.pause().stop().destroy();
        // leaving the stop screen keeps the recording (UpdateRecordReq)
        LiveTestSupport.waitFor("the record update", 10000, () -> live.record >= 0);
    }

    @Test
    public void theAudienceListAsksForItsNextPageWhenScrolledToItsEnd() {
        LiveTestSupport.startServer();
        LiveData.Live live = LiveServer.data().lives.get("L100");
        LiveShow show = new LiveShow();
        show.liveId = live.liveId;
        show.liveRoomId = live.liveRoomId;
        show.userId = live.host.userId;
        show.nickname = live.host.nickname;
        show.vshowId = live.host.vshowId;
        show.flvUrl = live.flvUrl();
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class,
                ShowActivity.createIntent(RuntimeEnvironment.getApplication(), show, 0)).setup();
        LiveTestSupport.waitFor("the room", 15000, () -> findRoom(controller.get()) != null
                && LiveServer.socket().clientsInRoom(live.liveRoomId) == 1);
        RecyclerView users = findRoom(controller.get()).getView().findViewById(R.id.user_list);
        // the first page: 20 entries, the host's own left out
        LiveTestSupport.waitFor("the first page", 10000,
                () -> users.getAdapter().getItemCount() == 19 && users.getChildCount() > 0);
        // swipes to the end, again while an entry's refresh of the first page is still loading
        LiveTestSupport.waitFor("the second page", 10000, () -> {
            users.scrollBy(-1, 0);
            users.scrollBy(users.getWidth() * 10, 0);
            return users.getAdapter().getItemCount() == live.audience.size();
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void anAnswerWhoseDataIsNotAShowIsReportedAsAFailure() {
        final String[] outcome = new String[1];
        new ObjectResponseHandler<LiveShow>() {
            @Override
            public void onResult(LiveShow result) {
                outcome[0] = "result " + result;
            }

            @Override
            public void onFailure(int errorCode, String message) {
                outcome[0] = "failure " + errorCode;
            }
        }.onSuccess(200, null, "{\"status\":200,\"data\":[1,2]}");
        LiveTestSupport.waitFor("the answer", 10000, () -> outcome[0] != null);
        assertEquals("failure 1000", outcome[0]);
    }
}
