/*
 * Offers a grid of up to nine apps for batch download in a popup dialog. checkAndShow compares
 * today's day-of-year with the one stored at the last popup and, when they are three or more
 * apart, posts a request for either the "installmust" kind (type 210, chosen when the INSTALL_MUST
 * preference is true) or the "popup" kind (type 211). The response is parsed on a background
 * thread, apps whose version already matches are dropped, and the dialog is built on the UI thread
 * only if items remain. Inside the dialog each PopupItem's selected flag is shared by the grid,
 * the select-all toggle and the download button, which hands selected items to DownloadManager2.
 * The IS_INSTALLMUST preference, written when the request is made, later decides which event codes
 * the quit and download buttons report.
 */
package core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.stats.EventReporter;
import core.feature.stats.StatConfig;
import core.mvp.base.ThreadUtils;
import core.preference.VSPref;
import core.url.ApiUrls;
import core.util.AppActions;
import core.util.NetworkUtils;
import core.viewV2.ImageTitleView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InstallMustDialog extends Dialog {
    private static final String TAG = InstallMustDialog.class.getSimpleName();
    /**
     * Holds the parsed title, type and item list; the same list object is handed to GridAdapter,
     * so selection changes made through popupData.items appear in the grid once
     * notifyDataSetChanged runs.
     */
    private final PopupData popupData;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView quitView;
    private TextView downloadButton;
    private ImageView selectAllView;
    private GridView gridView;
    private GridAdapter adapter;

    /**
     * bindViews must run first because the title, listener and grid setup below all use the bound
     * fields. An empty server title falls back by type, e.g. type 210 gives R.string.install_must
     * and type 211 gives R.string.install_popup.
     */
    public InstallMustDialog(Context context, PopupData popupData) {
        super(context, R.style.GameDialog);
        setContentView(R.layout.dialog_install_must_layout);

        this.popupData = popupData;
        bindViews();

        if (TextUtils.isEmpty(popupData.title)) {
            if (popupData.type == 210) {
                titleView.setText(R.string.install_must);
            } else {
                titleView.setText(R.string.install_popup);
            }
        } else {
            titleView.setText(popupData.title);
        }
        // The subtitle is always this fixed resource, and it is hidden entirely when
        // StatConfig.language is "id".
        subtitleView.setText(R.string.install_must_content);
        if(StatConfig.language.equals("id")){
            subtitleView.setVisibility(View.GONE);
        }
        bindListeners();
        initGrid(context);
        // Starts checked because every PopupItem is created with selected = true.
        selectAllView.setSelected(true);

        // The dialog takes 90% of the screen width.
        setWidthRatio(0.9);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.gc();
            }
        });
    }

    /**
     * 距上次弹出至少3天时向服务器请求弹窗数据，INSTALL_MUST 标志决定请求 installmust 还是 popup
     */
    public static void checkAndShow(final Context context) {
        if (context == null) {
            throw new NullPointerException();
        }

        // The application context is what the network callback later keeps and uses to build the
        // dialog.
        final Context appContext = context.getApplicationContext();
        // LAST_POPUP_TIME holds a day-of-year written after the last successful response; e.g.
        // stored 10 and today 12 gives 2, so nothing is requested, while today 13 gives 3 and a
        // request goes out.
        int lastTime = VSPref.getInt(appContext, "LAST_POPUP_TIME");
        Calendar calendar = Calendar.getInstance();
        int currentTime = calendar.get(Calendar.DAY_OF_YEAR);
        // Defaults to the ordinary popup (211); the INSTALL_MUST flag switches the request to the
        // install-must kind (210).
        int popupType = 211;
        if (VSPref.getBoolean(appContext, "INSTALL_MUST")) {
            popupType = 210;
        }

        if (Math.abs(currentTime - lastTime) >= 3) {
            if (popupType == 210) {
                // The "shown" event is reported when the request is sent, before it is known
                // whether any dialog will appear.
                EventReporter.sendEvent(appContext, "A000D5", null);
            } else {
                EventReporter.sendEvent(appContext, "A000D8", null);
            }
            requestPopup(appContext, popupType);
        }
    }

    private static void requestPopup(final Context context, int popupType) {
        if (context == null) {
            throw new NullPointerException();
        }

        // IS_INSTALLMUST records which kind was last requested, so the quit and download buttons
        // report the matching event pair.
        if (popupType == 210) {
            VSPref.set(context, "IS_INSTALLMUST", true);
        } else {
            VSPref.set(context, "IS_INSTALLMUST", false);
        }
        
        // The category string drives both the URL and the stat params, and the callback maps it
        // back to the numeric type for the parsed data.
        final String popupCategory = (popupType == 210) ? "installmust" : "popup";
        String url = ApiUrls.getPopupUrl(popupCategory);
        core.global.HttpClient.Callback callback = new core.global.HttpClient.Callback() {

            @Override
            public void onSuccess(final String response) {
                // Parsing and preference writes run off the UI thread; only the dialog
                // construction is posted back to the UI thread.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        PopupData data = parseData(context, response);
                        data.type = "installmust".equals(popupCategory) ? 210 : 211;
                        // With no uninstalled apps left no dialog appears, but the day is still
                        // recorded below, so the next request waits another three days.
                        if (data != null && data.items != null && !data.items.isEmpty()) {
                            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new InstallMustDialog(context, data).show();
                                }
                            });
                        }

                        Calendar calendar = Calendar.getInstance();
                        int currentTime = calendar.get(Calendar.DAY_OF_YEAR);
                        // Stored on every successful response, whether or not a dialog was shown.
                        VSPref.set(context, "LAST_POPUP_TIME", currentTime);
                        // 只有 installmust 类型才需要把 INSTALL_MUST 置为 false
                        if ("installmust".equals(popupCategory)) {
                            // While the flag stays false, later checks request the ordinary popup
                            // type 211.
                            VSPref.set(context, "INSTALL_MUST", false);
                        }
                    }
                };
                ThreadUtils.getInstance().runOnBackground(runnable);
            }

            @Override
            public void onFailure(String errMsg) {
            }
        };
        core.global.HttpClient.getInstance().newPostRequest().setCacheMode(core.global.HttpClient.CacheMode.NoCache).setUrl(url)
                .setParams(ApiUrls.getStatParams(context, popupCategory)).setCallback(callback).execute();
    }

    /**
     * Never returns null. A JSONException stops parsing but keeps items already added, e.g. if the
     * fourth entry lacks "apk" the first three stay and the rest are skipped; a response without
     * "data" yields no items.
     */
    private static PopupData parseData(Context context, String response) {
        PopupData popupData = new PopupData();
        try {
            JSONTokener jsonTokener = new JSONTokener(response);
            JSONObject rootObject = new JSONObject(jsonTokener).getJSONObject("data");
            JSONObject dataObj = rootObject.getJSONObject("data");

            if (dataObj.has("subtitle")) {
                popupData.subtitle = dataObj.getString("subtitle");
            }
            if (dataObj.has("title")) {
                popupData.title = dataObj.getString("title");
            }

            // 结构：data:{data:{title=,subtitle=},detail_data:[xxx,xxx]}，最多取9个
            JSONArray jsonArray = rootObject.getJSONArray("detail_data");
            int length = jsonArray.length();
            // Caps reading at nine entries, e.g. 12 entries give 9 reads; fewer may be shown once
            // installed apps are filtered out.
            length = (length > 9) ? 9 : length;
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                VSCommonItem app = new VSCommonItem();
                app.title = jsonObject.getString("name");
                app.icon = jsonObject.getString("icon");
                app.version_code = jsonObject.getInt("version_code");
                app.download_url = jsonObject.getString("apk");
                app.objid = jsonObject.getString("appid");
                app.version_name = jsonObject.getString("version_name");
                app.size = jsonObject.getString("size");
                app.detailDownloadPosition = jsonObject.getString("p_detail");
                app.listDownloadPosition = jsonObject.getString("p_list");

                if (jsonObject.has("total_count")) {
                    app.total_count = jsonObject.getString("total_count");
                }

                // This flag on VSCommonItem is separate from PopupItem.selected, which is what the
                // grid and downloads use.
                app.isSelected = true;
                // 判断是否已经安装，未安装的放入列表
                if (!AppActions.isVersionMatch(context, app.objid, app.version_code)) {
                    PopupItem item = new PopupItem(app);
                    popupData.items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return popupData;
    }

    private void initGrid(Context context) {
        // Three columns lay the nine-item maximum out as a 3x3 grid.
        gridView.setNumColumns(3);

        // Attached to each cell's image and check icon; the item is read from the R.id.tag_info
        // tag that getView sets, and the select-all state is recomputed so it clears when any item
        // is unchecked and sets again once all are checked.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupItem info = (PopupItem) v.getTag(R.id.tag_info);
                if (info != null) {
                    info.selected = !info.selected;
                    selectAllView.setSelected(isAllSelected());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        adapter = new GridAdapter(context, popupData.items, clickListener);
        gridView.setAdapter(adapter);
    }

    /**
     * Width is screen width times ratio, e.g. 1080 px at 0.9 gives 972 px; height wraps the
     * content. The system alert window type lets a dialog built on the application context from
     * requestPopup be shown.
     */
    private void setWidthRatio(double ratio) {
        Window window = this.getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        layoutParams.width = (int) (metrics.widthPixels * ratio);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    private void bindViews() {
        subtitleView = (TextView) findViewById(R.id.dialog_sub_titles);
        quitView = (ImageView) findViewById(R.id.install_must_quit);
        titleView = (TextView) findViewById(R.id.dialog_titles);
        downloadButton = (TextView) findViewById(R.id.install_must_download_btn);
        selectAllView = (ImageView) findViewById(R.id.install_must_download_allchecks);
        gridView = (GridView) findViewById(R.id.content);
    }

    private void bindListeners() {
        quitView.setOnClickListener(quitClickListener);
        downloadButton.setOnClickListener(downloadClickListener);
        selectAllView.setOnClickListener(selectAllClickListener);
    }

    /**
     * Reports the dismissal event that matches the kind of popup last requested.
     */
    private View.OnClickListener quitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (VSPref.getBoolean(getContext(), "IS_INSTALLMUST")) {
                EventReporter.sendEvent(getContext(), "A000D7", null);
            } else {
                EventReporter.sendEvent(getContext(), "A000D10", null);
            }
            dismiss();
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (VSPref.getBoolean(getContext(), "IS_INSTALLMUST")) {
                EventReporter.sendEvent(getContext(), "A000D6", null);
            } else {
                EventReporter.sendEvent(getContext(), "A000D9", null);
            }

            boolean isWifi = NetworkUtils.isWifi(getContext());
            boolean onlyWifi = VSPref.getBoolean(getContext(), "ONLY_WIFI_DOWNLOAD");
            // The warning dialog opens only off Wi-Fi with the Wi-Fi-only setting on and at least
            // one item selected; otherwise selected items download straight away, and none
            // download if nothing is selected.
            if (!isWifi && onlyWifi && hasSelected()) {
                showWarningDialog(getContext());
            } else {
                downloadSelected();
            }
            // The main dialog closes on both paths; the warning dialog still reaches popupData
            // through this instance's methods.
            dismiss();
        }
    };

    private View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new state flips the select-all view's own state rather than inspecting items,
            // e.g. with one item unchecked the view is unselected, so a tap selects every item.
            boolean selected = !selectAllView.isSelected();
            selectAllView.setSelected(selected);
            if (popupData != null && popupData.items != null) {
                for (PopupItem item : popupData.items) {
                    item.selected = selected;
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns false for a missing or empty list, so the download button then downloads nothing and
     * shows no warning.
     */
    private boolean hasSelected() {
        if (popupData != null && popupData.items != null) {
            for (PopupItem item : popupData.items) {
                if (item.selected) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * An empty list counts as all selected.
     */
    private boolean isAllSelected() {
        if (popupData != null && popupData.items != null) {
            for (PopupItem item : popupData.items) {
                if (!item.selected) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    private void downloadSelected() {
        if (popupData != null && popupData.items != null) {
            for (PopupItem item : popupData.items) {
                if (item.selected) {
                    startDownload(item.item, popupData.type);
                }
            }
        }
    }

    /**
     * The source tag A10 or A11 follows PopupData.type, which is set from the requested popup
     * type.
     */
    private void startDownload(VSCommonItem app, int type) {
        // Type 210 tags the download source A10; any other type tags it A11.
        if(type == 210){
        	 app.vsFullFrom = "A10";
        }else{
        	 app.vsFullFrom = "A11";
        }
        app.activityName = getContext().getClass().getSimpleName();
        DownloadManager2.getInstance().addItem(app);
    }

    /**
     * type defaults to 210 but requestPopup overwrites it after parsing; the list starts with
     * capacity 10 for at most nine items.
     */
    private static class PopupData {
        public String subtitle;
        public String title;
        public int type = 210;
        public List<PopupItem> items = new ArrayList<PopupItem>(10);
    }

    private static class PopupItem {
        public boolean selected = true;
        public VSCommonItem item;

        public PopupItem(VSCommonItem item) {
            this.item = item;
        }
    }

    /**
     * OK saves the checkbox choice and downloads the selected items; Cancel saves the choice and
     * downloads nothing.
     */
    private void showWarningDialog(Context context) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setContentText(R.string.dialog_download_warning_content);
        dialog.setOkListener(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWifiChoice(dialog, true);
                downloadSelected();
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(R.string.global_btnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWifiChoice(dialog, false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Nothing is saved unless the dialog's checkbox is ticked; then NETWORK_NOT_SHOW is stored as
     * true, and choosing download also turns ONLY_WIFI_DOWNLOAD off.
     */
    private void saveWifiChoice(CommonDialog dialog, boolean download) {
        if (dialog.checkImage.isSelected()) {
            VSPref.set(getContext(), "NETWORK_NOT_SHOW", dialog.checkImage.isSelected());
            if (download) {
                VSPref.setUserValue(getContext(), false, "ONLY_WIFI_DOWNLOAD");
            }
        }
    }

    /**
     * Reads the dialog's own item list and renders selection from each PopupItem's flag.
     */
    private static class GridAdapter extends BaseAdapter {
        private Context context;
        private List<PopupItem> items;
        private View.OnClickListener clickListener;

        public GridAdapter(Context context, List<PopupItem> items, View.OnClickListener listener) {
            if (context == null) {
                throw new NullPointerException();
            }
            this.context = context;
            this.items = items;
            this.clickListener = listener;
        }

        @Override
        public int getCount() {
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Listeners are attached only when a cell is first created; item data and tags are
            // rebound on every call, so a recycled cell's click always refers to its current item.
            ImageTitleView view = (ImageTitleView) convertView;
            if (convertView == null) {
                view = new ImageTitleView(context);
                view.imageView.setOnClickListener(clickListener);
                view.iconView.setOnClickListener(clickListener);
                // The cell itself gets no click handler; only the image and check icon toggle
                // selection.
                view.setOnClickListener(null);
            }

            PopupItem item = (PopupItem) getItem(position);
            view.titleView.setText(item.item.title);
            view.imageView.setImageUrl(item.item.icon);
            view.iconView.setImageResource(R.drawable.install_must_checked_box);
            // The checked-box drawable reflects the selected state, so this flag decides checked
            // or unchecked.
            view.iconView.setSelected(item.selected);
            view.imageView.setTag(R.id.tag_info, item);
            view.iconView.setTag(R.id.tag_info, item);
            return view;
        }
    }
}
