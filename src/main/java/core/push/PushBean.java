/*
 * Converts push data between the string map a message arrives with, an Android Bundle and a
 * PushBean. toBundle and fromBundle share the same key names, so a map can go to a Bundle and then
 * to a bean. Both return null for null or empty input, and both catch any exception thrown while
 * converting.
 */
package core.push;

import android.os.Bundle;

import core.data.base.VSCommonItem;

import java.util.Map;

/**
 * Push 消息附带数据类
 */

public class PushBean extends VSCommonItem {
    private static final String TAG = PushBean.class.getSimpleName();
    // 推送类型
    public String type;

    /**
     * Convert Map to Bundle
     */
    public static Bundle toBundle(Map<String, String> data) {

        Bundle bundle = null;
        try {
            // Keys absent from the map are still put, each with a null value.
            if (data != null && data.size() > 0) {
                bundle = new Bundle();
                bundle.putString("type", data.get("type"));
                bundle.putString("title", data.get("title"));
                bundle.putString("content", data.get("content"));
                bundle.putString("picture", data.get("picture"));
                bundle.putString("value", data.get("value"));
                bundle.putString("icon", data.get("icon"));
                bundle.putString("download_url",data.get("download_url"));
                bundle.putString("size", data.get("size"));
                bundle.putString("extra_value", data.get("extra_value"));
                bundle.putString("total_count", data.get("total_count"));
                // rating and version_code are parsed from text; a missing or malformed value
                // throws and is caught, which leaves that key out of the Bundle.
                try {
                    bundle.putDouble("rating",Double.valueOf(data.get("rating")) );
                } catch (Exception ignored) {
                }
                try {
                    bundle.putInt("version_code", Integer.valueOf(data.get("version_code")));
                } catch (Exception ignored) {
                }
                bundle.putString("p_list", data.get("p_list"));
                bundle.putString("p_detail", data.get("p_detail"));
            }
        } catch (Exception ignored) {
        }

        return bundle;
    }

    public static PushBean fromBundle(Bundle data) {
        PushBean bean = null;
        try {
            if (data != null && data.size() > 0) {
                bean = new PushBean();
                bean.type = data.getString("type");
                bean.title = data.getString("title");
                // The content key feeds description, and the value key feeds both jump_css_value
                // and objid.
                bean.description = data.getString("content");
                bean.picture = data.getString("picture");
                bean.jump_css_value = bean.objid = data.getString("value");
                bean.icon = data.getString("icon");
                bean.download_url = data.getString("download_url");
                bean.size = data.getString("size");
                bean.extra_value = data.getString("extra_value");
                bean.total_count = data.getString("total_count");
                // Absent numeric keys give Bundle's defaults, 0 and 0.0, which happens whenever
                // parsing failed in toBundle.
                bean.version_code = data.getInt("version_code");
                bean.listDownloadPosition = data.getString("p_list");
                bean.detailDownloadPosition = data.getString("p_detail");
                bean.rating = (float) data.getDouble("rating");
            }
        } catch (Exception ignored) {
        }
        return bean;
    }


}
