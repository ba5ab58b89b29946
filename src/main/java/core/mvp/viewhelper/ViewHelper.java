/*
 * Builds the list item views for an adapter and wires up their click behavior. createView maps an
 * integer view type to a factory. Most factories give the new view its own ItemClickListener,
 * which reads the VSCommonItem bound in the view's tag_info and then either starts a download,
 * opens Google Play, or dispatches a navigation action. Downloads go through startDownload, which
 * may first show a Wi-Fi warning dialog whose checkbox choice is saved to VSPref. Ad types ask
 * AdManager2 for an ad by channel and return a blank View when it has none.
 */
package core.mvp.viewhelper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vshare.market.R;

import ad.sdk.AdManager2;
import core.adsV5.AdContainer;
import core.data.UpdateItem;
import core.data.base.VSCommonItem;
import core.dialog.CommonDialog;
import core.feature.download.DownloadManager2;
import core.feature.download.item.DownloadState;
import core.feature.download.item.DownloadType;
import core.feature.stats.EventReporter;
import core.global.AppConfig;
import core.global.Logger;
import core.mvp.base.ItemAdapter;
import core.preference.VSPref;
import core.util.AppLauncher;
import core.util.NetworkUtils;
import core.view.RatioImageView;
import core.view.downloadbtn.BaseDownloadBtn;
import core.viewV2.AppCategoryTitleView;
import core.viewV2.AppCategoryView;
import core.viewV2.AppHeadView;
import core.viewV2.BestGalleryView;
import core.viewV2.BestSelectAppsTitle;
import core.viewV2.BestSelectIconsView;
import core.viewV2.BestSelectModuleView;
import core.viewV2.CommonRankItem;
import core.viewV2.EvaluateWebView;
import core.viewV2.SearchImageGroup;
import core.viewV2.SinglePictureView;
import core.viewV2.UpdateNormalView;
import core.viewV2.BannerAdsView;
import core.viewV2.BannerView2;
import core.viewV2.UpdateItemView;
import core.viewV2.TitleView;
import core.viewV2.ImageBannerView;
import core.viewV2.CommonRankDownloadItem;
import core.viewV2.AppDetailInfoView;
import core.viewV2.AppIntroduceView;
import core.viewV2.ScreenshotView;
import core.viewV2.BestSelectBannerLayout;
import core.viewV2.EventItemView;
import core.viewV2.EventSimpleItemView;
import core.viewV2.HomeAdsView;
import core.viewV2.BestSelectGridLayout;
import core.viewV2.BestSelectWallpaperLayout;
import core.viewV2.WallpaperRingtoneView;
import core.viewV2.RankRingtoneView;
import core.viewV2.SearchNoResultView;
import core.viewV2.SearchResultAppView;
import core.viewV2.SearchResultCategoryView;
import core.viewV2.SingleAppView;
import core.viewV2.TopicCommonView;

import hugo.weaving.DebugLog;

/**
 * Helper类，根据 viewType 构建对应的 View
 */
public class ViewHelper {
    public static final String TAG = ViewHelper.class.getSimpleName();

