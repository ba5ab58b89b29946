package core.mvp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import core.data.AdvertisingDataHandler;
import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.mvp.base.ItemAdapter;
import core.mvp.view.business.activity.SearchActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the list screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MvpRulesTest {

    private static VSCommonItem item(int css, long expireTime, String title) {
        VSCommonItem item = new VSCommonItem();
        item.css = css;
        item.expire_time = expireTime;
        item.title = title;
        return item;
    }

    @Test
    public void adapterPutsHeaderFirstAndALoadingRowAfterTheData() {
        VSListData<VSCommonItem> data = new VSListData.Builder().setItemClass(VSCommonItem.class).build();
        data.list.addAll(Arrays.asList(item(2005, 0, "a"), item(1002, 0, "b")));
        ItemAdapter<VSListData<VSCommonItem>> adapter = new ItemAdapter<>(RuntimeEnvironment.getApplication());
        adapter.setModel(data);
        adapter.setHeaderView(new View(RuntimeEnvironment.getApplication()));
        adapter.setLoadMode(1);

        assertEquals(4, adapter.getItemCount());
        assertEquals(425, adapter.getItemViewType(0));
        assertEquals(1002, adapter.getItemViewType(2));
        assertEquals(1026, adapter.getItemViewType(3));
        assertEquals(1, adapter.toDataPosition(2));
    }

    @Test
    public void eventsPageKeepsTwoAdsDropsExpiredEventsAndInterleaves() {
        long future = System.currentTimeMillis() / 1000 + 3600;
        VSListData<VSCommonItem> data = new VSListData.Builder().setItemClass(VSCommonItem.class).build();
        data.list.addAll(Arrays.asList(item(5003, 0, "ad1"), item(1021, future, "e1"), item(5003, 0, "ad2"),
                item(1018, 1, "old"), item(5003, 0, "ad3"), item(1018, future, "e2")));

        new AdvertisingDataHandler().onPostHandle(data);

        StringBuilder order = new StringBuilder();
        for (VSCommonItem it : data.list) order.append(it.title).append(':').append(it.css).append(' ');
        assertEquals("ad1:5003 e1:1021 ad2:5004 e2:1018 ", order.toString());
    }

    @Test
    public void searchHistoryKeepsTheTenNewestWithoutRepeats() {
        SearchActivity.SearchModel model = new SearchActivity.SearchModel();
        for (int i = 0; i < 12; i++) model.addHistory("k" + i);
        model.addHistory("k5");
        model.addHistory("");

        List<String> history = model.getHistory();
        assertEquals(10, history.size());
        assertEquals("k2", history.get(0));
        assertEquals("k11", history.get(9));
    }
}
