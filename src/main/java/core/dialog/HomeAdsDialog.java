/*
 * Shows an ad built from a VSCommonItem: a picture loaded by Glide when its URL is non-empty, the
 * description text, a fixed countdown label, a close icon and a more button. showAd builds and
 * shows the dialog only for a non-null item. The constructor finds the views before binding data,
 * since bindData writes into them. Close dismisses; more opens AdvertisingActivity and then
 * dismisses.
 */
package core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.view.business.activity.AdvertisingActivity;

public class HomeAdsDialog extends Dialog implements View.OnClickListener {

    private ImageView cancelView;
    private ImageView imageView;
    private TextView contentView;
    private TextView timeView;
    private TextView moreButton;

    public HomeAdsDialog(Context context, VSCommonItem item) {
        super(context, R.style.GameDialog);
        // With an Activity the dialog gets an owner, which keeps setDialogWidth from switching to
        // the system alert window type.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setContentView(R.layout.home_ads_detail_dialog);
        initViews();
        bindData(context, item);
    }

    public static void showAd(Context context, VSCommonItem item) {
        if (item != null) {
            HomeAdsDialog ad = new HomeAdsDialog(context, item);
            ad.show();
        }
    }

    private void initViews() {
        cancelView = findViewById(R.id.cancel);
        imageView = findViewById(R.id.img);
        contentView = findViewById(R.id.content);
        timeView = findViewById(R.id.time);
        moreButton = findViewById(R.id.btn_more);
        cancelView.setOnClickListener(this);
        moreButton.setOnClickListener(this);

    }

    private void bindData(Context context, VSCommonItem ad) {
        setDialogWidth(0.9);
        // An empty picture URL skips loading and leaves the ImageView as inflated.
        if (!TextUtils.isEmpty(ad.picture)) {
            Glide.with(context).load(ad.picture)
                    .into(imageView);
        }
        contentView.setText(ad.description);
        // The countdown label is a fixed string; nothing in this class updates it.
        timeView.setText(context.getString(R.string.countdown_home_dialog));
    }

    /**
     * Width is the ratio of the screen width (0.9 of 1080 px gives 972), and height wraps the
     * content.
     */
    private void setDialogWidth(double widthRatio) {
        Window window = getWindow();
        if (getOwnerActivity() == null) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        layoutParams.width = (int) (d.widthPixels * widthRatio);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(layoutParams.width, layoutParams.height);

    }

    @Override
    public void onClick(View v) {
        // Only the close icon and the more button have this listener, so these two checks cover
        // every click that reaches here.
        if (v.getId() == R.id.cancel) {

            dismiss();
        }
        if (v.getId() == R.id.btn_more) {
            AdvertisingActivity.start(getContext());
            dismiss();
        }
    }
}