    /**
     * Returns the item view for viewType; parent supplies the Context and, for ad and topic types,
     * the root used when inflating. Several types share one factory. 1001, 1009 and 3003 all get a
     * plain BestGalleryView, and 1018, 1019 and 1021 get an EventItemView. Any type not listed
     * falls to the default and gets an empty View with no listener. Adding a type means adding a
     * case here and a factory below.
     */
    @DebugLog
    public static View createView(int viewType, ViewGroup parent, ItemAdapter.ItemListener itemListener) {
        View view;
        Context context = parent.getContext();
        switch (viewType) {

            case 1002:
                view = createBestSelectAppsTitle(context);
                break;
            case 1003:
                view = createBestSelectBannerLayout(context);
                break;
            // Three types share the plain gallery. Type 2003 differs from them only by the
            // explicit ratio passed in createBestGalleryViewWithRatio.
            case 1001:
            case 1009:
            case 3003:
                view = createBestGalleryView(context);
                break;
            case 1004:
                view = createBannerAdsView(context);
                break;
            case 1005:
                view = createImageBannerView(context);
                break;
            case 1007:
                view = createHomeAdsView(context);
                break;
            case 1010:
                view = createBestSelectGridLayout(context, itemListener);
                break;
            case 1017:
                view = createSingleAppView(context);
                break;
            case 1020:
                view = createAppHeadView(context);
                break;
            // These three types render with the same EventItemView that type 2014 uses. Only the
            // factory name differs.
            case 1018:
            case 1019:
            case 1021:
                view = createAppListItemView(context);
                break;
            case 1022:
                view = createEventSimpleItemView(context);
                break;
            case 1008:
                view = createBestSelectWallpaperLayout(context);
                break;
            case 1101:
                view = createBestSelectIconsView(context);
                break;
            case 5000:
                view = createNullView(context);
                break;

            case 5005:
                view = createAdView(context);
                break;

            case 2001:
                view = createBestSelectModuleView(context);
                break;

            case 2002:
                view = createAppCategoryView(context);
                break;

            case 2003:
                view = createBestGalleryViewWithRatio(context);
                break;

            case 2006:
                view = createTopicCommonView(context, parent);
                break;

            case 2007:
                view = createWallpaperRingtoneView(context);
                break;

            case 2009:
                view = createRankRingtoneView(context, itemListener);
                break;

            case 2022:
                view = createNoUpdateView(context);
                break;

            case 2005:
                view = createCommonRankDownloadItem(context);
                break;

            case 2023:
                view = createTitleView(context);
                break;

            case 6009:
                view = createSearchResultAppView(context, itemListener);
                break;

            case 6010:
                view = createSearchResultCategoryView(context, itemListener);
                break;

            // Types 5004 and 5003 build the same layout and differ only in the channel number
            // passed to AdManager2.
            case 5004:
                view = createGoogleAdView(context, parent, 5);
                break;

            case 5003:
                view = createGoogleAdView(context, parent, 4);
                break;

            case 5020:
                view = createSearchResultAdView(context, parent, 6);
                break;

            // Types 5021 and 5022 share the evaluate ad layout and differ only in the ad channel.
            case 5021:
                view = createEvaluateAdView(context, parent, 11);
                break;

            case 5022:
                view = createEvaluateAdView(context, parent, 12);
                break;

            case 2013:
                view = createAppDetailInfoView(context);
                break;

            case 2012:
                view = createAppIntroduceView(context);
                break;

            case 2011:
                view = createScreenshotView(context);
                break;

            case 2020:
                view = createUpdateNormalView(context);
                break;

            case 2021:
                view = createUpdateView(context);
                break;
            case 2027:
                view = createAppCategoryTitleView(context);
                break;

            case 2008:
                view = createSinglePictureView(context);
                break;

            case 2017:
                view = createBannerView2(context);
                break;

            case 2014:
                view = createEventItemView(context);
                break;

            case 2030:
                view = createSearchNoResultView(context);
                break;
            case 2032:
                view = createCommonRankItem(context);
                break;
            case 2033:
                view = createEvaluateWebView(context);
                break;
            case 6011:
                view = createSearchImageGroup(context);
                break;
            // The fallback is a bare View, so an unexpected type shows as an empty row instead of
            // throwing.
            default:
                view = new View(context);
                break;
        }
        return view;
    }

    /**
     * Click handling for search results comes entirely from the new ItemClickListener, which acts
     * on whatever item the view stores under tag_info.
     */
    private static View createSearchResultCategoryView(Context context, ItemAdapter.ItemListener itemListener) {
        return SearchResultCategoryView.create(context, new ItemClickListener());
    }

    private static View createSearchResultAppView(Context context, ItemAdapter.ItemListener itemListener) {
        return SearchResultAppView.create(context, new ItemClickListener());
    }

    /**
     * Builds a fixed no-update picture for type 2022. It has no bound item and no click listener
     * set here. FIT_XY stretches the drawable to the bounds that the ratio gives the view.
     */
    private static View createNoUpdateView(Context context) {
        RatioImageView image = new RatioImageView(context);
        image.setRatio(3.0252101F);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(R.drawable.ic_no_update);
        return image;
    }

    private static View createBannerView2(Context context) {
        return BannerView2.create(context, new ItemClickListener());
    }

    private static View createSinglePictureView(Context context) {
        return SinglePictureView.create(context, new ItemClickListener());
    }

    private static View createEventItemView(Context context) {
        return EventItemView.create(context, new ItemClickListener());
    }

    private static View createAppDetailInfoView(Context context) {
        return AppDetailInfoView.create(context);
    }

    private static View createAppIntroduceView(Context context) {
        return AppIntroduceView.create(context);
    }

    private static View createScreenshotView(Context context) {
        return ScreenshotView.create(context, new ItemClickListener());
    }

