/*
 * Two-column grid of live shows that reloads itself while visible. It plugs GetLivesReq and a page
 * size of 50 into the paging base. The first lazy load triggers an automatic refresh plus a
 * 20-second periodic load, which stops when the fragment becomes invisible and restarts when it is
 * visible again. Tapping a show opens ShowActivity with the show as the "show" extra. The back
 * view finishes the activity, and the underlined more button opens a DownloadDialog.
 * GridSpacingDecoration gives every cell even outer and inner gaps.
 */
package com.taldelor.vshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import b.a.a.a.h;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.ShowActivity;
import com.taldelor.vshow.adapter.LiveShowAdapter;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.view.DownloadDialog;
import com.taldelor.vshow.web.PagingHttpParams;
import com.taldelor.vshow.web.RequestTask;
import com.taldelor.vshow.web.impl.GetLivesReq;

import java.util.List;

public class TopLivesFragment extends PagedListFragment<List<LiveShow>, LiveShow> {


    @Override
    public void onViewCreated (android.view.View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(ResourceIds.Id2.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        TextView text = (TextView)view.findViewById(ResourceIds.Id2.moreButton);
        // Wraps the current label in <u> tags to underline it. The text is parsed as HTML, so any
        // markup already in it is interpreted too.
        text.setText(Html.fromHtml("<u>" + text.getText() + "</u>"));
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                new DownloadDialog(getActivity()).show();
            }
        });
    }

    @Override
    protected void setupRecyclerView () {
        recyclerView = (RecyclerView) findView(ResourceIds.Id2.content_list);

        // 6 dp converted to pixels; for example, at density 3.0 this is 18 px.
        int spacingInPixels = (int) (6 * getResources().getDisplayMetrics().density);
        GridLayoutManager grid = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingInPixels));

        recyclerView.setLayoutManager(grid);
        recyclerView.setAdapter(createAdapter());
    }

    /**
     * Starts the periodic reload when the fragment becomes visible again.
     */
    @Override
    public void onVisible () {
        super.onVisible();
        // 20 * 1000 ms is 20 s. This call passes true as the second argument, while loadData
        // passes false.
        refreshLayout.startPeriodicLoad(20 * 1000, true);
    }

    /**
     * Called when the fragment is no longer visible to the user.
     */
    @Override
    public void onInvisible () {
        super.onInvisible();
        refreshLayout.stopPeriodicLoad();
    }

    @Override
    protected void loadData() {
        // On the first load, refreshes at once and then repeats every 20 s until onInvisible stops
        // it.
        refreshLayout.autoRefresh();
        refreshLayout.startPeriodicLoad(20 * 1000,false);
    }

    @Override
    public void showError (String errorMsg) {}

    @Override
    public void refresh () {}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        inflateLayout(ResourceIds.Layout.ll_fragment_top_lives);
    }

    @Override
    h<LiveShow> createAdapter() {
        // Built once and reused, because the adapter field also backs isLoading, updateList and
        // the click handler.
        if (adapter == null) {
            adapter = new LiveShowAdapter(recyclerView);
            adapter.a(new b.a.a.a.f() {
                @Override
                public void a(ViewGroup parent, View view, int position) {
                    Intent intent = new Intent(getActivity(), ShowActivity.class);
                    LiveShow show = adapter.f(position);
                    intent.putExtra("show", show);
                    startActivity(intent);
                }
            });
        }
        return adapter;
    }

    @Override
    public void setLoadingState(boolean isFullscreen, boolean isLoading) {}

    @Override
    public int getCurrentPage() {
        // Used both when building the DataLoader and as the threshold in updateList: fewer than 50
        // results end load-more.
        return 50;
    }

    @Override
    public RequestTask<? extends PagingHttpParams, List<LiveShow>> getLoader() {
        return new GetLivesReq();
    }

    @Override
    public boolean isLoading() {
        return adapter.a() == 1;
    }

    /**
     * Gives edge cells a full gap on their outer side and half gaps on inner sides, so two
     * neighbouring half gaps add up to one full gap between columns.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpacingDecoration (int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
            int position = parent.getChildAdapterPosition(view);
            // A view without an adapter position, such as one being removed, gets no offsets.
            if (position != RecyclerView.NO_POSITION) {
                GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
                int spanCount = grid.getSpanCount();
                int spanSize = lookup.getSpanSize(position);
                int spanIndex = lookup.getSpanIndex(position, spanCount);
                // A full-width item gets the full gap on both sides. For example, with spacing 18
                // and 2 columns, column 0 gets left 18 and right 9, and column 1 gets left 9 and
                // right 18, leaving 18 between them. An odd spacing loses a pixel to integer
                // division.
                if (spanSize == spanCount) {
                    outRect.left = spacing;
                    outRect.right = spacing;
                } else if (spanIndex == 0) {
                    outRect.left = spacing;
                    outRect.right = spacing / 2;
                } else if (spanIndex == spanCount - 1) {
                    outRect.left = spacing / 2;
                    outRect.right = spacing;
                } else {
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                }
                // Only a bottom gap is added, so the first row has no space above it.
                outRect.bottom = spacing;
            }
        }
    }
}
