package core.viewV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.download.item.DownloadState;
import core.view.downloadbtn.CircleDownloadBtn;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * List rows binding their item: the rank row's highlighted count, the search card rebound to
 * another app, the update row's version text and expander, the download button's state mapping
 * and the banner gallery's paging.
 */
@RunWith(RobolectricTestRunner.class)
public class RowBindingTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static VSCommonItem app(String title) {
        VSCommonItem item = new VSCommonItem();
        item.title = title;
        item.size = "4 MB";
        item.rating = 4.5f;
        return item;
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void rankRowHighlightsTheCountAndHidesAnEmptyDescription() throws Exception {
        CommonRankItem row = CommonRankItem.create(context, null);
        VSCommonItem item = app("Quick Notes");
        item.total_count = "1.2M";
        row.bindData(item);

        TextView title = row.findViewById(R.id.titleTextView);
        TextView info = row.findViewById(R.id.infoTextView);
        assertEquals("Quick Notes", title.getText().toString());
        assertEquals("1.2M | 4 MB", info.getText().toString());
        Spanned text = (Spanned) info.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(4, text.getSpanEnd(spans[0]));
        assertEquals(View.GONE, row.findViewById(R.id.introduceTextView).getVisibility());

        VSCommonItem noCount = app("Day Planner");
        row.bindData(noCount);
        assertEquals("4 MB", info.getText().toString());
        assertFalse(info.getText() instanceof Spanned
                && ((Spanned) info.getText()).getSpans(0, 4, ForegroundColorSpan.class).length > 0);
    }

    @Test
    public void searchCardBoundToAnotherAppDropsTheOldScreenshotsAndShowsItsDescription() {
        SearchResultAppView card = SearchResultAppView.create(context, null);
        VSCommonItem first = app("Quick Notes");
        VSCommonItem shot = new VSCommonItem();
        shot.picture = "http://img.example/shot.png";
        first.screenShots = new VSCommonItem[]{shot};
        card.bindData(first);

        VSCommonItem second = app("Day Planner");
        second.description = "Plans your week.";
        card.bindData(second);

        assertEquals(0, ((ViewGroup) card.findViewById(R.id.screen_shot_scrollView)).getChildCount());
        assertEquals(View.VISIBLE, card.findViewById(R.id.introduceTextView).getVisibility());
    }

    @Test
    public void updateRowShowsBothVersionsAndTogglesTheNotes() {
        UpdateNormalView row = UpdateNormalView.create(context, null);
        VSCommonItem item = app("Swift Mail");
        item.version_name = "1.0->1.1";
        item.create_time = "2024-05-02 10:00";
        row.bindData(item);

        TextView version = row.findViewById(R.id.update_app_version_name);
        TextView notes = row.findViewById(R.id.update_what_new_explain);
        assertEquals("V1.0 -> V1.1", version.getText().toString());
        assertEquals(context.getString(R.string.update_none), notes.getText().toString());
        assertEquals(1, notes.getMaxLines());
        row.findViewById(R.id.show_or_hide_info).performClick();
        assertTrue(notes.getMaxLines() > 1);
        row.findViewById(R.id.show_or_hide_info).performClick();
        assertEquals(1, notes.getMaxLines());
    }

    @Test
    public void downloadButtonMapsPackedStatesToItsIcon() throws Exception {
        CircleDownloadBtn button = new CircleDownloadBtn(context);

        button.updateState(DownloadState.encode(0.42f, 2));
        assertEquals(2, field(button.circleView, "status"));
        assertEquals(42f, (Float) field(button.circleView, "percent"), 0.001f);

        button.updateState(DownloadState.encode(1f, 7));
        assertEquals(7, field(button.circleView, "status"));
        assertFalse(button.isClickable());

        button.updateState(DownloadState.encode(0f, 6));
        assertEquals(6, field(button.circleView, "status"));
        assertTrue(button.isClickable());

        button.updateState(DownloadState.encode(0f, 12));
        assertEquals(0, field(button.circleView, "status"));
    }

    @Test
    public void galleryPagesOnlyPicturedItemsAndAdvancesEveryThreeSeconds() {
        BestGalleryView gallery = new BestGalleryView(context);
        VSCommonItem row = new VSCommonItem();
        row.css = 1001;
        VSCommonItem first = app("A");
        first.picture = "http://img.example/a.png";
        VSCommonItem noPicture = app("B");
        VSCommonItem third = app("C");
        third.picture = "http://img.example/c.png";
        row.items = new VSCommonItem[]{first, noPicture, third};
        gallery.bindData(row);

        ViewPager pager = (ViewPager) gallery.getChildAt(0);
        LinearLayout dots = (LinearLayout) gallery.getChildAt(1);
        assertEquals(2, dots.getChildCount());
        int start = pager.getCurrentItem();
        assertEquals(0, start % 2);

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(start + 1, pager.getCurrentItem());

        gallery.pauseAutoScroll();
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertEquals(start + 1, pager.getCurrentItem());
        gallery.resumeAutoScroll();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(start + 2, pager.getCurrentItem());
    }
}
