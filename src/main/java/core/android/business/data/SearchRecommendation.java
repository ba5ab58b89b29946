/*
 * A search recommendation entry, with mHighLight read as a boolean from the "is_highlight" key.
 */
package core.android.business.data;

import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSCommonItem$FieldKey;
import core.android.business.data.base.VSCommonItem$FieldKey$Type;

public class SearchRecommendation extends VSCommonItem {

    @VSCommonItem$FieldKey(key = "is_highlight", type =VSCommonItem$FieldKey$Type.Bool)
    public boolean mHighLight;

    /**
     * Set by the loader from the decoded jump payload, and left null when there is none.
     */
    public VSCommonItem value;
}
