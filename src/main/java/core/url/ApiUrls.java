/*
 * Builds the request URLs and parameter maps for the store's HTTP API from ids, paths and device
 * data, and every URL uses the same host. Most builders insert values into a format string as
 * given, so a null becomes the text null and no escaping happens; only the feedback URL encodes
 * its values. Several builders pick a query key from the shape of the id or from whether a user id
 * is present. Device details come from NetworkUtils.
 */
package core.url;

import android.content.Context;
import android.text.TextUtils;

import com.vshare.market.R;

import core.util.NetworkUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * 存放项目中使用到的url地址
 */
public class ApiUrls {

    // 获取分类详情
    public static final String getCategoryDetailUrl(String id, int type) {
        // A null id yields null rather than a URL.
        if (id == null) {
            return null;
        }
        // Ids of 20 or more characters are sent as id and shorter ones as category_id; e.g. a
        // 24-character id uses id= and "12" uses category_id=.
        if (id.length() >= 20) {
            return String.format("http://api.store.example/api/category/detail/?id=%s&type=%d", id, type);
        } else {
            return String.format("http://api.store.example/api/category/detail/?category_id=%s&type=%d", id, type);
        }
    }

    // 获取壁纸专题详情
    public static final String getWallpaperTopicUrl(String id, String userId) {
        // A non-empty user id is sent as the content parameter; an empty or null one leaves the
        // parameter out.
        if (TextUtils.isEmpty(userId)) {
            return String.format("http://api.store.example/api/wallpaper/topic/detail/?id=%s", id);
        } else {
            return String.format("http://api.store.example/api/wallpaper/topic/detail/?id=%s&content=%s", id, userId);
        }
    }

    // 获取音乐分类详情
    public static final String getMusicCategoryUrl(String category_id) {
        return String.format("http://api.store.example/api/music/category/detail/?category_id=%s", category_id);
    }

    // 获取壁纸分类详情
    public static final String getWallpaperCategoryUrl(String category_id) {
        return String.format("http://api.store.example/api/wallpaper/category/detail/?category_id=%s", category_id);
    }

    // 获取音乐专题详情
    public static final String getMusicTopicUrl(String id, String userId) {
        if (TextUtils.isEmpty(userId)) {
            return String.format("http://api.store.example/api/music/topic/detail/?id=%s", id);
        } else {
            return String.format("http://api.store.example/api/music/topic/detail/?id=%s&content=%s", id, userId);
        }
    }

    // 获取应用详情url, type为空或normal时为普通应用
    public static String getAppNewUrl(String reId, String type) {
        // Any type other than null, normal or fullgame returns null.
        if (type == null || TextUtils.equals("normal", type)) {
            return ApiUrls.getAppUrl(reId);
        } else if (TextUtils.equals("fullgame", type)) {
            return ApiUrls.getFullGameAppUrl(reId);
        }
        return null;
    }

    private static String getAppUrl(String appId) {
        String url = null;
        if (appId == null) {
            return url;
        }

        // The key follows the id's shape: a dot selects appid, exactly 24 characters selects id,
        // and anything else is sent as name; e.g. a 10-character id without a dot uses name=.
        if (appId.contains(".")) {
            url = "http://api.store.example/api/app/new/?appid=" + appId;
        } else if (appId.length() == 24) {
            url = "http://api.store.example/api/app/new/?id=" + appId;
        } else {
            url = "http://api.store.example/api/app/new/?name=" + appId;
        }
        return url;
    }

    private static String getFullGameAppUrl(String appId) {
        // Always uses the appid key, whatever the id's shape, and adds the fullgame marker.
        return "http://api.store.example/api/app/new/?appid=" + appId + "&app_type=fullgame";
    }

    // 根据path拼接url
    public static String getPathUrl(String path, String content) {
        // Paths of length 0 or 1 return null, so a bare "/" gives no URL.
        if (path == null || path.length() <= 1) {
            return null;
        }
        // A leading slash joins the host directly, otherwise a slash is inserted, so "api/x?y=1"
        // and "/api/x?y=1" yield the same URL.
        if (path.substring(0, 1).equals("/")) {
            if (!TextUtils.isEmpty(content)) {
                // content is added with &, so the path is expected to carry a query string
                // already.
                return "http://api.store.example" + path + "&content=" + content;
            } else {
                return "http://api.store.example" + path;
            }
        } else {
            if (!TextUtils.isEmpty(content)) {
                return "http://api.store.example/" + path + "&content=" + content;
            } else {
                return "http://api.store.example/" + path;
            }
        }
    }

