/*
 * Shows one app row that can expand into up to three recommended apps fetched for that app, with a
 * title bar that rotates through the list. A download click on the top row may start a
 * recommendation request; the response is parsed off the UI thread and drawn on the UI thread. The
 * list and the show/selected flags are stored on the VSCommonItem kept in this view's
 * R.id.tag_info tag, so a rebind can redraw them without refetching. While the view is attached,
 * it listens for download progress so recommended rows can update their state.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.support.DownloadProgressListener;
import core.feature.download.item.DownloadState;
import core.feature.stats.EventReporter;
import core.global.EventBus;
import core.global.HttpClient;
import core.global.Logger;
import core.global.VSApplication;
import core.mvp.base.JsonItemParser;
import core.mvp.base.ThreadUtils;
import core.mvp.viewhelper.BindableView;

import hugo.weaving.DebugLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonRankDownloadItem extends LinearLayout implements DownloadProgressListener, BindableView {

    private final String logTag = "CommonRankDownloadItem";

    private View recommendTitleView;
    private ImageView recommendIconView;
    private AnimationDrawable loadingAnimation;
    private CommonRankItem topItem;
    private CommonRankItem firstRecommendItem;
    private CommonRankItem secondRecommendItem;
    private CommonRankItem thirdRecommendItem;
    private TextView separatorView;
    /**
     * Start index into the recommended list; it belongs to this view, not the item, so it carries
     * over when the view is rebound to a different item.
     */
    private int recommendOffset = 0;
    private View.OnClickListener clickListener;
    /**
     * Whether this view is currently detached from its window.
     */
    private boolean detached;

    public CommonRankDownloadItem(Context context, OnClickListener listener) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        clickListener = listener;
        initViews();
    }

    public static CommonRankDownloadItem create(Context context, OnClickListener listener) {
        return new CommonRankDownloadItem(context, listener);
    }

    @DebugLog
    @Override
    protected void onDetachedFromWindow() {
        // Registration follows attachment: listeners are removed here and added back in
        // onAttachedToWindow, so a detached view gets no progress or bus events.
        super.onDetachedFromWindow();
        detached = true;
        DownloadManager2.getInstance().removeListener(this);
        EventBus.getInstance().unregister(this);
    }

    @DebugLog
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        DownloadManager2.getInstance().addListener(this);
        EventBus.getInstance().register(this);
    }

    @DebugLog
    private void initViews() {
        topItem = CommonRankItem.create(getContext(), clickListener);
        topItem.downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VSCommonItem item = (VSCommonItem) v.getTag(R.id.tag_info);
                // Recommendations are fetched only for state 0 or 8 (8 is the same value that sets
                // isUpdated on recommended items); the original listener always runs afterwards.
                if (DownloadState.getState(item.downloadState) == 0
                        || DownloadState.getState(item.downloadState) == 8) {
                    requestRecommend();
                }
                clickListener.onClick(v);
            }
        });
        this.addView(topItem);
        LayoutInflater.from(getContext()).inflate(R.layout.item_download_recommend_title, this);
        recommendTitleView = this.findViewById(R.id.layout_recommend_title);
        recommendTitleView.setVisibility(View.GONE);

        recommendTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.sendEvent(v.getContext(),"LD00R1",null);
                VSCommonItem item = (VSCommonItem) v.getTag(R.id.tag_info);
                if(item == null || item.items == null || item.items.length == 0){
                    return;
                }
                // Advances by one page of three and wraps: with 7 items the offset goes 0, 3, 6,
                // then 9 % 7 = 2.
                recommendOffset += 3;
                recommendOffset %= item.items.length;
                showRecommend(item);
            }
        });
        recommendIconView = (ImageView)this.findViewById(R.id.recommend_icon);
        // The loading animation is the drawable already in the recommend icon, so it must come
        // from the layout as an AnimationDrawable.
        loadingAnimation = (AnimationDrawable)recommendIconView.getDrawable();

        //init recommend item views
        firstRecommendItem = CommonRankItem.create(this.getContext(),false, clickListener);
        firstRecommendItem.setVisibility(View.GONE);
        secondRecommendItem = CommonRankItem.create(this.getContext(),false, clickListener);
        secondRecommendItem.setVisibility(View.GONE);
        thirdRecommendItem = CommonRankItem.create(this.getContext(),false, clickListener);
        thirdRecommendItem.setVisibility(View.GONE);

        this.addView(firstRecommendItem);
        this.addView(secondRecommendItem);
        this.addView(thirdRecommendItem);
        firstRecommendItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.sendEvent(v.getContext(),"LD00D1",null);
                clickListener.onClick(v);
            }
        });
        secondRecommendItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.sendEvent(v.getContext(),"LD00D1",null);
                CommonRankDownloadItem.this.clickListener.onClick(v);
            }
        });
        thirdRecommendItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.sendEvent(v.getContext(),"LD00D1",null);
                CommonRankDownloadItem.this.clickListener.onClick(v);
            }
        });
        //init separator view
        separatorView = new TextView(getContext());
        separatorView.setText("");
        separatorView.setTextSize(5.0f);
        this.addView(separatorView);
    }


    /**
     * Needs a VSCommonItem in this view's R.id.tag_info tag. isSelected is set so bindData keeps
     * the title bar visible if the view is rebound before the response arrives.
     */
    public void requestRecommend() {
        recommendTitleView.setVisibility(View.VISIBLE);
        VSCommonItem item = (VSCommonItem) getTag(R.id.tag_info);
        item.isSelected = true;
        loadingAnimation.start();
        String url = String.format(Locale.ENGLISH, "http://api.appstore.example/api/recommend/appid/%s/", item.objid);
        HttpClient.getInstance().newGetRequest().url(url).cacheMode(HttpClient.CacheMode.UseCache)
                .callback(callback).execute();
    }

    private HttpClient.Callback callback = new HttpClient.Callback() {
        @Override
        public void onSuccess(String response) {
            // If parsing fails before the array is created, result.items stays null and the UI
            // step hides the section; a failure part way through leaves later entries null.
            final VSCommonItem result = new VSCommonItem();
            try {
                JSONObject json = new JSONObject(response);
                final JSONObject data = json.getJSONObject("data");
                // The app id echoed back in extra_data lets showRecommend drop a response that
                // arrives after the view was rebound to another app.
                result.objid = data.getJSONObject("extra_data").getString("appid");
                JSONArray dataJsonObject = data.getJSONArray("data");
                VSCommonItem[] items = new VSCommonItem[dataJsonObject.length()];
                result.items = items;
                for(int i=0;i<dataJsonObject.length();++i){
                    VSCommonItem item = JsonItemParser.fromJson(dataJsonObject.getJSONObject(i), VSCommonItem.class);
                    // Each recommended app gets its current download state from the manager, so
                    // its button matches existing downloads from the start.
                    item.downloadState = DownloadManager2.getInstance().getState(VSApplication.getInstance(),item.objid,item.version_code);
                    item.isUpdated = (DownloadState.getState(item.downloadState) == 8);
                    item.jump_css = 105;
                    item.listDownloadPosition = "LDR001";
                    item.detailDownloadPosition = "LDR002";
                    result.items[i] = item;
                }
            } catch (Exception e) {
                //TODO write log

            }
            // Parsing runs in the HTTP callback, but view changes are posted to the UI thread.
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.stop();
                    if (result.items != null && result.items.length > 0) {
                        showRecommend(result);
                    } else {
                        hideRecommend();
                    }
                }
            });

        }

        @Override
        public void onFailure(String response) {
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingAnimation.stop();
                    hideRecommend();
                }
            });
        }
    };

    @DebugLog
    private void showRecommend(VSCommonItem item) {
        VSCommonItem currentItem = (VSCommonItem)getTag(R.id.tag_info);
        // Drops the response or redraw unless it belongs to the item this view currently shows.
        if(currentItem == null || currentItem.objid == null || !currentItem.objid.equals(item.objid)){
            return;
        }
        // Keeping the list and flag on the bound item lets bindData redraw the rows on rebind
        // without another request.
        currentItem.items = item.items;
        currentItem.isShowRecommend = true;

        setTag(R.id.tag_info, currentItem);
        recommendTitleView.setTag(R.id.tag_info, currentItem);
        // Swaps the loading drawable for the change icon, so the title bar now acts as the "next
        // page" control.
        recommendIconView.setImageResource(R.drawable.ic_change);
        // The first row is always bound; the second and third are used only when the list has at
        // least 2 or 3 entries, so a short list never repeats an app.
        bindRankItem(recommendOffset,firstRecommendItem, currentItem);
        if(currentItem.items.length >= 2){
            bindRankItem(recommendOffset+1,secondRecommendItem, currentItem);
            secondRecommendItem.setVisibility(View.VISIBLE);
        }else {
            secondRecommendItem.setVisibility(View.GONE);
        }
        if(currentItem.items.length>=3){
            bindRankItem(recommendOffset+2,thirdRecommendItem, currentItem);
            thirdRecommendItem.setVisibility(View.VISIBLE);
        }else {
            thirdRecommendItem.setVisibility(View.GONE);
        }
        separatorView.setVisibility(View.VISIBLE);
    }

    /**
     * The index wraps by the list length: with offset 6 and 7 items, the three rows show items 6,
     * 0 and 1. Any exception while binding hides that row instead of breaking the whole view.
     */
    private void bindRankItem(int recommendOffset, CommonRankItem item, VSCommonItem currentItem) {
        try {
            int offset = recommendOffset % currentItem.items.length;
            item.bindData(currentItem.items[offset]);
            item.setTags(currentItem.items[offset]);
            item.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            item.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(String objid, int state) {
        VSCommonItem parentItem = (VSCommonItem) getTag(R.id.tag_info);
        Log.d(logTag,"onNotifyItemChanged: "+parentItem.objid+"-"+parentItem.items);
        try {
            // A progress event for any recommended app updates its stored state and redraws all
            // three rows; a missing tag, list or objid ends in the caught NullPointerException.
            for (VSCommonItem item : parentItem.items) {
                if (item.objid.equals(objid)) {
                    item.downloadState = state;
                    showRecommend(parentItem);
                }
            }
        } catch (NullPointerException e) {
            // ignore the case
        }
    }

    @DebugLog
    @Override
    public void bindData(Object data) {
        VSCommonItem item = (VSCommonItem) data;
        // Visibility comes from the item's own flags, so recycled views show the recommendation
        // state of whichever item they are now bound to.
        recommendTitleView.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        topItem.bindData(item);
        if(item.isShowRecommend){
            showRecommend(item);
        } else {
            firstRecommendItem.setVisibility(GONE);
            secondRecommendItem.setVisibility(GONE);
            thirdRecommendItem.setVisibility(GONE);
            separatorView.setVisibility(GONE);
        }
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object tags) {
        // Only the top row gets the tags; this view's own R.id.tag_info, which the recommendation
        // methods read, is not set here.
        topItem.setTags(tags);
    }

    private void hideRecommend() {
        Logger.debug(logTag, "hideRecommendView");
        VSCommonItem parentItem = (VSCommonItem) getTag(R.id.tag_info);
        if(parentItem != null) {
            // Clears both flags so a later rebind of this item keeps the section hidden.
            parentItem.isSelected = false;
            parentItem.isShowRecommend = false;
        }
        recommendTitleView.setVisibility(View.GONE);
        firstRecommendItem.setVisibility(View.GONE);
        secondRecommendItem.setVisibility(View.GONE);
        thirdRecommendItem.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
    }




}
