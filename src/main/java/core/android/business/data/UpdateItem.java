/*
 * An update list entry whose fields are mapped from the JSON keys named in the annotations.
 * updateList has no key; UpdateDataHandler fills it on a css 2021 entry, pointing it at the css
 * 2020 entries before it.
 */
package core.android.business.data;

import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSCommonItem$FieldKey;
import core.android.business.data.base.VSCommonItem$FieldKey$Type;

import java.util.List;

public class UpdateItem extends VSCommonItem {
    private static final long serialVersionUID = 2189103894313343745L;
    
    @VSCommonItem$FieldKey(key = "min_sdk_version")
    public String min_sdk_version;
    
    @VSCommonItem$FieldKey(key = "rating", type =VSCommonItem$FieldKey$Type.Float)
    public float rating;
    
    @VSCommonItem$FieldKey(key = "version")
    public String version;
    
    @VSCommonItem$FieldKey(key = "developer")
    public String developer;
    
    @VSCommonItem$FieldKey(key = "update_info")
    public String update_info;
    
    @VSCommonItem$FieldKey(key = "md5")
    public String md5;
    
    /**
     * Read as an array, unlike the plain string fields.
     */
    @VSCommonItem$FieldKey(key = "country_black", type=VSCommonItem$FieldKey$Type.Array)
    public String[] country_black;
    
    // PC应用的标识
    @VSCommonItem$FieldKey(key = "app_type")
    public String app_type;
    
    /**
     * 更新列表
     */
    public List<VSCommonItem> updateList = null;
}
