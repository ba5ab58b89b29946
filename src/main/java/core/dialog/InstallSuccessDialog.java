/*
 * Shows a full-width banner at the top of the screen announcing an installed app, with icon,
 * title, subtitle and an "open" label. The constructor inflates the layout and adds these views in
 * code to three containers; showSuccess then fills them, makes the whole banner dismiss itself and
 * launch the given package when tapped, stretches the window to the screen width and shows it.
 */
package core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.util.AppActions;
import core.view.VSImageView;

public class InstallSuccessDialog extends Dialog {

    public InstallSuccessDialog(Context context) {
        super(context, R.style.install_success_dialog_style);
        // Kept for display metrics and for launching the app from the tap handler.
        this.context = context;
        setContentView(R.layout.dialog_install_success);
        //初始化
        rootLayout = (LinearLayout) findViewById(R.id.install_success_dialog);
        iconContainer = (LinearLayout) findViewById(R.id.dialog_install_success_icon);
        messageContainer = (LinearLayout) findViewById(R.id.dialog_install_success_msg);
        buttonContainer = (LinearLayout) findViewById(R.id.dialog_install_success_btn);

        /* icon */
        iconView = new VSImageView(context);
        // A 60 dp square converted to pixels, e.g. density 2.0 gives 120 px.
        int length = (int) (context.getResources().getDisplayMetrics().density * 60);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(length, length);
        iconContainer.addView(iconView, iconParams);

        /* title */
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(16);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        messageContainer.addView(titleView);

        /* sub */
        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setTextSize(14);
        messageContainer.addView(subtitleView);

        openButton = new TextView(context);
        openButton.setTextSize(16);
        openButton.setTextColor(Color.WHITE);
        openButton.setText(R.string.download_status_open);
        // Padding values are raw pixels, not dp.
        openButton.setPadding(20, 10, 20, 20);
        openButton.setGravity(Gravity.CENTER);
        buttonContainer.addView(openButton);

        // The system alert type allows showing from a non-activity context; outside taps do not
        // dismiss it and it sits at the top.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.TOP);
    }

    public Context context;
    public LinearLayout rootLayout;
    public LinearLayout iconContainer;
    public LinearLayout messageContainer;
    public LinearLayout buttonContainer;
    public VSImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView openButton;

    public void setIconUrl(String url) {
        iconView.setImageUrl(url);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * sId is a string resource id, not text.
     */
    public void setSubtitle(int sId) {
        subtitleView.setText(sId);
    }

    public void showSuccess(String pcUrl, String title, int sId, final String packageName) {
        rootLayout.setBackgroundColor(getContext().getResources().getColor(R.color.install_success_background));
        // Tapping anywhere on the banner dismisses it first, then launches packageName through
        // AppActions.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppActions.launchApp(context, packageName);
            }
        });

        // A null pcUrl leaves the icon view as it was.
        if (pcUrl != null) {
            setIconUrl(pcUrl);
        }
        setTitle(title);
        setSubtitle(sId);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is the full screen width in pixels, e.g. 1080 on a 1080-pixel-wide display.
        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = widthPixels;
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.install_success_dialog_anim);
        show();
    }
}
