/*
 * Shows APK files found on storage in two sections, not installed and installed. The user can tick
 * files to delete them, and can open or install a file from its row. The activity owns one
 * ApkManagerPresenter, which builds an ApkManagerModel and an ApkAdapter over the model's section
 * list. The fragment attaches to that presenter as its view once its layout exists. The model runs
 * an ApkScanner on its own thread and posts each found file to the UI thread, adding it to a
 * section and reporting the inserted rows. A FileObserver per item and a package broadcast
 * receiver update the list when files disappear or packages get installed, and detachView stops
 * all of them when the activity is destroyed.
 */
package core.mvp.view.business.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vshare.market.R;

import core.apk.ApkScanner;
import core.apk.IconLoader;
import core.adapter.ClickViewHolder;
import core.adapter.Section;
import core.adapter.SectionAdapter;
import core.feature.download.DownloadManager2;
import core.feature.install.ApkInstaller2;
import core.mvp.Presenter;
import core.mvp.base.ThreadUtils;
import core.mvp.view.HomeContract;
import core.mvp.view.base.ActivityPresenterProvider;
import core.mvp.view.base.BaseFragment;
import core.mvp.view.base.SinglePageFragmentActivity;
import core.util.NetworkUtils;
import core.view.titlebar.TitlebarViewCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the single presenter for this screen and hands it to the fragment through
 * ActivityPresenterProvider, so the presenter lives as long as the activity, not the fragment's
 * views.
 */
public class ApkManagerActivity extends SinglePageFragmentActivity implements ActivityPresenterProvider {

   private ApkManagerPresenter presenter;

   public Presenter getBasePresenter(int pos) {
      return getPresenter(pos);
   }

   public static void start(Context context) {
      Intent intent = new Intent(context, ApkManagerActivity.class);
      if (intent != null) {
         // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-activity context such as the
         // application context.
         intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The fragment looks this presenter up in onViewCreated and throws if it is missing, so it
      // has to exist before the fragment's views are built.
      initPresenter();

      IconLoader loader = IconLoader.getInstance(this.getApplicationContext());
      // The Handler is created on the main thread, where onCreate runs, so it is bound to the main
      // looper; onDestroy releases the same shared loader.
      loader.init(new Handler());
   }

   private void initPresenter() {
      presenter = new ApkManagerPresenter();
      presenter.onCreate(this);
   }

   @Override
   protected void initFragment(Bundle savedInstanceState) {
      super.initFragment(savedInstanceState);

      // After a configuration change the fragment manager restores the existing fragment into the
      // container, so a new fragment is added only on first creation.
      if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
         ApkManagerFragment fragment = new ApkManagerFragment();
         getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      if (presenter != null) {
         // detachView makes the model stop every file watcher, unregister its package receiver and
         // cancel any running scan.
         presenter.detachView();
         presenter = null;
      }

      IconLoader.getInstance(this).release();
   }

   /**
    * pos is ignored, so every caller gets the same presenter; it is null before onCreate has run
    * and after onDestroy.
    */
   public ApkManagerPresenter getPresenter(int pos) {
      return presenter;
   }

   /**
    * Passive view for ApkManagerPresenter: it inflates the layout, forwards clean-button clicks
    * and maps each ListItemView call onto one text or visibility change.
    */
   public static class ApkManagerFragment extends BaseFragment implements
           HomeContract.ListItemView {

      private RecyclerView recyclerView;
      private ApkManagerPresenter presenter;

      private View cleanContainer;
      private TextView cleanText;
      private View trashIcon;

      private TitlebarViewCommon titlebar;

      private View emptyView;

      private View headerView;

      protected final String tag = getClass().getSimpleName();


      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view = inflater.inflate(R.layout.fragment_apk_manager, container, false);

         // Inflated without attaching it to the container; the presenter receives it through
         // getEmptyView and sets it as the adapter's header while a scan runs.
         headerView = inflater.inflate(R.layout.apk_manager_header, container, false);

         return view;
      }

      @Override
      public void onViewCreated(View view, Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);

         initViews(view);

         // Views are bound first because attachView immediately calls back into getRecyclerView
         // and showTitle.
         initPresenter();
      }

