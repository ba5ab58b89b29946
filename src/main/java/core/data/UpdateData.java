/*
 * List data typed to UpdateItem. Instances are created through the nested Builder, whose build
 * passes the builder's settings to the public constructor.
 */
package core.data;

import core.data.base.VSListData;

public class UpdateData extends VSListData<UpdateItem> {

	private static final long serialVersionUID = 8875051595840956821L;
	private UpdateData(){}
	public UpdateData(UpdateData.Builder builder) {
	    super(builder);
	};

	public static class Builder extends VSListData.Builder{
	    @Override
	    public UpdateData build() {
	        return new UpdateData(this);
	    }
	}
	
}
