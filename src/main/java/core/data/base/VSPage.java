/*
 * Holds paging counters, starting every one at 1, and fills them from a paging JSON object or
 * copies them from another VSPage.
 */
package core.data.base;

import org.json.JSONObject;

/**
 * VSS Page(分页) 数据处理
 *
 */
public class VSPage implements VSBaseData {

	private static final long serialVersionUID = 7407641933935934504L;
	public int page;
	public int page_size;
	public int page_total;
	public int page_previous;
	public int page_next;
	public int row_total;
	public int row_start;

	public VSPage() {
		initData();
	}

	public void initData() {
		row_total = 1;
		row_start = 1;
		page_size = 1;
		page_total = 1;
		page_previous = 1;
		page = 1;
		page_next = 1;
	}

	/**
	 * Each key is read only if present, so absent keys keep their prior values; the catch swallows
	 * any failure, such as a non-integer value or a null argument, leaving fields read before it
	 * updated and later ones unchanged.
	 */
	public void parse(JSONObject paging) {
		try {
			if (paging.has("row_total")) {
				row_total = paging.getInt("row_total");
			}
			if (paging.has("row_start")) {
				row_start = paging.getInt("row_start");
			}
			if (paging.has("page_size")) {
				page_size = paging.getInt("page_size");
			}
			if (paging.has("page_total")) {
				page_total = paging.getInt("page_total");
			}
			if (paging.has("page_previous")) {
				page_previous = paging.getInt("page_previous");
			}
			// For {"page":2,"page_next":"x"}, page becomes 2 while page_next keeps its old value.
			if (paging.has("page")) {
				page = paging.getInt("page");
			}
			if (paging.has("page_next")) {
				page_next = paging.getInt("page_next");
			}
		} catch (Exception e) {
		}
	}

	public void copy(VSPage from) {
		row_total = from.row_total;
		row_start = from.row_start;
		page_size = from.page_size;
		page_total = from.page_total;
		page_previous = from.page_previous;
		page = from.page;
		page_next = from.page_next;
	}
}
