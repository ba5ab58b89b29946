/*
 * Lays out a fixed number of app cells in a grid on a white background, each with a selectable
 * area, an icon, a two-line title, a rating bar and a circular download button. onMeasure sizes
 * every child and sets each cell's top margin, then onLayout splits the measured height evenly
 * across rows and places each cell in its slot. bindData fills the cells from a VSCommonItem's
 * items array. setTags puts each raw item on its cell's select view and download button under
 * tag_info, where the shared click listener can read it.
 */
package core.viewV2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.preference.VSPref;
import core.view.VSImageView;
import core.view.VSRatingBar;
import core.view.downloadbtn.CircleDownloadBtn;

import hugo.weaving.DebugLog;

public class SimilarAppsView extends ViewGroup implements BindableView {

    /**
     * One cell per app slot, created once in the constructor; getCell checks bounds against this
     * length.
     */
    private final AppCell[] cells;

    private View background;
    private int appCount;
    private int appCountPerRow;
    private int rowCount;

    private final boolean enabled = false;
    private final String className = getClass().getSimpleName();

    @DebugLog
    public SimilarAppsView(Context context, int appCount, int appCountPerRow) {
        super(context);

        if (appCount < 0) {
            throw new IllegalArgumentException("appCount must not be negative");
        }
        if (appCountPerRow <= 0) {
            throw new IllegalArgumentException("appCountPerRow must be positive");
        }

        // Added before any cell, so it is drawn underneath all cell views.
        background = new View(context);
        background.setBackgroundColor(Color.WHITE);
        addView(background, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.appCount = appCount;
        this.appCountPerRow = appCountPerRow;
        // Rounds up so a partial last row still gets space, e.g. 7 apps at 3 per row gives 3 rows.
        // With appCount 0 this is 0, and onLayout then gives rows no height.
        rowCount = (int) Math.ceil((double) this.appCount / appCountPerRow);
        cells = createCells(context, this.appCount);
    }

    private AppCell[] createCells(Context context, int count) {
        final AppCell[] tmp = new AppCell[count];
        for (int i = 0; i < count; i++) {
            tmp[i] = new AppCell(context);
            // Each cell adds its five views directly to this group, not to a nested container.
            tmp[i].addTo(this);
        }
        return tmp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec );

        final Resources res = getResources();
        final int margin = res.getDimensionPixelSize(R.dimen.margin_10dp);

        int width = getSpecSize(widthMeasureSpec);
        int height = 0;

        // E.g. width 1080, margin 30 and 4 per row give (1080 - 60) / 4 = 255 per cell, and an
        // icon of (int)(255 * 0.73) = 186.
        int cellWidth = (width - 2 * margin) / appCountPerRow;

        final int commonMargin = res.getDimensionPixelSize(R.dimen.common_margin);
        final int iconSize = (int) (cellWidth * 0.73f);
        final int iconWrapperSize = getResources().getDimensionPixelSize(R.dimen.circle_download_button);

        final int ratingbarHeight = res.getDimensionPixelSize(R.dimen.ratingbar_height_home);
        final int ratingbarWidth = res.getDimensionPixelSize(R.dimen.ratingbar_width_home);

        int titleHomeHeight = -1;

        for (int i = 0; i < appCount; i++) {
            AppCell cell = cells[i];
            // Read later by layoutViews, so measure must run before layout.
            cell.topMargin = commonMargin;

            cell.icon.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));

            // Titles may be narrower than the icon but never wider.
            cell.title.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Only the first cell's title height is kept and used for every row.
            if (titleHomeHeight == -1) titleHomeHeight = cell.title.getMeasuredHeight();
            cell.ratingBar.measure(MeasureSpec.makeMeasureSpec(ratingbarWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ratingbarHeight, MeasureSpec.EXACTLY));

