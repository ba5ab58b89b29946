/*
 * Builds a titleless dialog with a text body, OK and cancel buttons, and a check area that toggles
 * on click. Callers set the text and button listeners after construction, because the constructor
 * attaches none to the buttons. The dialog is created on the application context, given a system
 * alert window type in every case, and sized to 90% of the screen width.
 */
package core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vshare.market.R;

/***
 * 通用Dialog，使用TextView承载文字，无标题
 */
public class CommonDialog extends Dialog {
    private TextView contentView;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * Public; its selected state starts false and flips on each click, and it is what callers can
     * read as the check result.
     */
    public LinearLayout checkImage;
    private LinearLayout checkLayout;

    public CommonDialog(Context context) {
        super(context.getApplicationContext(), R.style.GameDialog);
        setContentView(R.layout.dialog_common_layout);
        // Must follow initViews, which looks up checkImage.
        initViews();
        setupCheckbox();
        setCancelable(true);
    }

    private void initViews() {
        cancelButton = findViewById(R.id.dialog_common_cancel);
        okButton = findViewById(R.id.dialog_common_ok);
        checkImage = findViewById(R.id.dialog_common_check_image);
        checkLayout = findViewById(R.id.dialog_common_check_layout);
        contentView = findViewById(R.id.dialog_common_context);
        setDialogWidth(0.9);
    }

    private void setupCheckbox() {
        checkImage.setSelected(false);
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkImage.setSelected(!checkImage.isSelected());
            }
        });
    }

    public void setContentText(int resId) {
        contentView.setText(resId);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    /**
     * Only attaches the listener; the dialog does not dismiss itself on these buttons, so the
     * listener has to call dismiss when closing is wanted.
     */
    public void setOkListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * Same as the one-argument form, but also replaces the button label with the given string
     * resource.
     */
    public void setOkListener(int resId, View.OnClickListener listener) {
        okButton.setText(resId);
        okButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setCancelListener(int resId, View.OnClickListener listener) {
        cancelButton.setText(resId);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Hides the whole check row, not only the image.
     */
    public void hideCheckbox() {
        checkLayout.setVisibility(View.GONE);
    }

    private void setDialogWidth(double widthRatio) {
        Window window = getWindow();
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        layoutParams.width = (int) (d.widthPixels * widthRatio);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applied with setAttributes, which keeps the WRAP_CONTENT height.
        window.setAttributes(layoutParams);
    }
}
