/*
 * Lays out search recommendations as rows of cells: by default one row of four image cells, then
 * two rows of three text cells, with an optional change-recommendations button underneath.
 * Children are created per row configuration, and each child's id encodes both its data row and
 * its index in that row, which bindData and the click listener decode to find its item. onMeasure
 * and layoutChildren both reset the per-row filled counters and walk the children in the same
 * order, giving each child to the first unfilled row of its type. Measuring writes each row's item
 * size and gaps into its RowConfig, and layout reads them back to place cells.
 */
package core.viewV2;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vshare.market.Attrs;
import com.vshare.market.R;

import core.data.SearchRecommendation;
import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.mvp.viewhelper.ActivityDispatcher;
import core.mvp.viewhelper.BindableView;
import core.view.VSImageView;

/**
 * 实现了view排列和布局；换一换已经添加；recommend的排列类型可以进行调整
 */
public class RecommendationView extends ViewGroup implements BindableView {
    /**
     * Rows are matched against each child's simple class name, so the inflated layouts must
     * produce exactly these classes; a child whose class matches no row gets no row.
     */
    private static final String textTag = RecommendationTextView.class.getSimpleName();
    private static final String imageTag = VSImageView.class.getSimpleName();

    private Context context;

    private int imageRowIndex = 0;// 在recommendations中的数据索引，从0开始
    private int textRowIndex = imageRowIndex + 1;
    /**
     * With indices 0 and 1 this is 20, outside the ids the cells take (0 to 9 for images, 10 to 19
     * for text) as long as each type has fewer than ten cells.
     */
    private int changeButtonId = (textRowIndex + 1 ) * 10;// 换一换的按钮id

    // 每一行的配置，图文混合使用
    private RowConfig[] rowConfigs;

    /**
     * Set by bindData; row 0 feeds the image cells, row 1 feeds every text cell, and the click
     * listener indexes it by id / 10 and id % 10.
     */
    private SearchRecommendation[][] recommendations;

    /**
     * Pixel height reserved below the rows; the button is centred vertically in this band.
     */
    private int changeButtonHeight;
    // 间距的基本单位，间距系数乘以它
    private float itemSize;
    // 每一行的间距系数，按行序号取值
    private float[] widthGaps = {2f, 1.5625f, 1.5625f, 0f};
    private float[] heightGaps = {1f, 1.1875f, 1f};

    private LayoutInflater inflater;
    private boolean showChangeButton;

    public RecommendationView(Context context) {
        super(context);
        init(context, null, 0 ,0);
    }

    public RecommendationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public RecommendationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public RecommendationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        setClipChildren(false);
        setClipToPadding(false);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Index 0 is itemSize (default 32 px), index 1 the button flag, index 2 a fraction of
        // itemSize for the button band; unset, the band is 78 px, and a value of 250% with
        // itemSize 32 gives 80.
        final TypedArray styles = context.obtainStyledAttributes(attrs, Attrs.Styleables.RecommendationView, defStyleAttr, defStyleRes);
        itemSize = styles.getDimension(0, 32f);
        showChangeButton = styles.getBoolean(1, true);
        changeButtonHeight = (int) styles.getFraction(2, (int)itemSize, (int)itemSize, 78f);
        // Each type must equal its position in this array, because measure and layout use the type
        // as an index into rowConfigs and into the gap arrays.
        rowConfigs = new RowConfig[]{
                new RowConfig(0,4, imageTag),
                new RowConfig(1, 3, textTag),
                new RowConfig(2, 3, textTag)
        };
        // Runs after showChangeButton is read, since addChildViews decides from it whether to add
        // the button.
        addChildViews();