      private void initViews(View view) {
         titlebar = (TitlebarViewCommon) view.findViewById(R.id.titlebar_view);
         titlebar.hideDownloadButton();
         titlebar.hideRightImage();
         titlebar.setTitle(R.string.manager_apk_manager);

         cleanContainer = view.findViewById(R.id.cleanContainer);
         trashIcon = view.findViewById(R.id.trashIcon);

         emptyView = view.findViewById(R.id.emptyPage);

         View go = view.findViewById(R.id.goHomeButton);
         go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent(getActivity(), HomeActivity.class);
               intent.putExtra("HIDE_DRAWER_LAYOUT", true);
               startActivity(intent);

               // The screen finishes after starting the home screen, so it is not left on the back
               // stack.
               getActivity().finish();
            }
         });

         recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

         titlebar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               getActivity().finish();
            }
         });

         cleanText = (TextView) cleanContainer.findViewById(R.id.cleanTextView);

         cleanContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The presenter decides by scan state: during a scan this stops the scan, otherwise
               // it deletes the ticked files.
               presenter.onCleanClick();
            }
         });

      }

      private void initPresenter() {
         // The cast expects the host's presenter at position 0 to be an ApkManagerPresenter, as
         // ApkManagerActivity provides.
         if (getActivity() instanceof ActivityPresenterProvider) {
            presenter = (ApkManagerPresenter) ((ActivityPresenterProvider) getActivity()).
                    getPresenter(0);
            presenter.attachView(this);
         }

         // A null presenter from the provider already fails in attachView above, so this is
         // reached only when the host activity is not an ActivityPresenterProvider.
         if (presenter == null) {
            throw new NullPointerException("mPresenter is not created!");
         }
      }

      @Override
      public void onDestroyView() {
         super.onDestroyView();

         // The presenter's onResume only clears its view reference. The presenter outlives the
         // fragment's views and is destroyed with the activity.
         presenter.onResume();
         presenter = null;
      }

      @Override
      public Context getActivityContext() {
         return getActivity();
      }

      @Override
      public Context getApplicationContext() {
         return getActivity().getApplicationContext();
      }

      @Override
      public RecyclerView getRecyclerView() {
         return recyclerView;
      }

      @Override
      public View getEmptyView() {
         // Returns the separate header layout, not the emptyPage view.
         return headerView;
      }

      @Override
      public void showTitle(String title) {
         // Sets the clean button's label: the freed-size text, the nothing-selected text or the
         // stop-scanning text.
         cleanText.setText("" + title);
      }

      @Override
      public void showList() {
         if (trashIcon != null) {
            // Only ever makes the trash icon visible; nothing in this fragment hides it again.
            trashIcon.setVisibility(View.VISIBLE);
         }
      }

      @Override
      public void hideList() {
         if (emptyView != null) {
            // Reveals the emptyPage layout; the presenter calls this together with showProgress
            // when no section remains after a scan.
            emptyView.setVisibility(View.VISIBLE);
         }
      }

      @Override
      public void showProgress() {
         if (cleanContainer != null) {
            // Removes the clean button area, which the presenter does when the list ends up empty.
            cleanContainer.setVisibility(View.GONE);
         }
      }

      @Override
      public void hideProgress() {
         // The presenter calls this when storage is unavailable for scanning, which the toast
         // reports.
         Toast.makeText(getActivityContext(), "SD Card is UnMounted", Toast.LENGTH_SHORT).show();
      }

   }

   private interface ApkItemListener {
      void onItemOpen(int pos);

      void onItemCheckChanged(int pos, boolean isSelected);
   }

   /**
    * Watches one APK file for deletion and reports its path. FileObserver delivers events on its
    * own background thread, so the listener hands the work to the UI thread.
    */
   private static class ApkDirObserver extends FileObserver {

      protected final String tag = getClass().getSimpleName();

      interface FileChangeListener {
         void onFileChanged(String path);
      }

      private String path = null;
      private FileChangeListener listener;

      public ApkDirObserver(String path, FileChangeListener listener) {
         // Only deletion events are requested; other changes to the file do not reach onEvent.
         super(path, FileObserver.DELETE | FileObserver.DELETE_SELF);
         this.path = path;
         this.listener = listener;
      }

      @Override
      public void onEvent(int event, String path) {
         if (path == null) {
            // For events on the watched path itself FileObserver passes a null name, so the full
            // watched path is substituted; the model looks items up by that full path.
            path = this.path;
         }

         // Masking with ALL_EVENTS strips flag bits such as the directory flag so the event
         // matches the cases below.
         switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.DELETE:
            case FileObserver.DELETE_SELF:
               if (listener != null) {
                  listener.onFileChanged(path);
               }
               break;
         }
      }
   }

   /**
    * A scanned APK plus its UI state: the tick used for deletion and size totals, and a deletion
    * watcher on its file path.
    */
   public static class ApkItem extends ApkScanner.ApkItem {

      private boolean checked = false;
      private ApkDirObserver watcher = null;

      public ApkItem(ApkScanner.ApkItem item, ApkDirObserver.FileChangeListener l) {
         super(item);
         watcher = new ApkDirObserver(item.filePath, l);
      }

      /**
       * Built without a watcher, so startWatching and stopWatching do nothing for such an item.
       */
      public ApkItem () {
         super();
      }

      public boolean isChecked() {
         return checked;
      }

      public void setChecked(boolean checked) {
         this.checked = checked;
      }

      public void startWatching() {
         if (watcher != null) {
            watcher.startWatching();
         }
      }

      public void stopWatching() {
         if (watcher != null) {
            watcher.stopWatching();
         }
      }
   }

   public static class CategoryViewHolder extends ClickViewHolder {

      public TextView titleView;

      public CategoryViewHolder(View itemView,
                                OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
         super(itemView, clickListener, longClickListener);

         titleView = (TextView) itemView.findViewById(R.id.title);
      }

   }

   public static class ApkViewHolder extends ClickViewHolder {

      public ImageView iconView;
      public CheckBox checkBox;
      public ImageView installView;
      public TextView titleView;
      public TextView sizeView;
      public TextView infoView;
      private ApkItemListener listener;

      public ApkViewHolder(View itemView, OnItemClickListener clickListener,
                           OnItemLongClickListener longClickListener, ApkItemListener listener) {
         super(itemView, clickListener, longClickListener);

         iconView = (ImageView) itemView.findViewById(R.id.iconView);
         checkBox = (CheckBox) itemView.findViewById(R.id.selectedCheckBox);
         installView = (ImageView) itemView.findViewById(R.id.installImageView);
         titleView = (TextView) itemView.findViewById(R.id.titleTextView);
         sizeView = (TextView) itemView.findViewById(R.id.appSizeTextview);
         infoView = (TextView) itemView.findViewById(R.id.apkInfo);

         this.listener = listener;

         // The setChecked call in bindItem also fires this listener, which writes the same value
         // back and refreshes the clean button label.
         checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
               // getAdapterPosition counts header and section title rows; the adapter's getItem
               // turns it back into an item, and a row that is not an ApkItem is ignored there.
               int position = getAdapterPosition();
               if (ApkViewHolder.this.listener != null) {
                  ApkViewHolder.this.listener.onItemCheckChanged(position, isChecked);
               }
            }
         });

         this.installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               int position = getAdapterPosition();
               if (ApkViewHolder.this.listener != null) {
                  ApkViewHolder.this.listener.onItemOpen(position);
               }
            }
         });
      }
   }

   /**
    * Shows the model's sections as title rows and item rows, and handles row actions itself by
    * passing itself to each ApkViewHolder as its listener.
    */
   public static class ApkAdapter extends SectionAdapter<ApkItem, ClickViewHolder> implements ApkItemListener {

      protected final String tag = getClass().getSimpleName();

      private final HomeContract.ListPresenter presenter;

      public ApkAdapter(Context context, List<Section<ApkItem>> groups, HomeContract.ListPresenter presenter) {
         super(context, groups);

         if (presenter == null) {
            throw new NullPointerException("presenter must not be null!");
         }
         this.presenter = presenter;
      }

      @Override
      public void bindSection(ClickViewHolder holder, Section<ApkItem> section) {
         CategoryViewHolder vh = (CategoryViewHolder) holder;
         vh.titleView.setText(section.getName());
      }

      @Override
      public void bindItem(ClickViewHolder holder, ApkItem item) {
         ApkViewHolder vh = (ApkViewHolder) holder;

         // Installed APKs get the open icon and the others the install icon; onItemOpen uses the
         // same test to choose its action.
         if (item.isInstalled()) {
            vh.installView.setImageResource(R.drawable.download_open);
         } else {
            vh.installView.setImageResource(R.drawable.download_install);
         }

         vh.titleView.setText(item.appLabel);
         vh.sizeView.setText(Formatter.formatFileSize(context, item.fileSize));
         vh.infoView.setText("V" + item.versionName);

         IconLoader.getInstance(context).display(vh.iconView, item.appInfo);

         vh.checkBox.setChecked(item.isChecked());
      }

      @Override
      public ClickViewHolder createSectionHolder(ViewGroup parent, LayoutInflater inflater,
                                                 ClickViewHolder.OnItemClickListener clickListener,
                                                 ClickViewHolder.OnItemLongClickListener longClickListener) {
         View view = inflater.inflate(R.layout.apk_manager_category_title, parent, false);
         return new CategoryViewHolder(view, clickListener, longClickListener);
      }

      @Override
      public ClickViewHolder createItemHolder(ViewGroup parent, LayoutInflater inflater,
                                              ClickViewHolder.OnItemClickListener clickListener,
                                              ClickViewHolder.OnItemLongClickListener longClickListener) {
         View view = inflater.inflate(R.layout.apk_manager_item, parent, false);
         return new ApkViewHolder(view, clickListener, longClickListener, this);
      }

      @Override
      public void onItemOpen(int pos) {
         Object obj = getItem(pos);
         // Rows that do not resolve to an ApkItem are ignored.
         if (obj != null && obj instanceof ApkItem) {
            ApkItem item = (ApkItem) obj;
            if (item.isInstalled()) {
               // An installed APK is launched by its package name; otherwise the file path goes to
               // the installer, and any exception from starting the install is swallowed.
               NetworkUtils.openApp(context, item.packageName);
            } else {
               try {
                  ApkInstaller2.startInstall(context, item.filePath);
               } catch (Exception e) {
               }
            }
         }
      }

      @Override
      public void onItemCheckChanged(int pos, boolean isChecked) {
         // The whole update sits inside a catch-all, so a position that does not resolve leaves
         // every item unchanged.
         try {
            Object obj = getItem(pos);
            if (obj != null && obj instanceof ApkItem) {
               ApkItem item = (ApkItem) obj;
               item.setChecked(isChecked);

               // showContent only recomputes the clean button label from the sizes of all ticked
               // items.
               presenter.showContent();
            }
         } catch (Exception e) {
         }
      }

   }

   /**
    * Connects ApkManagerModel to the fragment. The model's callbacks arrive on the UI thread, and
    * the presenter turns the model's scan state (0 idle, 1 scanning) into header, button label and
    * empty-page updates. Calls that reach the view catch NullPointerException, so a missing view
    * before attachView or after the fragment's onDestroyView is tolerated.
    */
   public static class ApkManagerPresenter implements HomeContract.ListView2, HomeContract.ListPresenter {

      protected final String tag = getClass().getSimpleName();


      private Context context;
      private HomeContract.ListItemView view;
      private HomeContract.ContentModel model;
      private ApkAdapter adapter;


      public ApkManagerPresenter() {
      }

      @Override
      public void onCreate(Context context) {
         if (context == null) {
            throw new NullPointerException("context must not be null!");
         }
         this.context = context;

         // attachPresenter reads strings and registers a receiver through this presenter's
         // contexts, so context must be stored before it runs.
         model = new ApkManagerModel();
         model.attachPresenter(this);
         // onRefresh calls showEmpty before the adapter and view exist; the NullPointerException
         // catch in refreshAdapter absorbs that call, and attachView applies the header later.
         model.onRefresh();

         List list = (List) model.getData();
         // The adapter is given the model's own groups list, so sections the model adds or removes
         // show up once the adapter is notified.
         adapter = new ApkAdapter(this.context, list, this);

         // A blank footer as tall as the clean button leaves that much room after the last row.
         View footerView = new View(this.context);

         int height = this.context.getResources().getDimensionPixelSize(R.dimen.apk_mananger_clean_button_height);

         ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                 ViewGroup.LayoutParams.MATCH_PARENT, height);

         footerView.setLayoutParams(lp);

         adapter.setFooterView(footerView);
      }

      @Override
      public void attachView(HomeContract.ListItemView view) {
         this.view = view;

         // A new fragment view reuses this adapter and its items, so results already found survive
         // the fragment's view being rebuilt.
         refreshList();
      }

      private void refreshList() {
         try {
            RecyclerView recyclerView = view.getRecyclerView();
            LinearLayoutManager lm = new LinearLayoutManager(getActivityContext());
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);

            // getPosition returns the model's scan state, 0 when idle and 1 while scanning.
            int flag = model.getPosition();


            refreshAdapter(flag);

            updateCleanButton(flag);

            updateEmptyState(flag);
         } catch (NullPointerException e) {
         }
      }

      private void refreshAdapter(int flag) {
         try {
            // When idle the scanning header is removed; while scanning the fragment's header
            // layout is placed above the list.
            if (flag == 0) {
               adapter.removeHeaderView();
            } else if (flag == 1) {

               View emptyView = view.getEmptyView();
               adapter.setHeaderView(emptyView);

            }
         } catch (NullPointerException e) {
         }
      }

      private void updateEmptyState(int flag) {
         try {
            // Only after scanning, and only when no section holds items (empty sections are
            // removed from the list), does the empty page replace the clean button.
            if (flag == 0) {
               List<Section> apkSections = (List<Section>) model.getData();
               if (apkSections.size() == 0) {
                  view.hideList();
                  view.showProgress();
               }
            }
         } catch (NullPointerException e) {
         }
      }

      private void updateCleanButton(int flag) {
         try {
            if (flag == 0) {
               String title;
               // getDuration is the byte total of ticked items: ticked files of 3,000,000 and
               // 1,000,000 bytes give 4,000,000, which is formatted by Formatter.formatFileSize
               // into the apk_clean_button text. A total of zero selects the
               // apk_clean_empty_button text.
               long size = model.getDuration();
               if (size == 0) {
                  title = context.getResources().getString(R.string.apk_clean_empty_button);
               } else {
                  String formatSize = Formatter.formatFileSize(context, size);
                  title = String.format(context.getResources().getString(R.string.apk_clean_button), formatSize);
               }
               view.showTitle(title);
            } else {
               String stopString = context.getResources().getString(R.string.apk_stop_scanning);
               view.showTitle(stopString);
            }
         } catch (NullPointerException e) {
         }
      }

      @Override
      public void onResume() {
         // Drops only the view reference; the fragment calls this from onDestroyView, while the
         // model, adapter and scan continue.
         view = null;
      }

      @Override
      public void detachView() {
         // Called from the activity's onDestroy.
         model.destroy();
      }

      @Override
      public Context getActivityContext() {
         return context;
      }

      @Override
      public Context getApplicationContext() {
         return context.getApplicationContext();
      }

      public void onCleanClick() {
         // During a scan the button acts as stop: the scan is cancelled, the state becomes idle,
         // the scanning header goes and the label switches to the size text. When idle, the button
         // deletes the ticked files through the model.
         if (model.getPosition() == 1) {
            model.onRetry();
            adapter.removeHeaderView();
            updateCleanButton(model.getPosition());

            try {
               view.showList();
            } catch (NullPointerException e) {
            }

            updateEmptyState(model.getPosition());
         } else {
            model.onComplete();
         }
      }

      @Override
      public void showEmpty() {
         try {
            // The model calls this when a scan starts, so the scanning header can be put in place.
            refreshAdapter(model.getPosition());
         } catch (NullPointerException e) {
         }
      }

      @Override
      public void showError() {
         // The model calls this on the UI thread when the scan has delivered everything: the
         // header is removed, the trash icon is shown, and the idle label and empty state are
         // applied.
         adapter.removeHeaderView();

         try {
            view.showList();
         } catch (NullPointerException e) {
         }

         updateCleanButton(model.getPosition());

         updateEmptyState(model.getPosition());
      }

      @Override
      public void showLoading() {
         try {
            // The model calls this when storage is unavailable: hideProgress shows the toast, then
            // the screen is finished off the same way as after a completed scan.
            view.hideProgress();
         } catch (NullPointerException e) {
         }
         showError();
      }

      @Override
      public void hideLoading() {
         // A full rebind covers removals and install changes, whose row positions are not reported
         // one by one; the label and empty state are then refreshed.
         adapter.notifyDataSetChanged();

         updateCleanButton(model.getPosition());

         updateEmptyState(model.getPosition());
      }

      @Override
      public void showContent() {
         updateCleanButton(model.getPosition());
      }

      @Override
      public void setState(int flag) {
         int headercount = adapter.hasHeader() ? 1 : 0;
         // flag is a row index counted within the sections, and one is added while the scanning
         // header occupies row 0. For example, the first not-installed item found during a scan
         // reports its title as 0 and itself as 1, which become adapter positions 1 and 2.
         adapter.notifyItemInserted(flag + headercount);
      }

   }

   /**
    * Holds the two sections and the scan state. It is the scan listener and the file-change
    * listener, and it owns the package receiver. The sections are changed only on the UI thread,
    * through posted runnables, broadcast delivery or the presenter's click handling.
    */
   public static class ApkManagerModel implements ApkScanner.ScanListener,
           HomeContract.ContentModel, ApkDirObserver.FileChangeListener {

      protected final String tag = getClass().getSimpleName();
      private HomeContract.ListView2 presenter;
      private ApkScanner scanner;

      /**
       * Sections currently shown, in display order. The not-installed section is always inserted
       * first and the installed one appended, and a section is present only while it holds at
       * least one item.
       */
      private final List<Section<ApkItem>> groups = new ArrayList<Section<ApkItem>>();
      /**
       * Both sections exist from attachPresenter on, even while absent from groups. The code
       * treats getCount as items plus one title row: 2 means the first item was just added, 1
       * means the section is empty.
       */
      private Section<ApkItem> installedGroup;
      private Section<ApkItem> notInstalledGroup;
      // 0 = idle, 1 = scanning
      private int scanState = 0;
      private PackageChangeReceiver receiver;
      /**
       * Keeps the receiver from being registered or unregistered twice.
       */
      private boolean receiverRegistered = false;

      @Override
      public Object getData() {
         return getGroups();
      }

      @Override
      public void attachPresenter(HomeContract.ListView2 presenter) {
         this.presenter = presenter;

         String installed = presenter.getApplicationContext().getResources().getString(R.string.apkmanager_installed);
         String notinstalled = presenter.getActivityContext().getResources().getString(R.string.apkmanager_notinstalled);
         installedGroup = new Section<ApkItem>(installed);
         notInstalledGroup = new Section<ApkItem>(notinstalled);

         registerPackageReceiver();
      }

      @Override
      public void destroy() {
         // Stops every item's FileObserver so no deletion callbacks arrive after the screen is
         // gone.
         deselectGroup(installedGroup);
         deselectGroup(notInstalledGroup);

         unregisterPackageReceiver();

         // onRetry cancels any running scan and marks the state idle.
         onRetry();
      }

      private void unregisterPackageReceiver() {
         if (receiverRegistered) {
            receiverRegistered = false;

            presenter.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
         }

      }

      private void registerPackageReceiver() {
         if (!receiverRegistered) {
            receiverRegistered = true;

            receiver = new PackageChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a package: URI, so without this data scheme the filter
            // would match none of them.
            filter.addDataScheme("package");

            presenter.getApplicationContext().registerReceiver(receiver, filter);
         }
      }

      private void deselectGroup(Section<ApkItem> group) {
         if (group != null) {
            List<ApkItem> all = group.getItems();
            for (ApkItem item : all) {
               item.stopWatching();
            }
         }
      }

      @Override
      public void onRefresh() {
         // A previous scanner is released and cancelled first, so an older scan is stopped before
         // the new one begins.
         if (scanner != null) {
            scanner.release();
            scanner.cancel();
            scanner = null;
         }

         scanner = new ApkScanner(presenter.getApplicationContext(), this, 8, true);
         // The scanner runs on a fresh thread and reports through this model's ScanListener
         // methods; the state is set to 1 before showEmpty so the presenter puts up the scanning
         // header.
         new Thread(scanner).start();

         scanState = 1;
         presenter.showEmpty();
      }

      @Override
      public void onRetry() {
         if (scanner != null) {
            scanner.release();
            scanner.cancel();
         }

         // Items found so far stay in their sections; only the scan is stopped.
         scanState = 0;
      }

      @Override
      public int getPosition() {
         return scanState;
      }

      public List<Section<ApkItem>> getGroups() {
         return groups;
      }

      @Override
      public void onApksFound(List<ApkScanner.ApkItem> items) {
         // End of scan: the state goes idle at once, and the presenter update is posted to the UI
         // thread.
         scanState = 0;

         ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               presenter.showError();
            }
         });
      }

      @Override
      public void onApkFound(ApkScanner.ApkItem i) {

         if (i == null) {
            return;
         }

         // The wrapper is built on the scanner thread, while the section change and row
         // notifications are posted to the UI thread, where the adapter reads the lists.
         final ApkItem item = new ApkItem(i, this);

         if (i.isInstalled()) {
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  installedGroup.addItem(item);

                  // Installed rows come after the not-installed section. A count of 1 means that
                  // section has no items and is not in groups, so the installed section then
                  // starts at row 0. For example, with 3 not-installed items (count 4) the
                  // installed title is row 4.
                  int start = notInstalledGroup.getCount();
                  if (start == 1) {
                     start = 0;
                  }

                  // The section joins the list with its first item, and its title row is reported
                  // as inserted.
                  if (installedGroup.getCount() == 2) {
                     groups.add(installedGroup);

                     presenter.setState(start);
                  }

                  // Row of the new item is the title row plus count minus one, e.g. 4 + (2 - 1) =
                  // 5 for the first installed item in the example above.
                  int end = start + (installedGroup.getCount() - 1);

                  presenter.setState(end);
               }
            });
         } else {
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  notInstalledGroup.addItem(item);

                  if (notInstalledGroup.getCount() == 2) {
                     // The not-installed section always sits first, so its title is row 0 and its
                     // newest item is at row count - 1, e.g. row 2 when the count reaches 3.
                     groups.add(0, notInstalledGroup);

                     presenter.setState(0);
                  }

                  presenter.setState(notInstalledGroup.getCount() - 1);
               }
            });
         }

         // Watching starts on the scanner thread; onFileChanged posts any deletion back to the UI
         // thread.
         item.startWatching();

      }

      @Override
      public void onDirScanned(String path) {

      }

      @Override
      public void onStorageUnavailable() {
         // Scanning stops being reported as active, and the storage message is shown on the UI
         // thread.
         scanState = 0;

         ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               presenter.showLoading();
            }
         });
      }

      /**
       * Removes ticked items from one section. For each it stops the watcher, records its index
       * and file path, and deletes its download record through DownloadManager2.
       */
      private void collectChecked(Section<ApkItem> group, List<String> fileNames, List<Integer> indes) {
         List<ApkItem> removeItems = new ArrayList<ApkItem>();

         for (int i = 0; i < group.getItems().size(); i++) {
            ApkItem item = group.getItems().get(i);
            if (item.isChecked()) {
               item.stopWatching();

               // The recorded index is the item's position in the section's item list before any
               // removal.
               indes.add(i);

               fileNames.add(item.filePath);
               removeItems.add(item);
            }
         }

         // Removal happens in a second pass, so the index loop above sees the list unchanged.
         for (ApkItem item : removeItems) {
            group.getItems().remove(item);

            DownloadManager2.getInstance().deleteDownload(item.filePath);
         }

         // The section leaves the display list once only its title row remains.
         if (group.getCount() == 1) {
            groups.remove(group);
         }

         removeItems.clear();
      }

      @Override
      public void onComplete() {
         final List<String> apkFiles = new ArrayList<String>();
         final List<Integer> notInstalledPositions = new ArrayList<Integer>();
         final List<Integer> installedPositions = new ArrayList<Integer>();

         // Sections are updated before the files are touched; the watchers of removed items are
         // already stopped, so the deletions below do not come back through onFileChanged.
         collectChecked(notInstalledGroup, apkFiles, notInstalledPositions);
         collectChecked(installedGroup, apkFiles, installedPositions);

         // After removal nothing is ticked, so the rebind leaves the label on the nothing-selected
         // text and may show the empty page.
         presenter.hideLoading();
         presenter.showContent();

         //Delete apk file in background thread
         ThreadUtils.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
               for (String filePath : apkFiles) {
                  File file = new File(filePath);

                  file.delete();
               }
            }
         });
      }

      /**
       * Searches the installed section first, then the not-installed one, by exact filePath match;
       * returns null when the path belongs to no item.
       */
      private ApkItem findItem(String filePath) {
         ApkItem item = null;
         if (installedGroup != null) {
            item = findItemIn(installedGroup, filePath);
         }
         if (notInstalledGroup != null && item == null) {
            item = findItemIn(notInstalledGroup, filePath);
         }

         return item;
      }

      private ApkItem findItemIn(Section<ApkItem> group, String filePath) {
         for (ApkItem i : group.getItems()) {
            if (TextUtils.equals(filePath, i.filePath)) {
               return i;
            }
         }
         return null;
      }

      @Override
      public void onFileChanged(final String path) {
         // Called on the FileObserver thread; the lookup and removal are posted so the sections
         // are only touched on the UI thread.
         ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               removeDeleted(path);
            }
         });
      }

      private void removeDeleted(String path) {
         //We have got some info about a file, try to find it in
         //the groups.
         ApkItem item = findItem(path);
         if (item != null) {
            item.stopWatching();

            // removeItem is called on both sections, so the caller need not know which one holds
            // the item.
            installedGroup.removeItem(item);
            notInstalledGroup.removeItem(item);

            if (installedGroup.getCount() == 1) {
               groups.remove(installedGroup);
            }

            if (notInstalledGroup.getCount() == 1) {
               groups.remove(notInstalledGroup);
            }

            presenter.hideLoading();
            presenter.showContent();
         }
      }

      @Override
      public long getDuration() {
         // Returns bytes, the summed fileSize of ticked items in both sections; the presenter
         // shows it on the clean button.
         long total = 0;

         total += sumSize(notInstalledGroup);
         total += sumSize(installedGroup);

         return total;
      }

      private long sumSize(Section<ApkItem> group) {
         long total = 0;
         if (group != null) {
            for (ApkItem item : group.getItems()) {
               if (item.isChecked()) {
                  total += item.fileSize;
               }
            }
         }

         return total;
      }

      private class PackageChangeReceiver extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String value = intent.getDataString();
            // getDataString has the form package:<name>, so the part after the colon is the
            // package name.
            String[] ss = value.split(":");
            String packageName = ss[1];

            if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)) {
               onPackageInstalled(packageName);
            } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action)) {
               onPackageInstalled(packageName);
            }
         }
      }

      private void onPackageInstalled(String packageName) {

         if (packageName != null) {

            // Dynamically registered receivers without a handler get onReceive on the main thread,
            // so the sections can be read directly here.
            int versionCode = getVersionCode(packageName, presenter.getApplicationContext());

            markInstalled(packageName, versionCode);
            presenter.hideLoading();
         }
      }

      private void markInstalled(String packageName, int versionCode) {
         if (notInstalledGroup != null) {
            for (ApkItem notInstalledItem : notInstalledGroup.getItems()) {
               // Only not-installed items with the same package and versionCode are switched. They
               // stay in the not-installed section but bind with the open icon and open the app
               // when tapped. For example, an APK of version 12 is marked when the installed
               // package reports 12, but not when it reports 13.
               if (notInstalledItem.versionCode == versionCode
                       && TextUtils.equals(packageName, notInstalledItem.packageName)) {

                  notInstalledItem.packageType = ApkScanner.ApkItem.PackageType.TYPE_INSTALLED;
               }
            }
         }
      }

      private int getVersionCode(String packageName, Context mContext) {
         PackageInfo pi;
         // Stays 0 when the package is not found, which matches no item unless that item's
         // versionCode is 0.
         int versionCode = 0;
         try {
            pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
         } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
         }

         return versionCode;
      }

   }

}
