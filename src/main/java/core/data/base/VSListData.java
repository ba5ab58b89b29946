package core.data.base;

import android.content.Context;

import core.feature.download.DownloadManager2;
import core.mvp.base.JsonItemParser;
import core.mvp.presenter.PageData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a server list: {"msg", "time", "data": {"data": [items], "paging": {..},
 * "extra_data": {..}}}. Items are parsed into the builder's item class; the post handler then
 * reshapes the list for its screen.
 */
@SuppressWarnings("unchecked")
public class VSListData<T> implements VSBaseData, PageData {

    private static final long serialVersionUID = 3406524745287853498L;

    public List<T> list = new ArrayList<T>();

    /** The extra_data object as JSON text, read by the post handlers. */
    public String extra;

    private final VSPage page = new VSPage();
    private String msg;
    private long time;
    private long requestDuration;
    private long requestParseDuration;
    private long parseDuration;
    private transient Class<?> itemType;
    private transient PostHandler handler;

    protected VSListData() {
        itemType = VSCommonItem.class;
    }

    public VSListData(Builder builder) {
        itemType = builder.mItemType == null ? VSCommonItem.class : builder.mItemType;
        handler = builder.mHandler;
    }

    public void parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            msg = root.optString("msg");
            time = root.optLong("time");
            JSONObject data = root.optJSONObject("data");
            if (data == null) return;
            JSONObject paging = data.optJSONObject("paging");
            if (paging != null) page.parse(paging);
            JSONObject extraData = data.optJSONObject("extra_data");
            if (extraData != null) extra = extraData.toString();
            JSONArray items = data.optJSONArray("data");
            if (items == null) return;
            for (int i = 0; i < items.length(); i++) {
                T item = (T) JsonItemParser.fromJson(items.getJSONObject(i), (Class<VSCommonItem>) itemType);
                if (item != null) list.add(item);
            }
        } catch (Exception e) {
            msg = e.getMessage();
        }
    }

    /** Gives each item (and its sub items) the state of its download or installed app. */
    public void bindDownloadInfo(Context context) {
        for (T t : list) {
            if (!(t instanceof VSCommonItem)) continue;
            VSCommonItem item = (VSCommonItem) t;
            item.downloadState = DownloadManager2.getInstance().getState(context, item.objid, item.version_code);
            if (item.items == null) continue;
            for (VSCommonItem sub : item.items) {
                sub.downloadState = DownloadManager2.getInstance().getState(context, sub.objid, sub.version_code);
            }
        }
    }

    public void onJsonParsed() {
        if (handler != null) handler.onPostHandle(this);
    }

    public void appendItemData(int index, VSCommonItem item) {
        list.add(index, (T) item);
    }

    public PostHandler getPostHandler() {
        return handler;
    }

    public long getRequestDuration() {
        return requestDuration;
    }

    public long getRequestParseDuration() {
        return requestParseDuration;
    }

    public long getParseDuration() {
        return parseDuration;
    }

    @Override
    public void setRequestDuration(long newResult) {
        requestDuration = newResult;
    }

    @Override
    public void setParseDuration(long newResult) {
        parseDuration = newResult;
    }

    @Override
    public void setRequestParseDuration(long newResult) {
        requestParseDuration = newResult;
    }

    @Override
    public int getCurrentPage() {
        return page.page;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public List<?> getList() {
        return list;
    }

    /** Appends a newly loaded page to this one. */
    @Override
    public void copy(Object pageData) {
        if (!(pageData instanceof VSListData)) return;
        VSListData<T> from = (VSListData<T>) pageData;
        list.addAll(from.list);
        page.copy(from.page);
        extra = from.extra;
        msg = from.msg;
        time = from.time;
    }

    @Override
    public VSPage getVSPage() {
        return page;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void initData() {
        list.clear();
        page.initData();
        extra = null;
    }

    @Override
    public int getListItemCount() {
        return list.size();
    }

    @Override
    public boolean hasMoreToLoad() {
        return page.page < page.page_total;
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public int getItemType(int index) {
        Object item = list.get(index);
        return item instanceof VSCommonItem ? ((VSCommonItem) item).css : 0;
    }

    /** Sets the download state of the items (and sub items) with this objid; returns them. */
    @Override
    public Object updateItemValue(String key, int value) {
        LinkedList<VSCommonItem> changed = new LinkedList<VSCommonItem>();
        for (T t : list) {
            if (!(t instanceof VSCommonItem)) continue;
            VSCommonItem item = (VSCommonItem) t;
            if (key.equals(item.objid)) {
                item.downloadState = value;
                changed.add(item);
            }
            if (item.items == null) continue;
            for (VSCommonItem sub : item.items) {
                if (key.equals(sub.objid)) {
                    sub.downloadState = value;
                    changed.add(sub);
                }
            }
        }
        return changed;
    }

    @Override
    public void onDestroy() {
        list.clear();
    }

    /**
     * VSListData 的生成器
     *
     */
    public static class Builder {

        /**
         * 存放 T 的 Class
         */
        protected Class<?> mItemType;

        /**
         * 处理 VSListData 的 handler
         */
        protected PostHandler mHandler;

        /**
         * 设置 Item 的Class
         *
         * @param itemType
         * @return
         */
        public Builder setItemClass(Class<?> itemType) {
            mItemType = itemType;
            return this;
        }

        /**
         * 设置 VSListData 的处理 Handler
         *
         * @param handler
         * @return
         */
        public Builder setPostHandler(PostHandler handler) {
            mHandler = handler;
            return this;
        }

        /**
         * 创建 清单数据的实例
         *
         * @return
         */
        public <T extends VSListData<?>> T build() {
            // The unchecked cast succeeds here but fails at the caller with ClassCastException if T is
            // not a VSListData.
            VSListData<?> data = new VSListData<>(this);
            return (T) data;
        }
    }

    /**
     * 处理创建的 VSListData 实例的 handler
     *
     */
    public interface PostHandler {
        /**
         * 对 VSListData 的实例进行处理。
         *
         * @param data
         */
        void onPostHandle(VSListData<?> data);
    }
}