        styles.recycle();
    }

    /**
     * 按行配置添加子view，recommendation的具体数据通过bindData传入
     * id 计算规则为数据行索引*10+该类型中的序号
     * onClick 和 bindData 依赖此规则取数据
     */
    private void addChildViews(){
        RowConfig[] rowConfigs = this.rowConfigs;
        // The counters run across rows of the same type, so with the defaults the text cells get
        // ids 10 to 12 in the first text row and 13 to 15 in the second, and the images 0 to 3.
        int imageIndex = 0, textIndex = 0;
        for (RowConfig rc : rowConfigs){
            String tag = rc.getName();
            for (int i = 0; i < rc.capacity; i++){
                View child = null;
                // A row tag matching neither type inflates nothing, leaving that row empty.
                if (textTag.equalsIgnoreCase(tag)){
                    child = inflater.inflate(R.layout.recmd_dation_child_textview, this, false);
                    int id = textRowIndex*10 + textIndex;
                    child.setId(id);
                    textIndex ++;
                }else if (imageTag.equalsIgnoreCase(tag)){
                    child = inflater.inflate(R.layout.recmd_dation_child_imageview, this, false);
                    child.setId(imageRowIndex*10+imageIndex);
                    imageIndex++;
                }
                if (child != null)
                    addView(child);
            }
        }

        // The button is added after all cells; bindData relies on it being the last child.
        if (showChangeButton){
            TextView changeButton = new TextView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            changeButton.setLayoutParams(lp);
            changeButton.setId(changeButtonId);
            changeButton.setText(context.getResources().getString(R.string.change_recommendations));
            changeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            changeButton.setTextColor(ContextCompat.getColor(context, R.color.search_text_bgcolor));
            changeButton.setGravity(Gravity.NO_GRAVITY);
            addView(changeButton);
        }
    }

    /**
     * 调整控件之间的间距
     */
    public void setWidthGaps(float[] gaps){
        // Index k holds the factor for the row of type k; it is multiplied by itemSize to get
        // pixels.
        widthGaps = gaps;
        requestLayout();
    }

    public void setHeightGaps(float[] gaps){
        heightGaps = gaps;
        requestLayout();
    }

    /**
     * 可以自定义数据每一行的排列类型及个数
     */
    public void setEachRowCountAndType(RowConfig[] rowConfigs){
        // Null or empty configs keep the current children; otherwise every child, the button
        // included, is rebuilt, so content and click listeners are gone until bindData runs again.
        if (rowConfigs != null && rowConfigs.length > 0){
            removeAllViews();
            this.rowConfigs = rowConfigs;
            addChildViews();
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSize = 0;
        heightSize += getPaddingBottom() + getPaddingTop();

        // The view's own layout params must be MarginLayoutParams or this cast throws; a fixed
        // width there wins over the measure spec.
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        int childNum = getChildCount();

        // Counters start at -1 so the first child placed in a row brings filled to 0.
        resetRowCounters();
        for (int i = 0; i < childNum; i++){
            View v = getChildAt(i);
            LayoutParams childParams = v.getLayoutParams();

            if (v.getVisibility() == View.GONE)
                continue;

            String tag = v.getClass().getSimpleName();

            // The button is measured at its own size, but the height it adds is always
            // changeButtonHeight.
            if (v.getId() == changeButtonId){ // 按钮的处理，让它在下面
                // 测量 可使用的长宽（减去层级的和子view的边距）
                int useWidth = getPaddingLeft() + getPaddingRight();
                int useHeight = 0;
                int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, useWidth, childParams.width);
                int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, useHeight, childParams.height);

                heightSize += changeButtonHeight;
                v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                continue;
            }

            // A child with no matching unfilled row is not measured and adds no height.
            int row = findRowIndex(tag);
            if (row < 0)
                continue;

            RowConfig rc = rowConfigs[row];
            // Image cells reuse the width spec as their height spec, so they are square; text
            // cells keep their own height rule.
            int childWidthMeasureSpec = makeChildWidthSpec(widthMeasureSpec, lp, childParams.width, rc.getType());
            int childHeightMeasureSpec = rc.getName().equalsIgnoreCase(imageTag) ? childWidthMeasureSpec
                    : getChildMeasureSpec(heightMeasureSpec, 0, childParams.height);

            rc.filled ++;
            v.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            // 每一行只在第一个控件时记录尺寸和间距
            if (rc.filled != 0)
                continue;

            // 计算xy gap
            int partHeightSize = v.getMeasuredHeight();
            // Only the first cell of each row reaches here, so the row takes that cell's size for
            // all its cells. If either gap array lacks an entry for this type, both gaps end up 0,
            // since xGap is read after yGap.
            float yGap = 0f, xGap = 0f;
            try{
                yGap = heightGaps[rc.getType()];
                xGap = widthGaps[rc.getType()];
            }catch (Exception e){
                yGap = 0f;
            }

            // Gaps are stored in pixels; with itemSize 32 the default first row gets 32 above it
            // and 64 between cells.
            rc.setHeightGap(yGap*itemSize);
            rc.setWidthGap(xGap*itemSize);
            rc.setItemHeight(partHeightSize);
            rc.setItemWidth(v.getMeasuredWidth());

            heightSize += v.getMeasuredHeight();
        }

        // The float gaps are added to the int height one by one, each sum being truncated.
        for (RowConfig rc : rowConfigs) {
            // 如果没有控件，就不会算它的gap
            heightSize += rc.heightGap;
        }

        // Zero means no fixed width was found, so the parent's spec size is used.
        int widthSizeAndState = 0;

        if (lp.width >= 0){// 表示长度已经固定了
            widthSizeAndState = MeasureSpec.makeMeasureSpec(0
                    + lp.width, MeasureSpec.EXACTLY);
        }

        setMeasuredDimension(
                MeasureSpec.getSize(widthSizeAndState != 0 ? widthSizeAndState : widthMeasureSpec), heightSize);
    }

    /**
     * 查找第一个未装满且类型匹配的行
     */
    private int findRowIndex(String tag) {
        // Returns the first row in array order that matches the type name, ignoring case, and
        // still has room, or -1; since rows fill in order, the first three text cells go to row 1
        // and the next three to row 2.
        int row  = -1 ;
        for (int i =0; i <  rowConfigs.length; i++){
            RowConfig rc = rowConfigs[i];
            if (!rc.isFull() && rc.getName().equalsIgnoreCase(tag)){
                row = i;
                break;
            }
        }
        return row ;
    }

    private void resetRowCounters(){
        for (RowConfig rc : rowConfigs){
            // Measure and layout both call this first, so each pass starts from empty rows and
            // assigns children the same way.
            rc.filled = -1;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Of the bounds, only r - l is used, to right-align the button.
        layoutChildren(l, t, r, b);
    }

    /**
     * rowConfig is the row's type, used as an index into rowConfigs. A child with a fixed width
     * keeps it; otherwise the fixed layout width, or else the spec size, minus padding and the
     * gaps between cells is split evenly. Example: 1080 px, no padding, itemSize 32 and row 0
     * (factor 2, four cells) give (1080 - 64 * 3) / 4 = 222.
     */
    private int makeChildWidthSpec(int widthMeasureSpec, MarginLayoutParams lp, int childWidthParam, int rowConfig){
        int containW = MeasureSpec.getSize(widthMeasureSpec);
        int maxCount = rowConfigs[rowConfig].getCapacity();
        int widthGap = (int) (getGap(rowConfig, false)*itemSize);
        int childWidth = childWidthParam;
        if (childWidth < 0){
            if (lp.width >= 0){
                childWidth = (lp.width - getPaddingLeft() - getPaddingRight() - widthGap * (maxCount - 1)) / maxCount;
            }else{
                childWidth =( containW - widthGap * (maxCount -1) - getPaddingRight() - getPaddingLeft())/ maxCount;
            }
        }
        return MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
    }

    /**
     * Returns 0 instead of failing when the array has no entry for this type.
     */
    private float getGap(int type, boolean isHeightGap){
        float gap = 0f;
        try{
            gap = isHeightGap ? heightGaps[type] : widthGaps[type];
        }catch (Exception e){

        }
        return gap;
    }

    /**
     * Places children from the sizes onMeasure recorded, so it depends on that pass having run
     * with the same children and configs.
     */
    private void layoutChildren(int l, int t, int r, int b){
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        resetRowCounters();

        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++){
            View v = getChildAt(i);

            if (v.getVisibility() == View.GONE){
                continue;
            }

            int width = v.getMeasuredWidth();
            int height = v.getMeasuredHeight();

            if (v.getId() == changeButtonId) {// update to bottom
                // The band begins below all rows, each counted as its item height plus the gap
                // above it; the button is centred in the band and right-aligned, but never placed
                // left of the left padding.
                int titleHeight = 0;
                for (RowConfig rc : rowConfigs) {
                    titleHeight += rc.itemHeight + rc.heightGap;
                }

                int button_y = titleHeight + (changeButtonHeight - height) / 2;
                paddingTop = getPaddingTop() + button_y;
                paddingLeft = (r - l - getPaddingRight() - width - 1);
                if (paddingLeft < getPaddingLeft())
                    paddingLeft = getPaddingLeft();
            } else {
                String tag = v.getClass().getSimpleName();
                int row = findRowIndex(tag);
                if (row >= 0) {
                    RowConfig rc = rowConfigs[row];
                    // filled is now the column, 0 for the first cell, so x = column * (itemWidth +
                    // widthGap) + left padding; the third image with width 222 and gap 64 sits at
                    // 2 * 286 = 572.
                    rc.filled ++;


                    paddingLeft = rc.getItemsWidth() + rc.getGapsWidth() + getPaddingLeft();

                    // The top sums the gaps of this row and every row above it, plus the heights
                    // of the rows above; reading row -1 throws and is caught, adding nothing. With
                    // itemSize 32 and a row 0 height of 222, row 1 starts 38 + 222 + 32 = 292
                    // below the top padding.
                    int heightAndGaps = 0;
                    for (int j = rc.type; j >= 0 ; j--){
                        heightAndGaps += rowConfigs[j].heightGap;
                        try{
                            heightAndGaps += rowConfigs[j-1].itemHeight;
                        }catch (Exception e){
                        }
                    }

                    paddingTop = heightAndGaps + getPaddingTop();
                }
            }

            v.layout(paddingLeft, paddingTop, paddingLeft+width, paddingTop+height);
        }
    }

    /**
     * Looks the button up by its id; returns null when showChangeButton is false.
     */
    public View getChangeRecommend(){
        for (int i = 0; i < this.getChildCount(); i++){
            View v = getChildAt(i);
            if (v.getId() == changeButtonId){
                return v;
            }
        }
        return null;
    }

    @Override
    public void clear() {

    }

    @Override
    public void setTags(Object data) {

    }

    @Override
    public void bindData(Object data) {
        // The view stays hidden unless data is a two-dimensional recommendation array with at
        // least one non-empty row.
        setVisibility(View.GONE);
        if (data == null || !(data instanceof SearchRecommendation[][])){
            return;
        }
        recommendations = (SearchRecommendation[][]) data;

        boolean isEmpty = true;
        for(SearchRecommendation[] subData : recommendations){
            if (subData != null && subData.length > 0){
                isEmpty = false;
                break;
            }
        }
        if (isEmpty){
            return;
        }

        setVisibility(View.VISIBLE);

        boolean needMeasure = false;
        // Cells must come before the button in child order, as addChildViews creates them.
        int size = showChangeButton ? getChildCount() - 1 : getChildCount();// 排除按钮

        for(int i = 0; i < size; i++){

            View child = getChildAt(i);
            child.setOnClickListener(clickListener);

            int id = child.getId();
            if (child instanceof VSImageView){
                VSImageView imageView = (VSImageView) child;
                try{
                    // id % 10 is the cell's index within its type, so image id 2 shows
                    // recommendations[0][2]; a missing row, short row or null entry throws and
                    // hides the cell.
                    imageView.setImageUrl(recommendations[imageRowIndex][id%10].picture);
                    child.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    child.setVisibility(View.GONE);
                    needMeasure = true;
                }
            }else if (child instanceof TextView){
                RecommendationTextView textView = (RecommendationTextView) child;
                try{
                    // Both text rows read data row 1, so the second text row shows entries 3 to 5
                    // through ids 13 to 15.
                    SearchRecommendation info = recommendations[textRowIndex][id%10];

                    textView.setSelected(info.mHighLight);
                    textView.setText(info.title);
                    child.setVisibility(VISIBLE);
                }catch (Exception e){
                    child.setVisibility(View.GONE);
                    needMeasure = true;
                }
            }

        }
        // A relayout is requested only when some cell was hidden, since measure and layout skip
        // GONE children.
        if (needMeasure)
            requestLayout();
    }

    /**
     * Reports a click event by cell type, then opens the cell's item; row and index both come from
     * the id, so id 13 maps to recommendations[1][3].
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof VSImageView){
                EventReporter.sendEvent(getContext(), "S000D3", null);
            }else if (v instanceof TextView){
                EventReporter.sendEvent(getContext(), "S000D4", null);
            }

            if (recommendations != null){
                int id = v.getId();
                // 直接取值就够了，取出的值是实时的
                SearchRecommendation item = recommendations[id/10][id%10];
                // The item's value is sent as the payload when present, while the jump target
                // always comes from the item itself.
                VSCommonItem dataInfo = item.value == null ? item : item.value;
                ActivityDispatcher.dispatchAction(item.jump_css, getContext(), dataInfo, null);
            }
        }
    };

    /**
     * Holds a row's configuration plus scratch state: filled counts cells given to the row in the
     * current pass, and item size and gaps are written by onMeasure for layout to read.
     */
    public static class RowConfig{
        private int type;// 行序号，也是间距数组的下标
        private int capacity; // 数据量
        private String name;
        private float heightGap, widthGap;
        private int itemHeight;
        private int itemWidth;

        /**
         * Package-visible so the view can reset it to -1 directly; a row is full once it has had
         * capacity increments.
         */
        int filled = -1;

        public RowConfig(int type, int capacity, String tag){
            this.type = type;
            this.capacity = capacity;
            this.name = tag;
        }

        private void setItemHeight(int heightSize) {
            itemHeight = heightSize;
        }
        private void setHeightGap(float yGap) {
            heightGap = yGap;
        }
        private void setItemWidth(int width) {
            itemWidth = width;
        }
        private void setWidthGap(float xGap) {
            widthGap = xGap;
        }
        private int getType() {
            return type;
        }
        private int getCapacity() {
            return capacity;
        }
        private String getName(){
            return name;
        }
        private boolean isFull() {
            return filled >= capacity-1 ;// filled 从-1 开始计数
        }
        private int getItemsWidth() {
            // The clamp keeps the offset at 0 while filled is still -1.
            int v = filled * itemWidth;
            return v < 0 ? 0 : v;
        }
        private int getGapsWidth() {
            int v = (int) (filled * widthGap);
            return v < 0 ? 0 : v;
        }
    }

}
