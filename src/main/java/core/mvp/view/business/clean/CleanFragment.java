/*
 * Runs a phone-cleaner screen. It binds to CleanerService and shows the service's scan and clean
 * callbacks in a CleanerView and a five-row expandable list. A single action button starts,
 * pauses, resumes, cleans and finishes, depending on the service state code and the view's stage.
 * The five CleanGroup objects are shared state: service callbacks, the state listener and the
 * button handler all change their state codes, and GroupAdapter draws each code as a loading,
 * size, tick or waiting row. onCreate also requests a ranked app list over HTTP, and its callback
 * builds ad placeholders plus random app picks, which fill a grid through RecommendAdapter once
 * cleaning ends. No scan can start before the service connects, because restartScan and the click
 * handler do nothing while cleanerService is null.
 */
package core.mvp.view.business.clean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.clean.callback.CleanCallback;
import core.feature.clean.service.CleanerService;
import core.feature.clean.state.CleanState;
import core.feature.clean.system.SystemUtils;
import core.feature.clean.view.CleanItemView;
import core.feature.clean.view.CleanerView;
import core.feature.clean.view.CongratsDialog;
import core.global.HttpClient;
import core.mvp.base.ThreadUtils;
import core.mvp.view.business.activity.HomeActivity;
import core.mvp.viewhelper.ActivityDispatcher;
import core.view.VSImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ad.sdk.AdManager;

public class CleanFragment extends Fragment {

    private static final String TAG = CleanFragment.class.getSimpleName();

    /**
     * Read from the host activity's intent. On the finish step, one fixed value makes the button
     * close the activity instead of opening HomeActivity.
     */
    private String messageKey = null;

    /**
     * Built by rankCallback on a background thread and read by the state listener when cleaning
     * finishes; stays null until a non-null response is handled.
     */
    private ArrayList<RecommendItem> items;
    /**
     * Set true only after a response is parsed without an exception. The cleaned-stage branch also
     * forces it false when items is empty, so the recommendation panel needs both conditions.
     */
    private boolean dataLoaded = false;

    private ExpandableListView listView = null;
    private CleanerView cleanerView = null;
    private Button actionButton = null;
    private TextView pathTextView = null;
    private View pathContainer = null;
    private LinearLayout showAppView = null;
    private GridView gridView = null;
    private TextView moreText = null;
    private View backView = null;
    private View actionButtonContainer = null;

    /**
     * Created with the fragment, so posted runnables run on the constructing thread's looper.
     * Listeners post here to move view updates off the callback path, and onDestroy clears
     * everything still queued.
     */
    private Handler handler = new Handler();

    /**
     * Created in onCreate and shared by the adapter, service callbacks and button handler, which
     * change state and value and then notify the adapter.
     */
    private CleanGroup memoryGroup = null;
    private CleanGroup cacheGroup = null;
    private CleanGroup emptyFolderGroup = null;
    private CleanGroup thumbnailGroup = null;
    private CleanGroup residualGroup = null;

    private GroupAdapter groupAdapter = null;

    /**
     * Set in onServiceConnected and cleared on disconnect. Every path that starts or pauses work
     * checks it for null first.
     */
    private CleanerService cleanerService = null;

    /**
     * Binds the service first so the connection can start a scan. initGroups must run before
     * onCreateView, because setupGroupList puts these objects into the adapter. The rank request's
     * result is used only later, in the cleaned-stage branch.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindCleanerService();
        initGroups();


        messageKey = getActivity().getIntent().getStringExtra("message_key");

        HttpClient.getInstance().newGetRequest()
                .setUrl("https://rank.api.example/api/rank/list/?group=game")
                .setCallback(rankCallback)
                .send();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.clean_fragment, container, false);
        // bindViews must run first, since every later call dereferences the found views; a fixed
        // starting color is set before any progress color arrives.
        bindViews(view);
        setupClickListeners();
        setStateListener();
        setupGroupList();
        applyButtonColor(0xFF00AB8A);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeCleaning();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCleaning();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending posted runnables, such as stage updates and the delayed dialog dismissal,
        // so none of them touch views after destruction; then releases the binding made in
        // onCreate.
        handler.removeCallbacksAndMessages(null);
        unbindCleanerService();
    }

    /**
     * Only stops CleanerView drawing; the service's work is not paused here. The null check covers
     * calls before onCreateView has created the view.
     */
    public void pauseCleaning() {
        if (cleanerView != null) {
            cleanerView.stopRendering();
        }
    }

