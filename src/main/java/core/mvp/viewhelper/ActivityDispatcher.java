/*
 * Maps integer action codes to screen launches, share and image-pick intents, and download
 * handling for an item shown in the UI. dispatchAction is the single entry point: its switch hands
 * the context, an optional item and an extras bundle to one private handler per code, and
 * unmatched codes do nothing. Most handlers first log a statistics event through StatEventStore,
 * with a source path built by resolveFullFrom, and some also send an EventReporter event before
 * starting the target activity. handleBrowserDownload turns a browser URL into a download entry
 * and then calls dispatchAction again with code 203 to show the download screen. Every method is
 * static and the class keeps no mutable state.
 */
package core.mvp.viewhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.vshare.market.R;

import core.data.CommonBase;
import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.item.DownloadItem;
import core.feature.download.item.DownloadState;
import core.feature.stats.EventReporter;
import core.feature.stats.StatEventStore;
import core.global.AppConfig;
import core.mvp.view.business.activity.AboutActivity;
import core.mvp.view.business.activity.AdvertisingActivity;
import core.mvp.view.business.activity.ApkManagerActivity;
import core.mvp.view.business.activity.AppActivity;
import core.mvp.view.business.activity.AppGameDetailActivity;
import core.mvp.view.business.activity.CategoryDetailActivity;
import core.mvp.view.business.activity.CleanActivity;
import core.mvp.view.business.activity.DownloadActivity;
import core.mvp.view.business.activity.EventEvaluateDetailActivity;
import core.mvp.view.business.activity.EventEvaluateH5Activity;
import core.mvp.view.business.activity.EventVideoDetailActivity;
import core.mvp.view.business.activity.FeedbackActivity;
import core.mvp.view.business.activity.GameActivity;
import core.mvp.view.business.activity.RingtoneActivity;
import core.mvp.view.business.activity.RingtoneCategoryDetailActivity;
import core.mvp.view.business.activity.RingtoneTopicDetailActivity;
import core.mvp.view.business.activity.ScreenShotActivity;
import core.mvp.view.business.activity.SearchActivity;
import core.mvp.view.business.activity.SearchResultActivity;
import core.mvp.view.business.activity.SettingActivity;
import core.mvp.view.business.activity.TopicActivity;
import core.mvp.view.business.activity.UninstallActivity;
import core.mvp.view.business.activity.UpdateActivity;
import core.mvp.view.business.activity.UrlListActivity;
import core.mvp.view.business.activity.WallpaperActivity;
import core.mvp.view.business.activity.WallpaperCategoryDetailActivity;
import core.mvp.view.business.activity.WallpaperDetailActivityV5;
import core.mvp.view.business.activity.WallpaperTopicDetailActivity;
import core.mvp.view.business.activity.WebViewActivity;
import core.util.AppActions;
import core.util.AppLauncher;
import core.util.Md5Utils;

import live.LiveActivity;

/**
 * Routes a UI action (identified by an int code) to the appropriate activity or
 * runtime response.
 */
public class ActivityDispatcher {

  @SuppressWarnings("unused")
  private static final String TAG = ActivityDispatcher.class.getSimpleName();

