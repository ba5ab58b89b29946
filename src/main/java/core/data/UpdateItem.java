/*
 * Extends the common list item with update-specific fields read by their FieldKey names, plus
 * updateList, which has no FieldKey and is filled by UpdateDataHandler.
 */
package core.data;

import core.data.base.VSCommonItem;

import java.util.List;

public class UpdateItem extends VSCommonItem {

	private static final long serialVersionUID = 2189103894313343745L;
	
	@FieldKey(key = "developer")
	public String developer;
	
	@FieldKey(key = "update_info")
	public String update_info;
	
	@FieldKey(key = "min_sdk_version")
	public String min_sdk_version;
	
	@FieldKey(key = "md5")
	public String md5;
	
	@FieldKey(key = "country_black", type = FieldKey.Type.Array)
	public String[] country_black;
	
	@FieldKey(key = "version")
	public String version;
	
	@FieldKey(key = "rating", type = FieldKey.Type.Float)
	public float rating;
	
	/**
	 * Stays null until UpdateDataHandler assigns it the shared list of css 2020 rows on a css 2021
	 * row.
	 */
	public List<VSCommonItem> updateList = null;
	
	@FieldKey(key = "app_type")
	public String app_type;
}
