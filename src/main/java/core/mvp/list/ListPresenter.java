/*
 * List presenter that adds audio playback on item click. onCreate attaches a PlaybackUiNotifier to
 * the adapter the base created. Clicks on PlaybackSource items start playback. pause, stop, a
 * range change or a success with any mode other than 3 stop it. Outside code builds it through
 * ListPresenterFactory or the public constructor, which keep the builder's url and item class
 * checks.
 */
package core.mvp.list;

import android.content.Context;
import android.view.View;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.feature.audio.AudioPlayer;
import core.feature.audio.PlaybackUiNotifier;
import core.global.AppConfig;
import core.mvp.view.ItemPresenter;
import core.mvp.view.ItemView;

public class ListPresenter extends BaseListPresenter<VSListData> implements ItemView, ItemPresenter {

    /**
     * Null until onCreate; the lifecycle callbacks null-check it before stopping playback.
     */
    private PlaybackUiNotifier featureTracker = null;

    private ListPresenter() {
    }

    public ListPresenter(ListPresenterFactory factory) {
        super(factory);
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        featureTracker = new PlaybackUiNotifier(context, getAdapter());
    }

    /**
     * Plays any in-range PlaybackSource item, stamping vsFullFrom only on VSCommonItem instances.
     * Unlike HomePresenter, it passes -1 instead of the adapter position.
     */
    @Override
    public void onItemClick(View view, int position, int viewType) {
        super.onItemClick(view, position, viewType);

        int pos = getAdapter().toDataPosition(position);

        VSListData data = (VSListData) getModel().getModel();

        if (pos < data.list.size()) {
            Object it = data.list.get(pos);
            if (it != null && it instanceof AudioPlayer.PlaybackSource) {

                if (it instanceof VSCommonItem) {
                    ((VSCommonItem) it).vsFullFrom = AppConfig.getInstance().getFullFrom();
                }
                featureTracker.play((AudioPlayer.PlaybackSource) it, -1);
            }

            try {
                getView().getRecyclerView().scrollBy(0, 0);
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (featureTracker != null) {
            featureTracker.stop();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (featureTracker != null) {
            featureTracker.stop();
        }
    }

    @Override
    public void onLoadSuccess(int loadMode) {
        super.onLoadSuccess(loadMode);
        if (featureTracker != null && loadMode != 3) {
            featureTracker.stop();
        }
    }

    @Override
    public void onItemRangeChanged(int start, int count) {
        super.onItemRangeChanged(start, count);
        if (featureTracker != null) {
            featureTracker.stop();
        }
    }

    /**
     * Builder whose build returns a ListPresenter.
     */
    public static class ListPresenterFactory extends PresenterBuilder {
        @Override
        public BaseListPresenter build() {
            return new ListPresenter(this);
        }
    }
}