    // 反馈
    public static String getFeedbackUrl(String device_id, String subject, String contact, String content) {
        try {
            // Each value is URL-encoded as UTF-8, so spaces and & in user text cannot break the
            // query.
            return String.format(Locale.ENGLISH, "http://api.store.example/api/feedback/add/?device_id=%s&subject=%s&contact=%s&content=%s",
                    URLEncoder.encode(device_id, "utf-8"), URLEncoder.encode(subject, "utf-8"),
                    URLEncoder.encode(contact, "utf-8"), URLEncoder.encode(content, "utf-8"));
        } catch (Exception e) {
            // Any failure, such as a null argument rejected by URLEncoder, is printed and leads to
            // a null return.
            e.printStackTrace();
        }
        return null;
    }

    // 检查更新
    public static String getUpgradeUrl() {
        return "http://api.store.example/api/appclient/upgrade/";
    }

    public static String getUpgradeListUrl(Context context) {
        return buildUpgradeListUrl(context, false);
    }

    public static String getUpgradeUpdatesUrl(Context context) {
        return buildUpgradeListUrl(context, true);
    }

    // isUpdate为false时带onlyupdates=ok参数
    private static String buildUpgradeListUrl(Context context, boolean isUpdate) {
        if (isUpdate) {
            // Both variants send the OS and device id from NetworkUtils as os and userid.
            return String.format("http://api.store.example/api/upgradenew/list/?pagesize=10000&os=%s&userid=%s",
                    NetworkUtils.getOs(), NetworkUtils.getDeviceId(context));
        } else {
            return String.format("http://api.store.example/api/upgradenew/list/?pagesize=10000&os=%s&userid=%s&onlyupdates=ok",
                    NetworkUtils.getOs(), NetworkUtils.getDeviceId(context));
        }
    }

    // 获取设备信息
    public static HashMap<String, String> getDeviceInfo(Context context) {
        return NetworkUtils.getDeviceInfo(context);
    }

    // 统计使用
    public static final HashMap<String, String> getStatParams(Context sContext, String module) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("module", module);
        // The SDK version is turned into a string by concatenation because the map holds only
        // strings.
        params.put("sdk_version_numer", NetworkUtils.getSdkVersion() + "");
        // Installed app ids come back as a single string stored under appids.
        params.put("appids", NetworkUtils.getInstalledAppIds(sContext));
        return params;
    }

    // 用于获取弹窗数据
    public static String getPopupUrl(String popupType) {
        return String.format("http://api.store.example/api/popup/?type=%s", popupType);
    }

    // 项目及设备参数
    public static final HashMap<String, String> getProjectParams(Context context) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("apps", NetworkUtils.getInstalledAppIds(context));
        params.put("os", NetworkUtils.getOs());
        params.put("version", NetworkUtils.getVersionName(context));
        params.put("device_id", NetworkUtils.getDeviceId(context));
        // The project name is the app's app_name string resource, so it follows the resources of
        // the active configuration.
        params.put("project", context.getString(R.string.app_name));
        return params;
    }

    //获取精选列表的url
    public static String getBestSelectUrl(String userId) {
        return String.format("http://api.store.example/api/bestselect/new/?pagemode=home&userid=%s", userId);
    }

    public static final String getTopicUrl(String topicId, String userId) {
        // Same rule as the wallpaper and music topic URLs: a non-empty user id is sent as content.
        if (TextUtils.isEmpty(userId)) {
            return String.format("http://api.store.example/api/topicnew/details/?id=%s", topicId);
        } else {
            return String.format("http://api.store.example/api/topicnew/details/?id=%s&content=%s", topicId, userId);
        }
    }

    public static String getVideoDetailUrl(String id) {
        // The three advertisement detail URLs differ only in their path and take the id as given.
        return String.format("http://api.store.example/api/advertisement/videodetail/?id=%s", id);
    }

    public static String getEvaMultiDetailUrl(String id) {
        return String.format("http://api.store.example/api/advertisement/eva_multi_detail/?id=%s", id);
    }

    public static String getEvaluateDetailUrl(String id) {
        return String.format("http://api.store.example/api/advertisement/evaluatedetail/?id=%s", id);
    }
}
