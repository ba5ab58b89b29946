/*
 * Presenter for an item's detail screen. `initView` fills the download view from the argument
 * bundle, then builds a `VSCommonItem` whose download state comes from `DownloadManager2` and
 * hands it to that view. It also puts a small spacer view at the top of the list. `createModel`
 * wraps the inherited request parameters and list data in a `HighlightPresenter`, which
 * `scrollToHighlightItem` later asks for the row to scroll to. Both constructors are private, so
 * instances come from `Builder.build`.
 */
package core.mvp.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.feature.download.DownloadManager2;
import core.feature.download.item.DownloadState;
import core.mvp.base.BaseModel;
import core.mvp.presenter2.ListPresenter;
import core.mvp.presenter.HighlightPresenter;
import core.mvp.view.DownloadContract;

public class ItemDetailPresenter extends BaseListPresenter<VSListData<?>> implements DownloadContract.BaseView,
        DownloadContract.BasePresenter {
    private ItemDetailPresenter() {
    }

    private ItemDetailPresenter(Builder builder) {
        super(builder);
    }

    @Override
    protected void initView() {
        super.initView();

        // The cast assumes the attached view implements `DownloadContract.DownloadView`; any other
        // view throws `ClassCastException` here.
        DownloadContract.DownloadView v = (DownloadContract.DownloadView) getView();
        Bundle bundle = getArguments();
        // Without arguments the header fields and download item are skipped entirely, but the
        // spacer header below is still added.
        if (bundle != null) {
            v.showIcon(bundle.getString("extra_icon"));
            v.showTitle(bundle.getString("extra_title"));
            v.showRating(bundle.getFloat("extra_rating"));
            v.showTotalCount(bundle.getString("extra_total_count"));
            v.showSize(bundle.getString("extra_size"));

            VSCommonItem item = new VSCommonItem();
            item.objid = bundle.getString("extra_objid");
            item.title = bundle.getString("extra_title");
            item.download_url = bundle.getString("extra_download_url");
            item.icon = bundle.getString("extra_icon");
            item.version_code = bundle.getInt("extra_version_code");
            // The state is looked up by `objid` and `version_code`, so both must be read from the
            // bundle before this line.
            item.downloadState = DownloadManager2.getInstance().getState(getActivityContext(), item.objid, item.version_code);
            item.size = bundle.getString("extra_size");
            item.total_count = bundle.getString("extra_total_count");

            item.detailDownloadPosition = bundle.getString("detail_download_position");
            item.download_index = bundle.getString("download_index");
            item.publish_type = bundle.getInt("publish_type_api");
            item.downloadType = bundle.getInt("extra_allowToDownload");
            // `isUpdated` is derived from the state fetched above, so this must stay after that
            // lookup; it is true only when `DownloadState.getState` returns 8.
            item.isUpdated = DownloadState.getState(item.downloadState) == 8;

            v.setItem(item);
            v.showItem(item);
            v.showFinished();
        }

        View dummy = new View(getActivityContext());
        // The spacer is 10 px wide, and its height is the `margin_10dp` dimension in pixels,
        // truncated to an int.
        dummy.setLayoutParams(new ViewGroup.LayoutParams(10, (int) getActivityContext().getResources().getDimension(R.dimen.margin_10dp)));
        getAdapter().setHeaderView(dummy);
    }

    @Override
    protected BaseModel createModel() {
        ListPresenter requestBuilder = buildRequestParams();
        VSListData listData = buildListData();
        // `scrollToHighlightItem` casts the model back to `HighlightPresenter`, so changing the
        // type returned here would break that cast.
        return new HighlightPresenter(listData, requestBuilder);
    }

    public void scrollToHighlightItem() {
        try {
            // Scrolling happens only when the model reports an index other than -1. A
            // `NullPointerException`, for example from a missing model or view, is caught and
            // ignored, so the call then does nothing.
            int index = ((HighlightPresenter) getModel()).getHighlightIndex();
            if (index != -1)
                getView().getRecyclerView().scrollToPosition(index);
        } catch (NullPointerException e) {
        }
    }

    public static class Builder extends BaseListPresenter.PresenterBuilder {
        @Override
        public BaseListPresenter build() {
            return new ItemDetailPresenter(this);
        }
    }
}
