/*
 * A list data type whose entries are UpdateItem objects; instances are built through the nested
 * Builder, which passes itself to the VSListData constructor.
 */
package core.android.business.data;

import core.android.business.data.base.VSListData;

public class UpdateData extends VSListData<UpdateItem> {

    private static final long serialVersionUID = 8875051595840956821L;

    private UpdateData(){
        
    }

	public UpdateData(Builder builder) {
		super(builder);
	}

	/**
	 * 更新列表的builder
	 *
	 */
	public static class Builder extends VSListData.Builder{
		
		@Override
		public UpdateData build() {
	        return new UpdateData(this);
	    }
	}
}
