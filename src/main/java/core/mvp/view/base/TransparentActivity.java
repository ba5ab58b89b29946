package core.mvp.view.base;

/**
 * A screen drawn over the one below it; the manifest gives it a translucent theme.
 */
public class TransparentActivity extends BaseActivity {
}
