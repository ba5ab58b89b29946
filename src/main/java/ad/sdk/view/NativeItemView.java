package ad.sdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A native ad's row built in code: icon, title and, where the row has it, a description.
 */
abstract class NativeItemView extends LinearLayout {
    protected final ImageView icon;
    protected final TextView title;
    protected final TextView description;

    NativeItemView(Context context, int iconDp, float titleSp, boolean withDescription) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(icon, new LayoutParams(dp(iconDp), dp(iconDp)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        LayoutParams textsParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textsParams.leftMargin = padding;
        addView(texts, textsParams);

        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSp);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(title);

        if (withDescription) {
            description = new TextView(context);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            description.setMaxLines(2);
            description.setEllipsize(TextUtils.TruncateAt.END);
            texts.addView(description);
        } else {
            description = null;
        }
    }

    protected void bindItem(Context context, String iconUrl, String titleText, String descriptionText) {
        title.setText(titleText);
        if (description != null) {
            description.setText(descriptionText);
        }
        Glide.with(context.getApplicationContext()).load(iconUrl).into(icon);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