    private static View createUpdateNormalView(Context context) {
        return UpdateNormalView.create(context, new ItemClickListener());
    }

    /**
     * The anonymous subclass first queues every entry of the UpdateItem's updateList in one
     * addItems call, then runs the normal ItemClickListener handling on the same view. If the tag
     * or its list is null, the batch step is skipped, but super.onClick still runs.
     */
    private static View createUpdateView(Context context) {
        return UpdateItemView.create(context, new ItemClickListener() {
            @Override
            public void onClick(View v) {
                UpdateItem updateItem = (UpdateItem) v.getTag(R.id.tag_info);
                if (updateItem != null && updateItem.updateList != null) {
                    DownloadManager2.getInstance().addItems(updateItem.updateList);
                }
                super.onClick(v);
            }
        });
    }

    private static View createTitleView(Context context) {
        return TitleView.create(context);
    }

    private static BestGalleryView createBestGalleryView(Context context) {
        return new BestGalleryView(context);
    }

    /**
     * Same gallery as createBestGalleryView, but built with an explicit ratio for type 2003.
     */
    private static BestGalleryView createBestGalleryViewWithRatio(Context context) {
        return new BestGalleryView(context, 0.3889F);
    }

    private static AdContainer createAdView(Context context) {
        return AdContainer.create(context);
    }

    private static View createSearchResultAdView(Context context, ViewGroup parent, int channel) {
        // The ad is requested with the application context, while the wrapper layout below is
        // inflated with the view's own context.
        View adView = AdManager2.getInstance().getAdView(context.getApplicationContext(), channel);
        // With no ad for this channel, a blank View is returned, so the row stays empty and
        // nothing is inflated.
        if (adView == null) {
            return new View(context);
        }
        // Inflating with parent and attachToRoot false gives the root layout params that suit the
        // parent without attaching it; the adapter attaches the row later.
        View resultView = LayoutInflater.from(context).inflate(R.layout.adview_search_result_layout, parent, false);
        LinearLayout adLayout = (LinearLayout) resultView.findViewById(R.id.ads_container);
        //Hide close icon.
        ImageView adClosed = (ImageView) resultView.findViewById(R.id.ad_close_view);
        adClosed.setVisibility(View.GONE);
        adLayout.addView(adView);
        return resultView;
    }

    /**
     * Same flow as createSearchResultAdView, but with the evaluate layout, and the close icon is
     * left as the layout defines it.
     */
    private static View createEvaluateAdView(Context context, ViewGroup parent, int channel) {
        View adView = AdManager2.getInstance().getAdView(context.getApplicationContext(), channel);
        if (adView == null) {
            return new View(context);
        }
        View resultView = LayoutInflater.from(context).inflate(R.layout.adview_evaluate_layout, parent, false);
        LinearLayout adLayout = (LinearLayout) resultView.findViewById(R.id.ads_container);
        adLayout.addView(adView);
        return resultView;
    }

    private static ImageBannerView createImageBannerView(Context context) {
        return ImageBannerView.create(context, new ItemClickListener());
    }

    private static BestSelectIconsView createBestSelectIconsView(Context context) {
        // Built with the constructor rather than a create factory, but it takes an
        // ItemClickListener like the others.
        return new BestSelectIconsView(context, new ItemClickListener());
    }


    private static BestSelectBannerLayout createBestSelectBannerLayout(Context context) {
        return BestSelectBannerLayout.create(context, new ItemClickListener());
    }


    private static BestSelectAppsTitle createBestSelectAppsTitle(Context context) {
        return BestSelectAppsTitle.create(context);
    }

    private static BannerAdsView createBannerAdsView(Context context) {
        return BannerAdsView.create(context, new ItemClickListener());
    }

    private static CommonRankDownloadItem createCommonRankDownloadItem(Context context) {
        return CommonRankDownloadItem.create(context, new ItemClickListener());
    }

    private static CommonRankItem createCommonRankItem(Context context) {
        return CommonRankItem.create(context, new ItemClickListener());
    }


    private static BestSelectModuleView createBestSelectModuleView(Context context) {
        return BestSelectModuleView.create(context, new ItemClickListener());
    }

    private static View createAppCategoryView(Context context) {
        return AppCategoryView.create(context, new ItemClickListener());
    }

    private static TopicCommonView createTopicCommonView(Context context, ViewGroup parent) {
        return TopicCommonView.create(context, new ItemClickListener(), parent);
    }

