/*
 * Hosts one WebViewFragment that shows the page named in the launching Intent. Callers build that
 * Intent with start, or with createIntent and createArguments, which put the address under the
 * "web" key. onCreate reads "web" and "extra_adweb_id" and passes both to the fragment. Back-key
 * presses go to the fragment so it can step back through the page history before the activity
 * finishes.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.feature.tracking.ActionTracker;
import core.android.business.mvp.view.base.SinglePageFragmentActivity;

public class WebViewActivity extends SinglePageFragmentActivity {
    private final boolean enabled = false;
    private final String simpleName = getClass().getSimpleName();

    private Fragment contentFragment = null;

    public WebViewActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.common_fragment_layout);
        Intent intent = getIntent();
        String string = intent.getStringExtra("web");
        String adWebAddress = intent.getStringExtra("extra_adweb_id");
        ActionTracker.track(this,getIntent());
        // After recreation the fragment manager has already put the earlier fragment back in the
        // container, so a new one is added only when none is found; otherwise two fragments would
        // stack.
        contentFragment = getSupportFragmentManager().findFragmentById(IdRes.container);
        if (contentFragment == null) {
            contentFragment = WebViewFragment.newInstance(string, adWebAddress);
            getSupportFragmentManager().beginTransaction().add(IdRes.container,
                    contentFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        contentFragment = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(contentFragment != null && contentFragment instanceof WebViewFragment){
            ((WebViewFragment) contentFragment).handleKeyDown(keyCode,event);
        }
        return false;
    }
    /**
     * Pair with createArguments so the fragment finds its address under the "web" key.
     */
    public static Intent createIntent(Context paramContext,
			Bundle paramBundle) {
		Intent localIntent = new Intent(paramContext, WebViewActivity.class);
		localIntent.putExtras(paramBundle);
		return localIntent;
	}

	public static void start(Context paramContext, String paramString) {
		paramContext.startActivity(createIntent(paramContext,
				createArguments(paramString)));
	}

	public static Bundle createArguments(String paramString) {
		Bundle localBundle = new Bundle();
		localBundle.putString("web", paramString);
		return localBundle;
	}
}