  /**
   * Most item-based handlers read item fields directly, so callers must pass a non-null item for
   * them; shareItem and handleBrowserDownload are the ones that check for null. The tab, drawer
   * and page-turn codes never read item.
   */
  public static void dispatchAction(int action, Context context, VSCommonItem item, Bundle extras) {
    // Each case ends in break, so only one handler runs per call; empty cases such as 101 and 103
    // fall through so that two codes share one handler.
    switch (action) {

      // ---- navigation jumps ----
      case 105:
        openAppGameDetail(context, item, extras);
        break;
      case 106:
        openWebView(context, item, extras);
        break;
      case 101:
      case 102:
        openTopic(context, item, extras);
        break;
      case 103:
      case 107:
        openWallpaperTopic(context, item, extras);
        break;
      case 104:
        openRingtoneTopic(context, item, extras);
        break;
      case 108:
        openWallpaperDetail(context, item, extras);
        break;
      case 109:
        openRingtoneCategory(context, item, extras);
        break;
      case 110:
        ignoreItem(context, item);
        break;
      case 111:
        openScreenShot(context, item, extras);
        break;
      case 112:
        openCategoryDetail(context, item, extras);
        break;
      case 113:
        openUrlList(context, item, extras);
        break;
      case 114:
        openWallpaperCategory(context, item, extras);
        break;

      // ---- bottom-tab / drawer navigation ----
      case 121:
        openGame(context, extras);
        break;
      case 122:
        openApp(context, extras);
        break;
      case 123:
        openRingtone(context, extras);
        break;
      case 124:
        openWallpaper(context, extras);
        break;
      case 125:
        openLive(context);
        break;
      case 201:
        openSearch(context, extras);
        break;
      case 202:
        openUpdate(context, extras);
        break;
      case 203:
        openDownload(context, extras);
        break;
      case 204:
        openClean(context, extras);
        break;
      case 205:
        openApkManager(context, extras);
        break;
      case 206:
        openUninstall(context, extras);
        break;
      case 214:
        openAdvertising(context, extras);
        break;
      case 207:
        openFeedback(context, extras);
        break;
      case 208:
        openSetting(context, extras);
        break;
      case 209:
        openAbout(context, extras);
        break;
      case 210:
        pickImage(context, extras);
        break;

      // ---- unused ----
      case 211:
        placeholderOne(context);
        break;
      case 212:
        placeholderTwo(context);
        break;
      case 213:
        placeholderThree(context);
        break;

      // ---- search-related ----
      case 300:
        // item.title becomes the query passed to SearchResultActivity, so item must be non-null
        // here.
        openSearchResult(context, item);
        break;
      case 301:
        shareItem(context,item, extras);
        break;
      case 310:
        // Codes 310, 311 and 312 map to page indexes 1, 2 and 3, forwarded to
        // SearchResultActivity's JumpPageReceiver.
        sendJumpPage(context,1);
        break;
      case 311:
        sendJumpPage(context,2);
        break;
      case 312:
        sendJumpPage(context,3);
        break;

      // ---- download-related ----
      case 500:
        downloadItem(context, item, extras);
        break;
      case 501:
        addFavorite(context, item);
        break;
      case 502:
        openDownloadWebView(context, item);
        break;
      case 503:
        handleBrowserDownload(context, item, extras);
        break;

      case 504:
        openVideoDetail(context, item);
        break;
      case 505:
        openEvaluateDetail(context, item);
        break;
      case 506:
        openEvaluateWebView(context, item);
        break;
      case 507:
        openEvaluateH5(context, item);
        break;
      case 600:
        openExternal(context, item);
        break;
      default:
        break;
    }
  }

