/*
 * Search suggestion item with a highlight flag read from is_highlight and an attached item.
 */
package core.data;

import core.data.base.VSCommonItem;

public class SearchRecommendation extends VSCommonItem {

    public VSCommonItem value;

    @FieldKey(key = "is_highlight", type = FieldKey.Type.Bool)
    public boolean mHighLight;
}