    private static RankRingtoneView createRankRingtoneView(Context context, ItemAdapter.ItemListener itemListener) {
        // Besides its own ItemClickListener, this view also receives the adapter's itemListener,
        // which the other factories here take but do not pass on.
        return RankRingtoneView.create(context, new ItemClickListener(), itemListener);
    }


    private static WallpaperRingtoneView createWallpaperRingtoneView(Context context) {
        return WallpaperRingtoneView.create(context, new ItemClickListener());
    }

    private static AppCategoryTitleView createAppCategoryTitleView(Context context) {
        return AppCategoryTitleView.create(context);
    }


    private static SearchNoResultView createSearchNoResultView(Context context) {
        return SearchNoResultView.create(context);
    }


    private static View createNullView(Context context) {
        return null;
    }

    private static HomeAdsView createHomeAdsView(Context context) {
        return new HomeAdsView(context);
    }

    private static View createSingleAppView(Context context) {
        return SingleAppView.create(context, new ItemClickListener());
    }

    private static View createGoogleAdView(Context context, ViewGroup parent, int channelID) {
        // The wrapper is inflated before the ad is requested. When no ad comes back, the inflated
        // layout is dropped and a blank View is returned instead.
        View resultView = LayoutInflater.from(context).inflate(R.layout.item_google_ad, parent, false);
        FrameLayout adLayout = (FrameLayout) resultView.findViewById(R.id.layout_ad_container);
        View ad = AdManager2.getInstance().getAdView(context.getApplicationContext(), channelID);
        if (ad == null) {
            return new View(context);
        }
        // The ad fills the width, and its height is read from the mediumrectangle_ad_height
        // dimension, converted to whole pixels by the int cast.
        int height = (int) context.getResources().getDimension(R.dimen.mediumrectangle_ad_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Index 0 puts the ad first among the container's children. A FrameLayout draws that child
        // first, under any siblings the layout already holds.
        adLayout.addView(ad, 0, params);
        return resultView;
    }

    private static View createSearchImageGroup(Context context) {
        return new SearchImageGroup(context);
    }

    private static View createBestSelectWallpaperLayout(Context context) {
        return BestSelectWallpaperLayout.create(context, new ItemClickListener());
    }


    private static View createBestSelectGridLayout(Context context, ItemAdapter.ItemListener itemListener) {
        // Like the ringtone rank view, this gets both a fresh ItemClickListener and the adapter's
        // itemListener.
        return BestSelectGridLayout.create(context, new ItemClickListener(), itemListener);
    }

    private static View createEventSimpleItemView(Context context) {
        return EventSimpleItemView.create(context, new ItemClickListener());
    }


    private static View createAppHeadView(Context context) {
        // Both paddings are pixel sizes read from dimension resources; margin_10dp goes on the
        // left and right, and margin_1dp on the bottom.
        int leftPadding = context.getResources().getDimensionPixelSize(R.dimen.margin_10dp);
        int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.margin_1dp);
        View view = AppHeadView.create(context, new ItemClickListener());
        // setPadding replaces any padding AppHeadView.create may have applied, and the top is set
        // to 0.
        view.setPadding(leftPadding, 0, leftPadding, bottomPadding);
        return view;
    }

    private static View createAppListItemView(Context context) {
        // Deliberately the same EventItemView as createEventItemView; only the view types that
        // reach it differ.
        return EventItemView.create(context, new ItemClickListener());
    }

    private static View createEvaluateWebView(Context context) {
        return EvaluateWebView.create(context, new ItemClickListener());
    }


