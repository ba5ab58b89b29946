package core.mvp.view.business.clean;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.download.support.DownloadProgressListener;
import core.mvp.base.ThreadUtils;
import core.mvp.view.DownloadContract;
import core.mvp.view.base.BaseRecyclerFragment;
import core.mvp.viewhelper.ViewHelper;
import core.view.VSImageView;
import core.view.downloadbtn.BaseDownloadBtn;
import core.view.titlebar.TitlebarViewCommon;

/**
 * The app/game detail screen: the detail rows in the list (ItemDetailPresenter), and above them a
 * header with the app's icon, title, rating, download count and size and its download button,
 * which follows the app's download state.
 */
public class AppGameDetailFragment extends BaseRecyclerFragment implements DownloadContract.DownloadView {

    private TitlebarViewCommon titlebar;
    private VSImageView iconView;
    private TextView titleView;
    private RatingBar ratingBar;
    private TextView totalCountView;
    private TextView sizeView;
    private BaseDownloadBtn downloadButton;

    private VSCommonItem item;

    private final DownloadProgressListener downloadListener = new DownloadProgressListener() {
        @Override
        public void onProgress(final String key, final int newValue) {
            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (item != null && downloadButton != null && TextUtils.equals(item.objid, key)) {
                        item.downloadState = newValue;
                        downloadButton.updateState(newValue);
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appgame_detail_fragment, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        titlebar = (TitlebarViewCommon) view.findViewById(R.id.titlebar_view);
        titlebar.setTitle(R.string.detail_activity_actionbar);
        titlebar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        iconView = (VSImageView) view.findViewById(R.id.detail_icon);
        titleView = (TextView) view.findViewById(R.id.detail_title);
        ratingBar = (RatingBar) view.findViewById(R.id.detail_rating);
        totalCountView = (TextView) view.findViewById(R.id.detail_total_count);
        sizeView = (TextView) view.findViewById(R.id.detail_size);
        downloadButton = (BaseDownloadBtn) view.findViewById(R.id.detail_download_button);
        downloadButton.setOnClickListener(new ViewHelper.ItemClickListener());
        DownloadManager2.getInstance().addListener(downloadListener);
    }

    @Override
    public void onDestroyView() {
        DownloadManager2.getInstance().removeListener(downloadListener);
        super.onDestroyView();
    }

    @Override
    public void setItem(VSCommonItem item) {
        this.item = item;
    }

    @Override
    public void showItem(VSCommonItem item) {
        downloadButton.setTag(R.id.tag_info, item);
        downloadButton.updateState(item.downloadState);
    }

    @Override
    public void showFinished() {
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeItem(VSCommonItem item) {
        downloadButton.setVisibility(View.GONE);
    }

    @Override
    public void setProgress(float progress) {
        if (item != null) {
            downloadButton.updateState(item.downloadState);
        }
    }

    @Override
    public void showIcon(String icon) {
        iconView.setImageUrl(icon);
    }

    @Override
    public void showTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void showName(String name) {
        titleView.setText(name);
    }

    @Override
    public void showRating(float rating) {
        ratingBar.setRating(rating);
    }

    @Override
    public void showTotalCount(String totalCount) {
        totalCountView.setText(totalCount);
    }

    @Override
    public void showSize(String size) {
        sizeView.setText(size);
    }

    @Override
    public void showError(String objid) {
        if (item != null && TextUtils.equals(item.objid, objid)) {
            downloadButton.updateState(item.downloadState);
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showWarning(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
