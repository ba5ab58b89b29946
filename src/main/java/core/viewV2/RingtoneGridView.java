/*
 * Lays out a fixed number of ringtone cells in a grid on a white background. Each cell has a
 * selectable area, a cover image, a play-state icon laid over it, a two-line title, a subtitle and
 * a circular download button. The counts given to the constructor decide how many cells exist and
 * how many rows onMeasure reserves. onMeasure sizes every child and stores each cell's top margin,
 * and onLayout then splits the measured height evenly across rows. setTags wraps each item in a
 * DownloadItem on its cell's select view, and bindData then fills the cells, refreshing only
 * images and state when the tag already wraps the same item.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.audio.AudioPlayer.PlaybackSource;
import core.mvp.base.ItemAdapter;
import core.mvp.download.DownloadItem;
import core.mvp.viewhelper.BindableView;
import core.preference.VSPref;
import core.util.NetworkUtils;
import core.view.VSImageView;
import core.view.downloadbtn.CircleDownloadBtn;

import hugo.weaving.DebugLog;

public class RingtoneGridView extends ViewGroup implements BindableView {

    /**
     * One cell per ringtone slot, created once in the constructor; its length equals appCount and
     * never changes, so getCell checks bounds against it.
     */
    private final RingtoneCell[] cells;
    private final String tagName = getClass().getSimpleName();

    private View background;
    private int appCount;
    private int appCountPerRow;
    private int rowCount;

    @DebugLog
    public RingtoneGridView(Context context, int appCount, int appCountPerRow) {
        super(context);

        if (appCount < 0) {
            throw new IllegalArgumentException("appCount must not be negative");
        }
        if (appCountPerRow <= 0) {
            throw new IllegalArgumentException("appCountPerRow must be positive");
        }

        // Added before any cell, so it is drawn underneath all cell views; onLayout insets it by
        // the side margin.
        background = new View(context);
        background.setBackgroundColor(Color.WHITE);
        addView(background, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.appCount = appCount;
        this.appCountPerRow = appCountPerRow;
        // Rounds up so a partial last row still gets space, e.g. 5 ringtones at 2 per row gives 3
        // rows. With appCount 0 there are no rows.
        rowCount = (int) Math.ceil((double) this.appCount / appCountPerRow);
        cells = createCells(context, this.appCount);
    }

    private RingtoneCell[] createCells(Context context, int count) {
        final RingtoneCell[] tmp = new RingtoneCell[count];
        for (int i = 0; i < count; i++) {
            // Each cell adds its six views directly to this group, so the grid's children are the
            // background followed by six views per cell.
            tmp[i] = new RingtoneCell(context);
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

        // Width left after the two side margins, split evenly; e.g. a width of 720 with a 20 px
        // margin and 2 per row gives (720 - 40) / 2 = 340, and the icon below becomes (int)(340 *
        // 0.73) = 248.
        int cellWidth = (width - 2 * margin) / appCountPerRow;

        final int commonMargin = res.getDimensionPixelSize(R.dimen.common_margin);
        final int iconSize = (int) (cellWidth * 0.73f);
        final int iconWrapperSize = getResources().getDimensionPixelSize(R.dimen.circle_download_button);

        final int ratingbarHeight = res.getDimensionPixelSize(R.dimen.home_ringtone_text_height);
        final int ratingbarWidth = res.getDimensionPixelSize(R.dimen.home_ringtone_text);

        int titleHomeHeight = -1;

        for (int i = 0; i < appCount; i++) {
            RingtoneCell cell = cells[i];
            // Stored here and read by layoutViews, which relies on measure having run before
            // layout.
            cell.topMargin = commonMargin;

            cell.icon.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
            // The state icon gets the same exact size as the cover, so placed at the same spot it
            // covers it fully.
            cell.stateIcon.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));

            // Titles may be narrower than the icon but never wider; their height is left free and
            // comes from the two fixed lines.
            cell.title.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Only the first cell's title height is kept and used for every row.
            if (titleHomeHeight == -1) titleHomeHeight = cell.title.getMeasuredHeight();

            cell.subtitle.measure(MeasureSpec.makeMeasureSpec(ratingbarWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ratingbarHeight, MeasureSpec.EXACTLY));

            cell.downloadBtn.measure(MeasureSpec.makeMeasureSpec(iconWrapperSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(iconWrapperSize, MeasureSpec.EXACTLY));

        }

        // Each row holds two margins, the icon, the title and the download button; e.g. margin 16,
        // icon 248, title 40 and button 60 give 380 per row, 760 for 2 rows. With appCount 0,
        // rowCount is 0, so the height is 0 and the unset -1 title height has no effect.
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
        // The measured height is shared evenly by the rows; the guard avoids dividing by zero when
        // there are no cells.
        int cellHeight = rowCount == 0 ? 0 : (bottom - top) / rowCount;
        // Coordinates are relative to this view, so the right edge is the width minus the margin.
        background.layout(margin , 0, right - left - margin, bottom - top);

        for (int i = 0; i < appCount; i++) {
            // Cells fill a row left to right and then wrap; e.g. with 2 per row, index 3 lands in
            // row 1, column 1, at 340 + margin from the left.
            int rowNo = (i / appCountPerRow);
            int leftOffset = (i % appCountPerRow) * cellWidth + margin;
            int topOffset  = 0 + (rowNo) * cellHeight;

            cells[i].layoutViews(leftOffset, topOffset,
                    leftOffset + cellWidth, topOffset + cellHeight);
        }
    }

    public void setListeners(OnClickListener listener, final ItemAdapter.ItemListener itemListener) {
        for (int i = 0; i < appCount; i++) {
            final RingtoneCell cell = cells[i];
            // Clicks on the cell area go through a network check before reaching the item
            // listener.
            cell.selectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            // Without a network only a toast is shown and the item listener is not called.
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), getResources().getString(R.string.home_ringtone_toast), Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    // Reads the DownloadItem that the cell's setTags stored; the positions passed
                    // on come from the item it wraps.
                    DownloadItem downloadItem = (DownloadItem) view.getTag(R.id.tag_info);
                    if (itemListener != null)
                        itemListener.onItemClick(view, downloadItem.item.adapter_position, downloadItem.item.adapter_sub_position);
                } catch (Exception e) {
                    // a missing or unexpected tag is ignored
                }
            }
            }
            });
            // The download button gets the caller's listener directly; its tag_info holds the raw
            // item.
            cell.downloadBtn.setOnClickListener(listener);
        }
    }

    @Override
    public void bindData(Object obj) {
        // Anything other than a VSCommonItem is ignored and the cells keep what they show.
        if (obj == null || !(obj instanceof VSCommonItem))
            return;

        VSCommonItem item = (VSCommonItem) obj;    
        for (int i = 0; i < appCount; i++) {
            if (item.items == null || i >= item.items.length) {
                // Cells past the end of the items array are hidden, but onLayout still places
                // them, so the other cells keep their slots.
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

        // Tagging the same group object again is skipped, which keeps each cell's DownloadItem, so
        // a later bindData with the same item objects takes the cell's refresh-only branch.
        if(getTag() == obj) return;
        setTag(obj);

        VSCommonItem item = (VSCommonItem) obj;    
        if (item.items == null)
            return;

        for (int i = 0; i < appCount; i++) {
            // Cells beyond the items array get no new tags and keep the ones they had.
            if (i >= item.items.length)
                break;

            getCell(i).setTags(item.items[i]);
        }
    }


    /**
     * Throws for any index outside the cells array instead of returning null.
     */
    protected RingtoneCell getCell(int index) {
        if (index < 0 || index >= cells.length)
            throw new IndexOutOfBoundsException();
        return cells[index];
    }

    /**
     * Holds the views of one grid slot; they are children of the grid itself, so layoutViews
     * receives positions in the grid's coordinates.
     */
    protected static class RingtoneCell implements BindableView {

        public View selectView;
        public VSImageView icon;
        public ImageView stateIcon;
        public TextView title;
        public TextView subtitle;
        public CircleDownloadBtn downloadBtn;
        public int topMargin;

        @DebugLog
        public RingtoneCell(Context context) {
            selectView = new View(context);
            icon = new VSImageView(context);
            stateIcon = new ImageView(context);
            title = new TextView(context);
            subtitle = new TextView(context);
            downloadBtn = new CircleDownloadBtn(context);
            setupViews();
        }

        @DebugLog
        private void setupViews() {
            selectView.setBackgroundResource(R.drawable.item_select);
            // Two fixed lines with end ellipsis keep every title the same height, which onMeasure
            // relies on when it reuses one title height.
            title.setLines(2);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.LEFT);
            title.setEllipsize(TextUtils.TruncateAt.END);
            subtitle.setTextColor(Color.BLACK);
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        }

        public void addTo(ViewGroup root) {
            root.addView(selectView);
            root.addView(icon);
            root.addView(stateIcon);
            root.addView(title);
            root.addView(subtitle);
            root.addView(downloadBtn);
        }

        public void layoutViews(int left, int top, int right, int bottom) {
            int width = right - left;
            // The select view spans the whole cell and is the click target that carries the
            // DownloadItem tag.
            selectView.layout(left, top, right, bottom);


            int stateIconWidth = stateIcon.getMeasuredWidth();
            int stateIconHeight = stateIcon.getMeasuredHeight();

            // Shifting right by one halves the spare width to centre the icon; e.g. a cell of 340
            // and an icon of 248 put it 46 px in from the cell's left.
            int stateIconLeft = ((width - stateIconWidth) >> 1) + left;
            int stateIconRight = stateIconLeft + stateIconWidth;
            // Same top and size as the cover, so the state icon sits exactly over it.
            int stateIconTop = top + topMargin;
            int stateIconBottom = stateIconTop + stateIconHeight;
            stateIcon.layout(stateIconLeft, stateIconTop, stateIconRight, stateIconBottom);


            int iconWidth = icon.getMeasuredWidth();
            int iconHeight = icon.getMeasuredHeight();

            int iconLeft = ((width - iconWidth) >> 1) + left;
            int iconRight = iconLeft + iconWidth;
            int iconTop = top + topMargin;
            int iconBottom = iconTop + iconHeight;
            icon.layout(iconLeft, iconTop, iconRight, iconBottom);

            final int titleWidth = title.getMeasuredWidth();
            final int titleHeight = title.getMeasuredHeight();
            final int titleLeft = ((width - titleWidth) >> 1) + left;
            // The title starts where the icon ends, with no gap.
            final int titleBottom = iconBottom + titleHeight;
            title.layout(titleLeft, iconBottom, titleLeft + titleWidth, titleBottom);

            // The download button sits below the title with its right edge aligned to the icon's
            // right edge.
            final int downloadBtnLeft = iconRight - downloadBtn.getMeasuredWidth();
            final int downloadBtnBottom = titleBottom + downloadBtn.getMeasuredHeight();
            downloadBtn.layout(downloadBtnLeft, titleBottom, iconRight, downloadBtnBottom);

            // The subtitle lines up with the icon's left edge.
            final int subtitleLeft = iconLeft;
            final int subtitleRight = subtitle.getMeasuredWidth() + subtitleLeft;
            // Centred vertically in the download button's band; e.g. a 60 px button and a 30 px
            // subtitle put its top 15 px below the title.
            final int subtitleTop = titleBottom + ((downloadBtnBottom - titleBottom - subtitle.getMeasuredHeight()) >> 1);
            final int subtitleBottom = subtitleTop + subtitle.getMeasuredHeight();
            subtitle.layout(subtitleLeft, subtitleTop, subtitleRight, subtitleBottom);
        }


        @Override
        public void bindData(Object obj) {
            // The tag comes from setTags; when it wraps this very item object, only the images and
            // state are refreshed and the title and subtitle keep their text.
            Object tagObj = selectView.getTag(R.id.tag_info);
            boolean isTagSame = false;
            if(null != tagObj && tagObj instanceof DownloadItem){
                DownloadItem tagDownloadItem = (DownloadItem)tagObj;
                if(tagDownloadItem.item == obj){
                    isTagSame = true;
                }
            }

            if(isTagSame){
                DownloadItem downloadItem = (DownloadItem)tagObj;
                VSCommonItem item = downloadItem.item;

                if(item.icon != null) {
                    icon.setImageUrl(item.icon);
                    // With a cover image the _1 drawable is used; without one, only the default
                    // state drawable is shown and no image URL is set.
                    stateIcon.setImageResource(R.drawable.home_ringtone_default_1);

                } else {
                    stateIcon.setImageResource(R.drawable.home_ringtone_default);
                }

                // updateIcon then replaces the state icon chosen above, based on the tag's
                // playback state.
                downloadBtn.updateState(item.downloadState);
                updateIcon((PlaybackSource) tagObj, item.icon);

            }else {
                // Without a matching tag, a non-item object leaves the cell unchanged.
                if (obj == null || !(obj instanceof VSCommonItem))
                    return;

                VSCommonItem item = (VSCommonItem) obj;

                if(item.icon != null) {
                    icon.setImageUrl(item.icon);
                    stateIcon.setImageResource(R.drawable.home_ringtone_default_1);

                } else {
                    stateIcon.setImageResource(R.drawable.home_ringtone_default);
                }
                title.setText(item.title);
                // The subtitle shows extra_value and size joined by a vertical bar.
                subtitle.setText(item.extra_value + "|" + item.size);
                downloadBtn.updateState(item.downloadState);
            }
        }

        @Override
        public void setTags(Object obj) {

            if( obj instanceof  VSCommonItem){
                // A new DownloadItem is made on every call, so bindData's identity check matches
                // only after setTags for that same item object.
                DownloadItem downloadItem = new DownloadItem((VSCommonItem) obj);
                selectView.setTag(R.id.tag_info, downloadItem);
            }

            // The download button keeps the raw object, even when it is not a VSCommonItem.
            downloadBtn.setTag(R.id.tag_info, obj);
        }

        public void setCellVisibility(int visibility) {
            selectView.setVisibility(visibility);
            icon.setVisibility(visibility);
            stateIcon.setVisibility(visibility);
            title.setVisibility(visibility);
            subtitle.setVisibility(visibility);
            downloadBtn.setVisibility(visibility);
        }

        @Override
        public void reset() {
            // Clearing the tags makes the next bindData take the full branch and set the title and
            // subtitle again.
            selectView.setTag(R.id.tag_info, null);
            downloadBtn.setTag(R.id.tag_info, null);
        }

        // State 1 shows the loading icon, 2 the pause icon, anything else the default one.
        private void updateIcon(PlaybackSource pbSource, String imgLink){
            // Items with an image URL get the _1 drawables and others the plain ones; state 3
            // shows the same drawables as any value that matches no other case.
            int state = pbSource.getState();
            if(state == 1){
                if(imgLink != null) {
                    stateIcon.setImageResource(R.drawable.home_ringtone_loading_1);

                } else {
                    stateIcon.setImageResource(R.drawable.home_ringtone_loading);
                }

            }else if(state == 2){
                if(imgLink != null) {
                    stateIcon.setImageResource(R.drawable.home_ringtone_pause_1);

                } else {
                    stateIcon.setImageResource(R.drawable.home_ringtone_pause);
                }

            }else if(state == 3){
                if(imgLink != null) {
                    stateIcon.setImageResource(R.drawable.home_ringtone_default_1);

                } else {
                    stateIcon.setImageResource(R.drawable.home_ringtone_default);
                }

            }else{
                if(imgLink != null) {
                    stateIcon.setImageResource(R.drawable.home_ringtone_default_1);

                } else {
                    stateIcon.setImageResource(R.drawable.home_ringtone_default);
                }
            }
        }

    }

}