    public void resumeCleaning() {
        if (cleanerView != null) {
            cleanerView.startRendering();
        }
    }

    /**
     * Each cast assumes the layout id maps to that widget type; a mismatch throws
     * ClassCastException here.
     */
    private void bindViews(View view) {
        cleanerView = (CleanerView) view.findViewById(R.id.cleanerView);
        actionButton = (Button) view.findViewById(R.id.actionButton);
        listView = (ExpandableListView) view.findViewById(R.id.listView);
        pathTextView = (TextView) view.findViewById(R.id.pathTextView);
        pathContainer = view.findViewById(R.id.pathContainer);
        actionButtonContainer = view.findViewById(R.id.actionButtonContainer);
        backView = view.findViewById(R.id.backView);
        showAppView = (LinearLayout) view.findViewById(R.id.showappView);
        gridView = (GridView)view.findViewById(R.id.gridView);
        moreText = (TextView)view.findViewById(R.id.more);
    }

    private void setStateListener() {
        // Stage changes from CleanerView drive most of the screen's updates through stateListener.
        cleanerView.setOnStateChangeListener(stateListener);
    }

    /**
     * Each group's title, accent color and icon are fixed. value starts as "0" and state as 0,
     * which GroupAdapter shows as a loading row. Reading resources requires the fragment to be
     * attached.
     */
    private void initGroups() {
        Resources resources = getResources();

        memoryGroup = new CleanGroup();
        memoryGroup.title = resources.getString(R.string.cleaner_memory);
        memoryGroup.color = 0xFF08C4A1;
        memoryGroup.iconRes = R.drawable.ic_cleaner_memory;

        cacheGroup = new CleanGroup();
        cacheGroup.title = resources.getString(R.string.cleaner_cache);
        cacheGroup.color = 0xFF4B9AFF;
        cacheGroup.iconRes = R.drawable.ic_cleaner_cache;

        emptyFolderGroup = new CleanGroup();
        emptyFolderGroup.title = resources.getString(R.string.cleaner_empty_folder);
        emptyFolderGroup.color = 0xFFFF9A30;
        emptyFolderGroup.iconRes = R.drawable.ic_cleaner_empty_folders;

        thumbnailGroup = new CleanGroup();
        thumbnailGroup.title = resources.getString(R.string.cleaner_thumbnails);
        thumbnailGroup.color = 0xFF6AC71E;
        thumbnailGroup.iconRes = R.drawable.ic_cleaner_thumbnails;

        residualGroup = new CleanGroup();
        residualGroup.title = resources.getString(R.string.cleaner_residual_files);
        residualGroup.color = 0xFFBE67DC;
        residualGroup.iconRes = R.drawable.ic_cleaner_residual_files;
    }

    private void setupGroupList() {
        // Display order. The type codes in onRange and the cleanedSizes indices in the scanned
        // branch use the same sequence, from 0 for memory through 4 for residual.
        List<CleanGroup> list = new ArrayList<>();
        list.add(memoryGroup);
        list.add(cacheGroup);
        list.add(thumbnailGroup);
        list.add(emptyFolderGroup);
        list.add(residualGroup);

        // Posted because the container has no height until it is laid out; the list then gets
        // bottom padding equal to that measured height.
        actionButtonContainer.post(new Runnable() {
            @Override
            public void run() {
                listView.setPadding(0, 0, 0, actionButtonContainer.getHeight());
            }
        });

        groupAdapter = new GroupAdapter(getActivity(), list);
        listView.setAdapter(groupAdapter);

        // Suits a list whose groups never have children.
        listView.setGroupIndicator(null);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (cleanerService != null) {
                cleanerService.clearListener();
                cleanerService = null;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes CleanerService returns its in-process LocalBinder. The listener is
            // installed before restartScan starts the scan, so the scan's callbacks reach this
            // fragment from the start.
            CleanerService.LocalBinder localBinder = (CleanerService.LocalBinder) service;
            cleanerService = localBinder.getService();
            cleanerService.setListener(scanListener);

            restartScan();
        }
    };

