package core.mvp.view.business.clean;

import android.view.View;

import core.mvp.view.base.BaseFragment;
import core.view.titlebar.TitlebarViewCommon;

/**
 * A fragment whose layout holds a TitlebarViewCommon; the subclass hands it over with setTitlebar
 * once its views exist and then dresses it with these helpers.
 */
public class TitlebarFragment extends BaseFragment {

    private TitlebarViewCommon titlebar;

    public TitlebarViewCommon getTitlebar() {
        return titlebar;
    }

    public void setTitlebar(TitlebarViewCommon titlebar) {
        this.titlebar = titlebar;
    }

    public void setTitlebarTitle(String title) {
        titlebar.setTitle(title);
    }

    public void setTitlebarColor(int color) {
        titlebar.setBackgroundColor(color);
    }

    /** The title bar's back button closes the screen. */
    public void setBackClickFinish() {
        titlebar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public void showTitlebarMenu() {
        titlebar.rightImage.setVisibility(View.VISIBLE);
    }

    public void hideTitlebarMenu() {
        titlebar.hideRightImage();
    }
}
