package core.mvp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import core.data.base.VSCommonItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonItemParserTest {

    @Test
    public void fillsFieldsFromAnyOfTheirKeysAndNestedItems() throws Exception {
        JSONObject json = new JSONObject("{\"imageid\":\"w9\",\"word\":\"Sky\",\"css\":\"3.7\",\"rating\":\"4.5\","
                + "\"details\":[{\"appid\":\"a1\",\"name\":\"Inner\"}]}");
        VSCommonItem item = JsonItemParser.fromJson(json, VSCommonItem.class);
        assertEquals("w9", item.objid);
        assertEquals("Sky", item.title);
        assertEquals(3, item.css);
        assertEquals("Inner", item.items[0].title);
        assertNull(JsonItemParser.convertValue(null, "1"));
    }
}