    /**
     * Receives CleanerService callbacks. onStart, onFinish and onError do nothing here; stage
     * changes are handled by stateListener.
     */
    private CleanCallback scanListener = new CleanCallback() {

        // Time of the last path-text update, compared in onPackageCleaned.
        private long lastUpdateTime = 0L;

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int process) {
            cleanerView.setProgress(process);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCancel() {
            // Redraws the rows so state codes changed before cancellation appear.
            groupAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError() {

        }

        @Override
        public void onItemCleaned(int type, long cleaned, long total) {
            // Shows the running total reported by the service, not the per-item cleaned amount.
            cleanerView.setMemSize(total);
        }

        @Override
        public void onRange(int type, int progress) {
            // Each finished category arrives as a type code. Codes 0 to 4 pick a group in display
            // order and set its state to 2, which GroupAdapter draws as a tick; other codes only
            // move the progress. For example, type 3 ticks the empty-folder row.
            cleanerView.setProgress(progress);

            CleanGroup group = null;
            if (type == 0) {
                group = memoryGroup;
            } else if (type == 1) {
                group = cacheGroup;
            } else if (type == 2) {
                group = thumbnailGroup;
            } else if (type == 3) {
                group = emptyFolderGroup;
            } else if (type == 4) {
                group = residualGroup;
            }

            if (group != null) {
                group.state = 2;
                groupAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPackageCleaned(String packageName) {
            // Null names are ignored, and so are callbacks after the fragment detaches, because
            // getResources throws on a detached fragment.
            if (packageName == null) {
                return;
            }

            if (!isAdded()) {
                return;
            }

            Resources resources = getResources();
            // Because lastUpdateTime starts at zero, the first name always shows. With callbacks
            // at t, t+30 and t+60 ms, the first and third names show, since 30 is not above 50 and
            // 60 is.
            long now = System.currentTimeMillis();
            // throttle path text updates to at most one per 50 ms
            if (now - lastUpdateTime > 50) {

                String text = resources.getString(R.string.cleaner_scanning) + ": " + packageName;
                pathTextView.setText(text);

                lastUpdateTime = now;
            }
        }
    };

    /**
     * Installed on CleanerView by stateListener. Each progress tick posts a button recolor using
     * the view's current progress color, so the button follows the view's color as progress
     * changes.
     */
    private CleanState.ProgressListener progressListener = new CleanState.ProgressListener() {
        @Override
        public void onProgress(int progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyButtonColor(cleanerView.getProgressColor());
                }
            });
        }
    };

    private CleanerView.OnStateChangeListener stateListener = new CleanerView.OnStateChangeListener() {
        @Override
        public void onStateChanged(final CleanState.CleanStage state) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }

                    Resources resources = getResources();

                    cleanerView.setProgressListener(progressListener);

                    final int progressColor = cleanerView.getProgressColor();
                    applyButtonColor(progressColor);

