/*
 * Shows the download manager screen: ongoing and finished downloads grouped under section headers,
 * with an optional banner ad as the last row. The activity creates a banner view and a
 * DownloadPresenter, then adds a DownloadFragment that fetches that presenter through getPresenter
 * and attaches itself, which binds the RecyclerView to a DownloadAdapter. DownloadModel copies
 * DownloadManager2's active and finished items into a list that it hands to the adapter. It
 * registers as a DownloadManager2 listener only while the activity is resumed, and its callbacks
 * make the presenter redraw one row or the whole list. Row holders draw each item's state and open
 * confirmation dialogs that ask DownloadManager2 to remove one download or clear the finished
 * ones.
 */
package core.mvp.view.business.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import ad.sdk.AdManager2;
import core.data.base.VSCommonItem;
import core.dialog.CommonDialog;
import core.feature.download.DownloadManager2;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.feature.stats.EventReporter;
import core.feature.stats.StatEventStore;
import core.mvp.base.ThreadUtils;
import core.mvp.view.ListContract;
import core.mvp.view.base.ActivityPresenterProvider;
import core.mvp.view.base.SinglePageFragmentActivity;
import core.mvp.view.business.clean.TitlebarFragment;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.ViewHelper;
import core.adapter.ClickViewHolder;
import core.adapter.Section;
import core.adapter.SectionAdapter;
import core.view.IconImageView;
import core.view.downloadbtn.CircleDownloadBtn;
import core.view.titlebar.TitlebarViewCommon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends SinglePageFragmentActivity implements ActivityPresenterProvider {

    /**
     * NEW_TASK lets a context that is not an activity, such as the application, start this screen;
     * CLEAR_TOP removes any activities above an existing instance in the task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Banner view created in onCreate and passed to the presenter and adapter. When it is null the
     * adapter adds no ad row, and the empty page can appear once both sections are empty.
     */
    private View adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The two source codes are joined with a pipe and recorded before super.onCreate runs the
        // base class's creation steps.
        setFullFrom(StatEventStore.joinWithPipe("A6", "B7"));

        super.onCreate(savedInstanceState);

        // The banner is built from the application context, not the activity; onDestroy detaches
        // it from its parent and drops the reference.
        adView = AdManager2.getInstance().createBanner(getApplicationContext(), 7);

        // The presenter is built before handleIntent and before the fragment's view attaches to
        // it. DownloadFragment throws if getPresenter returns null.
        initPresenter();
        handleIntent(getIntent());

        //下载管理页面条目 埋点
        EventReporter.sendEvent(this, "D000D1", null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    /**
     * Wraps the intent into a VSCommonItem and a bundle and passes both to ActivityDispatcher with
     * action code 503. The item's download_url is the intent's data URI and stays unset when there
     * is no data; the bundle carries the intent action under "extra_action". Runs for the first
     * intent and again for each intent delivered to onNewIntent; a null intent does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Uri data = intent.getData();

            VSCommonItem info = new VSCommonItem();
            if (data != null) {
                String uriStr = data.toString();
                info.download_url = uriStr;
            }

            Bundle bundle = new Bundle();
            bundle.putString("extra_action", action);

            ActivityDispatcher.dispatchAction(503, this, info, bundle);
        }
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        super.initFragment(savedInstanceState);

        // After recreation the FragmentManager restores the earlier DownloadFragment into
        // R.id.container, so a new one is added only when the container is empty; otherwise two
        // fragments would stack.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {

            DownloadFragment fragment = new DownloadFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

        }
    }

    /**
     * Created once in onCreate by initPresenter and returned for every pageId, because this screen
     * has a single page.
     */
    private ListContract.ListPresenter presenter;

    @Override
    public ListContract.ListPresenter getPresenter(int pageId) {
        return presenter;
    }

    /**
     * The presenter's onCreate builds the model and the adapter, and both must exist before the
     * fragment attaches in onViewCreated and binds the RecyclerView.
     */
    private void initPresenter() {
        presenter = new DownloadPresenter(adView);
        presenter.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // showLoading calls model.refresh, which registers the model as a DownloadManager2
        // listener and rebuilds both sections, so the list is reloaded each time the screen comes
        // back to the front.
        if (presenter != null) {
            presenter.showLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // hideLoading calls model.loadMore, which removes the listener; progress callbacks
        // therefore arrive only between onResume and onPause.
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The presenter's onResume destroys the model and clears its context. This follows
            // onPause, so the listener is already gone.
            presenter.onResume();
        }

        // The banner sits inside the adapter's FrameLayout wrapper, so it is removed from that
        // parent before the reference is cleared.
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            adView = null;
        }
    }

    /**
     * Inflates the list layout, wires the empty page, the home button and the title bar, then
     * hands itself to the activity's presenter as the view.
     */
    public static class DownloadFragment extends TitlebarFragment implements ListContract.ListView2 {

        private RecyclerView recyclerView;
        private View emptyView;

        private ListContract.ListPresenter presenter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.download_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            initViews(view);
            // attachPresenter must follow initViews, because attaching binds the RecyclerView that
            // initViews finds.
            attachPresenter();
        }

        /**
         * Takes page 0's presenter from the host activity and attaches this fragment, which binds
         * the adapter at once. A host that is not an ActivityPresenterProvider leaves presenter
         * null and reaches the NullPointerException below.
         */
        private void attachPresenter() {
            if (getActivity() instanceof ActivityPresenterProvider) {
                ActivityPresenterProvider provider = (ActivityPresenterProvider) getActivity();
                presenter = (ListContract.ListPresenter) provider.getPresenter(0);

                presenter.attachView(this);
            }

            if (presenter == null) {
                throw new NullPointerException("mPresenter is not created!");
            }
        }

        private void initViews(View view) {
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

            emptyView = view.findViewById(R.id.emptyPage);

            // Opens HomeActivity with the drawer hidden, then finishes this activity so that
            // pressing back does not return to the download list.
            view.findViewById(R.id.goHomeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.putExtra("HIDE_DRAWER_LAYOUT", true);
                    startActivity(intent);

                    getActivity().finish();
                }
            });

            initTitleBar(view);
        }

        private void initTitleBar(View view) {
            setTitlebar((TitlebarViewCommon) view.findViewById(R.id.titlebar));

            String title = getResources().getString(R.string.download_manager);
            setTitlebarColor(ContextCompat.getColor(getApplicationContext(), R.color.theme));
            setTitlebarTitle(title);
            setBackClickFinish();

            hideTitlebarMenu();
            showTitlebarMenu();
        }

        @Override
        public Context getActivityContext() {
            return getActivity();
        }

        @Override
        public Context getApplicationContext() {
            // getActivity returns null once the fragment is detached, so this call throws in that
            // case.
            return getActivity().getApplicationContext();
        }

        @Override
        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        /**
         * Makes the empty page visible; the presenter calls this when no section has rows and
         * there is no banner.
         */
        @Override
        public void showContent() {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the empty page; the presenter calls this when any section or the ad row is
         * present.
         */
        @Override
        public void showEmpty() {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Owns the model and the adapter and receives the model's callbacks. It holds the view only
     * through a weak reference, so it does not keep a destroyed fragment alive.
     */
    public static class DownloadPresenter implements ListContract.ListItemView, ListContract.ListPresenter {

        protected String tag = this.getClass().getSimpleName();

        private Context context;
        /**
         * Null before attachView and after detachView; getView turns both cases into a null view.
         */
        private WeakReference<ListContract.ListView2> viewRef;

        private ListContract.DownloadModel model;

        private DownloadAdapter adapter;

        private View adView;

        public DownloadPresenter(View adView) {
            super();

            this.adView = adView;
        }

        @Override
        public void onCreate(Context context) {
            if (context == null) {
                throw new NullPointerException("context must not be null!");
            }
            this.context = context;

            initModel();

            // The adapter is given the model's list object; loadItems refills that same object in
            // place with clear and add instead of replacing it.
            adapter = new DownloadAdapter(getActivityContext(), model.getDownloadList(), adView);
        }

        private void initModel() {
            model = new DownloadModel();
            model.attachPresenter(this);
        }

        /**
         * Called from the fragment's onViewCreated. Binding happens here because the RecyclerView
         * only exists once the fragment's layout is inflated.
         */
        @Override
        public void attachView(ListContract.ListView2 view) {
            viewRef = new WeakReference<>(view);

            bindRecycler();
        }

        @Override
        public void detachView() {
            viewRef = null;
        }

        /**
         * After destroy, model is null, so showLoading and hideLoading do nothing. context is
         * null, so getApplicationContext would throw.
         */
        @Override
        public void onResume() {
            if (model != null) {
                model.destroy();
                model = null;
            }

            context = null;
        }

        @Override
        public Context getActivityContext() {
            return context;
        }

        @Override
        public Context getApplicationContext() {
            return context.getApplicationContext();
        }

        /**
         * Receives the adapter position that the model computed for one download, so a progress
         * tick redraws only that row.
         */
        @Override
        public void setPage(int page) {
            adapter.notifyItemChanged(page);
        }

        @Override
        public void showLoading() {
            if (model != null) {
                model.refresh();
            }
        }

        @Override
        public void hideLoading() {
            if (model != null) {
                model.loadMore();
            }
        }

        /**
         * Called by the model after each reload: it redraws every row, then decides again whether
         * the empty page shows.
         */
        @Override
        public void showEmpty() {
            adapter.notifyDataSetChanged();

            updateEmptyState();
        }

        /**
         * Sets a vertical linear layout and this presenter's adapter on the view's RecyclerView.
         * The item animator is removed so the frequent notifyItemChanged calls from progress
         * updates redraw rows without change animations. A NullPointerException during setup, such
         * as from a null RecyclerView, is caught and printed.
         */
        private void bindRecycler() {
            try {
                if (getView() != null) {
                    RecyclerView recyclerView = getView().getRecyclerView();

                    recyclerView.setItemAnimator(null);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);

                    updateEmptyState();
                }
            } catch (NullPointerException ignored) {
                ignored.printStackTrace();
            }
        }

        /**
         * viewRef is null before attach and after detach, and the catch turns that case into null;
         * a collected fragment also gives null.
         */
        private ListContract.ListView2 getView() {
            ListContract.ListView2 view = null;
            try {
                view = viewRef.get();
            } catch (NullPointerException ignored) {
            }
            return view;
        }

        /**
         * Example: with both sections empty and no banner, items.size() is 0 and showContent
         * reveals the empty page. If a banner is present, showEmpty hides the empty page even with
         * no downloads, so only the ad row shows.
         */
        private void updateEmptyState() {
            List<Section<DownloadItem>> items = model.getDownloadList();

            try {
                ListContract.ListView2 listView = getView();
                if (listView != null) {
                    if (items.size() <= 0 && adView == null) {
                        listView.showContent();
                    } else {
                        listView.showEmpty();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the sections that the adapter shows. It is registered with DownloadManager2 between
     * refresh and loadMore, and its onProgress and onFinished overrides drive row and full-list
     * updates.
     */
    public static class DownloadModel implements ListContract.DownloadModel, WebActivityCallback {

        private final String tag = this.getClass().getSimpleName();

        private ListContract.ListItemView presenter;
        /**
         * Final and shared with the adapter; it is cleared and refilled but never reassigned.
         */
        private final List<Section<DownloadItem>> items = new ArrayList<>();

        private PackageReceiver receiver = null;

        @Override
        public void attachPresenter(ListContract.ListItemView view) {
            if (view == null) {
                throw new NullPointerException("presenter must not be null!");
            }
            presenter = view;
        }

        @Override
        public void refresh() {
            // Registration comes before the snapshot in loadItems, so a change landing right after
            // the snapshot still produces a callback.
            DownloadManager2.getInstance().addListener(this);

            loadItems();
        }

        @Override
        public void loadMore() {
            DownloadManager2.getInstance().removeListener(this);
        }

        /**
         * Clears only the presenter reference. Listener removal is left to loadMore, which must
         * run before this, or a later callback would reach a null presenter.
         */
        @Override
        public void destroy() {
            presenter = null;
        }

        /**
         * Rebuilds both sections from DownloadManager2's current active and finished lists. It
         * needs an attached presenter with a live context to read the section titles. The ongoing
         * section's header tag hides the clear button, and the finished section's tag shows it.
         */
        private void loadItems() {
            List<DownloadItem> ongoingItems = DownloadManager2.getInstance().getActiveItems();
            List<DownloadItem> completedItems = DownloadManager2.getInstance().getFinishedItems();

            String ongoingTitle = presenter.getActivityContext().getString(R.string.download_ongoing);
            String completedTitle = presenter.getActivityContext().getString(R.string.download_completed);

            Section<DownloadItem> ongoingSection = new Section<>(ongoingTitle, ongoingItems);
            Section<DownloadItem> completedSection = new Section<>(completedTitle, completedItems);

            ongoingSection.setTag(new HeaderState(true));
            completedSection.setTag(new HeaderState(false));

            items.clear();
            // 只有1个空元素，算作空
            if (ongoingSection.getCount() > 1) {
                // A section is listed only when getCount() exceeds 1, so items holds 0, 1 or 2
                // sections, always ongoing before finished. An empty active list, for instance,
                // leaves only the finished section; findPosition relies on this.
                items.add(ongoingSection);
            }
            if (completedSection.getCount() > 1) {
                items.add(completedSection);
            }

            // The presenter's showEmpty redraws the adapter and updates the empty page.
            presenter.showEmpty();
        }

        @Override
        public List<Section<DownloadItem>> getDownloadList() {
            return items;
        }

        ///////////////////////////// Observer ///////////////////////////////

        @Override
        public void onProgress(final String objid, int percentage) {
            // The position is computed on the UI thread against the current items. A negative
            // result reloads the whole list on the UI thread instead of updating one row.
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int page = findPosition(objid);
                    if (page < 0) {
                        onFinished();
                    } else {
                        presenter.setPage(page);
                    }
                }
            });
        }

        /**
         * Converts DownloadManager2's section and offset pair into an adapter position. Section 0
         * maps to offset + 1. Section 1 maps to offset + 1 when it is the only section listed,
         * otherwise to the first section's count + 1 + offset: a first section count of 4 and an
         * offset of 2 give 7. Any other section value, or section 1 with no sections listed,
         * returns -1.
         */
        private int findPosition(String objid) {
            int position = -1;

            int[] pageAndOffset = DownloadManager2.getInstance().getPosition(objid);

            int page = pageAndOffset[0];
            int offset = pageAndOffset[1];

            if (page == 0) {
                position = offset + 1;
            } else if (page == 1) {
                if (items.size() == 1) {
                    position = offset + 1;
                } else if (items.size() == 2) {
                    position = items.get(0).getCount() + 1 + offset;
                }
            }

            return position;
        }

        /**
         * Full reload: it rebuilds the sections and then asks the presenter to redraw. loadItems
         * already calls showEmpty, so the view is refreshed twice.
         */
        @Override
        public void onFinished() {
            loadItems();

            presenter.showEmpty();
        }

        /**
         * Tag on each section: hideClear true, used for ongoing, makes bindSection hide the
         * header's clear button; false, used for finished, shows it.
         */
        public static class HeaderState {
            private boolean hideClear;

            public HeaderState(boolean hideClear) {
                this.hideClear = hideClear;
            }
        }

        private class PackageReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();
                    boolean isUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                }
            }
        }
    }

    /**
     * Header row for a section: the title text, plus a clear button whose visibility
     * DownloadAdapter.bindSection sets from the section's HeaderState.
     */
    public static class ClearHeaderHolder extends ClickViewHolder {
        public TextView titleView;
        public View clearButton;

        public ClearHeaderHolder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);

            titleView = (TextView) itemView.findViewById(R.id.title);
            clearButton = itemView.findViewById(R.id.clear);

            setupClearListener();
        }

        /**
         * Tapping clear opens a confirmation dialog with the checkbox hidden; cancel only
         * dismisses it.
         */
        private void setupClearListener() {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Context context = itemView.getContext();

                    // The count in the message comes from getFinishedItems at the time of the
                    // tap, not from the rows shown.
                    int count = DownloadManager2.getInstance().getFinishedItems().size();
                    // String.format fills the resource's placeholder with the count, e.g. 3
                    // finished items puts 3 into the message.
                    String message = String.format(context.getString(R.string.download_deletion_confirmation), count);

                    final CommonDialog dialog = new CommonDialog(context);
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Confirming calls clearFinished on DownloadManager2. Any list change then
                            // arrives through the model's callbacks.
                            DownloadManager2.getInstance().clearFinished();
                        }
                    });

                    dialog.setContentText(message);
                    dialog.hideCheckbox();

                    dialog.show();
                }
            });
        }

    }

    /**
     * Holds one download row. bind rewrites the views it touches because a holder is reused for
     * different items as the list scrolls.
     */
    public static class DownloadItemHolder extends ClickViewHolder {

        private IconImageView icon;
        private CircleDownloadBtn downloadButton;
        private ImageView cancelButton;
        private TextView titleView;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView stateText;

        public DownloadItemHolder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);

            icon = (IconImageView) itemView.findViewById(R.id.iconView);
            downloadButton = (CircleDownloadBtn) itemView.findViewById(R.id.download_item_id);
            cancelButton = (ImageView) itemView.findViewById(R.id.cancel);

            titleView = (TextView) itemView.findViewById(R.id.titleName);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
            progressText = (TextView) itemView.findViewById(R.id.download_progress);
            stateText = (TextView) itemView.findViewById(R.id.download_state);

            setupCancelListener();

            // The round download button and the whole row share ViewHelper.ItemClickListener. bind
            // and DownloadAdapter.bindItem store the current item under tag_info on these views.
            downloadButton.setOnClickListener(new ViewHelper.ItemClickListener());
            itemView.setOnClickListener(new ViewHelper.ItemClickListener());
        }

        private void setupCancelListener() {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Context context = itemView.getContext();

                    // The confirmation for a single row always uses a count of one.
                    int count = 1;
                    String message = String.format(context.getString(R.string.download_deletion_confirmation), count);

                    final CommonDialog dialog = new CommonDialog(context);
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // The item is read from the tag set by the latest bind, so OK removes
                            // whatever item the holder shows at that moment, then reports the
                            // deletion event.
                            DownloadItem item = (DownloadItem) cancelButton.getTag(R.id.tag_info);

                            DownloadManager2.getInstance().removeDownload(item.objid, true);

                            //下载管理页面删除条目 埋点
                            EventReporter.sendEvent(context, "D000D4", null);
                        }
                    });

                    dialog.setContentText(message);
                    dialog.hideCheckbox();

                    dialog.show();
                }
            });
        }

        /**
         * Must run for every bind: it stores the item on both buttons under tag_info for the click
         * and cancel handlers. The icon is the launcher icon for this app's own package, a fixed
         * ringtone drawable for item_type 2, and otherwise item.icon loaded by Glide.
         */
        public void bind(Context context, DownloadItem item) {
            downloadButton.setTag(R.id.tag_info, item);
            cancelButton.setTag(R.id.tag_info, item);

            downloadButton.updateState(item.downloadState);

            if (item.objid.equals(icon.getContext().getPackageName())) {
                icon.setImageResource(R.drawable.ic_launcher);
            } else {
                if (item.item_type == 2) {
                    icon.setImageResource(R.drawable.ringtone_play);
                } else {
                    // default
                    Glide.with(context).load(item.icon)
                            .crossFade()
                            .into(icon);
                }
            }

            // load title
            if (item.item_type == 1) {
                titleView.setText(R.string.dock_wallPaper);
            } else {
                titleView.setText(item.title);
            }

            // DownloadState.getState maps the stored downloadState to the numeric codes compared
            // below.
            int state = DownloadState.getState(item.downloadState);

            // The progress text, the bar and its normal drawable are reset first, so a reused
            // holder does not keep the previous item's progress. Only the paused and running
            // branches show them again.
            this.progressText.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.INVISIBLE);
            this.progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.download_progress_normal));

            int dataType = item.item_type;
            if (state == 5) {
                stateText.setTextColor(ContextCompat.getColor(context, R.color.download_blue_color));

                if (dataType == 0) {
                    stateText.setText(R.string.download_not_installed);
                    stateText.setVisibility(View.VISIBLE);

                    stateText.setText(item.size);
                } else {
                    stateText.setText(R.string.download_finished);
                }
            } else if (state == 4) {
                stateText.setTextColor(ContextCompat.getColor(context, R.color.download_failed_color));
                stateText.setText(R.string.download_failed);
            } else if (state == 6) {
                stateText.setTextColor(ContextCompat.getColor(context, R.color.download_size_color));

                if (dataType != 2 && dataType != 1) { //壁纸 铃声 不显示大小
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText(item.size);
                } else {
                    stateText.setText("");
                }
            } else if (state == 3) {
                stateText.setTextColor(ContextCompat.getColor(context, R.color.download_paused_color));
                stateText.setText(R.string.download_paused);

                progressText.setText(formatProgress(item));
                progressText.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                // progress is multiplied by 100 and truncated, e.g. 0.427 becomes 42.
                progressBar.setProgress((int) (item.progress * 100));
                progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.download_progress_paused));
            } else if (state == 2) {
                stateText.setTextColor(ContextCompat.getColor(context, R.color.download_blue_color));

                String speed = Formatter.formatFileSize(this.itemView.getContext(), item.downloadedBytes) + "/S";
                stateText.setText(speed);

                progressText.setText(formatProgress(item));
                progressText.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) (item.progress * 100));
            } else if (state == 1) {
                stateText.setTextColor(ContextCompat.getColor(context, R.color.download_blue_color));
                stateText.setText(R.string.download_waiting);
                stateText.setVisibility(View.VISIBLE);
            } else {
                stateText.setTextColor(ContextCompat.getColor(context, R.color.download_failed_color));

                // Codes with no branch show the code itself, e.g. 7 gives "7-->>>>Error!".
                String error = state + "-->>>>" + "Error!";
                stateText.setText(error);
            }
        }

        /**
         * Builds the "downloaded/total" text that the paused and running branches show beside the
         * bar.
         */
        private String formatProgress(DownloadItem item) {
            String totalSize = Formatter.formatFileSize(this.itemView.getContext(), item.totalBytes);
            // The downloaded part of the text is formatted from currentBytes. For example, a result
            // could read "3.2 MB/10 MB".
            String downloadedSize = Formatter.formatFileSize(this.itemView.getContext(), item.currentBytes);

            return downloadedSize + "/" + totalSize;
        }
    }

    /**
     * Section adapter that adds the banner as one extra row after all section rows.
     */
    public static class DownloadAdapter extends SectionAdapter<DownloadItem, ClickViewHolder> {
        private static final int TYPE_AD = 5;

        private Context context;

        public View adView;

        public DownloadAdapter(Context context, List<Section<DownloadItem>> adapter, View adView) {
            super(context, adapter);

            this.context = context;

            this.adView = adView;
        }

        @Override
        public int getItemCount() {
            // Example: sections that render 6 rows plus a banner give 7; without a banner the
            // count stays 6.
            return super.getItemCount() + (adView == null ? 0 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = super.getItemViewType(position);
            // The last position is the ad row only while adView is set; every other position keeps
            // the section adapter's header or item type.
            return (position == (getItemCount() - 1) && adView != null) ? TYPE_AD : viewType;
        }

        @Override
        public void bindSection(ClickViewHolder holder, Section<DownloadItem> section) {
            // The cast relies on section headers coming from createSectionHolder below, which
            // builds ClearHeaderHolder. Prefixing "" makes a null name display as "null".
            ClearHeaderHolder clearHeaderHolder = (ClearHeaderHolder) holder;
            String title = "" + section.getName();
            clearHeaderHolder.titleView.setText(title);

            // A section without a HeaderState tag leaves the clear button in whatever visibility
            // the layout or a reused holder gave it.
            Object tag = section.getTag();
            if (tag != null && tag instanceof DownloadModel.HeaderState) {
                DownloadModel.HeaderState state = (DownloadModel.HeaderState) tag;
                if (state.hideClear) {
                    clearHeaderHolder.clearButton.setVisibility(View.GONE);
                } else {
                    clearHeaderHolder.clearButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public ClickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ClickViewHolder holder;
            if (viewType == TYPE_AD) {
                // Wraps the banner in a full-width FrameLayout that is banner_ad_height tall, with
                // margin_10dp side margins; the AdHolder gets no click listeners.
                FrameLayout rootView = new FrameLayout(parent.getContext());

                int adHeight = parent.getContext().getResources().getDimensionPixelSize(R.dimen.banner_ad_height);
                int margin = parent.getResources().getDimensionPixelSize(R.dimen.margin_10dp);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);
                layoutParams.setMargins(margin, 0, margin, 0);
                rootView.setLayoutParams(layoutParams);

                rootView.addView(adView);

                holder = new AdHolder(rootView, null, null);
            } else {
                holder = super.onCreateViewHolder(parent, viewType);
            }
            return holder;
        }

        @Override
        public void bindItem(ClickViewHolder holder, DownloadItem item) {
            // Ad rows are skipped; other rows get the item stored on the row view under tag_info
            // before bind fills them.
            if (!(holder instanceof AdHolder)) {
                DownloadItemHolder itemHolder = (DownloadItemHolder) holder;

                holder.itemView.setTag(R.id.tag_info, item);
                itemHolder.bind(context, item);
            }
        }

        @Override
        public ClickViewHolder createSectionHolder(ViewGroup parent, LayoutInflater inflater, ClickViewHolder.OnItemClickListener onItemClickListener, ClickViewHolder.OnItemLongClickListener onItemLongClickListener) {
            View sectionView = inflater.inflate(R.layout.download_manager_category_title, parent, false);
            return new ClearHeaderHolder(sectionView, onItemClickListener, onItemLongClickListener);
        }

        @Override
        public ClickViewHolder createItemHolder(ViewGroup parent, LayoutInflater inflater, ClickViewHolder.OnItemClickListener onItemClickListener, ClickViewHolder.OnItemLongClickListener onItemLongClickListener) {
            View itemView = inflater.inflate(R.layout.download_manager_item, parent, false);
            return new DownloadItemHolder(itemView, onItemClickListener, onItemLongClickListener);
        }

        public static class AdHolder extends ClickViewHolder {

            public AdHolder(View view, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
                super(view, onItemClickListener, onItemLongClickListener);
            }
        }
    }
}
