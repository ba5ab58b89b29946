/*
 * Shows a dialog with a header image chosen by style, a message, and a set of tappable text
 * options with optional divider views between them. The Builder copies its settings onto a new
 * dialog, and create shows it right away. onStart then calls bindContent, which rebuilds the
 * header, message and option views from those fields each time the dialog starts. Tapping an
 * option dismisses the dialog and reports the option's index to the click listener; the close view
 * only dismisses.
 */
package com.taldelor.vshow.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.DisplayUtil;

/**
 * 传递参数{@link OptionDialog.Builder}
 */
public class OptionDialog extends TransparentDialog {
    /**
     * This must be non-null by the time the dialog starts, because bindContent switches on it.
     */
    private Style style;

    private ImageView headerView;
    private TextView messageView;
    private LinearLayout itemsLayout;

    private String message;
    /**
     * These are the option labels. An option's position in this array is the index passed to
     * itemClickListener.
     */
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemClickListener;
    private ItemCallback itemCallback;
    /**
     * Optional text placed between adjacent options; null means no separators are added.
     */
    private CharSequence divider;

    public enum Style {
        Style1,
        Style2,
        Style3,
    }

    public OptionDialog(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindContent();
    }

    private void initViews() {
        setContentView(ResourceIds.Layout.ll_dialog_alert);
        headerView = (ImageView) findViewById(ResourceIds.Id2.dialog_header);
        messageView = (TextView) findViewById(ResourceIds.Id2.alertMsg);
        itemsLayout = (LinearLayout) findViewById(ResourceIds.Id2.items_layout);
        //取消Button
        findViewById(ResourceIds.Id2.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindContent() {
        switch (style) {
            case Style1:
                headerView.setImageResource(ResourceIds.DrawableRes.ll_bg_dialog_header_1);
                break;
            case Style2:
                headerView.setImageResource(ResourceIds.DrawableRes.ll_bg_dialog_header_2);
                break;
            case Style3:
                headerView.setImageResource(ResourceIds.DrawableRes.ll_bg_dialog_header_3);
                // Style3 also moves the close view down by a 21-pixel top margin. It creates
                // margin params if the view has none.
                View closeButton = findViewById(ResourceIds.Id2.close);
                ViewGroup.MarginLayoutParams closeLp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
                if (closeLp == null) {
                    closeLp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                closeLp.topMargin = 21;
                closeButton.setLayoutParams(closeLp);
                break;
            default:
                break;
        }
        messageView.setText(message);
        // Clearing first keeps options from piling up when onStart runs again after the dialog is
        // hidden and shown again.
        itemsLayout.removeAllViews();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                TextView itemView = createItemView(i, items[i], itemClickListener);
                itemsLayout.addView(itemView);
                if (itemCallback != null) {
                    itemCallback.onItemAdded(itemView, i);
                }
                //在每一个Item中间添加分割线, 注意最后一个不添加
                if (divider != null && i < (items.length - 1)) {
                    // Example: three items with a divider give five children, in the order item 0,
                    // divider, item 1, divider, item 2. The callback receives the indices 0, -1,
                    // 1, -1, 2.
                    TextView divider = new TextView(getContext());
                    divider.setText(this.divider);
                    itemsLayout.addView(divider);
                    if (itemCallback != null) {
                        itemCallback.onItemAdded(divider, -1);
                    }
                }
            }
        }
    }

    /**
     * 创建Item
     *
     * @param index  传入给{@link #itemClickListener}中的index
     * @param label  主要显示的文字
     * @param listener 点击监听
     * @return 创建并实例化好的{@link TextView}
     */
    private TextView createItemView(final int index, CharSequence label, final DialogInterface.OnClickListener listener) {
        TextView itemView = new TextView(getContext());
        int padding = (int) DisplayUtil.dpToPx(getContext(), 8f);
        itemView.setText(label);
        itemView.setPadding(0, padding, 0, padding);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        itemView.setGravity(Gravity.CENTER);
        //文字颜色使用主体颜色
        itemView.setTextColor(getContext().getResources().getColor(ResourceIds.Color2.ll_colorPrimary));
        // A zero width with weight 1 makes the options share the layout's width equally when the
        // layout is horizontal.
        itemView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. The listener receives this
                // dialog and the tapped item's array index.
                dismiss();
                if (listener != null) {
                    listener.onClick(OptionDialog.this, index);
                }
            }
        });

        return itemView;
    }

    public static final class Builder {
        private Context context;
        private Style style;

        private String message;
        public CharSequence[] items;
        public DialogInterface.OnClickListener itemClickListener;
        private ItemCallback itemCallback;
        private CharSequence divider;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置样式
         * @param style 请查看{@link Style}
         */
        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        /**
         * 设置提示说明
         * @param messageId 提示String资源
         */
        public Builder setMessage(@StringRes int messageId) {
            // The string is resolved immediately, using the builder's context.
            this.message = context.getString(messageId);
            return this;
        }

        /**
         * 设置选项, 配合点击监听决定点击事件
         * @param items    item数组
         * @param listener 决定Item的点击事件, index对应于items的下标
         * @return 本身
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // The array is stored as passed, not copied, so later changes to it appear on the next
            // bind.
            this.items = items;
            this.itemClickListener = listener;
            return this;
        }

        /**
         * Builds the dialog and also shows it, which leads to onStart and bindContent. The
         * returned dialog is already showing.
         */
        public OptionDialog create() {
            OptionDialog dialog = new OptionDialog(context);
            dialog.style = style;
            dialog.message = message;
            dialog.items = items;
            dialog.itemClickListener = itemClickListener;
            dialog.divider = divider;
            dialog.itemCallback = itemCallback;
            dialog.show();
            return dialog;
        }
    }

    public interface ItemCallback {
        /**
         * 每当有一个Item被添加完毕会回调此事件,
         * 注意,分割线的index为-1
         * @param itemView 前view
         * @param index Item下标, 分割线为 -1
         */
        public void onItemAdded(View itemView, int index);
    }
}
