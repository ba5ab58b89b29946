package core.mvp.view.business.activity;

import android.app.Activity;

/**
 * Base of the see-through screens (RocketActivity); the manifest gives them TransparentTheme, so
 * the screen below stays visible around their content.
 */
public class TransparentActivity extends Activity {
}
