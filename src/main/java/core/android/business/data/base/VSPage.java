/*
 * Paging counters for a list, all starting at 1; parse overwrites them from a JSON page object and
 * copy takes all seven from another page.
 */
package core.android.business.data.base;

import org.json.JSONObject;

public class VSPage implements VSBaseData {
	
	private static final long serialVersionUID = 7407641933935934504L;
	/**
	 * page_total:总页 num,page_next：下一页
	 */
	public int row_total;
	public int row_start, page_size,page_total;
	public int page_previous,page,page_next;

	
	public VSPage() {
		initData();
	}
	
	public void copy(VSPage page){
		this.row_total = page.row_total;
		this.row_start = page.row_start;
		this.page_size = page.page_size;
		this.page_total = page.page_total;
		this.page_previous = page.page_previous;
		this.page = page.page;
		this.page_next = page.page_next;
	}
	

	/**
	 * Every counter becomes 1, so a page never parsed reads as page 1 of 1.
	 */
	public void initData() {
		this.row_total = 1;
		this.row_start = 1;
		this.page_size = 1;
		this.page_total = 1;
		this.page_previous = 1;
		this.page = 1;
		this.page_next = 1;
		
	}
	
	
	
	/**
	 * Only keys present replace a field, so missing ones keep earlier values; a failing read, such
	 * as a non-integer value or a null argument, is swallowed and ends parsing, leaving fields
	 * already read updated and the rest untouched.
	 */
	public void parse(JSONObject jobjPage) {
		try {
			if (jobjPage.has("row_total")) {
				this.row_total = jobjPage.getInt("row_total");
			}
			if (jobjPage.has("row_start")) {
				this.row_start = jobjPage.getInt("row_start");
			}
			if (jobjPage.has("page_size")) {
				this.page_size = jobjPage.getInt("page_size");
			}
			if (jobjPage.has("page_total")) {
				this.page_total = jobjPage.getInt("page_total");
			}
			if (jobjPage.has("page_previous")) {
				this.page_previous = jobjPage.getInt("page_previous");
			}
			if (jobjPage.has("page")) {
				this.page = jobjPage.getInt("page");
			}
			if (jobjPage.has("page_next")) {
				this.page_next = jobjPage.getInt("page_next");
			}
		} catch (Exception e) {
		   
		}
		
	}

}
