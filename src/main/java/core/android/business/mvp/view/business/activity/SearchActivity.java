/*
 * Hosts the search screen: a single SearchFragment shown with an optional hint, backed by one
 * SearchPresenter that the activity owns and hands out through PresenterProvider. The presenter is
 * created and attached in onCreate, refreshed on every resume and released in onDestroy. A touch
 * outside the focused text field hides the soft keyboard. When the screen was opened with a
 * message key, leaving it with back opens the home screen.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import core.android.business.IdRes;
import core.android.business.feature.tracking.ActionTracker;
import core.android.business.logic.presenter.BasePresenter;
import core.android.business.mvp.view.base.PresenterProvider;
import core.android.business.mvp.view.base.SinglePageFragmentActivity;

public class SearchActivity extends SinglePageFragmentActivity implements PresenterProvider {

    private SearchPresenter searchPresenter;
    /**
     * True when the launch intent carried a non-empty message_key. It decides whether back leads
     * on to HomeActivity.
     */
    private boolean fromMessage = false;

    @NonNull
    public static Intent createIntent(Context context, String text, String messageKey) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_hint", text);
        intent.putExtra("message_key", messageKey);
        // NEW_TASK lets start be called from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void start(Context context, String hint) {
        Intent intent = createIntent(context, hint, null);
        context.startActivity(intent);
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean hasMessageKey(Intent intent){
        String messageKey = intent.getStringExtra("message_key");
        return ! TextUtils.isEmpty(messageKey);
    }

    private boolean isOutsideEditText(View view, MotionEvent ev) {
        // A focused view that is not an EditText never triggers hiding. Bounds use strict
        // inequalities: a field at (10, 100) sized 200 by 50 treats a touch as inside only for 10
        // < x < 210 and 100 < y < 150, so a touch on its border counts as outside.
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top
                    + view.getHeight(), right = left + view.getWidth();
            return !((ev.getX() > left && ev.getX() < right)
                    && (ev.getY() > top && ev.getY() < bottom));
        }
        return false;
    }

    private void returnHome() {
        if(fromMessage){
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    private void initPresenter() {
        searchPresenter = new SearchPresenter();
        searchPresenter.attach(this);
    }

    /**
     * The same presenter is returned whatever the position.
     */
    public SearchPresenter getPresenter(int position) {
        return searchPresenter;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        Intent intent = getIntent();
        String hint = intent.getStringExtra("search_hint");

        // After a recreation, the fragment manager restores the earlier fragment into the
        // container, so a new one is added only when the container is empty; otherwise two would
        // stack.
        if (getSupportFragmentManager().findFragmentById(IdRes.container) == null) {
            SearchFragment fragment = SearchFragment.newInstance(hint);
            getSupportFragmentManager().beginTransaction()
                    .add(IdRes.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Only the start of a gesture is checked, and the event is always passed on, so the touch
        // still reaches its target after the keyboard hides.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View view = getCurrentFocus();
            if(isOutsideEditText(view, ev)){
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public BasePresenter providePresenter(int position) {
        return this.getPresenter(position);
    }

    @Override
    public void onBackPressed() {
        // The base class handles back first, and only afterwards is HomeActivity started when the
        // screen came from a message.
        super.onBackPressed();
        returnHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        ActionTracker.trackEvent(this, "S000D1", null);
        ActionTracker.trackIntent(this, getIntent());
        fromMessage = hasMessageKey(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchPresenter != null) {
            searchPresenter.release();
            searchPresenter = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is created in onCreate, so it already exists when each resume refreshes
        // it.
        searchPresenter.refresh();
    }
}