    /**
     * Decides whether an item is queued at once or only after the Wi-Fi warning dialog. The
     * download check, the Wi-Fi preference and the connection state are all read before the
     * installed check.
     */
    private static void startDownload(Context context, VSCommonItem item) {
        boolean isDownloading = DownloadManager2.getInstance().hasDownload(item.objid);
        boolean isOnlyWifiDownload = VSPref.getBoolean(context, "ONLY_WIFI_DOWNLOAD");
        boolean isWifiConnected = NetworkUtils.isWifiConnected(context);

        boolean installed = false;
        // Only item_type 0 is checked against the PackageManager, with objid used as the package
        // name. For every other type, installed stays false. For example, an installed versionCode
        // of 12 against item.version_code 12 sets installed to true, while 11 leaves it false.
        if (item.item_type == 0) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo packageInfoLatest = manager.getPackageInfo(item.objid, 0);
                if (packageInfoLatest != null && packageInfoLatest.versionCode >= item.version_code) {
                    // 包已安装且版本较高或相同
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package means not installed, so installed stays false and only the
                // stack trace is printed.
                e.printStackTrace();
            }
        }
        // The confirmation dialog is shown only when the item is not already installed at the same
        // or a higher version, Wi-Fi is not connected, the "ONLY_WIFI_DOWNLOAD" preference is true,
        // and no download for this objid exists yet. In every other case the item is queued at
        // once.
        if (!installed && (!isWifiConnected && isOnlyWifiDownload) && !isDownloading) {
            showDownloadWarning(context, item);
        } else {
            DownloadManager2.getInstance().addItem(item);
        }
    }

    /**
     * Shows the warning for a download over a non-Wi-Fi network. OK saves the checkbox choice,
     * queues the item and closes the dialog. Cancel saves the choice and closes without queuing.
     * The listeners capture the final dialog, context and item.
     */
    private static void showDownloadWarning(final Context context, final VSCommonItem item) {
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setContentText(R.string.dialog_download_warning_content);
        dialog.setOkListener(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberNetworkDialog(dialog, true, context);
                DownloadManager2.getInstance().addItem(item);
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(R.string.global_btnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberNetworkDialog(dialog, false, context);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void rememberNetworkDialog(CommonDialog dialog, boolean onlyOperate, Context context) {
        // Nothing is saved unless the dialog's check image is selected, so NETWORK_DIALOG is only
        // ever written with true here.
        if (dialog.checkImage.isSelected()) {
            VSPref.set(context, "NETWORK_DIALOG", dialog.checkImage.isSelected());
            // Only the OK path passes onlyOperate as true, so only accepting the dialog also calls
            // setOnlyWifiDownload, using the dialog's own context.
            if (onlyOperate) setOnlyWifiDownload(dialog.getContext());
        }
    }

    public static void setOnlyWifiDownload(Context context) {
        VSPref.set(context, "ONLY_WIFI_DOWNLOAD", 2);
    }


    /**
     * A stateless click handler; each factory creates its own instance. It depends on the view
     * carrying a VSCommonItem under R.id.tag_info at click time, which the bound view has to set
     * beforehand.
     */
    public static class ItemClickListener implements View.OnClickListener {
        @DebugLog
        @Override
        public void onClick(View v) {
            try {
                VSCommonItem items = (VSCommonItem) v.getTag(R.id.tag_info);
                if (null == items) {
                    throw new NullPointerException("v.getTag() can not be null!!!");
                }
                // The full source path is the AppConfig prefix joined directly to the item's own
                // path. It is written onto the item object itself, as is activityName, the simple
                // class name of the view's context, so later readers of the item see both values.
                String filepath = AppConfig.getInstance().getFullFrom() + items.getPath();
                items.vsFullFrom = filepath;
                Logger.log("DEVLOG", "items.vsFullFrom = " + items.vsFullFrom);
                items.activityName = v.getContext().getClass().getSimpleName();
                // Download buttons take the download branch, and every other view takes the
                // navigation branch.
                if (v instanceof BaseDownloadBtn) {
                    // Items with publish_type 1 send the extra R004D2 event with their objid
                    // before the general click report.
                    if (items.publish_type == 1) {
                        EventReporter.sendEvent(v.getContext(), "R004D2", items.objid);
                    }

                    // The raw downloadState is mapped through DownloadState.getState and reported
                    // together with the item for every download-button click, whatever the
                    // download type.
                    int status = DownloadState.getState(items.downloadState);
                    EventReporter.reportItemClick(v.getContext(), status, items);
                    int downtype = items.downloadType;
                    // downloadType is compared with DownloadType ordinals, so reordering that
                    // enum's constants changes which branch runs. A value that matches none of the
                    // three is reported but opens nothing.
                    if (downtype == DownloadType.APK.ordinal()) {
                        startDownload(v.getContext(), items);
                    } else if (downtype == DownloadType.GP_PKG.ordinal()) {
                        AppLauncher.openGooglePlay(v.getContext(), items.objid);
                    } else if (downtype == DownloadType.GP_INTENT.ordinal()) {
                        AppLauncher.openGooglePlayUrl(v.getContext(), items.download_url);
                    }
                } else {
                    // For views that are not download buttons, the item's jump_css decides where
                    // ActivityDispatcher sends the user, with the item passed along and a null
                    // last argument.
                    ActivityDispatcher.dispatchAction(items.jump_css, v.getContext(), items, null);
                }
            } catch (Exception e) {
            }
        }
    }
}
