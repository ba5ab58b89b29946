/*
 * Parses a featured block from the list's extra JSON and, when its css is 2001, places a featured
 * title, the featured group and a category title ahead of the existing items. Both titles come
 * from string resources and use css 2027. The group gets one child for each entry of the "feature"
 * array.
 */
package core.android.business.data;

import android.content.Context;

import core.android.business.StringRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDataHandler implements VSListData.PostHandler {
    private Context mContext;

    public CategoryDataHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onPostHandle(VSListData tListData) {
        addCategoryFeatured(tListData);
    }

    private void addCategoryFeatured(VSListData tListData) {
        VSCommonItem featuredGroupItem = new VSCommonItem();
        VSCommonItem featuredTitleItem = new VSCommonItem();
        VSCommonItem categoryTitleItem = new VSCommonItem();

        featuredTitleItem.title = mContext.getString(StringRes.tab_feature);
        featuredTitleItem.css = 2027;
        categoryTitleItem.title = mContext.getString(StringRes.tab_category);
        categoryTitleItem.css = 2027;

        try {
            // A null extra returns at once, and a missing or malformed extra throws JSONException;
            // either way the list is left as it is.
            if (tListData.extra == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(tListData.extra);
            if (jsonObject.has("css")) {
                // Without a "css" key the group keeps VSCommonItem's default css, and that value
                // then decides whether the block is inserted below.
                featuredGroupItem.css = jsonObject.getInt("css");
            }

            // A missing or non-array "feature" entry also throws, which leaves the list as it is.
            JSONArray jsonArray = jsonObject.getJSONArray("feature");
            if (jsonArray != null) {
                VSCommonItem[] items = new VSCommonItem[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    items[i] = new VSCommonItem();
                    // Each entry must be a JSON object; one bad entry stops the whole block before
                    // anything is inserted.
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    if (jsonObject2.has("picture")) {
                        items[i].picture = jsonObject2.getString("picture");
                    }
                    if (jsonObject2.has("title")) {
                        items[i].title = jsonObject2.getString("title");
                    }
                    // Server keys map onto fields with other names: subtitle to description, id to
                    // objid, and p_detail and p_list to the two download positions.
                    if (jsonObject2.has("subtitle")) {
                        items[i].description = jsonObject2.getString("subtitle");
                    }
                    if (jsonObject2.has("jump_css")) {
                        items[i].jump_css = jsonObject2.getInt("jump_css");
                    }
                    if (jsonObject2.has("jump_css_value")) {
                        items[i].jump_css_value = jsonObject2.getString("jump_css_value");
                    }
                    if (jsonObject2.has("id")) {
                        items[i].objid = jsonObject2.getString("id");
                    }
                    if (jsonObject2.has("p_detail")) {
                        items[i].detailDownloadPosition = jsonObject2.getString("p_detail");
                    }
                    if (jsonObject2.has("p_list")) {
                        items[i].listDownloadPosition = jsonObject2.getString("p_list");
                    }
                }
                // For an empty "feature" array the group gets a zero-length items array and can
                // still be inserted.
                featuredGroupItem.items = items;

                // All three calls pass position 0, so if that inserts at the front, the last call
                // ends up first: the list opens with the featured title, then the group, then the
                // category title.
                if(featuredGroupItem.css == 2001) {
                    tListData.appendItemData(0, categoryTitleItem);
                    tListData.appendItemData(0, featuredGroupItem);
                    tListData.appendItemData(0, featuredTitleItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
