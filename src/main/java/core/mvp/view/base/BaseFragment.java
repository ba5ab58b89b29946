package core.mvp.view.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();
}
