/*
 * A main-screen title bar that uses a menu icon on the left and a search icon on the right. It
 * relies on the base constructor having found both image views.
 */
package core.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;

import com.vshare.market.R;

public class TitlebarViewInMain extends TitlebarView {

    public TitlebarViewInMain(Context context) {
	super(context);
	initMainBar();
    }

    public TitlebarViewInMain(Context context, AttributeSet attrs) {
	super(context, attrs);
	initMainBar();
    }

    private void initMainBar() {
        setLeftImg(R.drawable.titlebar_menu);
        setRightImg(R.drawable.titlebar_search);
    }
}