  private static void openSearchResult(Context context, VSCommonItem item) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity, such as
    // an application context; without the flag the platform throws for non-Activity contexts.
    Intent i = SearchResultActivity.createIntent(context,item.title);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }

  private static void sendJumpPage(Context context,int index) {
      SearchResultActivity.JumpPageReceiver.sendPageTurn(context,index);
  }

  private static void openWallpaperCategory(Context context, VSCommonItem item, Bundle extras) {
    // The stat key is the item's objid, and the source path prefers the value in extras over one
    // built from the item.
    StatEventStore.logEvent(context, item.objid, "E1", resolveFullFrom(item, extras));
    WallpaperCategoryDetailActivity.start(context, item.categoryId, item.title, item.vsFullFrom);
  }

  private static void shareItem(Context context, VSCommonItem item, Bundle extras) {
    // The simple class name of the context tells whether the call comes from the detail screen;
    // only then is the extra event sent.
    if (context.getClass().getSimpleName().equals(AppGameDetailActivity.class.getSimpleName())) {
      EventReporter.sendEvent(context, "P000D1", null);
    }

    if (item == null) {
      item = new VSCommonItem();
      // for a missing item the shared text carries neither a title nor a link
      item.download_url = "";
      // Both fields are blank only on this stand-in item, so the share text below gets empty
      // strings for the title and link.
      item.title  = "";
    }
    // From here on item is non-null, so the title and URL reads below cannot throw.
    StatEventStore.logEvent(context, "E3", "E3", resolveFullFrom(item, extras));

    // Configured share words take precedence: "%app_name%" is replaced by the title and the URL is
    // appended after a space. For words "Try %app_name%!", title "Chess" and URL "u", the result
    // is "Try Chess! u". With no configured words, the string resource formatted with the title is
    // used instead.
    String shareContent = CommonBase.getInstance().getShareWords();
    if (shareContent == null || shareContent.length() == 0) {
      shareContent = context.getString(R.string.share_words_other, item.title) + " "+item.download_url;
    } else {
      shareContent = shareContent.replace("%app_name%", item.title) + " "+item.download_url;
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TITLE, R.string.app_name);
    intent.putExtra(Intent.EXTRA_SUBJECT, R.string.share_app);
    intent.putExtra(Intent.EXTRA_TEXT, shareContent);
    // The chooser lets the user pick the receiving app, and any exception from startActivity is
    // swallowed so a failed share does not crash the caller.
    intent = Intent.createChooser(intent, context.getString(R.string.share_app));
    if (intent != null) {
      try {
        context.startActivity(intent);
      } catch (Exception ignored) {
      }
    }
  }

  private static void ignoreItem(Context context, VSCommonItem item) {
  }

  private static void openScreenShot(Context context, VSCommonItem item, Bundle extras) {
    // The item and its adapter_sub_position are both handed to ScreenShotActivity.
    ScreenShotActivity.start(context, item, item.adapter_sub_position);
  }

  private static void openWebView(Context context, VSCommonItem item, Bundle extras) {
    // These web view handlers differ only in which URL field they load: extra_value here,
    // evaluate_url for the evaluation page and download_url for the download page.
    WebViewActivity.start(context, item.extra_value, item);
  }

  private static void openEvaluateWebView(Context context, VSCommonItem item){
    WebViewActivity.start(context,item.evaluate_url, item);
  }

  private static void openWallpaperDetail(Context context, VSCommonItem item, Bundle extras) {
    StatEventStore.logEvent(context, item.objid, "E1", resolveFullFrom(item, extras));
    WallpaperDetailActivityV5.start(context, item);
  }

  private static void openRingtoneTopic(Context context, VSCommonItem item, Bundle extras) {
    StatEventStore.logEvent(context, item.objid, "E1", resolveFullFrom(item, extras));
    RingtoneTopicDetailActivity.start(context, item);
  }

  private static void openRingtoneCategory(Context context, VSCommonItem item, Bundle extras) {
    StatEventStore.logEvent(context, item.objid, "E1", resolveFullFrom(item, extras));
    RingtoneCategoryDetailActivity.start(context, item.categoryId, item.title, item.vsFullFrom);
  }

  private static void openWallpaperTopic(Context context, VSCommonItem item, Bundle extras) {
    StatEventStore.logEvent(context, item.objid, "E1", resolveFullFrom(item, extras));
    WallpaperTopicDetailActivity.start(context, item);
  }

  // ================================================================
  // Tab / drawer fragment jumps
  // ================================================================

  private static void openGame(Context context, Bundle extras) {
    // Tab handlers have no item, so the source path comes from extras alone and falls back to the
    // app-wide value from AppConfig.
    StatEventStore.logEvent(context, "A2", "E1", resolveFullFromBundle(extras));
    GameActivity.start(context);
  }

  private static void openApp(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "A3", "E1", resolveFullFromBundle(extras));
    AppActivity.start(context);
  }

  private static void openRingtone(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "A5", "E1", resolveFullFromBundle(extras));
    RingtoneActivity.start(context);
  }

  private static void openWallpaper(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "A4", "E1", resolveFullFromBundle(extras));
    WallpaperActivity.start(context);
  }

  /**
   * No statistics event is logged before the live screen opens.
   */
  private static void openLive(Context context) {
    LiveActivity.start(context);
  }

  // ================================================================
  // Drawer activity events
  // ================================================================

  private static void openSearch(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "A7", "E1", resolveFullFromBundle(extras));
    // The hint is optional; null extras or a missing key both give a null hint.
    String hint = extras != null ? extras.getString("extra_search_hint") : null;
    SearchActivity.start(context, hint);
  }

  private static void openUpdate(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "B6", "E1", resolveFullFromBundle(extras));
    EventReporter.sendEvent(context, "E013", null);
    UpdateActivity.start(context);
  }

  private static void openDownload(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "B7", "E1", resolveFullFromBundle(extras));
    DownloadActivity.start(context);
  }

  private static void openClean(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "B8", "E1", resolveFullFromBundle(extras));
    EventReporter.sendEvent(context, "E010", null);
    CleanActivity.start(context);
  }

  private static void openApkManager(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "B9", "E1", resolveFullFromBundle(extras));
    EventReporter.sendEvent(context, "E005", null);
    ApkManagerActivity.start(context);
  }

  private static void openUninstall(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "B10", "E1", resolveFullFromBundle(extras));
    EventReporter.sendEvent(context, "E006", null);
    UninstallActivity.start(context);
  }

  /**
   * Only the EventReporter event is sent; no StatEventStore entry is logged for this screen.
   */
  private static void openAdvertising(Context context, Bundle extras) {
    EventReporter.sendEvent(context, "E012", null);
    AdvertisingActivity.start(context);
  }

  private static void openFeedback(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "B11", "E1", resolveFullFromBundle(extras));
    EventReporter.sendEvent(context, "E007", null);
    FeedbackActivity.start(context);
  }

  private static void openSetting(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "B12", "E1", resolveFullFromBundle(extras));
    EventReporter.sendEvent(context, "E008", null);
    SettingActivity.start(context);
  }

  private static void openAbout(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "B13", "E1", resolveFullFromBundle(extras));
    EventReporter.sendEvent(context, "E009", null);
    AboutActivity.start(context);
  }

  private static void pickImage(Context context, Bundle extras) {
    StatEventStore.logEvent(context, "C1", "E1", resolveFullFromBundle(extras));
    Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    // resolveActivity returns null when no installed app handles ACTION_PICK for images, and the
    // pick is then skipped rather than throwing ActivityNotFoundException. The cast requires
    // context to be an Activity, which receives the result with request code 1.
    if (intentPick.resolveActivity(context.getPackageManager()) != null) {
      ((Activity) context).startActivityForResult(intentPick, 1);
    }
  }

  // ---- unused placeholders ----
  private static void placeholderOne(Context context) {}
  private static void placeholderTwo(Context context) {}
  private static void placeholderThree(Context context) {}

  // ---- other ----
  private static void openCategoryDetail(Context context, VSCommonItem item, Bundle extras) {
    // Unlike the other item handlers, the source path here comes from extras alone, so the item's
    // path is never appended.
    StatEventStore.logEvent(context, item.objid, "E1", resolveFullFromBundle(extras));
    CategoryDetailActivity.start(context, item.categoryId, item.title, item.vsFullFrom);
  }

  private static void openUrlList(Context context, VSCommonItem item, Bundle extras) {
    if (context.getClass().getSimpleName().equals(AppGameDetailActivity.class.getSimpleName())) {
      // A css value of 2014 selects one detail-screen event and any other value selects the other;
      // nothing is sent outside the detail screen.
      if (item.css == 2014) {
        EventReporter.sendEvent(context, "P000D12", null);
      } else {
        EventReporter.sendEvent(context, "P000D9", null);
      }
    }

    // The stat key is the item title, falling back to "D2" when the title is null or only
    // whitespace; a title of "  " trims to "" and gives "D2".
    String stat = item.title;
    if (stat == null || stat.trim().equals("")) {
      stat = "D2";
    }
    StatEventStore.logEvent(context, stat, "E1", resolveFullFrom(item, extras));
    UrlListActivity.start(context, item);
  }

  private static void openTopic(Context context, VSCommonItem item, Bundle extras) {
    // The stat key is jump_css_value when set, otherwise objid.
    StatEventStore.logEvent(context, resolveKey(item), "E1", resolveFullFrom(item, extras));
    EventReporter.reportHomeBanner(context, item);
    TopicActivity.start(context, item);
  }

  private static void openAppGameDetail(Context context, VSCommonItem item, Bundle extras) {
    if (context.getClass().getSimpleName().equals(AppGameDetailActivity.class.getSimpleName())) {
      EventReporter.sendEvent(context, "P000D10", null);
    } else {
      EventReporter.sendEvent(context, "A000D1", null);
    }
    StatEventStore.logEvent(context, resolveKey(item), "E1", resolveFullFrom(item, extras));

    // The detail screen is not opened for items titled with the download-from-browser string, the
    // default title handleBrowserDownload assigns, or for items whose objid equals this app's
    // package name; the events above are still sent in those cases.
    if (!TextUtils.equals(item.title, context.getString(R.string.download_from_browser))
        && !TextUtils.equals(item.objid, context.getPackageName())) {
      AppGameDetailActivity.start(context, item, extras);
    }
  }

  private static void downloadItem(Context context, VSCommonItem item, Bundle extras) {
    // The item is queued directly, without looking up an existing entry as handleBrowserDownload
    // does.
    DownloadManager2.getInstance().addItem(item);
  }

  // ================================================================
  // Internal helpers
  // ================================================================

  private static String resolveKey(VSCommonItem item) {
    // jump_css_value wins over objid, and null comes back only when both are null; objid "x" with
    // no jump_css_value gives "x".
    if (item.jump_css_value != null || item.objid != null) {
      return item.jump_css_value == null ? item.objid : item.jump_css_value;
    }
    return null;
  }

  private static String resolveFullFromBundle(Bundle extras) {
    // Passing a null item means no item path is appended when extras lack a source path.
    return resolveFullFrom((VSCommonItem) null, extras);
  }

  private static String resolveFullFrom(VSCommonItem item, Bundle extras) {
    // An extras value under "extra_vsfullfrom" is used as is. Otherwise the result is AppConfig's
    // full-from value, followed by the item's getPath() when an item is given; with full-from
    // "home/" and path "list" the result is "home/list".
    String result = null;
    if (extras != null) {
      result = extras.getString("extra_vsfullfrom");
    }
    if (result == null) {
      result = item != null
          ? AppConfig.getInstance().getFullFrom() + item.getPath()
          : AppConfig.getInstance().getFullFrom();
    }
    return result;
  }

  private static void addFavorite(Context context, VSCommonItem item){
    // The launch is skipped when objid is null or empty.
    if(!TextUtils.isEmpty(item.objid)) {
      AppActions.launchApp(context, item.objid);
    }
  }

  private static void openExternal(Context context, VSCommonItem item){
    // Nothing is opened when extra_value is null or empty.
    if(!TextUtils.isEmpty(item.extra_value)){
      AppLauncher.openUrl(context, item.extra_value);
    }
  }

  private static void openDownloadWebView(Context context, VSCommonItem item){
    WebViewActivity.start(context, item.download_url, item);
  }

  private static void openVideoDetail(Context context, VSCommonItem item){
	// These event-page handlers pass the item straight through, with no statistics logging.
	EventVideoDetailActivity.start(context,item);
  }

  private static void openEvaluateDetail(Context context, VSCommonItem item){
	EventEvaluateDetailActivity.start(context,item);
  }

  private static void openEvaluateH5(Context context, VSCommonItem item){
	EventEvaluateH5Activity.start(context,item);
  }

  private static void handleBrowserDownload(Context context,VSCommonItem item, Bundle bundle){
    String downurl = item != null ? item.download_url : null;

    // A null item gives a null download URL, so the guards below return before the item is used.
    if (context == null) return;
    // Each guard returns silently, so the method proceeds only when the bundle's "extra_action"
    // equals ACTION_VIEW and a URL is present.
    if (bundle == null) return;
    if (downurl == null) return;
    if (!TextUtils.equals(Intent.ACTION_VIEW, bundle.getString("extra_action"))) {
      return;
    }

    EventReporter.sendEvent(context, "A000D12", null);

    // A default title is given only when none was set; a file name found below replaces it.
    if (item.title == null){
      item.title = context.getString(R.string.download_from_browser);
    }
    // item_type is set to 3 before the item reaches the download manager.
    item.item_type = 3;

    String p = extractFileName(item.download_url);
    if (p != null) {
      // lastIndexOf splits at the final dot, so "a.b.apk" gives name "a.b" and extension ".apk".
      int idx = p.lastIndexOf(".");
      if (idx != -1) {
        String name = p.substring(0,idx);
        String ext = p.substring(idx);

        // the download id is the MD5 of the file name, keeping its extension
        item.title = name;
        p = Md5Utils.md5(name);
        p = p + ext;
      }

      item.objid = p;
    }

    // Because objid is derived from the file name, opening the same URL again finds the existing
    // entry instead of queuing a duplicate.
    DownloadItem downloadItem = DownloadManager2.getInstance().getDownload(item.objid);
    if (downloadItem != null) {
      int state = DownloadState.getState(downloadItem.downloadState);
      // An existing entry is resumed only when its state is neither 1 nor 2 and is below 5; state
      // 3 resumes, while 1, 2, 5 or higher are left as they are.
      if (state != 1 && state != 2 && state < 5) {
        DownloadManager2.getInstance().resumeDownload(downloadItem);
      }
    } else {
      if (item.icon == null){
        // A new entry with no icon gets a URI that points at the app's default icon drawable.
        item.icon = Uri.parse("android.resource://" + "com.vshare.market" + "/drawable/app_icon_default").toString();
      }
      DownloadManager2.getInstance().addItem(item);
    }

    // The download screen opens after either branch; its null item and extras make its stat use
    // the app-wide source path.
    dispatchAction(203, context, null, null);
  }

  private static String extractFileName(String url){
    String urlStr = url;
    if (urlStr == null) {
      return null;
    }

    String p = null;

    int i = urlStr.lastIndexOf("/");
    if (i != -1 && i != urlStr.length() - 1) {
      p = urlStr.substring(i + 1);
    } else {
      p = urlStr;
    }

    // Everything from the first "?" onward is dropped, so "f.apk?v=2" becomes "f.apk".
    int j = p.indexOf("?");
    if (j != -1) {
      p = p.substring(0, j);
    }

    return p;
  }
}
