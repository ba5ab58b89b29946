/*
 * Runs a search screen in which the activity owns one presenter and hosts one fragment, and the
 * fragment acts as the view. The fragment sends typing, search actions and history taps to the
 * presenter, which hands them to the model and passes the model's callbacks back to the fragment.
 * The model keeps up to ten past keywords in SharedPreferences and fetches keyword suggestions
 * over HTTP. The activity must create the presenter before the fragment's view exists, because the
 * fragment fetches it through getPresenter and attachView. Keywords posted on the event bus by the
 * result page are added to the history. After onDestroy calls detachView, the model is gone, and
 * most presenter calls catch the NullPointerException this causes.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.vshare.market.R;

import core.adsV5.ZAdView;
import core.mvp.Presenter;
import core.data.SearchRecommendation;
import core.data.SearchRecommendationLoader;
import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.feature.stats.EventReporter;
import core.feature.stats.SimpleStatReporter;
import core.global.EventBus;
import core.global.HttpClient;
import core.global.Logger;
import core.mvp.base.ThreadUtils;
import core.mvp.view.SearchContract;
import core.mvp.view.base.ActivityPresenterProvider;
import core.mvp.view.base.BaseFragment;
import core.mvp.view.base.SinglePageFragmentActivity;
import core.mvp.view.business.dropdown.DropDownWindow;
import core.mvp.viewhelper.ActivityDispatcher;
import core.preference.VSPref;
import core.util.HistoryCodec;
import core.view.titlebar.SearchTitleBar;
import core.viewV2.RecommendationView;
import ad.sdk.AdManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActivityPresenterProvider so the fragment can fetch the shared presenter from its
 * host activity instead of making its own.
 */
public class SearchActivity extends SinglePageFragmentActivity implements ActivityPresenterProvider {

    private SearchPresenter presenter;

    /**
     * Set once in onCreate from the launching intent, and read on back press to decide whether to
     * open the home screen.
     */
    private boolean fromMessage = false;

    @Override
    public Presenter getPresenter(int id) {
        // Any id gives the same single presenter; the fragment asks for id 0.
        return getPresenterAt(id);
    }

    public static void start(Context context, String defaultHint) {
        context.startActivity(createIntent(context, defaultHint, null));
    }

