package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vshare.market.R;

import core.mvp.viewhelper.ActivityDispatcher;
import core.data.SearchRecommendationLoader;
import core.util.HistoryCodec;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** The search page: suggestions, recommendations, history, the hint as keyword, and result tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next started activity of the given class, skipping others. */
    private static Intent started(Class<?> type) {
        for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** Types into the search box and returns the first row of the suggestions it brings. */
    private static View firstSuggestion(String typed) throws InterruptedException {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createIntent(app(), null, null)).setup().get();
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(typed);

        PopupWindow popup = null;
        for (int i = 0; i < 100 && (popup == null || !popup.isShowing()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            popup = shadowOf(app()).getLatestPopupWindow();
        }
        assertTrue("no suggestion popup", popup != null && popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void typingShowsSuggestionsWithTheDownloadCountHighlighted() throws Exception {
        View row = firstSuggestion("chat");
        assertEquals("Chatter", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        Spanned info = (Spanned) ((TextView) row.findViewById(R.id.infoTextView)).getText();
        ForegroundColorSpan[] spans = info.getSpans(0, info.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(info.toString().indexOf(" | "), info.getSpanEnd(spans[0]));
    }

    @Test
    public void aRingtoneTopicSuggestionOpensTheRingtoneTopic() throws Exception {
        firstSuggestion("laugh").performClick();
        Intent topic = started(RingtoneTopicDetailActivity.class);
        assertEquals("rt_laugh", topic.getStringExtra("extra_topicid"));
        RingtoneTopicDetailActivity screen = Robolectric.buildActivity(RingtoneTopicDetailActivity.class, topic).setup().get();
        assertNotNull(Screens.waitForText(screen, Arrays.asList("Rubber Duck")));
    }

    @Test
    public void homeSearchBarBringsItsHotWordAndRecommendationsAndTappingOneSearchesIt() throws Exception {
        List<String> words = new ArrayList<>();
        JSONArray hotwords = Screens.catalog().getJSONArray("hotwords");
        for (int i = 0; i < hotwords.length(); i++) words.add(hotwords.getString(i));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < 100 && SearchRecommendationLoader.getInstance().getRandomRecommendations(1, 1) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        String hint = ((TextView) home.findViewById(R.id.searchHint)).getText().toString();
        String bundled = new String(Files.readAllBytes(Paths.get("src/main/assets/hotword.json")), StandardCharsets.UTF_8);
        assertTrue("home hint is no hot word: " + hint, words.contains(hint) || bundled.contains("\"" + hint + "\""));

        home.findViewById(R.id.searchBarContainer).performClick();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class))
                .setup().get();
        assertEquals(hint, ((EditText) activity.findViewById(R.id.searchEditText)).getHint().toString());

        String word = Screens.waitForText(activity, words);
        assertNotNull("no recommended word shown", word);
        ViewGroup recommendations = (ViewGroup) activity.findViewById(R.id.recmdview);
        for (int i = 0; i < recommendations.getChildCount(); i++) {
            View child = recommendations.getChildAt(i);
            if (child instanceof TextView && word.equals(((TextView) child).getText().toString())) child.performClick();
        }
        Intent result = started(SearchResultActivity.class);
        assertNotNull(result);
        assertEquals(word, result.getStringExtra("keyword"));
    }

    @Test
    public void historyIsShownFromPreferencesAndClearedThere() throws Exception {
        SharedPreferences prefs = app().getSharedPreferences("search_history.pref", 0);
        prefs.edit().putString("PREF_HISTORY", HistoryCodec.serialize(Arrays.asList("vpn", "sudoku"))).commit();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
                SearchActivity.createIntent(app(), null, null)).setup();
        SearchActivity activity = controller.get();
        assertNotNull(Screens.waitForText(activity, Arrays.asList("sudoku")));

        activity.findViewById(R.id.clearAllHistoriesButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.historyContainer).getVisibility());
        controller.pause().stop().destroy();
        assertEquals("[]", prefs.getString("PREF_HISTORY", null));
    }

    @Test
    public void anEmptyBoxSearchesTheHintGivenByTheDispatcher() {
        Bundle extras = new Bundle();
        extras.putString("extra_search_hint", " weather ");
        ActivityDispatcher.dispatchAction(201, app(), null, extras);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class))
                .setup().get();
        ((EditText) activity.findViewById(R.id.searchEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent result = started(SearchResultActivity.class);
        assertNotNull(result);
        assertEquals("weather", result.getStringExtra("keyword"));
    }

    @Test
    public void aDispatchedPageTurnSelectsTheResultTab() {
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class,
                SearchResultActivity.createIntent(app(), "chat")).setup().get();
        ActivityDispatcher.dispatchAction(311, app(), null, null);
        ShadowLooper.idleMainLooper();

        assertEquals(2, activity.getViewPager().getCurrentItem());
    }
}
