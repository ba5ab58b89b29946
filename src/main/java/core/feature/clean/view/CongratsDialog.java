/*
 * Shows the cleaner congratulations layout in a dialog that uses the transparent dialog style and
 * a custom window animation, and resizes its window when it is constructed.
 */
package core.feature.clean.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.vshare.market.R;

public class CongratsDialog extends Dialog {
    public CongratsDialog(Context cxt){
        super(cxt, R.style.transparent_dialog_style);
        initWindow(cxt);

    }

    private void initWindow(Context cxt) {
        setContentView(R.layout.dialog_cleaner_congrats);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (cxt.getResources()
                .getDisplayMetrics().widthPixels * 0.9);
        // Height follows width at a 1.2:1 ratio; on a 1080 px wide screen the width is 972 px and
        // the height 810 px.
        layoutParams.height = (int) (layoutParams.width / 1.2f);
        window.setAttributes(layoutParams);
        window.setWindowAnimations(R.style.congrats_dialog_anim);
    }
}