    @NonNull
    public static Intent createIntent(Context context, String defaultHint, String messageKey) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("search_hint", defaultHint);
        intent.putExtra("message_key", messageKey);
        // NEW_TASK lets start be called with a non-activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen first, and then HomeActivity is launched if the
        // screen was opened with a message key.
        goHomeIfFromMessage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but before the fragment's view is created;
        // SearchFragment.attachPresenter throws if the presenter is still null when its view is
        // built.
        initPresenter();
        EventReporter.sendEvent(this,"S000D1",null);
        EventReporter.reportPush(this,getIntent());
        // A null or empty message_key extra counts as not opened from a message.
        fromMessage = hasMessageKey(getIntent());
        // Registered so updateSearchHistory receives keyword events; onDestroy unregisters it.
        EventBus.getInstance().register(this);
        AdManager.getInstance().init(getApplicationContext(),6);
    }

    private boolean hasMessageKey(Intent intent) {
        return !TextUtils.isEmpty(intent.getStringExtra("message_key"));
    }

    // 如果通过消息进入到该页面，回退到首页
    private void goHomeIfFromMessage() {
        if (fromMessage) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the model's last sent keyword, so the fragment's onResume request for the current
        // text is not skipped as a repeat.
        presenter.resetGuess();
    }

    private void initPresenter() {
        presenter = new SearchPresenter();
        presenter.onCreate(this);
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        super.initFragment(savedInstanceState);
        String defaultHint = getIntent().getStringExtra("search_hint");
        // After recreation the restored fragment is already in the container, so a second one is
        // added only when the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            SearchFragment fragment = SearchFragment.newInstance(defaultHint);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detachView makes the model save history and drops it; nulling the presenter then makes
        // later event-bus calls fail inside the try in updateSearchHistory.
        if (presenter != null) {
            presenter.detachView();
            presenter = null;
        }
        EventBus.getInstance().unregister(this);
    }

    public SearchPresenter getPresenterAt(int id) {
        return presenter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked; the event is always passed on to super, so
        // the touched view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe
    public void updateSearchHistory(SearchResultActivity.KeywordHolder holder) {
        try {
            // If the presenter was already dropped by onDestroy, the NullPointerException is
            // caught here; the presenter itself skips the call when its model is gone.
            getPresenterAt(0).addHistory(holder.keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its box.
     * For example, a box at left 20, top 100, width 300, height 48 spans x 20 to 320 and y 100 to
     * 148; a touch at (50,120) is inside and gives false, while (50,200) gives true. The
     * comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //get editText view position
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if ((event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // The focused view may have no window token yet; in that case the keyboard is left alone.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Serves both sides: SearchContract.Presenter for calls from the fragment, and
     * SearchContract.ResultView for callbacks from the model. It holds the activity as context.
     */
    public static class SearchPresenter implements SearchContract.ResultView, SearchContract.Presenter {

        protected final String TAG = getClass().getSimpleName();

        private Context context;

        private SearchContract.View view;

        private SearchContract.Model model;


        @Override
        public void onCreate(Context context) {
            this.context = context;
            // The model loads saved history as soon as it is attached, so history is ready before
            // attachView draws it.
            model = new SearchModel();
            model.attachPresenter(this);
        }

        @Override
        public void attachView(SearchContract.View view) {
            this.view = view;
            // The first view attachment draws history, recommendations and the ad.
            loadRecommendations();
        }

        private void loadRecommendations() {

            try {
                // History is drawn first, then recommendations, then showAd, which may add the
                // ad view. A failure after destroy stops the sequence at whichever step hits null.
                showHistory();
                SearchRecommendation[][] recommendations = model.getRecommendations();
                view.showRecommendations(recommendations);
                view.showAd();
            } catch (NullPointerException e) {
                // 空指针了，是destroy导致的
            }

        }

        @Override
        public void onResume() {
            this.view = null;
        }

        @Override
        public void detachView() {
            // Saves history to preferences before the model is dropped; later calls that use model
            // throw NullPointerException, and each method guards against that except
            // changeRecommendations, search and resetGuess.
            model.destroy();
            model = null;
        }

        @Override
        public Context getActivityContext() {
            return this.context;
        }

        @Override
        public Context getApplicationContext() {
            return context.getApplicationContext();
        }

        @Override
        public void changeRecommendations() {
            SearchRecommendation[][] recommendations = model.getRecommendations();
            view.showRecommendations(recommendations);
        }

        @Override
        public void search(CharSequence hint) {
            if (hint == null) {
                hint = "";
            }
            // Empty text is ignored by the model's addHistory, but the result page still opens.
            model.addHistory(hint.toString());
            // Uses the application context, so the presenter does not need a live activity to
            // start the result screen.
            Intent intent = SearchResultActivity.createIntent(getApplicationContext(), hint.toString());
            getApplicationContext().startActivity(intent);
        }

        /**
         * Called from the event-bus handler. It checks model for null instead of catching, because
         * history can arrive after detachView.
         */
        public void addHistory(String key) {

            if (model != null) {
                model.addHistory(key);
            }

        }

        @Override
        public void removeHistory(String text) {
            try {
                model.removeHistory(text);
            } catch (NullPointerException e) {
                // 空指针了，是destroy导致的
            }

        }

        @Override
        public void clearHistory() {
            try {
                model.clearHistory();
            } catch (NullPointerException e) {
                // 空指针了，是destroy导致的
            }

        }

        @Override
        public void updateSuggestions(String keyword) {

            try {
                // Text under two characters after trimming closes the suggestion dropdown; longer
                // text goes to the model, where requestSuggestions sends the request. The
                // two-character limit matches the one checked in the model.
                if (keyword == null || keyword.trim().length() < 2) {
                    view.dismissSuggestions();
                } else {
                    model.requestSuggestions(keyword);
                    return;
                }
            } catch (NullPointerException e) {
                // 空指针了，是destroy导致的
            }


        }

        @Override
        public void showSuggestions(String keyword, List<VSCommonItem> suggestion) {

            try {
                // The model has already run on the UI thread and checked that its presenter is not
                // null; view is guarded only by the catch.
                view.showSuggestions(keyword, suggestion);
            } catch (NullPointerException e) {
                // 空指针了，是destroy导致的
            }


        }

        public void resetGuess() {
            model.resetGuess();
        }


        @Override
        public void showHistory() {

            try {
                // Draws whatever the model holds now; getHistory never returns null, so an empty
                // list hides the history area.
                view.showHistory(model.getHistory());
            } catch (NullPointerException e) {
                // 空指针了，是destroy导致的
            }


        }


    }

    /**
     * Builds the search UI. It finds the presenter through the host activity, forwards user
     * actions to it, and draws history, recommendations, suggestions and an ad when the presenter
     * asks.
     */
    public static class SearchFragment extends BaseFragment implements
            SearchContract.View, DropDownWindow.DropDownCallback {

        protected final String TAG = getClass().getSimpleName();

        private SearchTitleBar titleBar;
        private EditText searchText;
        private View clearAllButton;
        private View historyContainer;
        private LinearLayout historyItemContainer;

        /**
         * The suggestion dropdown. It reports back through onShow and onDismiss, which toggle the
         * mask behind it.
         */
        private DropDownWindow helper;

        private RecommendationView recommendationView;
        /**
         * Shown while the dropdown is open; a tap on it closes the dropdown.
         */
        private View mask;

        private ViewGroup adsContainer;
        private ZAdView adView;

        private SearchContract.Presenter presenter;

        public static SearchFragment newInstance(String hintText) {
            SearchFragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            args.putString("search_hint", hintText);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Context getActivityContext() {
            return getActivity();
        }

        @Override
        public Context getApplicationContext() {
            return getActivity().getApplicationContext();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Created before the view is inflated, so helper is never null when dismissSuggestions
            // runs from onPause or from a mask tap.
            helper = new DropDownWindow(this);
            return inflater.inflate(R.layout.search_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Views must be bound before attachPresenter, because attachView at once calls
            // showHistory, showRecommendations and showAd, which use these fields.
            bindViews(view);
            attachPresenter();
            bindListeners();
            loadSearchHint();
        }

        private void loadSearchHint() {
            Bundle bundle = getArguments();

            if (null != bundle) {
                String hint = bundle.getString("search_hint");
                if (!TextUtils.isEmpty(hint)) {
                    setHint(hint);
                }
            }

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes the ad from its container and clears it, so the ad view is not held after
            // the fragment is destroyed.
            if (adsContainer != null) {
                adsContainer.removeAllViews();
                adsContainer = null;
            }
            if (adView != null) {
                adView.clearAd();
                adView = null;
            }
        }

        private void bindListeners() {

            clearAllButton.setOnClickListener(historyClickListener);
            // The change button may be absent from RecommendationView, so the listener is set only
            // when it exists.
            if (recommendationView.getChangeRecommend() != null) {
                recommendationView.getChangeRecommend().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.sendEvent(getContext(),"S000D7",null);
                        presenter.changeRecommendations();
                    }
                });
            }
        }


        /**
         * Shared by the clear-all button and every history item's delete icon, and told apart by
         * view id.
         */
        private View.OnClickListener historyClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.clearAllHistoriesButton) {
                    presenter.clearHistory();
                } else if (viewId == R.id.deleteView) {
                    // The delete icon's tag holds the keyword set in showHistory.
                    String text = (String) v.getTag();
                    presenter.removeHistory(text);
                }
            }
        };

        private void bindViews(View view) {
            clearAllButton = view.findViewById(R.id.clearAllHistoriesButton);
            historyContainer = view.findViewById(R.id.historyContainer);
            historyItemContainer = (LinearLayout) view.findViewById(R.id.historyItemContainer);
            titleBar = (SearchTitleBar) view.findViewById(R.id.titleBar);
            mask = view.findViewById(R.id.mask);
            recommendationView = (RecommendationView) view.findViewById(R.id.recmdview);
            adsContainer = (ViewGroup) view.findViewById(R.id.ads_container);
            titleBar.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            titleBar.getDownloadButtonWithBadgeView()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityDispatcher.dispatchAction(
                                    203,
                                    getApplicationContext(),
                                    null,
                                    null);
                        }
                    });
            searchText = titleBar.getSearchText();
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every text change, even to empty text, goes to the presenter, which closes
                    // the dropdown for short input or requests suggestions.
                    presenter.updateSuggestions(s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                              int arg3) {
                    // Do nothing
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Do nothing
                }


            });

            searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int aActionId, KeyEvent event) {
                    boolean handled = false;
                    switch (aActionId) {
                        case EditorInfo.IME_ACTION_SEARCH:
                            EventReporter.sendEvent(getContext(),"S000D2",null);
                            // Hides the keyboard before moving to the result page.
                            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            im.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                            // When the box is empty, the hint is searched instead, trimmed. If
                            // both are empty, text stays empty and search records no history but
                            // still opens the result page.
                            CharSequence text = v.getText();
                            if (TextUtils.isEmpty(text)) {
                                CharSequence hint = v.getHint();
                                if (hint != null) {
                                    text = hint.toString().trim();
                                }
                            }
                            presenter.search(text);
                            SimpleStatReporter.reportSimpleEventWithMsg(getActivityContext(), "E0", text.toString());
                            Logger.log(TAG, "Search:" + text);
                            handled = true;
                            break;
                    }
                    return handled;
                }


            });
            mask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismissSuggestions();
                }
            });

        }


        /**
         * Throws at once if the host is not an ActivityPresenterProvider or gives no presenter, so
         * a wrong host fails here and not on the first tap.
         */
        private void attachPresenter() {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                if (activity instanceof ActivityPresenterProvider) {
                    presenter = (SearchContract.Presenter) ((ActivityPresenterProvider) getActivity()).getPresenter(0);
                    presenter.attachView(this);
                }
            }

            if (presenter == null) {
                throw new NullPointerException("mPresenter is not created!");
            }
        }


        @Override
        public void onResume() {
            super.onResume();
            // Asks again for suggestions for the trimmed current text when the screen returns; the
            // activity's resetGuess makes sure a repeat keyword is not skipped.
            presenter.updateSuggestions(searchText.getText().toString().trim());
        }

        @Override
        public void onPause() {
            super.onPause();
            // Closes any open dropdown when leaving, so it does not stay attached to a paused
            // screen.
            dismissSuggestions();
        }

        public void setHint(String hint) {
            if (hint == null) {
                hint = "";
            }

            searchText.setHint(hint);
        }


        @Override
        public void showRecommendations(SearchRecommendation[][] recommendations) {
            recommendationView.bindData(recommendations);
        }

        @Override
        public void showHistory(List<String> history) {
            // The list is rebuilt from scratch on each call, in list order, so the oldest kept
            // keyword appears first.
            historyItemContainer.removeAllViews();
            if (history.isEmpty()) {
                historyContainer.setVisibility(View.GONE);
            } else {
                historyContainer.setVisibility(View.VISIBLE);
                LayoutInflater layoutInflater = LayoutInflater.from(getActivityContext());
                for (final String item : history) {
                    // Inflated without a parent, so the item gets default LinearLayout params when
                    // it is added.
                    View layout = layoutInflater.inflate(R.layout.search_history_item, null);
                    ((TextView) layout.findViewById(R.id.key)).setText(item);
                    View delete = layout.findViewById(R.id.deleteView);
                    delete.setTag(item);
                    delete.setOnClickListener(historyClickListener);
                    historyItemContainer.addView(layout);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Setting the text fires the TextWatcher, which may request
                            // suggestions, and then search opens the result page and records the
                            // keyword.
                            searchText.setText(item);
                            presenter.search(item);
                        }
                    });
                }
            }

        }

        @Override
        public void showSuggestions(String keyword, List<VSCommonItem> suggestion) {
            // Drops late responses. If "ab" was requested but the box now reads "abc", the "ab"
            // list is ignored. TextUtils.equals compares contents, so the Editable matches the
            // String.
            if (TextUtils.equals(keyword, searchText.getText())) {

                // The data is replaced even when empty, but the window opens only for a non-empty
                // list.
                helper.setData(suggestion);
                if (suggestion != null && !suggestion.isEmpty()) {
                    helper.show(titleBar, titleBar.getWidth());
                }

            }

        }

        @Override
        public void dismissSuggestions() {

            // Guards against closing a window that is not showing, since this runs from onPause,
            // the mask and the presenter.
            if (helper.isShowing()) {
                helper.dismiss();
            }

        }

        @Override
        public void showAd() {
            // Only runs when the ADS_IS_SHOW preference is true; each call adds one more ZAdView
            // to the container.
            if (VSPref.getBoolean(getContext(), "ADS_IS_SHOW")) {
                adView = new ZAdView(getContext());
                adView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.margin_10dp), 0, 0);
                adView.loadAd(2);
                adView.setOnClosedListener(new ZAdView.OnClosedListener() {
                    @Override
                    public void onClosed() {
                        // Closing hides the ad but leaves it in the container; the null check
                        // covers a close that comes after onDestroy.
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                });
                adsContainer.addView(adView);
            }
        }

        @Override
        public void onShow() {
            if (mask != null) {
                mask.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDismiss() {
            if (mask != null) {
                mask.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Holds search history in memory and saves it on destroy, and fetches suggestions for the
     * presenter. Its callbacks to the presenter happen on the UI thread.
     */
    public static class SearchModel implements SearchContract.Model {

        protected final String TAG = getClass().getSimpleName();

        private SearchContract.ResultView presenter;

        /**
         * Up to ten keywords, oldest at index 0. It stays null until loaded or first read through
         * getHistory.
         */
        private List<String> history;

        /**
         * The suggestion request in flight, if any, kept so that a newer keyword can cancel it.
         */
        private HttpClient.RequestBuilder request;

        /**
         * The last keyword a request was sent for; an equal keyword is not sent again until
         * resetGuess clears it.
         */
        private String lastKeyword;
        private long lastRequestTime;

        @Override
        public void attachPresenter(SearchContract.ResultView presenter) {
            this.presenter = presenter;
            loadHistory();
        }

        @Override
        public void destroy() {
            saveHistory();
            // Cleared after saving, so late HTTP responses skip their callback and later history
            // changes no longer call showHistory.
            this.presenter = null;
        }

        private void loadHistory() {
            try {
                // Needs the presenter's context; a missing presenter or context leaves history
                // null, and getHistory later replaces it with an empty list.
                SharedPreferences sp = presenter.getActivityContext().getSharedPreferences("search_history.pref", Context.MODE_PRIVATE);
                history = HistoryCodec.parse(sp.getString("PREF_HISTORY", null));
            } catch (NullPointerException e) {
            }
        }

        private void saveHistory() {
            try {
                SharedPreferences sp = presenter.getActivityContext().getSharedPreferences("search_history.pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("PREF_HISTORY", HistoryCodec.serialize(history));
                // commit writes at once on the calling thread, so the history is stored before
                // destroy returns.
                editor.commit();
            } catch (NullPointerException e) {
            }
        }

        @Override
        public List<String> getHistory() {
            if (history == null) {
                history = new ArrayList<String>(10);
            }
            return history;
        }

        @Override
        public void removeHistory(String keyword) {
            List<String> localHistory = getHistory();
            // Only the first equal entry is removed; showHistory redraws even when nothing was
            // found.
            if (localHistory.contains(keyword)) {
                localHistory.remove(keyword);
            }
            presenter.showHistory();
        }


        @Override
        public void clearHistory() {
            // A new empty list replaces the old one; the stored copy changes only when destroy
            // saves.
            history = new ArrayList<String>(10);
            presenter.showHistory();
        }

        @Override
        public void addHistory(String key) {
            // Null or empty keywords are never stored.
            if (TextUtils.isEmpty(key)) {
                return;
            }

            List<String> keywordList = getHistory();
            // A keyword already present keeps its place and triggers no redraw. A new keyword at
            // full size drops the oldest: with ten entries a through j, adding k removes a and
            // gives b through k.
            if (!keywordList.contains(key)) {
                while (keywordList.size() >= 10) {
                    keywordList.remove(0);
                }
                keywordList.add(key);
                if (presenter != null) {
                    presenter.showHistory();
                }
            }
        }

        @Override
        public void requestSuggestions(final String keyword) {

            // An empty keyword sends nothing; the presenter has already closed the dropdown for
            // short text.
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            String url = null;
            if (System.currentTimeMillis() - lastRequestTime < 200) {
                lastRequestTime = System.currentTimeMillis();
            } else if (keyword.length() >= 2 && !TextUtils.equals(lastKeyword, keyword)) { // 和上一个发出的关键字不一样时，再发送请求

                this.lastKeyword = keyword;
                // Cancels the older request so that only the newest keyword can still produce a
                // response.
                if (request != null) {
                    request.cancel();
                    request = null;
                }

                try {
                    // The keyword is URL-encoded as UTF-8 before it is put into the query string.
                    url = String.format("http://search.example/api/searchlc/guessing_word/?keyword=%s", URLEncoder.encode(keyword, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                HttpClient.Callback callback = new HttpClient.Callback() {
                    @Override
                    public void onSuccess(final String response) {
                        // The JSON is parsed off the UI thread, and the result is sent back to the
                        // UI thread for drawing.
                        ThreadUtils.getInstance().runOnBackground(new Runnable() {
                            @Override
                            public void run() {
                                VSListData data = new VSListData.Builder().setItemClass(VSCommonItem.class).build();
                                data.parse(response);

                                final List list = data.list;

                                ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (presenter != null) {
                                            // The captured keyword goes back with the list, so the
                                            // fragment can drop the response if the text has
                                            // changed.
                                            presenter.showSuggestions(keyword, list);
                                        }

                                    }
                                });

                            }
                        });

                    }

                    // A failure does nothing, and the dropdown stays as it was.
                    @Override
                    public void onFailure(String info) {

                    }
                };

                request = HttpClient.getInstance().newGetRequest()
                        .setUrl(url)
                        .setCacheMode(HttpClient.CacheMode.NoCache)
                        .setCallback(callback)
                        .execute();
            }


        }


        @Override
        public SearchRecommendation[][] getRecommendations() {
            // Requests a random 4 by 6 grid of recommendations; each tap of the change button
            // calls changeRecommendations and draws a new set.
            return SearchRecommendationLoader.getInstance().getRandomRecommendations(4, 6);
        }

        @Override
        public void resetGuess() {
            // Only clears the repeat check; a request already sent is not cancelled.
            lastKeyword = null;
        }

    }

}
