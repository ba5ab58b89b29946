/*
 * Drives the overlay of a live room screen: the host or audience controls, the chat list, the
 * audience strip and the gift, like and banner animations. `newInstance` packs the show, host and
 * private flags into arguments, and `onActivityCreated` reads them before wiring views, so every
 * path depends on that bundle. After setup the fragment joins the room through the shared
 * `SocketClient`, and `onNotify` routes each pushed notification to a handler that appends a chat
 * row or queues an overlay. Gift animations, cross-room gift banners and user banners each play
 * one at a time from their own queue, while flying comments share two screen slots. The audience
 * strip is paged through `GetLiveUsersReq` and reloaded every 30 seconds by a `Handler` until
 * `onDestroy` tears everything down.
 */
package com.taldelor.vshow.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldelor.vshow.R;
import com.taldelor.vshow.ShowActivity;
import com.taldelor.vshow.adapter.ChatAdapter;
import com.taldelor.vshow.adapter.UserListAdapter;
import com.taldelor.vshow.entity.BaseUser;
import com.taldelor.vshow.entity.ChatMessage;
import com.taldelor.vshow.entity.Gift;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.entity.LiveUsers;
import com.taldelor.vshow.entity.LoginUser;
import com.taldelor.vshow.entity.UserDetail;
import com.taldelor.vshow.manager.GiftCache;
import com.taldelor.vshow.manager.GiftMessage;
import com.taldelor.vshow.manager.UserDetailCache;
import com.taldelor.vshow.socket.SocketClient;
import com.taldelor.vshow.socket.packet.BaseNotify;
import com.taldelor.vshow.socket.packet.EnterRoomResp;
import com.taldelor.vshow.socket.packet.FlyCommentNotify;
import com.taldelor.vshow.socket.packet.GiftMsgNotify;
import com.taldelor.vshow.socket.packet.LikeNotify;
import com.taldelor.vshow.socket.packet.LoginResp;
import com.taldelor.vshow.socket.packet.RoomMsgNotify;
import com.taldelor.vshow.socket.packet.RoomStopNotify;
import com.taldelor.vshow.util.AvatarHelper;
import com.taldelor.vshow.util.DisplayUtil;
import com.taldelor.vshow.util.NicknameFormatter;
import com.taldelor.vshow.view.CustomAvatarView;
import com.taldelor.vshow.view.DownloadDialog;
import com.taldelor.vshow.view.FlyingCommentView;
import com.taldelor.vshow.view.ShareDialog;
import com.taldelor.vshow.view.UserNotifyBanner;
import com.taldelor.vshow.view.gift.AnimatedGiftView;
import com.taldelor.vshow.view.gift.BalloonGiftView;
import com.taldelor.vshow.view.gift.GiftDialog;
import com.taldelor.vshow.view.gift.GiftNotifyView;
import com.taldelor.vshow.view.gift.GlobalGiftView;
import com.taldelor.vshow.view.gift.HeartLayout;
import com.taldelor.vshow.view.gift.PlaneGiftView;
import com.taldelor.vshow.view.gift.RocketGiftView;
import com.taldelor.vshow.view.gift.ShipGiftView;
import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.impl.GetLiveUsersReq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class LiveRoomFragment extends Fragment implements b.a.a.a.d_2, SocketClient.SocketListener {
    /**
     * Two entries, so there are two flying-comment slots: slot 0 sits at the top of
     * `flyCommentContainer` and slot 1 at the bottom. `slotBusy` takes its length from this array.
     */
    private static final int[] GRAVITIES = new int[]{Gravity.TOP, Gravity.BOTTOM};

    private UserDetail userDetail;

    private GiftDialog giftDialog;
    private ShareDialog shareDialog;

    private RecyclerView chatList;
    private ChatAdapter chatAdapter;

    /**
     * Built by `initFlyCommentFade` during `onCreateView` and attached to `chatList` in
     * `onActivityCreated`, so it must already exist before the view is wired.
     */
    private RecyclerView.ItemDecoration flyCommentDecoration;
    /**
     * Written by the decoration's `onDraw` through `saveLayer` and consumed by its `onDrawOver`
     * through `restoreToCount`, so the two calls pair up within each frame.
     */
    private int layerId;

    private EditText inputEditText;
    private TextView sendButton;

    private View sideButtons;
    private View inputView;

    private TextView streamNameView;
    private TextView audienceNumView;

    private UserListAdapter<BaseUser> userAdapter;
    /**
     * Set only for a host in a private room: it holds two placeholder users with ids "invite_user"
     * and "un-invite_user". `loadUsers` prepends them to every refreshed first page.
     */
    private List<BaseUser> inviteUsers;
    private LinearLayoutManager layoutManager;
    private TextView likeNumView;
    private TextView vNumView;

    private View topView;
    private ViewGroup topView2;

    private CustomAvatarView avatarView;

    /**
     * True from `showInputMode` until `hideInputMode`; the chat button, `showUi` and
     * `onBottomClick` read it to decide which way to toggle.
     */
    private boolean inputMode;
    private View followButton;
    private View firstRechargeView;
    private View networkErrorView;
    private View vshowIdLayout;

    private GiftNotifyView giftNotifyView;
    private HeartLayout heartLayout;

    private ViewGroup bannerContainer;
    private FrameLayout flyCommentContainer;

    private SocketClient socketClient;

    /**
     * The head is the animation currently on screen and stays queued until its end listener pops
     * it, so size 1 after an add means nothing was playing.
     */
    private LinkedList<AnimatedGiftView> giftViewQueue = new LinkedList<>();
    /**
     * Unlike the other queues, comments are popped as soon as they take a slot, so this holds only
     * comments still waiting.
     */
    private LinkedList<FlyCommentNotify> flyCommentQueue = new LinkedList<>();
    /**
     * Same head-stays-until-finished rule as `giftViewQueue`, but for gift banners from other
     * rooms.
     */
    private LinkedList<GiftMsgNotify> giftMsgQueue = new LinkedList<>();

    private int startIndex = new Random().nextInt(22);
    private boolean started = true;

    private View flashButton;

    /**
     * Set after each page result: true when that page returned at least 20 users. `loadMoreUsers`
     * stops paging while it is false.
     */
    private boolean hasMoreUsers;
    private GetLiveUsersReq liveUsersReq;
    /**
     * Stays -1 until the first page replaces the list; after that it is the last page loaded, and
     * `loadMoreUsers` requests `pageIndex + 1`.
     */
    private int pageIndex = -1;

    private List<BaseUser> users = new ArrayList<>();
    /**
     * Pending user banners; element 0 is the banner on screen and is removed only when that banner
     * is dismissed.
     */
    private List<RoomMsgNotify> roomMsgQueue = new ArrayList<>();

    /**
     * Posts to the looper of the thread that builds the fragment. `cancelRefresh` sets it to null,
     * which also stops `refreshTask` from posting itself again.
     */
    private Handler handler = new Handler();
    /**
     * Reloads the audience strip and then reposts itself with a 30,000 ms delay, so the list
     * refreshes every 30 seconds until the handler is cleared.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshUsers();
            if (handler != null) {
                handler.postDelayed(this, 30 * 1000);
            }
        }
    };

    /**
     * Counts consecutive `fetchUserDetail` failures. It resets on success or once a third failure
     * ends the retries.
     */
    private int retryCount;
    private LiveShow liveShow;
    private boolean isHost;
    private boolean isPrivate;
    private boolean flyCommentEnabled;

    /**
     * Copies the flags and the `LiveShow` out of the bundle built by `newInstance`. Without a
     * bundle, the flags stay false and `liveShow` stays null. `onActivityCreated` reads `liveShow`
     * fields directly, so a "live_info" entry is a precondition.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isHost = args.getBoolean("is_host");
            liveShow = (LiveShow) args.getParcelable("live_info");
            isPrivate = args.getBoolean("is_private");
        }
    }

    /**
     * The keys written here must match those read in `readArguments`; the fragment has no other
     * way to receive its show.
     */
    public static LiveRoomFragment newInstance(LiveShow show, boolean isHost, boolean isPrivate) {
        LiveRoomFragment fragment = new LiveRoomFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_host", isHost);
        args.putParcelable("live_info", show);
        args.putBoolean("is_private", isPrivate);
        fragment.setArguments(args);
        return fragment;
    }

    private LiveDialogFragment.LiveDialogListener liveListener;

    /**
     * Reset to 0 on each room entry and then seeded with the server's like count, so it counts
     * likes for the current session only.
     */
    private int likeCount;

    /**
     * Becomes true in `onRoomEntered` and false on any socket state change. While it is false,
     * `addLikeCount` drops every delta.
     */
    private boolean connected;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ll_fragment_live_main, container, false);
        // A root that gets shorter is taken as the soft keyboard opening, and one that gets taller
        // as the keyboard closing. Requiring `oldBottom > 0` skips the first layout, where the old
        // bounds are all zero.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    hideUiForKeyboard();
                } else if (bottom > oldBottom && oldBottom > 0) {
                    showUi();
                }
            }
        });
        // This must run here, before `onActivityCreated` hands `flyCommentDecoration` to
        // `chatList`.
        initFlyCommentFade();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View rootView = getView();
        // `getView` is null when no view was created. In that case nothing is wired, and the
        // socket and refresh loop are never started.
        if (rootView == null) {
            return;
        }
        // This must come before anything below reads `isHost`, `isPrivate` or `liveShow`.
        readArguments();
        topView = rootView.findViewById(R.id.top_view);
        topView2 = (ViewGroup) rootView.findViewById(R.id.top_view2);

        avatarView = (CustomAvatarView) rootView.findViewById(R.id.stream_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDialog.launchOrPrompt(getActivity());
            }
        });

        RecyclerView userList = (RecyclerView) rootView.findViewById(R.id.user_list);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        userList.setLayoutManager(layoutManager);
        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Only rightward or zero scrolls can trigger paging. The check fires when the
                // first visible item plus the visible count plus 5 reaches `itemCount - 1`. For
                // example, with 20 items, first visible 8 and 6 visible: 8 + 6 + 5 = 19 ≥ 19, so
                // the next page loads. `loadMoreUsers` also requires `hasMoreUsers`.
                if (dx >= 0) {
                    if (!loadingUsers) {
                        int visibleItemCount = layoutManager.getChildCount();
                        if (layoutManager.findFirstVisibleItemPosition() + visibleItemCount + 5 >= layoutManager.getItemCount() - 1) {
                            loadMoreUsers();
                        }
                    }
                }
            }
        });
        userAdapter = new UserListAdapter<>(userList);
        userAdapter.a(new b.a.a.a.f() {
            @Override
            public void a(ViewGroup parent, View v, int position) {
                BaseUser user = userAdapter.getItem(position);
                // The two placeholder ids from `inviteUsers` get their own cases. Any real user id
                // falls to `default` and opens the download prompt.
                switch (user.userId) {
                    case "invite_user": {
                        break;
                    }

                    case "un-invite_user": {

                        break;
                    }

                    default: {
                        DownloadDialog.launchOrPrompt(getActivity());
                        break;
                    }
                }
            }
        });
        userList.setAdapter(userAdapter);

        inputEditText = (EditText) rootView.findViewById(R.id.input_area);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action or `IME_NULL` passes, and then only with a non-null Enter
                // key-down event. A soft-keyboard action that arrives with a null event therefore
                // returns at the second check.
                if (actionId != R.id.send && actionId != EditorInfo.IME_NULL) {
                    return false;
                }
                if (event == null || KeyEvent.KEYCODE_ENTER != event.getKeyCode()) {
                    return false;
                }
                if (KeyEvent.ACTION_DOWN != event.getAction()) {
                    return false;
                }

                // No text is read from `inputEditText` here. The action prompts through
                // `showLoginDialog` and closes input mode, and returning false leaves default
                // editor handling in place.
                showLoginDialog();
                hideInputMode();
                return false;
            }
        });

        chatList = (RecyclerView) rootView.findViewById(R.id.chat_list);
        final LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        // Items stack from the bottom, so a short chat hugs the input area and new rows appear at
        // the lower edge.
        lm.setStackFromEnd(true);
        chatList.setLayoutManager(lm);
        chatAdapter = new ChatAdapter(chatList);
        chatAdapter.a(this);
        chatList.setAdapter(chatAdapter);
        // Removing the decoration before adding it keeps `chatList` from holding two copies, which
        // would draw the fade twice.
        chatList.removeItemDecoration(this.flyCommentDecoration);
        chatList.addItemDecoration(flyCommentDecoration);
        chatList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        sendButton = (TextView) rootView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginDialog();
            }
        });

        sideButtons = rootView.findViewById(R.id.side_btn_view);
        inputView = rootView.findViewById(R.id.input_view);

        followButton = rootView.findViewById(R.id.follow_btn);



        firstRechargeView = rootView.findViewById(R.id.first_recharge);
        // Each role uses one of two like counters and hides the other. `likeNumView` must be set
        // in both branches because `addLikeCount` writes to it, and `firstRechargeView` is hidden
        // in both.
        if (!isHost) {
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadDialog.launchOrPrompt(getActivity());
                }
            });
            rootView.findViewById(R.id.like_num).setVisibility(View.GONE);
            likeNumView = (TextView) rootView.findViewById(R.id.like_num_2);
            firstRechargeView.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.like_num_2).setVisibility(View.GONE);
            likeNumView = (TextView) rootView.findViewById(R.id.like_num);
            firstRechargeView.setVisibility(View.GONE);
        }

        vNumView = (TextView) rootView.findViewById(R.id.v_num);
        vNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadDialog.launchOrPrompt(getActivity());
            }
        });

        streamNameView = (TextView) rootView.findViewById(R.id.stream_name);
        audienceNumView = (TextView) rootView.findViewById(R.id.audience_num);

        // The host branch is the only place `flashButton` and `networkErrorView` are looked up, so
        // `showFlashButton` and `hideFlashButton` are valid only when `isHost` is true.
        if (isHost) {
            rootView.findViewById(R.id.host_action_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.audience_action_view).setVisibility(View.GONE);

            rootView.findViewById(R.id.switch_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (liveListener != null) {
                        liveListener.switchCamera();
                        // Flash availability is read again after each switch, and the button's
                        // visibility follows the listener's answer for the new camera.
                        if (liveListener.isFlashEnabled()) {
                            showFlashButton();
                        } else {
                            hideFlashButton();
                        }
                    }
                }
            });
            rootView.findViewById(R.id.mic_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The mic button's own selected state is the source of truth: it is flipped
                    // first and the new value is passed to the listener.
                    boolean selected = !view.isSelected();
                    view.setSelected(selected);
                    if (liveListener != null) {
                        liveListener.onVisibilityChanged(selected);
                    }
                }
            });
            rootView.findViewById(R.id.chat_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (inputMode) {
                        hideInputMode();
                    } else {
                        showInputMode();
                    }
                }
            });

            View shareButton = rootView.findViewById(R.id.host_share_btn);

            flashButton = rootView.findViewById(R.id.btn_flash);
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flashButton.setSelected(!flashButton.isSelected());
                    if (liveListener != null) {
                        liveListener.toggleFlash();
                    }
                }
            });
            // If `setLiveListener` has not been called before this point, the flash button starts
            // hidden.
            if (liveListener != null && liveListener.isFlashEnabled()) {
                showFlashButton();
            } else {
                hideFlashButton();
            }

            networkErrorView = rootView.findViewById(R.id.network_error);

            vshowIdLayout = rootView.findViewById(R.id.vshow_id_layout);

            // A private host's strip starts with only the two placeholder entries, until
            // `loadUsers` replaces it with placeholders plus fetched users.
            if (isPrivate) {
                inviteUsers = new ArrayList<>(2);
                BaseUser user = new BaseUser();
                user.userId = "invite_user";
                inviteUsers.add(user);

                user = new BaseUser();
                user.userId = "un-invite_user";
                inviteUsers.add(user);

                userAdapter.setUsers(inviteUsers);
            }
            if (isPrivate) {
                shareButton.setVisibility(View.GONE);
            } else {
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareDialog();
                    }
                });
            }
        } else {
            rootView.findViewById(R.id.host_action_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.audience_action_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.give_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGiftDialog();
                }
            });
            if (isPrivate) {
                rootView.findViewById(R.id.audience_share_btn).setVisibility(View.GONE);
            } else {
                View share = rootView.findViewById(R.id.audience_share_btn);
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showShareDialog();
                    }
                });
            }
        }

        giftNotifyView = (GiftNotifyView) rootView.findViewById(R.id.gift_view);
        giftNotifyView.setOnGiftClickListener(new GiftNotifyView.OnGiftClickListener() {
            @Override
            public void onGiftClick(String source) {
                DownloadDialog.launchOrPrompt(getActivity());
            }
        });
        heartLayout = (HeartLayout) rootView.findViewById(R.id.gift_heart_view);

        bannerContainer = (ViewGroup) rootView.findViewById(R.id.user_notify_banner);
        flyCommentContainer = (FrameLayout) rootView.findViewById(R.id.flying_comment);

        TextView vshowId = (TextView) rootView.findViewById(R.id.vshow_id);
        // `startTime` is in seconds. Multiplying by `1000L` gives `Date` milliseconds in long
        // arithmetic, whereas an int product would overflow for any value above 2,147,483.
        // `Locale.US` keeps the formatted digits independent of the device locale.
        vshowId.setText(getString(R.string.ll_v_show_id_format, liveShow.vshowId));
        TextView dateView = (TextView) rootView.findViewById(R.id.date);
        dateView.setText(new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date(liveShow.startTime * 1000L)));

        rootView.findViewById(R.id.bottom_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBottomClick();
            }
        });

        ((CompoundButton) rootView.findViewById(R.id.ic_speaker)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The speaker toggle swaps the input hint between the flying-comment cost text and
                // the plain prompt, and records the choice in `flyCommentEnabled`.
                if (isChecked) {
                    inputEditText.setHint(R.string.ll_coins_per_flying_comment);
                } else {
                    inputEditText.setHint(R.string.ll_say_something);
                }
                flyCommentEnabled = isChecked;
            }
        });

        // This starts the view in non-input state: side buttons shown and send hidden. For a host
        // it also hides the input row and pins the chat list to the parent bottom.
        hideInputMode();

        // Initial header values come from the `LiveShow` passed in; `applyUserDetail` later
        // overwrites them once the detail fetch succeeds.
        setStreamName(liveShow.nickname);
        setAudienceCount(liveShow.online);
        loadAvatar(liveShow.avatar, liveShow.isAuth, liveShow.isExcellentAuth);

        // One request object serves the whole fragment. `loadUsers` and `loadMoreUsers` set
        // `params.pageNo`, and `loadUsers` also sets `pageSize`, before each `execute`.
        liveUsersReq = new GetLiveUsersReq(liveShow.liveId);
        // The room is joined first, then the first page is loaded immediately. `scheduleRefresh`
        // only posts the next run, 30 seconds out.
        initSocket();
        refreshUsers();
        scheduleRefresh();

        // Warms the gift cache so that `findGiftById` in `handleGiftNotify` and `showGiftMsg` can
        // resolve ids. A gift id that is not found is logged and that notification is dropped.
        GiftCache.getInstance().fetchGifts(null, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the vmoney count, header and follow button are re-read whenever
        // the screen returns.
        fetchUserDetail();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adds `delta` only while connected. The host sees the raw number, while the audience sees the
     * `NicknameFormatter.formatCount` form of it.
     */
    private void addLikeCount(int delta) {
        if (connected) {
            likeCount += delta;
            if (isHost) {
                likeNumView.setText(String.valueOf(likeCount));
            } else {
                likeNumView.setText(NicknameFormatter.formatCount(likeCount));
            }
        }
    }

    /**
     * Fades the top edge of the chat list. `onDraw` opens an offscreen layer before the rows draw.
     * `onDrawOver` then draws a gradient from transparent at y=0 to black at `height` using
     * `DST_IN`, which keeps the rows' pixels scaled by the gradient's alpha. Restoring the layer
     * composites the faded result onto the screen.
     */
    private void initFlyCommentFade() {
        // The fade band is 30dp, converted to pixels once and shared by the paint rectangle and
        // the first-row inset.
        final float height = DisplayUtil.dpToPx(getContext(), 30);
        final Paint paint = new Paint();
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        final Xfermode finalMode = xfermode;
        final LinearGradient gradient = new LinearGradient(0, 0, 0, height,
                0, Color.BLACK, Shader.TileMode.CLAMP);
        // fades out the top edge of the chat list
        flyCommentDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                paint.setXfermode(finalMode);
                paint.setShader(gradient);
                // The rectangle is twice the band's height. The gradient uses `CLAMP`, so
                // everything below `height` is opaque black and leaves the rows untouched.
                c.drawRect(0, 0, parent.getRight(), height * 2, paint);
                paint.setXfermode(null);
                // This closes the layer opened in `onDraw`; without it the saved layer would stay
                // on the canvas stack.
                c.restoreToCount(layerId);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // The layer spans the whole list so that the `DST_IN` pass in `onDrawOver` has the
                // rows' pixels to mask.
                layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Only adapter position 0 gets a top inset equal to the band height, so the oldest
                // row starts below the faded strip. The float is rounded to whole pixels.
                if (params.getViewLayoutPosition() == 0) {
                    outRect.set(0, Math.round(height), 0, 0);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        };
    }

    /**
     * Entered when the keyboard shrinks the root. It switches to input mode and hides the header
     * rows and gift notifications, then relayouts the chat list and scrolls it to its end so the
     * newest row stays visible.
     */
    private void hideUiForKeyboard() {
        showInputMode();
        topView.setVisibility(View.GONE);
        topView2.setVisibility(View.GONE);
        giftNotifyView.setVisibility(View.GONE);

        chatList.requestLayout();
        chatList.scrollToPosition(chatAdapter.a() - 1);
    }

    /**
     * The reverse of `hideUiForKeyboard`: it leaves input mode if still in it, restores the header
     * rows and gift notifications, and scrolls the chat back to its end.
     */
    private void showUi() {
        if (inputMode) {
            hideInputMode();
        }
        topView.setVisibility(View.VISIBLE);
        topView2.setVisibility(View.VISIBLE);
        giftNotifyView.setVisibility(View.VISIBLE);
        chatList.requestLayout();
        chatList.scrollToPosition(chatAdapter.a() - 1);
    }

    /**
     * A tap on the bottom area only matters while typing, when it leaves input mode.
     */
    private void onBottomClick() {
        if (inputMode) {
            hideInputMode();
        } else {
            if (!isHost) {
            }
        }
    }

    private void showFlashButton() {
        flashButton.setVisibility(View.VISIBLE);
    }

    private void hideFlashButton() {
        flashButton.setVisibility(View.GONE);
    }

    public void setLiveListener(LiveDialogFragment.LiveDialogListener listener) {
        this.liveListener = listener;
    }

    /**
     * Builds a gift dialog only when none exists, hiding the input row, chat list and side buttons
     * while it is up. The dismiss listener restores them and clears the field, so the next call
     * builds a fresh dialog.
     */
    private void showGiftDialog() {
        if (giftDialog == null) {
            inputView.setVisibility(View.INVISIBLE);
            chatList.setVisibility(View.INVISIBLE);
            sideButtons.setVisibility(View.INVISIBLE);

            GiftDialog.GiftDialogBuilder builder = new GiftDialog.GiftDialogBuilder(getActivity());
            builder.setUserId(liveShow.userId);
            // The room id is the same formatted nickname and vshow id string that `setStreamName`
            // shows in the header.
            builder.setRoomId(NicknameFormatter.format(liveShow.nickname, liveShow.vshowId));
            builder.setSource(liveShow.liveId);
            builder.setSessionId(liveShow.liveRoomId);
            giftDialog = builder.build();
            giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    chatList.setVisibility(View.VISIBLE);
                    inputView.setVisibility(View.VISIBLE);
                    sideButtons.setVisibility(View.VISIBLE);

                    giftDialog = null;
                }
            });
        }
    }

    /**
     * Posts `refreshTask` for its first run 30 seconds from now; after that the task reposts
     * itself.
     */
    private void scheduleRefresh() {
        if (handler != null) {
            handler.postDelayed(refreshTask, 30 * 1000);
        }
    }

    /**
     * `removeCallbacksAndMessages(null)` drops every pending post on this handler. Nulling the
     * field then turns `scheduleRefresh` and the task's self-repost into no-ops, so the loop
     * cannot restart after `onDestroy`.
     */
    private void cancelRefresh() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void showShareDialog() {
        if (shareDialog == null) {
            ShareDialog.Builder builder = new ShareDialog.Builder(getActivity());
            builder.setShow(liveShow);
            shareDialog = builder.create();
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    shareDialog = null;
                }
            });
        }
    }

    /**
     * Shows the input row and send button, focuses the field and raises the keyboard. For a host
     * it also drops the chat list's `ALIGN_PARENT_BOTTOM` rule, so the list is placed by its
     * remaining layout rules while typing.
     */
    private void showInputMode() {
        inputMode = true;
        inputView.setVisibility(View.VISIBLE);
        sideButtons.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        inputEditText.requestFocus();
        DisplayUtil.showKeyboard(inputEditText);
        if (isHost) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatList.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    /**
     * Both roles get side buttons back and lose the send button and keyboard. Only a host also
     * hides the input row and re-adds `ALIGN_PARENT_BOTTOM` to the chat list.
     */
    private void hideInputMode() {
        inputMode = false;
        sideButtons.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        DisplayUtil.hideKeyboard(inputEditText);
        if (isHost) {
            inputView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chatList.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
    }

    /**
     * `SocketClient` is a shared instance. The fragment registers as a listener before
     * `enterRoom`, so the `onRoomEntered` reply has a receiver.
     */
    private void initSocket() {
        socketClient = SocketClient.getInstance();
        socketClient.addListener(this);
        socketClient.enterRoom(liveShow.liveRoomId);
    }

    /**
     * Teardown order: stop the refresh loop, send the type 2 message that mirrors the type 1 send
     * in `onRoomEntered`, leave the room, then unregister. Cancelling `liveUsersReq` and nulling
     * it makes `loadMoreUsers` return early, and clearing the queues drops every pending overlay.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelRefresh();

        socketClient.sendMessage(liveShow.liveRoomId, null, null, 2);
        socketClient.leaveRoom(liveShow.liveRoomId);
        socketClient.removeListener(this);

        if (liveUsersReq != null) {
            liveUsersReq.cancel();
            liveUsersReq = null;
        }
        flyCommentQueue.clear();
        giftViewQueue.clear();
        roomMsgQueue.clear();
        giftMsgQueue.clear();
    }

    /**
     * Passes both the like type and the sender to `heartLayout.addHeart`, one heart per call.
     */
    private void showLikeHeart(int likeType, long userId) {
        heartLayout.addHeart(likeType, userId);
    }

    /**
     * Every send path from the input area ends here instead of posting a message.
     */
    private void showLoginDialog() {
        DownloadDialog.launchOrPrompt(getActivity());
    }

    /**
     * Each appended row is followed by a scroll call, so the newest message stays in view.
     */
    private void addChatMessage(ChatMessage message) {
        chatAdapter.addMessage(message);
        chatList.scrollToPosition(chatAdapter.a() - 1);
    }

    /**
     * Success is applied only while the fragment `isAdded`, so detached fragments do not touch
     * views. On failure the fetch is repeated immediately: failures one and two retry, and the
     * third resets the counter and logs. That makes at most three attempts per call.
     */
    private void fetchUserDetail() {
        UserDetailCache.getInstance().fetchUserDetail(liveShow.userId, true, new UserDetailCache.UserDetailCallback() {
            @Override
            public void onSuccess(final UserDetail userDetail) {
                if (isAdded()) {
                    retryCount = 0;
                    applyUserDetail(userDetail);
                }
            }

            @Override
            public void onError(int error, String msg) {
                retryCount++;
                if (retryCount < 3) {
                    fetchUserDetail();
                } else {
                    retryCount = 0;
                    Logger.e("GetUserDetail failed. %s", msg);
                }
            }
        });
    }

    private boolean loadingUsers;

    /**
     * Kept as a separate entry point for `refreshTask`; it currently does exactly what `loadUsers`
     * does.
     */
    private void refreshUsers() {
        loadUsers();
    }

    /**
     * Reloads page 0 with page size 20. The `isAdded` and `loadingUsers` guards mean triggers from
     * the timer, room messages, `onRoomEntered` and scrolling collapse into at most one request in
     * flight. A refresh is skipped while a `loadMoreUsers` request is pending.
     */
    private void loadUsers() {
        if (!isAdded() || loadingUsers) {
            return;
        }

        loadingUsers = true;

        liveUsersReq.params.pageNo = 0;
        liveUsersReq.params.pageSize = 20;
        liveUsersReq.execute(new ObjectResponseHandler<LiveUsers>() {
            @Override
            public void onResult(LiveUsers object) {
                loadingUsers = false;
                // This is judged before the host entry is removed. A full page of 20 means another
                // page may exist, and 19 or fewer ends paging.
                hasMoreUsers = object.users.size() >= 20;
                // If the server lists the streamer first, that entry is dropped and the online
                // total is lowered to match. For example, 20 users with the host at index 0 and a
                // total of 57 become 19 shown users and a total of 56.
                if (object.users.size() > 0 && object.users.get(0).userId.equals(liveShow.userId)) {
                    object.users.remove(0);
                    object.totalOnline--;
                }
                // Placeholders go in front of the fetched users on every refresh, so the private
                // host's invite entries stay at the start of the strip.
                if (inviteUsers != null) {
                    object.users.addAll(0, inviteUsers);
                }
                // The strip is replaced only when it is scrolled to the start, or is empty
                // (position -1), so the list is not swapped under a scrolled position. `pageIndex`
                // resets only when the list is replaced. The audience count updates either way.
                if (layoutManager.findFirstVisibleItemPosition() <= 0) {
                    pageIndex = 0;
                    userAdapter.setUsers(object.users);
                }
                setAudienceCount(object.totalOnline);
            }

            @Override
            public void onFailure(int statusCode, String desc) {
                loadingUsers = false;
            }

        });

    }

    /**
     * Needs a live request (null after `onDestroy`), no request in flight, and `hasMoreUsers`.
     * `pageSize` is not set here: `hasMoreUsers` can only be true after an earlier result, so
     * `loadUsers` has already set it to 20.
     */
    private void loadMoreUsers() {
        if (liveUsersReq == null || loadingUsers || !hasMoreUsers) {
            return;
        }
        loadingUsers = true;

        // The page number is captured at send time. `pageIndex` advances only on success, so a
        // failed page is requested again on the next scroll. For example, `pageIndex` 0 requests
        // page 1 and becomes 1 once the result arrives.
        final int nextPage = pageIndex + 1;
        liveUsersReq.params.pageNo = nextPage;
        liveUsersReq.execute(new ObjectResponseHandler<LiveUsers>() {
            @Override
            public void onResult(LiveUsers object) {
                loadingUsers = false;
                pageIndex = nextPage;
                hasMoreUsers = object.users.size() >= 20;
                // Later pages are appended as returned: the host is not filtered out and no
                // placeholders are added.
                userAdapter.addUsers(object.users);
                setAudienceCount(object.totalOnline);
            }

            @Override
            public void onFailure(int statusCode, String desc) {
                loadingUsers = false;
            }
        });
    }

    /**
     * The header shows the nickname combined with the show's vshow id through
     * `NicknameFormatter.format`, the same form used for chat and gift names.
     */
    private void setStreamName(String nickname) {
        streamNameView.setText(NicknameFormatter.format(nickname, liveShow.vshowId));
    }

    private void setAudienceCount(int count) {
        audienceNumView.setText(String.valueOf(count));
    }

    private void loadAvatar(String avatar, int isAuth, int isExcellentAuth) {
        AvatarHelper.loadAvatar(avatarView, avatar, isAuth, isExcellentAuth);
    }

    private void setVmoneyCount(int vmoneyCount) {
        vNumView.setText(String.valueOf(vmoneyCount));
    }

    /**
     * Stores the detail and overwrites the header name, avatar and vmoney count with fresher
     * values. The follow button appears only for audience members with `isFollow == 0`.
     */
    private void applyUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
        setVmoneyCount(userDetail.totalVmoney);
        setStreamName(AvatarHelper.formatUserInfo(userDetail));
        loadAvatar(userDetail.avatar, userDetail.isAuth, userDetail.isExcellentAuth);

        if (!isHost && userDetail.isFollow == 0) {
            followButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.GONE);
        }
    }

    /**
     * Every queued view prompts the download dialog when its user is tapped. Playback starts here
     * only when this view is alone in the queue; otherwise the previous view's end listener starts
     * it.
     */
    private void enqueueGiftView(AnimatedGiftView animatedGiftView) {
        giftViewQueue.add(animatedGiftView);
        animatedGiftView.setOnUserClickListener(new AnimatedGiftView.OnUserClickListener() {
            @Override
            public void onUserClick(String uid) {
                DownloadDialog.launchOrPrompt(getActivity());
            }
        });
        if (giftViewQueue.size() == 1) {
            playNextGiftView();
        }
    }

    /**
     * The view is added over the whole root, which must be a `ViewGroup` for the cast. When its
     * animation ends, the listener pops the queue head, which is this view, and starts the next
     * one.
     */
    private void playGiftView(AnimatedGiftView animatedGiftView) {
        ViewGroup rootView = (ViewGroup) getView();
        if (rootView == null) {
            return;
        }
        rootView.addView(animatedGiftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animatedGiftView.setOnAnimationEndListener(new AnimatedGiftView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(AnimatedGiftView giftView) {
                giftViewQueue.pop();
                playNextGiftView();
            }
        });
        animatedGiftView.start();
    }

    /**
     * Uses `peek`, not `pop`: the head stays queued while it plays, which is what keeps
     * `enqueueGiftView` from starting a second animation.
     */
    private void playNextGiftView() {
        if (giftViewQueue.size() == 0) {
            return;
        }
        playGiftView(giftViewQueue.peek());
    }

    /**
     * Same one-at-a-time rule as the gift views: the banner is shown only when this notification
     * is the only one queued.
     */
    private void enqueueGiftMsg(GiftMsgNotify notify) {
        giftMsgQueue.add(notify);
        if (giftMsgQueue.size() == 1) {
            showGiftMsg(giftMsgQueue.peek());
        }
    }

    /**
     * Pops the finished head, then shows the new head if any. It is called both from the finish
     * listener and from the failure paths of `showGiftMsg`, so an unusable message is skipped
     * rather than blocking the queue.
     */
    private void playNextGiftMsg() {
        if (giftMsgQueue.size() > 0) {
            giftMsgQueue.pop();
        }
        if (giftMsgQueue.size() > 0) {
            showGiftMsg(giftMsgQueue.peek());
        }
    }

    /**
     * Builds a banner for a gift sent in another room. The gift must be in `GiftCache`, and the
     * notification data must be JSON with string fields "anchorName" and "room". A missing field
     * or malformed JSON throws inside the try, which logs and moves to the next message.
     */
    private void showGiftMsg(GiftMsgNotify notify) {
        Gift gift = GiftCache.getInstance().findGiftById(notify.getGiftId());
        if (gift == null) {
            Logger.e("cannot find gift %d", notify.getGiftId());
            playNextGiftMsg();
            return;
        }
        String roomTitle = "";
        String room = "";
        try {
            JsonObject object = new JsonParser().parse(notify.getData()).getAsJsonObject();
            roomTitle = object.get("anchorName").getAsString();
            room = object.get("room").getAsString();
        } catch (Exception ignored) {
            Logger.d("parse json failed. %s", notify.getData());
            playNextGiftMsg();
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative 4dp top margin places the banner slightly above the top of `topView2`.
        params.topMargin = DisplayUtil.dpToPx(getContext(), -4);
        final String nickname = NicknameFormatter.format(notify.getNickname(), notify.getVshowId());
        GlobalGiftView.GlobalGiftViewBuilder builder = new GlobalGiftView.GlobalGiftViewBuilder(getContext());
        builder.setSenderName(nickname)
                .setImageUrl(gift.avatar)
                .setSenderName(nickname)
                .setGiftName(gift.name)
                .setReceiverName(roomTitle)
                .setListener(new GlobalGiftView.OnAnimationFinishedListener() {
                    @Override
                    public void onFinished(GlobalGiftView globalGiftView) {
                        playNextGiftMsg();
                    }
                });
        final String finalRoom = room;
        builder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens `ShowActivity` for the sender's room, using a `LiveShow` whose only
                // field set is `liveId`, together with `FLAG_ACTIVITY_CLEAR_TOP` and a "from"
                // extra of 3.
                LiveShow show = new LiveShow();
                show.liveId = finalRoom;

                Intent intent = new Intent(getActivity(), ShowActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("show", show);
                intent.putExtra("from", 3);
                startActivity(intent);
            }
        }).build(topView2, params);
    }

    /**
     * find a free slot and return the slot index,
     * or -1 if not found.
     */
    private int findFreeSlot() {
        // Scans from index 0, so the top slot is always preferred when both are free.
        for (int i = 0; i < slotBusy.length; i++) {
            if (!slotBusy[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Entry i is true while a comment placed with `GRAVITIES[i]` is on screen; `showFlyComment`
     * sets it and the comment's dismiss listener clears it.
     */
    private boolean[] slotBusy = new boolean[GRAVITIES.length];

    /**
     * A comment is popped only when a slot is free; otherwise it waits in the queue until a
     * dismissal calls this again.
     */
    private void showNextFlyComment() {
        int freeSlot = findFreeSlot();
        if (freeSlot >= 0) {
            if (flyCommentQueue.size() > 0) {
                showFlyComment(flyCommentQueue.pop(), freeSlot);
            }
        }
    }

    /**
     * For example, three comments arriving together go to the top slot, then the bottom slot, and
     * the third waits for whichever is dismissed first.
     */
    private void enqueueFlyComment(FlyCommentNotify notify) {
        this.flyCommentQueue.add(notify);

        showNextFlyComment();
    }

    /**
     * The slot index is captured by the dismiss listener, so the exact slot this comment used is
     * freed before the next queued comment is pulled.
     */
    private void showFlyComment(FlyCommentNotify notify, final int slot) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = GRAVITIES[slot];
        new FlyingCommentView.Builder(getContext())
                .setNickname(NicknameFormatter.format(notify.getNickname(), notify.getVshowId()))
                .setAvatarUrl(notify.getAvatar())
                .setLevel(notify.getLevel())
                .setContent(notify.getData())
                .setDismissListener(new FlyingCommentView.DismissListener() {
                    @Override
                    public void onDismissed(FlyingCommentView flyingComment) {
                        slotBusy[slot] = false;
                        showNextFlyComment();
                    }
                })
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadDialog.launchOrPrompt(getActivity());
                    }
                })
                .showIn(flyCommentContainer, params);
        slotBusy[slot] = true;
    }

    private void handleGiftNotify(GiftMsgNotify notify) {
        // Gifts for another `liveId` go to the cross-room banner queue, but only for audience
        // members; a host returns without showing them.
        if (!notify.getLiveId().equals(liveShow.liveId)) {
            if (!isHost) {
                enqueueGiftMsg(notify);
            }
            return;
        }
        // The vmoney count is updated before the gift lookup, so it changes even when the gift is
        // unknown or its data is invalid.
        setVmoneyCount(notify.getVmoney());
        Gift gift = GiftCache.getInstance().findGiftById(notify.getGiftId());
        if (gift == null) {
            Logger.e("cannot find gift %d", notify.getGiftId());
            return;
        }
        GiftMessage message = GiftMessage.fromJson(notify.getData());
        if (message == null) {
            Logger.w("invalid gift format. %s", notify.getData());
            return;
        }
        // One message string serves both the full-screen animation text and the chat row added at
        // the end.
        String msg = getString(R.string.ll_gift_msg, NicknameFormatter.format(notify.getNickname(), notify.getVshowId()), gift.name);
        String senderId = String.valueOf(notify.getSenderId());
        switch (message.getGiftType()) {
            case 0: {
                // For example, sender 42 with message id "abc" gives the key "42_abc". A repeat of
                // the same message only updates the combo count, while a new message id adds a new
                // entry.
                String key = notify.getSenderId() + "_" + message.getMessageId();
                if (giftNotifyView.hasGift(key)) {
                    giftNotifyView.setUserGiftCombo(key, message.getCombo());
                } else {
                    String nickname = NicknameFormatter.format(notify.getNickname(), notify.getVshowId());
                    giftNotifyView.addGift(key, nickname, notify.getAvatar(), gift.name, gift.avatar, message.getCombo());
                }
                break;
            }

            case 1: {
                // Only gift ids 12, 13, 14 and 16 have an animation view. Other type 1 gifts still
                // fall through to the chat row below.
                switch (gift.giftId) {
                    case 12:
                        enqueueGiftView(new BalloonGiftView(getContext(), senderId, msg, notify.getAvatar()));
                        break;
                    case 13:
                        enqueueGiftView(new ShipGiftView(getContext(), senderId, msg, notify.getAvatar()));
                        break;
                    case 14:
                        enqueueGiftView(new RocketGiftView(getContext(), senderId, msg, notify.getAvatar()));
                        break;
                    case 16:
                        enqueueGiftView(new PlaneGiftView(getContext(), senderId, msg, notify.getAvatar()));
                }
                break;
            }

            default:
                // Unknown gift types return here, so they get neither an animation nor a chat row.
                Logger.w("unsupported gift type. %d", message.getGiftType());
                return;
        }
        ChatMessage.Builder builder = new ChatMessage.Builder();
        // Gift rows use chat type 100 and carry the gift's image in `extra`.
        builder.setType(100)
                .setAvatar(notify.getAvatar())
                .setContent(msg)
                .setNickname(notify.getNickname())
                .setUserId(String.valueOf(notify.getSenderId()))
                .setVshowId(notify.getVshowId())
                .setLevel(notify.getLevel())
                .setExtra(gift.avatar);
        ChatMessage chatMessage = builder.build();
        addChatMessage(chatMessage);
    }

    private void dispatchRoomMsg(RoomMsgNotify notify) {
        // Types 0 and 8888 both become plain chat rows. Type 2 only reloads the audience strip,
        // and any type without a case is ignored.
        switch (notify.getType()) {
            case 0:
            case 8888:
                handleChatMsg(notify);
                break;

            case 1:
                handleBannerNotify(notify);
                break;

            case 2:
                loadUsers();
                break;

            case 4:
                handleAdminMsg(notify);
                break;

            case 5:
                handleForbiddenMsg(notify);
                break;

            case 6:
                handleFollowMsg(notify);
                break;

            case 7:
                handleLiveStateMsg(notify);
                break;
        }
    }

    private void handleBannerNotify(RoomMsgNotify notify) {
        // Every banner notification reloads the user list. The data must parse as an integer:
        // anything unparseable becomes -1, and only the value 1 queues a banner.
        loadUsers();
        int priority = -1;
        try {
            priority = Integer.parseInt(notify.getData());
        } catch (NumberFormatException nfe) {
            Logger.w("invalid format. %s", notify.getData());
        }
        if (priority == 1) {
            roomMsgQueue.add(notify);

            showNextBanner();
        }
    }

    private void showNextBanner() {
        // A banner starts only when the one just added is alone in the queue; otherwise the
        // current banner's dismissal shows the next.
        if (roomMsgQueue.size() == 1) {
            showUserBanner(roomMsgQueue.get(0));
        }
    }

    private void showUserBanner(final RoomMsgNotify notify) {
        new UserNotifyBanner.Builder(getContext())
                .setAvatarUrl(notify.getAvatar())
                .setUserName(NicknameFormatter.format(notify.getNickname(), notify.getVshowId()))
                .showIn(bannerContainer)
                .setOnDismissListener(new UserNotifyBanner.DismissListener() {
                    @Override
                    public void onDismissed(UserNotifyBanner userNotifyBanner) {
                        // `remove(Object)` takes out this notification by equality, then the new
                        // head, if any, is shown.
                        roomMsgQueue.remove(notify);
                        showNextUserBanner();
                    }
                });
    }

    private void showNextUserBanner() {
        if (roomMsgQueue.size() > 0) {
            RoomMsgNotify notify = roomMsgQueue.get(0);
            showUserBanner(notify);
        }
    }

    /**
     * The data must be JSON with an integer "state". States 1 and 2 add a type 7 chat row and pass
     * the state to `liveListener.onTabSelected`. Any other state, or a parse failure, returns
     * without effect.
     */
    private void handleLiveStateMsg(RoomMsgNotify notify) {
        String msg;
        final int state;
        try {
            JsonObject object = new JsonParser().parse(notify.getData()).getAsJsonObject();
            state = object.get("state").getAsInt();
            switch (state) {
                case 1: {
                    msg = getString(R.string.ll_msg_live_resume);
                    break;
                }

                case 2: {
                    msg = getString(R.string.ll_msg_live_paused);
                    break;
                }

                default: {
                    return;
                }
            }
        } catch (Exception ignored) {
            Logger.d("parse json failed. %s", notify.getData());
            return;
        }
        ChatMessage.Builder builder = new ChatMessage.Builder();
        builder.setType(7).setContent(msg);
        ChatMessage chatMessage = builder.build();
        addChatMessage(chatMessage);
        if (liveListener != null) {
            liveListener.onTabSelected(state);
        }
    }

    private void handleFollowMsg(RoomMsgNotify notify) {
        ChatMessage.Builder builder = new ChatMessage.Builder();
        // Follow rows use type 6 and keep the sender id, so the adapter can link the row to that
        // user.
        builder.setType(6)
                .setUserId(String.valueOf(notify.getSenderId()))
                .setContent(getString(R.string.ll_msg_follow, NicknameFormatter.format(notify.getNickname(), notify.getVshowId())));
        ChatMessage chatMessage = builder.build();
        addChatMessage(chatMessage);
    }

    private void handleLikeNotify(LikeNotify notify) {
        int likeType;
        boolean showMsg;
        // "likeType" is required, and a parse failure drops the whole like. "showMsg" is optional
        // and counts as false when absent.
        try {
            JsonObject object = new JsonParser().parse(notify.getData()).getAsJsonObject();
            likeType = object.get("likeType").getAsInt();
            showMsg = object.has("showMsg") && object.get("showMsg").getAsBoolean();
        } catch (Exception ignored) {
            Logger.d("parse json failed. %s", notify.getData());
            return;
        }

        LoginUser user = null;
        if (user == null || !user.userId.equals(String.valueOf(notify.getSenderId()))) {
            showLikeHeart(likeType, notify.getSenderId());
        }
        if (showMsg) {
            ChatMessage.Builder builder = new ChatMessage.Builder();
            builder.setType(3)
                    .setContent(getString(R.string.ll_light_on_heart, NicknameFormatter.format(notify.getNickname(), notify.getVshowId())))
                    .setAvatar(notify.getAvatar())
                    .setExtra(String.valueOf(likeType))
                    .setUserId(String.valueOf(notify.getSenderId()))
                    .setVshowId(notify.getVshowId())
                    .setNickname(notify.getNickname())
                    .setLevel(notify.getLevel());
            ChatMessage chatMessage = builder.build();
            addChatMessage(chatMessage);
        }
        // Every parsed like adds one to the counter, whether or not a chat row was shown; while
        // disconnected the increment is dropped.
        addLikeCount(1);
    }

    private void handleChatMsg(RoomMsgNotify notify) {
        ChatMessage.Builder builder = new ChatMessage.Builder();
        // The notify's own type (0 or 8888) is passed through, so the adapter can tell the two
        // chat kinds apart.
        builder.setType(notify.getType())
                .setContent(notify.getData())
                .setAvatar(notify.getAvatar())
                .setUserId(String.valueOf(notify.getSenderId()))
                .setVshowId(notify.getVshowId())
                .setNickname(notify.getNickname())
                .setExtra(notify.getExtra())
                .setLevel(notify.getLevel());
        ChatMessage chatMessage = builder.build();
        addChatMessage(chatMessage);
    }

    private void handleForbiddenMsg(RoomMsgNotify notify) {
        String uid, name;
        try {
            JsonObject object = new JsonParser().parse(notify.getData()).getAsJsonObject();
            uid = object.get("userId").getAsString();
            name = object.get("nickname").getAsString();
        } catch (Exception e) {
            Logger.d("parse json failed. %s", notify.getData());
            return;
        }
        ChatMessage.Builder builder = new ChatMessage.Builder();
        // Ban rows use type 5 and format the name with the user id in the position where other
        // calls pass a vshow id.
        builder.setType(5)
                .setContent(getString(R.string.ll_msg_forbidden, NicknameFormatter.format(name, uid)));
        ChatMessage chatMessage = builder.build();
        addChatMessage(chatMessage);
    }

    /**
     * "userId", "nickname" and "cancel" are all required, and a parse failure returns without
     * logging. A `cancel` of true gives a type 102 row, and false gives type 101.
     */
    private void handleAdminMsg(RoomMsgNotify notify) {
        String uid, name;
        boolean cancel;
        try {
            JsonObject object = new JsonParser().parse(notify.getData()).getAsJsonObject();
            uid = object.get("userId").getAsString();
            name = object.get("nickname").getAsString();
            cancel = object.get("cancel").getAsBoolean();
        } catch (Exception e) {
            return;
        }
        String content;
        int type;
        int promptRes;
        if ((cancel)) {
            type = 102;
            promptRes = R.string.ll_you_are_canceled_admin;
            content = getString(R.string.ll_msg_cancel_admin, NicknameFormatter.format(name, uid));
        } else {
            type = 101;
            promptRes = R.string.ll_you_are_set_admin;
            content = getString(R.string.ll_msg_set_admin, NicknameFormatter.format(name, uid));
        }
        LoginUser user = null;
        if (user != null && uid.equals(user.userId)) {
            DisplayUtil.showDialog(getContext(), 0, promptRes, R.string.ll_ok);
        }
        ChatMessage.Builder builder = new ChatMessage.Builder();
        builder.setType(type).setContent(content);
        ChatMessage chatMessage = builder.build();
        addChatMessage(chatMessage);
    }

    @Override
    public void onLoggedIn(LoginResp resp) {

    }

    @Override
    public void onRoomEntered(String roomId, EnterRoomResp resp) {
        // On entry the fragment reloads the strip, posts the enter notice, and sends a type 1
        // message with the server's user id and a flag that is true for audience members.
        loadUsers();
        ChatMessage.Builder chatBuilder = new ChatMessage.Builder();
        chatBuilder.setType(1000).setContent(getString(R.string.ll_enter_room_notice));
        ChatMessage chatMessage = chatBuilder.build();
        addChatMessage(chatMessage);
        socketClient.sendMessage(liveShow.liveRoomId, String.valueOf(resp.getUserId()), null, 1, !isHost);
        // `connected` must be true before `addLikeCount`, which ignores deltas otherwise.
        // Resetting to 0 keeps a re-entry from stacking counts: a session that showed 30,
        // re-entering with a server count of 35, shows 35 rather than 65.
        connected = true;
        likeCount = 0;
        addLikeCount(resp.getLikeCount());
    }

    @Override
    public void onMsgSent(String msgId) {

    }

    @Override
    public void onError(int code, int reqType, String msgId, Object... args) {

    }

    @Override
    public void onNotify(BaseNotify notify) {
        if (notify instanceof GiftMsgNotify) {
            handleGiftNotify((GiftMsgNotify) notify);
        } else if (notify instanceof FlyCommentNotify) {
            enqueueFlyComment((FlyCommentNotify) notify);
        } else if (notify instanceof LikeNotify) {
            handleLikeNotify((LikeNotify) notify);
        } else if (notify instanceof RoomMsgNotify) {
            dispatchRoomMsg((RoomMsgNotify) notify);
        } else if (notify instanceof RoomStopNotify) {
            // A stop for another room is ignored; a stop for this room passes 3 to
            // `liveListener.onTabSelected`.
            if (((RoomStopNotify) notify).getRoomId().equals(liveShow.liveRoomId)) {
                if (liveListener != null) {
                    liveListener.onTabSelected(3);
                }
            }
        }
    }

    @Override
    public void onForceLogout() {
        DisplayUtil.forceLogout(getActivity());
    }

    @Override
    public void onStateChanged(SocketClient.ClientState newState) {
        // Any state change marks the room as not connected until the next `onRoomEntered`, and
        // likes arriving in between are not counted.
        connected = false;
    }

    @Override
    public void a(ViewGroup parent, View view, int position) {
        // Only rows the chat adapter reports as tappable open the download prompt.
        if (chatAdapter.isTappable(position)) {
            DownloadDialog.launchOrPrompt(getActivity());
        }
    }
}