                    if (state == CleanState.CleanStage.STATE_SCANNING) {

                        // Animates the view's ratio from its current value to a fixed target over
                        // 500 ms and requests layout on each frame so the view's size follows. The
                        // scanned branch shrinks it to 0.4 the same way.
                        ValueAnimator animator = ValueAnimator.ofFloat(cleanerView.getRatio(), 0.6944444f);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float ratio = (Float) animation.getAnimatedValue();
                                cleanerView.setRatio(ratio);
                                cleanerView.requestLayout();
                            }
                        });
                        animator.setDuration(500);
                        animator.start();

                        // Restores the path line to full opacity after any earlier fade.
                        showScanningPath();

                    } else if (state == CleanState.CleanStage.STATE_SCANNED) {

                        fadePath();

                        ValueAnimator animator = ValueAnimator.ofFloat(cleanerView.getRatio(), 0.4f);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float ratio = (Float) animation.getAnimatedValue();
                                cleanerView.setRatio(ratio);
                                cleanerView.requestLayout();
                            }
                        });
                        animator.setDuration(500);
                        animator.start();

                        // Reads the service's per-category sizes in the same 0 to 4 order and
                        // assumes cleanerService is non-null when this stage arrives. State 1
                        // makes each row show its formatted size.
                        memoryGroup.value = SystemUtils.formatSize(cleanerService.cleanedSizes[0]);
                        memoryGroup.state = 1;

                        cacheGroup.value = SystemUtils.formatSize(cleanerService.cleanedSizes[1]);
                        cacheGroup.state = 1;

                        thumbnailGroup.value = SystemUtils.formatSize(cleanerService.cleanedSizes[2]);
                        thumbnailGroup.state = 1;

                        emptyFolderGroup.value = SystemUtils.formatSize(cleanerService.cleanedSizes[3]);
                        emptyFolderGroup.state = 1;

                        residualGroup.value = SystemUtils.formatSize(cleanerService.cleanedSizes[4]);
                        residualGroup.state = 1;

                        groupAdapter.notifyDataSetChanged();

                        actionButton.setText(resources.getString(R.string.cleaner_clean));

                    } else if (state == CleanState.CleanStage.STATE_CLEANED) {
                        // The grid gets its adapter only here, when cleaning ends. A missing or
                        // empty list forces dataLoaded false, so the panel stays hidden even if
                        // the response parsed.
                        actionButton.setText(resources.getString(R.string.cleaner_finish));

                        if(items != null && items.size() > 0) {
                            RecommendAdapter adapter = new RecommendAdapter(items, getActivity());
                            gridView.setAdapter(adapter);

                        }else{
                            dataLoaded = false;
                        }

                        // Shown with a slide-in animation only when parsing succeeded and at least
                        // one item exists; otherwise it is set to GONE and takes no layout space.
                        if(dataLoaded == true && items != null && items.size() > 0) {
                            showAppView.setVisibility(View.VISIBLE);
                            // slide the recommendations in from the bottom
                            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_bottom);
                            showAppView.startAnimation(anim);
                        }else{
                            showAppView.setVisibility(View.GONE);

                        }
                    }
                }
            });
        }
    };

    /**
     * Dispatches on the service's state code together with CleanerView's stage. Code 0 starts a
     * scan. Codes 1 and 3, or the scanning or cleaning stage alone, toggle pause and resume. Codes
     * 2, 4 and 5 act only when the stage matches too: 2 starts cleaning, 4 leaves the screen and 5
     * rescans or shows a dialog. Nothing past code 0 runs while the view or its stateRenderer is
     * null.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (cleanerService == null) {
                return;
            }

            if (!isAdded()) {
                return;
            }

            Resources resources = getResources();

            int action = cleanerService.getState();
            if (action == 0) {
                restartScan();
                actionButton.invalidate();
            } else if (cleanerView != null && cleanerView.stateRenderer != null) {

                if (action == 1 ||
                        cleanerView.stateRenderer.stage == CleanState.CleanStage.STATE_SCANNING) {

                    // The resume path runs when the service reports the scan running or the view
                    // is paused, and the pause path runs otherwise. Pausing marks every row
                    // waiting and resuming sets every row to loading, so rows ticked before the
                    // pause lose their tick.
                    if (cleanerService.isScanRunning() || cleanerView.isPaused()) {
                        actionButton.setText(resources.getString(R.string.download_status_pause));
                        cleanerService.resumeScan();
                        cleanerView.resume();
                        showScanningPath();
                        resetGroupStates();
                        cleanerView.setConiueScanning();
                    } else {
                        actionButton.setText(resources.getString(R.string.cleaner_continue));
                        cleanerService.pauseScan();
                        cleanerView.pause();
                        fadePath();
                        markGroupsPending();
                        cleanerView.setPause();
                    }

                    actionButton.invalidate();

                } else if (action == 2
                        && cleanerView.stateRenderer.stage == CleanState.CleanStage.STATE_SCANNED) {
                    restartClean();
                    actionButton.invalidate();

                } else if (action == 3 ||
                        cleanerView.stateRenderer.stage == CleanState.CleanStage.STATE_CLEANING) {

                    // The same toggle for cleaning, but pauseGroups and resumeGroups only swap
                    // rows between loading and waiting. Rows already ticked or showing a size keep
                    // their state.
                    if (cleanerService.isCleanRunning() || cleanerView.isPaused()) {
                        actionButton.setText(resources.getString(R.string.download_status_pause));
                        cleanerService.resumeClean();
                        cleanerView.resume();
                        resumeGroups();
                        cleanerView.setConiueCleanning();
                    } else {
                        actionButton.setText(resources.getString(R.string.cleaner_continue));
                        cleanerService.pauseClean();
                        cleanerView.pause();
                        pauseGroups();
                        cleanerView.setPause();
                    }

                    actionButton.invalidate();

                } else if (action == 4 &&
                        cleanerView.stateRenderer.stage == CleanState.CleanStage.STATE_CLEANED) {
                    actionButton.invalidate();
                    // The fixed launch key closes the host activity. Any other value, including
                    // null, opens HomeActivity with a HIDE_DRAWER_LAYOUT flag and its own
                    // message_key extra.
                    if(messageKey != null && messageKey.equals("N001D5")) {
                        getActivity().finish();
                    }else {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.putExtra("HIDE_DRAWER_LAYOUT", true);
                        intent.putExtra("message_key", "clean_value");
                        startActivity(intent);
                    }
                } else if (action == 5 && cleanerView.stateRenderer.stage == CleanState.CleanStage.STATE_EXCELLENCT) {

                    // A ready service starts a new scan; otherwise a dialog appears that closes
                    // itself after three seconds.
                    if (cleanerService.isReady()) {
                        restartScan();
                    } else {
                        showTipDialog();
                    }
                    actionButton.invalidate();

                }
            }
        }
    };


    /**
     * Recolors the button background in place, which requires that background to be a
     * GradientDrawable; otherwise the cast throws. Skipped while detached, because posted
     * runnables can run after detachment.
     */
    private void applyButtonColor(int color) {
        if (!isAdded()) {
            return;
        }
        GradientDrawable gradientDrawable = (GradientDrawable) (actionButton.getBackground());
        gradientDrawable.setColor(color);
        actionButton.invalidate();
    }

    /**
     * Returns every row to state 0, the loading display, discarding ticks and sizes shown so far.
     */
    public void resetGroupStates() {
        memoryGroup.state = 0;
        cacheGroup.state = 0;
        thumbnailGroup.state = 0;
        emptyFolderGroup.state = 0;
        residualGroup.state = 0;
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Puts every row into state 3, the waiting display, whatever progress it had; used when a scan
     * is paused.
     */
    public void markGroupsPending() {
        memoryGroup.state = 3;
        cacheGroup.state = 3;
        thumbnailGroup.state = 3;
        emptyFolderGroup.state = 3;
        residualGroup.state = 3;

        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a fresh scan and resets all rows to loading. Does nothing while detached or before
     * the service connects, and the button text switches to the pause label.
     */
    private void restartScan() {
        if (!isAdded()) {
            return;
        }

        Resources resources = getResources();

        if (cleanerService != null) {
            cleanerService.startScan();
            actionButton.setText(resources.getString(R.string.download_status_pause));
            cleanerView.resume();
            cleanerView.setState(CleanState.CleanStage.STATE_SCANNING);

            memoryGroup.state = 0;
            cacheGroup.state = 0;
            thumbnailGroup.state = 0;
            emptyFolderGroup.state = 0;
            residualGroup.state = 0;

            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only rows still loading become waiting; a row ticked (2) or showing a size (1) keeps its
     * state. Example: with memory ticked and the rest loading, the result is one tick and four
     * waiting rows.
     */
    private void pauseGroups() {
        if (memoryGroup.state == 0) {
            memoryGroup.state = 3;
        }
        if (cacheGroup.state == 0) {
            cacheGroup.state = 3;
        }
        if (thumbnailGroup.state == 0) {
            thumbnailGroup.state = 3;
        }
        if (emptyFolderGroup.state == 0) {
            emptyFolderGroup.state = 3;
        }
        if (residualGroup.state == 0) {
            residualGroup.state = 3;
        }
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * The reverse of pauseGroups: only waiting rows return to loading, so ticks earned before the
     * pause stay.
     */
    private void resumeGroups() {
        if (memoryGroup.state == 3) {
            memoryGroup.state = 0;
        }
        if (cacheGroup.state == 3) {
            cacheGroup.state = 0;
        }
        if (thumbnailGroup.state == 3) {
            thumbnailGroup.state = 0;
        }
        if (emptyFolderGroup.state == 3) {
            emptyFolderGroup.state = 0;
        }
        if (residualGroup.state == 3) {
            residualGroup.state = 0;
        }
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the service's clean pass and returns all rows to loading, replacing the sizes shown
     * after the scan. Here the stage is set before the view resumes, the reverse of restartScan.
     */
    private void restartClean() {
        if (!isAdded()) {
            return;
        }

        Resources resources = getResources();

        if (cleanerService != null) {
            cleanerService.startClean();
            actionButton.setText(resources.getString(R.string.download_status_pause));
            cleanerView.setState(CleanState.CleanStage.STATE_CLEANING);
            cleanerView.resume();

            memoryGroup.state = 0;
            cacheGroup.state = 0;
            thumbnailGroup.state = 0;
            emptyFolderGroup.state = 0;
            residualGroup.state = 0;

            groupAdapter.notifyDataSetChanged();
        }
    }

    private void showScanningPath() {
        // A zero-length alpha animation from 1 to 1, kept by fillAfter, replaces any fade left by
        // fadePath, so the path is visible again at once.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 1.0f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        pathContainer.startAnimation(animation);
    }

    private void fadePath() {
        // Fades the path over 800 ms; fillAfter keeps it invisible until showScanningPath runs,
        // while the view itself stays in layout.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(800);
        animation.setFillAfter(true);
        pathContainer.startAnimation(animation);
    }

    private void setupClickListeners() {
        actionButton.setOnClickListener(actionClickListener);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Built once per view creation. The More link dispatches this fixed item through
        // ActivityDispatcher with the same source extra that grid items use.
        final RecommendItem item = new RecommendItem();
        item.jump_css = 113;
        item.jump_css_value = "api/rank/list/?group=game";
        item.title = getString(R.string.you_may_like);

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle ext = new Bundle();
                ext.putString("extra_vsfullfrom", "B8");
                ActivityDispatcher.dispatchAction(item.jump_css, v.getContext(), item, ext);
            }
        });
    }

    private void showTipDialog() {
        // Dismissed after 3000 ms through the handler. The isShowing check skips a dialog that is
        // already closed, and onDestroy drops this callback if it is still pending.
        final CongratsDialog dialog = new CongratsDialog(getActivity());
        dialog.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, 3000);

    }

    /**
     * A null activity skips binding. BIND_AUTO_CREATE creates the service if it is not running.
     */
    private void bindCleanerService() {
        Context context = getActivity();
        if (context != null) {
            context.bindService(new Intent(context, CleanerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that is not bound, so this
     * relies on the bind in onCreate having happened.
     */
    private void unbindCleanerService() {
        Context context = getActivity();
        if (context != null) {
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Mutable row model read by GroupAdapter. state 0 shows loading, 1 shows value, 2 a tick and 3
     * waiting; any other code leaves a recycled row's previous display. value holds a formatted
     * size string.
     */
    static class CleanGroup {
        public String title;
        public String value = "0";
        public int state = 0;
        public int iconRes = 0;
        public int color = Color.GRAY;
    }

    /**
     * Stored in each grid cell's tag so a recycled cell reuses its views without looking them up
     * again.
     */
    static class RecommendHolder {
        VSImageView icon;
        TextView title;
    }

    /**
     * Keeps the ad view fetched for a cell, so a recycled ad cell reuses it.
     */
    static class AdsHolder {
        View view;
    }

    /**
     * Grid adapter with two cell types. Items whose css is one of the three ad codes become ad
     * cells; all others become recommendation cells with an icon and a title.
     */
    static class RecommendAdapter extends BaseAdapter {

        private Context context = null;

        private ArrayList<RecommendItem> items;

        public RecommendAdapter(ArrayList<RecommendItem> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 1 for the three ad css codes set by rankCallback and 0 otherwise. Since
            // getViewTypeCount returns 2, the grid only recycles a cell into a position of the
            // same type, which keeps the tag casts below valid.
            RecommendItem item = items.get(position);
            return item.css == 50060 || item.css == 50061
                    || item.css == 50062 ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Returns null for a missing list, a negative position or a missing parent.
            if (items == null || position < 0 || parent == null) {
                return null;
            }

            View view = null;
            RecommendItem item = items.get(position);
            int itemViewType = getItemViewType(position);

            if (convertView == null) {

                if (itemViewType == 0) {
                    view = LayoutInflater.from(context).inflate(R.layout.clean_recomand_layout, parent, false);
                    RecommendHolder holder = new RecommendHolder();
                    holder.icon = (VSImageView) view.findViewById(R.id.image);
                    holder.title = (TextView) view.findViewById(R.id.textview);

                    bindRecommendView(view, holder, item);
                    layoutRecommendView(parent, view, holder);

                    view.setTag(holder);

                } else {

                    view = LayoutInflater.from(context).inflate(R.layout.clean_ads_layout, parent, false);
                    AdsHolder holder = new AdsHolder();
                    // An ad view is fetched only when a cell is inflated, keyed by the item's
                    // jump_css slot. A recycled ad cell keeps its holder's ad view and fetches
                    // none.
                    holder.view = AdManager.getInstance().getAdView(context.getApplicationContext(), item.jump_css);

                    bindAdsView(view, holder);
                    layoutAdsView(parent, view, holder);

                    view.setTag(holder);
                }

            } else {

                // A recycled cell is rebound and resized with the current item but keeps its
                // holder.
                view = convertView;

                if (itemViewType == 0) {

                    RecommendHolder holder = (RecommendHolder) view.getTag();
                    bindRecommendView(view, holder, item);
                    layoutRecommendView(parent, view, holder);

                } else {
                    AdsHolder holder = (AdsHolder) view.getTag();
                    bindAdsView(view, holder);
                    layoutAdsView(parent, view, holder);
                }

            }

            return view;
        }

        /**
         * Loads the icon by URL, sets the title and replaces the cell's click listener, so a
         * recycled cell dispatches its new item rather than the old one.
         */
        private void bindRecommendView(final View view, RecommendHolder holder, final RecommendItem item) {
            holder.icon.setImageUrl(item.icon);
            holder.title.setText(item.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle ext = new Bundle();
                    ext.putString("extra_vsfullfrom", "B8");
                    ActivityDispatcher.dispatchAction(item.jump_css, v.getContext(), item, ext);
                }
            });
            view.setBackgroundResource(R.drawable.item_select);
        }

        private void bindAdsView(View view, AdsHolder holder) {
            // A View can have only one parent, so the ad view is removed from its current parent
            // before being added. The cell layout must be a LinearLayout for the cast to succeed.
            if (holder.view != null) {
                ViewGroup viewGroup = (ViewGroup) holder.view.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(holder.view);
                }

                LinearLayout layout = (LinearLayout) view;
                layout.addView(holder.view);
            }
            view.setBackgroundResource(R.drawable.item_select);
        }

        private void layoutRecommendView(ViewGroup parent, View view, RecommendHolder holder) {
            // Sizing is skipped until the grid has been measured, since zero dimensions would give
            // zero-size cells.
            if (parent.getHeight() <= 0 || parent.getWidth() <= 0) {
                return;
            }

            layoutItemView(parent, view);
            // Example: a 900 by 600 grid gives 300 by 300 cells with a 180 by 180 icon, one fifth
            // of the width on each side.
            holder.icon.setLayoutParams(new LinearLayout.LayoutParams(parent.getWidth() / 5, parent.getWidth() / 5));
        }

        private void layoutAdsView(ViewGroup parent, View view, AdsHolder holder) {
            if (parent.getHeight() <= 0 || parent.getWidth() <= 0) {
                return;
            }

            layoutItemView(parent, view);

            if (holder.view != null) {
                // In the same 900 by 600 grid, the ad view is 300 wide and 450 tall, a third and a
                // half of the grid width.
                holder.view.setLayoutParams(new LinearLayout.LayoutParams(parent.getWidth() / 3, parent.getWidth() / 2));
            }

        }

        private void layoutItemView(ViewGroup parent, View view) {

            if (parent.getHeight() <= 0 || parent.getWidth() <= 0) {
                return;
            }

            // Each cell is a third of the grid's width and half of its height.
            view.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth() / 3, parent.getHeight() / 2));

        }

    }

    /**
     * Groups only. getChildrenCount returns 0, so rows never expand and getGroup and getChild
     * return null. Rows are drawn straight from the shared CleanGroup list.
     */
    static class GroupAdapter extends BaseExpandableListAdapter {

        private Context context = null;

        private List<CleanGroup> groups = null;

        public GroupAdapter(Context context, List<CleanGroup> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            return groups != null ? groups.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return groupPosition * 100 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            View view = null;

            if (convertView == null) {
                // A new CleanItemView is created in code when no row is recycled. Otherwise the
                // recycled row is rebound with every field below.
                view = new CleanItemView(context);
            } else {
                view = convertView;
            }

            CleanGroup group = groups.get(groupPosition);
            CleanItemView itemView = (CleanItemView) view;
            itemView.setItemName(group.title);

            if (group.state == 0) {
                itemView.showLoading();
            } else if (group.state == 1) {
                itemView.showMemText(group.value);
            } else if (group.state == 2) {
                itemView.showTick();
            } else if (group.state == 3) {
                itemView.showWaiting();
            }

            // Alternates row backgrounds: odd positions are light grey and even ones white. In
            // display order, cache (1) and empty folder (3) are grey.
            int backgroundColor = groupPosition % 2 == 1 ? 0xFFF5F5F5 : Color.WHITE;

            itemView.setIconRes(group.iconRes);
            itemView.setColor(group.color);
            itemView.setBackgroundColor(backgroundColor);

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Handles the ranked list response. Parsing and list building run on a background thread
     * through ThreadUtils and write items and dataLoaded, which stateListener reads later. A
     * failure only clears dataLoaded.
     */
    private HttpClient.Callback rankCallback = new HttpClient.Callback() {

        // The number of entries present before app picks are added; the pick count subtracts it
        // from six.
        int baseCount;

        @Override
        public void onSuccess(final String response) {
            ThreadUtils.getInstance().runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // A null response leaves both items and dataLoaded unchanged.
                    if (response != null) {
                        if (items == null) {
                            items = new ArrayList<RecommendItem>();
                        }

                        // Each of ad slots 8, 9 and 10 that AdManager reports available adds a
                        // placeholder item. Its css marks it as an ad cell for RecommendAdapter,
                        // and its jump_css names the slot.
                        if (AdManager.getInstance().isAvailable(CleanFragment.this.getContext(), 8)) {
                            RecommendItem item = new RecommendItem();
                            item.css = 50060;
                            item.jump_css = 8;
                            items.add(item);
                        }
                        if (AdManager.getInstance().isAvailable(CleanFragment.this.getContext(), 9)) {
                            RecommendItem item = new RecommendItem();
                            item.css = 50061;
                            item.jump_css = 9;
                            items.add(item);
                        }
                        if (AdManager.getInstance().isAvailable(CleanFragment.this.getContext(), 10)) {
                            RecommendItem item = new RecommendItem();
                            item.css = 50062;
                            item.jump_css = 10;
                            items.add(item);
                        }

                        baseCount = items.size();
                        try {
                            // Expects the app array at data.data. Missing keys skip the picking
                            // but still set dataLoaded true.
                            JSONObject json = new JSONObject(response);
                            if (json.has("data")) {
                                json = json.getJSONObject("data");
                                if (json.has("data")) {
                                    JSONArray jsons = json.getJSONArray("data");
                                    int len = jsons.length();
                                    if (len > 0) {
                                        // fill up to six entries with randomly picked apps
                                        int targetNum = 6;
                                        // Example: with two ad slots and 20 apps, num is 4, so
                                        // four distinct random indices are drawn. With only 3
                                        // apps, num is 3 and all are taken. If num is zero or
                                        // negative, the loop never runs.
                                        int num = targetNum - (baseCount);
                                        num = Math.min(num, len);
                                        Set<Integer> has = new HashSet<Integer>();
                                        Random random = new Random();
                                        while (has.size() < num) {
                                            has.add(random.nextInt(len));
                                        }
                                        // HashSet iteration order decides the order of the picks.
                                        // Each pick is inserted at index 0, so app entries come
                                        // before the ad placeholders.
                                        for (Integer i : has) {
                                            JSONObject j = jsons.getJSONObject(i);
                                            RecommendItem item = new RecommendItem();
                                            item.fromJson(j);
                                            items.add(0, item);
                                        }
                                    }
                                }
                            }
                            dataLoaded = true;
                        } catch (JSONException e) {
                            // Any exception, including one from fromJson on a malformed field,
                            // leaves dataLoaded false; entries added before the failure stay in
                            // items.
                            dataLoaded = false;
                        } catch (Exception e) {
                            dataLoaded = false;
                            e.printStackTrace();
                        }
                    }
                }

            });
        }

        @Override
        public void onFailure(String detailMessage) {
            // items is left as it is; with dataLoaded false, the panel stays hidden.
            dataLoaded = false;
        }
    };

    private static class RecommendItem extends VSCommonItem {
        /**
         * Copies only keys that are present, so absent keys keep the inherited values. Several
         * keys land in fields with other names: apk goes to download_url, name to title, appid to
         * objid and app_type to extra_value. getInt and getString throw JSONException when a value
         * cannot be converted.
         */
        public void fromJson(JSONObject json) throws JSONException {

            if (json.has("rating")) {
                rating = json.getInt("rating");
            }
            if (json.has("icon")) {
                icon = json.getString("icon");
            }
            if (json.has("apk")) {
                download_url = json.getString("apk");
            }
            if (json.has("version_name")) {
                version_name = json.getString("version_name");
            }

            if (json.has("size")) {
                size = json.getString("size");
            }

            if (json.has("version_code")) {
                version_code = json.getInt("version_code");
            }

            if (json.has("jump_css_value")) {
                jump_css_value = json.getString("jump_css_value");
            }
            if (json.has("css")) {
                css = json.getInt("css");
            }
            if (json.has("description")) {
                description = json.getString("description");
            }
            if (json.has("app_type")) {
                extra_value = json.getString("app_type");
            }
            if (json.has("name")) {
                title = json.getString("name");
            }
            if (json.has("total_count")) {
                total_count = json.getString("total_count");
            }
            if (json.has("appid")) {
                objid = json.getString("appid");
            }
            if (json.has("jump_css")) {
                jump_css = json.getInt("jump_css");
            }
        }
    }

}