            cell.downloadBtn.measure(MeasureSpec.makeMeasureSpec(iconWrapperSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconWrapperSize, MeasureSpec.EXACTLY));
        }

        // E.g. margin 16, icon 186, title 40 and button 60 give 318 per row; with no cells
        // rowCount is 0 and the height is 0.
        height += (2 * commonMargin + iconSize + titleHomeHeight + iconWrapperSize) * rowCount;

        background.measure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int getSpecSize(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int margin = getResources().getDimensionPixelSize(R.dimen.margin_10dp);

        int cellWidth = (right - left - 2 * margin) / appCountPerRow;
        // The guard avoids dividing by zero when there are no cells.
        int cellHeight = rowCount == 0 ? 0 : (bottom - top) / rowCount;
        background.layout(margin, 0, right - left - margin, bottom - top);

        for (int i = 0; i < appCount; i++) {
            // E.g. with 3 per row, index 4 lands in row 1, column 1.
            int rowNo = (i / appCountPerRow);
            int leftOffset = (i % appCountPerRow) * cellWidth + margin;
            int topOffset = 0 + (rowNo) * cellHeight;
            cells[i].layoutViews(leftOffset, topOffset,
                    leftOffset + cellWidth, topOffset + cellHeight);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        for (int i = 0; i < appCount; i++) {
            final AppCell cell = cells[i];
            cell.selectView.setOnClickListener(listener);
            cell.downloadBtn.setOnClickListener(listener);
        }
    }

    @Override
    public void bindData(Object obj) {
        if (obj == null || !(obj instanceof VSCommonItem))
            return;

        VSCommonItem item = (VSCommonItem) obj;    
        for (int i = 0; i < appCount; i++) {
            if (item.items == null || i >= item.items.length) {
                // Cells past the end of the items array are hidden, but onLayout still places
                // them.
                cells[i].setCellVisibility(View.INVISIBLE);
            } else {
                // The preference is read again for each shown item and copied onto it before the
                // cell binds it.
                int css = VSPref.getInt(getContext(), "SIMILAR_APP_CSS");
                item.items[i].css = css;
                cells[i].setCellVisibility(View.VISIBLE);
                cells[i].bindData(item.items[i]);
            }
        }
    }

    @Override
    public void reset() {}

    @Override
    public void setTags(Object obj) {
        if (obj == null || !(obj instanceof VSCommonItem))
            return;

        VSCommonItem item = (VSCommonItem) obj;    
        if (item.items == null)
            return;

        for (int i = 0; i < appCount; i++) {
            if (i >= item.items.length)
                break;

            // Cells beyond the items array keep the tags they had.
            getCell(i).setTags(item.items[i]);
        }
    }


    protected AppCell getCell(int index) {
        if (index < 0 || index >= cells.length)
            throw new IndexOutOfBoundsException();
        return cells[index];
    }

    /**
     * Holds the views of one app slot; they are children of the grid, so layoutViews gets grid
     * coordinates.
     */
    protected static class AppCell implements BindableView {

        public View selectView;
        public VSImageView icon;
        public TextView title;
        public CircleDownloadBtn downloadBtn;
        public int topMargin;
        public VSRatingBar ratingBar;

        @DebugLog
        public AppCell(Context context) {
            selectView = new View(context);
            icon = new VSImageView(context);
            title = new TextView(context);
            ratingBar = new VSRatingBar(context);
            downloadBtn = new CircleDownloadBtn(context);
            setupViews();
        }

        @DebugLog
        private void setupViews() {
            selectView.setBackgroundResource(R.drawable.item_select);
            title.setLines(2);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.LEFT);
            title.setEllipsize(TextUtils.TruncateAt.END);
        }

        public void addTo(ViewGroup root) {
            root.addView(selectView);
            root.addView(icon);
            root.addView(title);
            root.addView(ratingBar);
            root.addView(downloadBtn);
        }

        public void layoutViews(int left, int top, int right, int bottom) {
            int width = right - left;
            selectView.layout(left, top, right, bottom);
            int iconWidth = icon.getMeasuredWidth();
            int iconHeight = icon.getMeasuredHeight();

            // Shifting right by one halves the spare width to centre the icon in the cell.
            int iconLeft = ((width - iconWidth) >> 1) + left;
            int iconRight = iconLeft + iconWidth;
            int iconTop = top + topMargin;
            int iconBottom = iconTop + iconHeight;
            icon.layout(iconLeft, iconTop, iconRight, iconBottom);

            final int titleWidth = title.getMeasuredWidth();
            final int titleHeight = title.getMeasuredHeight();
            final int titleLeft = ((width - titleWidth) >> 1) + left;
            // The title starts at the icon's bottom edge, centred under it.
            final int titleBottom = iconBottom + titleHeight;
            title.layout(titleLeft, iconBottom, titleLeft + titleWidth, titleBottom);

            // The download button sits below the title with its right edge aligned to the icon's.
            final int downloadBtnLeft = iconRight - downloadBtn.getMeasuredWidth();
            final int downloadBtnBottom = titleBottom + downloadBtn.getMeasuredHeight();
            downloadBtn.layout(downloadBtnLeft, titleBottom, iconRight, downloadBtnBottom);

            // Room left of the download button within the icon's width; e.g. icon 186, button 60
            // and rating bar 100 leave 26, halved to 13, so the bar starts 13 px in from the
            // icon's left.
            int ratingBarLeft = icon.getMeasuredWidth() - downloadBtn.getMeasuredWidth() - ratingBar.getMeasuredWidth();
            // Zero or a negative gap is not halved, so a rating bar wider than the room starts
            // left of the icon by that amount.
            if (ratingBarLeft > 0) ratingBarLeft = ratingBarLeft >> 1;
            ratingBarLeft += iconLeft;
            int ratingBarRight = ratingBarLeft + ratingBar.getMeasuredWidth();
            // Centred vertically in the download button's band.
            int ratingBarTop = titleBottom + ((downloadBtnBottom - titleBottom - ratingBar.getMeasuredHeight()) >> 1);
            int ratingBarBottom = ratingBarTop + ratingBar.getMeasuredHeight();
            ratingBar.layout(ratingBarLeft, ratingBarTop, ratingBarRight, ratingBarBottom);
        }

        @Override
        public void bindData(Object obj) {
            // Anything other than a VSCommonItem leaves the cell unchanged.
            if (obj == null || !(obj instanceof VSCommonItem))
                return;

            VSCommonItem item = (VSCommonItem) obj;
            icon.setImageUrl(item.icon);
            title.setText(item.title);
            ratingBar.setRating(item.rating);
            downloadBtn.updateState(item.downloadState);

        }

        @Override
        public void setTags(Object obj) {
            // Both click targets get the same raw item, so one listener can read it from either
            // view.
            selectView.setTag(R.id.tag_info, obj);
            downloadBtn.setTag(R.id.tag_info, obj);
        }

        public void setCellVisibility(int visibility) {
            selectView.setVisibility(visibility);
            icon.setVisibility(visibility);
            title.setVisibility(visibility);
            // Hidden cells still take part in layout.
            ratingBar.setVisibility(visibility);
            downloadBtn.setVisibility(visibility);
        }

        @Override
        public void reset() {
            // Clears both tags so the cell no longer refers to an item.
            selectView.setTag(R.id.tag_info, null);
            downloadBtn.setTag(R.id.tag_info, null);
        }
    }

}
