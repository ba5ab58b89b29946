/*
 * Search suggestion popup shown as a drop-down under a view, listing mixed items (apps, topics,
 * two ringtone kinds and plain text) whose numeric css code picks the row layout. Each row's tag
 * holds a holder, and the shared click listener uses the holder type to choose between a
 * dispatched action and a search for the row's text. While the popup is showing it listens to the
 * download manager, so app rows can show live download state. The owner supplies the context and
 * receives show and dismiss notices through DropDownCallback. The owner should call setData before
 * or after show, and each show is paired with the listener removal in the dismiss listener.
 */
package core.mvp.view.business.dropdown;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.support.DownloadProgressListener;
import core.feature.stats.EventReporter;
import core.global.InstanceTracker;
import core.mvp.view.business.activity.SearchResultActivity;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.ViewHelper;
import core.util.TextHighlighter;
import core.view.VSImageView;
import core.view.VSRatingBar;
import core.view.downloadbtn.CircleDownloadBtn;

import java.util.List;

public class DropDownWindow extends PopupWindow {
    private final boolean enabled = false;
    private final String className = getClass().getSimpleName();

    private ListView listView;
    private DropDownAdapter adapter;
    private DropDownCallback callback;
    /**
     * Registered with the download manager in show and removed in the dismiss listener, so
     * download updates only reach the adapter while the popup is visible.
     */
    private DownloadProgressListener downloadListener = new DownloadProgressListener() {
        @Override
        public void onProgress(String id, int downState) {
            if (adapter != null) {
                adapter.updateDownloadState(id, downState);
            }
        }
    };
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every row view carries its holder as its tag, set by the bind methods, so the
            // holder's class tells which kind of item was tapped.
            Object object = view.getTag();
            Context context = view.getContext();
            // Every tap is reported with the same event name before it is handled, whatever the
            // row type.
            EventReporter.sendEvent(context, "S000D6", null);
            if (object instanceof BaseHolder) {
                if (object instanceof AppHolder) {
                    AppHolder holder = (AppHolder) object;
                    Bundle bundle = new Bundle();
                    ActivityDispatcher.dispatchAction(105, context, holder.item, bundle);
                } else if (object instanceof TopicHolder) {
                    TopicHolder holder = (TopicHolder) object;
                    Bundle bundle = new Bundle();
                    ActivityDispatcher.dispatchAction(102, context, holder.item, bundle);
                } else if (object instanceof RingtoneAltHolder) {
                    RingtoneAltHolder holder = (RingtoneAltHolder) object;
                    Bundle bundle = new Bundle();
                    ActivityDispatcher.dispatchAction(104, context, holder.item, bundle);
                } else {
                    // The remaining BaseHolder subclass the adapter creates is RingtoneHolder.
                    // Each of the four holder kinds dispatches its own action code with its item
                    // and an empty bundle.
                    RingtoneHolder holder = (RingtoneHolder) object;
                    Bundle bundle = new Bundle();
                    ActivityDispatcher.dispatchAction(103, context, holder.item, bundle);
                }
            } else if (object instanceof NormalHolder) {
                NormalHolder holder = (NormalHolder) object;
                Intent intent = SearchResultActivity.createIntent(context, holder.text);
                // NEW_TASK lets startActivity work even when the view's context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // Each tap closes the popup after the action has started, including for a tag of an
            // unknown type.
            dismiss();
        }
    };

    public DropDownWindow(DropDownCallback callback) {
        super(callback.getContext());
        this.callback = callback;

        Context context = callback.getContext();
        InstanceTracker.getInstance().add(this);
        View view = LayoutInflater.from(context).inflate(R.layout.search_drop_dpwn_window, null);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The popup height is fixed at 40% of the display height, for example 768 px on a 1920 px
        // tall screen.
        int height = (int) (dm.heightPixels * 0.4);
        setContentView(view);
        setHeight(height);
        // A non-focusable popup leaves input focus on the anchor, for example a search field, so
        // typing can go on while suggestions are shown.
        setFocusable(false);
        setOutsideTouchable(true);
        setTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it. update() applies these settings to the window.
        setBackgroundDrawable(new BitmapDrawable());
        update();

        listView = (ListView) view.findViewById(R.id.listView);

        // Any dismissal, including a tap outside that bypasses the overridden dismiss(), notifies
        // the callback, stops download updates and unregisters the popup from the instance
        // tracker.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                DropDownWindow.this.callback.onDismiss();
                DownloadManager2.getInstance().removeListener(downloadListener);
                InstanceTracker.getInstance().remove(DropDownWindow.this);
            }
        });
    }

    public void setData(List<VSCommonItem> list) {
        // A null or empty list is ignored, so the rows already shown stay as they were.
        if (list == null || list.isEmpty()) {
            return;
        }
        // The adapter is created once, on the first non-empty list. Later calls only swap its
        // items.
        if (adapter == null) {
            adapter = new DropDownAdapter(callback.getContext(), itemClickListener);
            listView.setAdapter(adapter);
        }
        adapter.setItems(list);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        callback.onDismiss();
    }

    public void show(View view, int screenWidth) {
        // Returns early when already showing, so the download listener is not registered twice and
        // onShow is not repeated.
        if (isShowing()) {
            return;
        }
        int margin = (int) view.getContext().getResources().getDimension(R.dimen.margin_10dp);
        // The width leaves one margin on each side, and the x offset shifts the popup by one
        // margin. For example, a 1080 px screen with a 30 px margin gives a 1020 px wide popup
        // starting 30 px from the anchor's left edge.
        setWidth(screenWidth - 2 * margin);
        showAsDropDown(view, margin, 0);

        DownloadManager2.getInstance().addListener(downloadListener);
        callback.onShow();
    }

    /**
     * Turns VSCommonItem lists into rows, using view types so recycled views always come back with
     * the holder class their bind method expects.
     */
    public class DropDownAdapter extends BaseAdapter {
        private List<VSCommonItem> items;
        private LayoutInflater inflater;
        private View.OnClickListener clickListener;

        public DropDownAdapter(Context context, View.OnClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;

        }

        public void setItems(List<VSCommonItem> items) {
            // The list is kept by reference, so changes made through updateDownloadState and
            // bindApp write into the caller's items.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // With no items, getCount is 0, so the null return is only reached if a caller asks
            // for a row that cannot exist.
            if (items == null) {
                return null;
            }
            if (position < 0 || position >= items.size()) {
                throw new IndexOutOfBoundsException();
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // It must match the number of distinct values getItemViewType can return (0 to 4), or
            // the ListView could hand a view of another type to a bind method and the holder cast
            // would fail.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            VSCommonItem item = (VSCommonItem) getItem(position);
            // css 6000 to 6003 map to the app, topic, alternate ringtone and ringtone rows in that
            // order. Any other value, for example 0, is drawn as a plain text row.
            int type = item.css;
            if (6000 == type) {
                return 0;
            }
            if (6001 == type) {
                return 1;
            }
            if (6002 == type) {
                return 2;
            }
            if (6003 == type) {
                return 3;
            }
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            VSCommonItem item = (VSCommonItem) getItem(position);

            View view = null;
            switch (type) {
                case 0:
                    view = bindApp(convertView, parent, item);
                    break;
                case 1:
                    view = bindTopic(convertView, parent, item);
                    break;
                case 2:
                    view = bindRingtoneAlt(convertView, parent, item);
                    break;
                case 3:
                    view = bindRingtone(convertView, parent, item);
                    break;
                default:
                    view = bindNormal(convertView, parent, item);
                    break;
            }
            // The same listener is attached to every row, and it works from the holder in the
            // row's tag.
            view.setOnClickListener(clickListener);
            return view;
        }

        @NonNull
        private View bindNormal(View convertView, ViewGroup parent, VSCommonItem item) {
            View view = null;
            NormalHolder holder = null;
            if (convertView == null) {
                holder = new NormalHolder();
                view = inflater.inflate(R.layout.item_drop_down_window_normal, parent, false);
                holder.title = (TextView) view.findViewById(R.id.item_drop_down_normal_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (NormalHolder) view.getTag();
            }
            holder.title.setText(item.title);
            // The holder keeps the title text itself, since the click listener starts a search
            // with it rather than dispatching the item.
            holder.text = item.title;
            return view;
        }

        @NonNull
        private View bindRingtone(View convertView, ViewGroup parent, @NonNull VSCommonItem item) {
            View view = null;
            RingtoneHolder holder = null;
            if (convertView == null) {
                holder = new RingtoneHolder();
                view = inflater.inflate(R.layout.item_drop_down_window_ringtone, parent, false);
                holder.icon = (VSImageView) view.findViewById(R.id.item_drop_down_ringtone_icon);
                holder.titleView = (TextView) view.findViewById(R.id.item_ringtone_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (RingtoneHolder) view.getTag();
            }
            holder.icon.setImageUrl(item.icon);
            holder.titleView.setText(item.title);
            holder.item = item;
            return view;
        }

        @NonNull
        private View bindRingtoneAlt(View convertView, ViewGroup parent, @NonNull VSCommonItem item) {
            View view = null;
            RingtoneAltHolder holder = null;
            if (convertView == null) {
                holder = new RingtoneAltHolder();
                // It uses the same layout as bindRingtone but a different holder class, which is
                // the only thing that makes the click listener dispatch a different action for
                // these rows.
                view = inflater.inflate(R.layout.item_drop_down_window_ringtone, parent, false);
                holder.icon = (VSImageView) view.findViewById(R.id.item_drop_down_ringtone_icon);
                holder.titleView = (TextView) view.findViewById(R.id.item_ringtone_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (RingtoneAltHolder) view.getTag();
            }
            holder.icon.setImageUrl(item.icon);
            holder.titleView.setText(item.title);
            holder.item = item;
            return view;
        }

        @NonNull
        private View bindTopic(View convertView, ViewGroup parent, VSCommonItem item) {
            View view = null;
            TopicHolder holder = null;
            if (convertView == null) {
                holder = new TopicHolder();
                view = inflater.inflate(R.layout.item_drop_down_window_topic, parent, false);
                holder.icon = (VSImageView) view.findViewById(R.id.item_drop_down_topic_icon);
                holder.titleView = (TextView) view.findViewById(R.id.item_topic_title);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TopicHolder) view.getTag();
            }
            holder.icon.setImageUrl(item.icon);
            holder.titleView.setText(item.title);
            holder.item = item;
            return view;
        }

        @NonNull
        private View bindApp(View convertView, ViewGroup parent, @NonNull VSCommonItem item) {
            View view = null;
            AppHolder holder = null;
            if (convertView == null) {
                holder = new AppHolder();
                view = inflater.inflate(R.layout.item_drop_down_window_app, parent, false);
                holder.icon = (VSImageView) view.findViewById(R.id.iconVSImageView);
                holder.titleView = (TextView) view.findViewById(R.id.titleTextView);
                holder.ratingBar = (VSRatingBar) view.findViewById(R.id.llRate);
                holder.infoText = (TextView) view.findViewById(R.id.infoTextView);
                holder.introduceText = (TextView) view.findViewById(R.id.introduceTextView);
                holder.downloadBtn = (CircleDownloadBtn) view.findViewById(R.id.download_item_id);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (AppHolder) view.getTag();
            }
            // The holder's item is refreshed on every bind, because a recycled row now stands for
            // a different entry and the click listener dispatches holder.item.
            holder.item = item;
            holder.icon.setImageUrl(item.icon);

            holder.titleView.setText(item.title);

            float rating = item.rating;
            // Written as "not less than 5" so that values above 5, and NaN (for which every
            // comparison is false), both become 5. For example, 7.2 shows as 5, while 3.5 is kept.
            if (!(rating < 5)) {
                rating = 5;
            }
            holder.ratingBar.setRating(rating);
            if (item.total_count == null) {
                holder.infoText.setText(item.size);
            } else {
                // For a total_count of "1200" and a size of "15MB", the text is "1200 | 15MB", and
                // the highlighter is given 4, the length of the count prefix.
                String text = item.total_count + " | " + item.size;
                TextHighlighter.highlight(holder.infoText, item.total_count.length(), text);
            }
            holder.introduceText.setText(item.description_short);
            DownloadManager2 manager = DownloadManager2.getInstance();
            // The download manager's record wins over the item's own state and is copied back into
            // the item. Items with no record show state 0.
            VSCommonItem downLoadItem = manager.getDownload(item.objid);
            if (downLoadItem != null) {
                item.downloadState = downLoadItem.downloadState;
                holder.downloadBtn.updateState(downLoadItem.downloadState);
            } else {
                holder.downloadBtn.updateState(0);
            }
            // The button carries the item under tag_info for the shared ItemClickListener, and a
            // new listener instance is set on each bind.
            holder.downloadBtn.setTag(R.id.tag_info, item);
            holder.downloadBtn.setOnClickListener(new ViewHelper.ItemClickListener());
            return view;
        }

        /**
         * Updates only the first item whose objid matches, then redraws the list. A null id
         * matches only items whose objid is also null.
         */
        public void updateDownloadState(String id, int downState) {
            for (int i = 0; i < getCount(); i++) {
                VSCommonItem item = (VSCommonItem) getItem(i);
                if (item != null && TextUtils.equals(item.objid, id)) {
                    item.downloadState = downState;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * These holder classes are used both to cache row views and as type markers for the click
     * listener, so each row kind needs its own class even when the fields are the same.
     */
    public static class BaseHolder {
        public TextView titleView;
        public VSCommonItem item;
        public VSImageView icon;
    }

    public static class AppHolder extends BaseHolder {
        public TextView infoText;
        public TextView introduceText;
        public CircleDownloadBtn downloadBtn;
        public VSRatingBar ratingBar;
    }

    public static class TopicHolder extends BaseHolder {
    }

    public static class RingtoneAltHolder extends BaseHolder {
    }

    public static class RingtoneHolder extends BaseHolder {
    }

    /**
     * It does not extend BaseHolder, which is why the click listener checks for it in a separate
     * branch and starts a search with its text.
     */
    public static class NormalHolder {
        public TextView title;
        public String text;
    }

    /**
     * Supplies the context used to build the popup and its adapter, and is told when the popup is
     * shown and dismissed.
     */
    public interface DropDownCallback {
        void onShow();

        void onDismiss();

        Context getContext();
    }
}
