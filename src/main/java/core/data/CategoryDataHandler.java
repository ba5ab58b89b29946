/*
 * Inserts a featured block at the top of a category list: a label titled with the feature string,
 * a header entry whose children are built from the extra JSON's feature array, and a label titled
 * with the category string. The block is inserted only when the extra's css field equals 2001. A
 * parse failure before the inserts leaves the list unchanged.
 */
package core.data;

import android.content.Context;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.data.base.VSListData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDataHandler implements VSListData.PostHandler {

	private Context mContext;
	
	public CategoryDataHandler(Context context) {
		mContext = context;
	}
	
	@Override
	public void onPostHandle(VSListData<?> data) {
		addCategoryFeatured(data);
	}

	private void addCategoryFeatured(VSListData<?> data) {
		
		VSCommonItem header = new VSCommonItem();
		VSCommonItem vsCommonItem = new VSCommonItem();
		VSCommonItem itemCate = new VSCommonItem();
		vsCommonItem.title = mContext.getString(R.string.tab_feature);
		vsCommonItem.css = 2027;
		itemCate.title =mContext.getString(R.string.tab_category);
		itemCate.css = 2027;
		try {
			JSONObject json = new JSONObject(data.extra);
			if(json.has("css"))
				header.css = json.getInt("css");
			// With org.json, getJSONArray throws on a missing or non-array feature key, so that
			// case leaves through the catch block.
			JSONArray feature_arr = json.getJSONArray("feature");
			if(feature_arr == null)
				return;
			VSCommonItem[] items = new VSCommonItem[feature_arr.length()];
			for (int i = 0; i < feature_arr.length(); i++) {
				items[i] = new VSCommonItem();
				JSONObject obj = feature_arr.getJSONObject(i);
				if (obj.has("picture"))
					items[i].picture = obj.getString("picture");
				if (obj.has("title"))
					items[i].title = obj.getString("title");
				if (obj.has("subtitle"))
					items[i].description = obj.getString("subtitle");
                if (obj.has("jump_css"))
                	items[i].jump_css = obj.getInt("jump_css");
                if (obj.has("jump_css_value"))
                	items[i].jump_css_value = obj.getString("jump_css_value");
                if (obj.has("id"))
					items[i].objid = obj.getString("id");
                if (obj.has("p_detail"))
                	items[i].detailDownloadPosition = obj.getString("p_detail");
                if (obj.has("p_list"))
                	items[i].listDownloadPosition = obj.getString("p_list");
			}
			header.items = items;
			if(header.css == 2001){
				// Each insert goes to index 0, so the final order is the feature label, then the
				// header, then the category label, then the original entries.
				data.appendItemData(0, itemCate);
				data.appendItemData(0, header);
				data.appendItemData(0, vsCommonItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			
		}
	}
}
