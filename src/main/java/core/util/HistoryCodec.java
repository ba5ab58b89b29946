package core.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history kept in one preference string: the keywords as a JSON array, oldest first.
 */
public class HistoryCodec {

    /** The keywords in the stored text; null or unreadable text gives null. */
    public static List<String> parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(text);
            List<String> list = new ArrayList<String>(10);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String serialize(List<String> history) {
        return history == null ? null : new JSONArray(history).toString();
    }
}
