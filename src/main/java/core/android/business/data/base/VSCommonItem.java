/*
 * A list or detail entry that is stored as a table row through the column annotations and whose
 * fields are tagged by FieldKey with the comma-separated incoming keys and value type each one
 * maps from. The item is also one node in a path chain: getPath takes this item's own segment and
 * prefixes it with the path of a previous node that is held only weakly, joining the two with "|".
 * A new item starts with placeholder download fields, and the copy constructor copies most fields
 * from another item.
 */
package core.android.business.data.base;

import com.lordador.db.annotation.Column;
import com.lordador.db.annotation.Id;

import core.android.business.feature.download.model.DownloadType;

import java.lang.ref.WeakReference;

public class VSCommonItem implements Path$PathHolder {

    /**
     * Primary key column; any of appid, id, imageid or musicid may supply it, and getPath falls
     * back to it when jump_css_value is null.
     */
    @Id(column = "vs_a_001")
    @VSCommonItem$FieldKey(key = "appid,id,imageid,musicid")
    public String objid;

    @Column(column = "vs_a_002")
    @VSCommonItem$FieldKey(key = "title,name,word,category_name_en,category_name,developer,filename")
    public String title;

    @Column(column = "vs_a_003")
    @VSCommonItem$FieldKey(key = "rating", type = VSCommonItem$FieldKey$Type.Float)
    public float rating;

    @Column(column = "vs_a_004")
    @VSCommonItem$FieldKey(key = "size")
    public String size;

    @Column(column = "vs_a_005")
    @VSCommonItem$FieldKey(key = "total_count")
    public String total_count;

    @Column(column = "vs_a_006")
    @VSCommonItem$FieldKey(key = "icon,url_small")
    public String icon;

    @Column(column = "vs_a_007")
    @VSCommonItem$FieldKey(key = "picture,url_medium")
    public String picture;

    @Column(column = "vs_a_008")
    @VSCommonItem$FieldKey(key = "version_name,version,version_format")
    public String version_name;

    @Column(column = "vs_a_009")
    @VSCommonItem$FieldKey(key = "version_code", type = VSCommonItem$FieldKey$Type.Int)
    public int version_code;

    @Column(column = "vs_a_010")
    @VSCommonItem$FieldKey(key = "apk,url,direct_url")
    public String download_url;

    @Column(column = "vs_a_011")
    @VSCommonItem$FieldKey(key = "app_type,amount,operating_systems,ptime,update_all,value,time")
    public String extra_value;

    @Column(column = "vs_a_012")
    @VSCommonItem$FieldKey(key = "create_time,update_time")
    public String create_time;

    @Column(column = "vs_a_013")
    @VSCommonItem$FieldKey(key = "item_type", type = VSCommonItem$FieldKey$Type.Int)
    public int item_type;

    /**
     * From here through download_index, every field except badge_css has a FieldKey but no column
     * annotation.
     */
    @VSCommonItem$FieldKey(key = "activity_name")
    public String activityName;
    @VSCommonItem$FieldKey(key = "anno_type")
    public String anno_type;
    @Column(column = "vs_d_004")
    @VSCommonItem$FieldKey(key = "css_badge", type = VSCommonItem$FieldKey$Type.Int)
    public int badge_css;
    @VSCommonItem$FieldKey(key = "category_id")
    public String categoryId;
    @VSCommonItem$FieldKey(key = "count", type = VSCommonItem$FieldKey$Type.Int)
    public int count;
    @VSCommonItem$FieldKey(key = "description,subtitle,update_info")
    public transient String description;
    @VSCommonItem$FieldKey(key = "description_short")
    public String description_short;
    @VSCommonItem$FieldKey(key = "expire_time", type = VSCommonItem$FieldKey$Type.Long)
    public long expire_time;
    @VSCommonItem$FieldKey(key = "p_detail")
    public String detailDownloadPosition;
    /**
     * Nested entries under the details key, typed Array.
     */
    @VSCommonItem$FieldKey(key = "details", type = VSCommonItem$FieldKey$Type.Array)
    public transient VSCommonItem[] items;
    @VSCommonItem$FieldKey(key = "allowToDownload", type = VSCommonItem$FieldKey$Type.Int)
    public int downloadType;
    @VSCommonItem$FieldKey(key = "p_list")
    public String listDownloadPosition;
    @VSCommonItem$FieldKey(key = "publish_type", type = VSCommonItem$FieldKey$Type.Int)
    public int publish_type;
    @VSCommonItem$FieldKey(key = "index")
    public String download_index;

    /**
     * These vs_c columns carry no FieldKey, so no incoming key maps onto them.
     */
    @Column(column = "vs_c_001")
    public String vsfrom;

    @Column(column = "vs_c_002")
    public String vsFullFrom;

    @Column(column = "vs_c_003")
    public String distribute;

    /**
     * 在列表中记录position
     */
    @Column(column = "vs_c_004")
    public int adapter_position = -1;

    /**
     * Starts at -1 like adapter_position, so an unset position is distinguishable from index 0.
     */
    @Column(column = "vs_c_005")
    public int adapter_sub_position = -1;

    @Column(column = "vs_d_001")
    @VSCommonItem$FieldKey(key = "css", type = VSCommonItem$FieldKey$Type.Int)
    public int css;

    /**
     * Either jump_css or jump_more_css can supply it; the value 113 makes getPath use title as
     * this node's segment.
     */
    @Column(column = "vs_d_002")
    @VSCommonItem$FieldKey(key = "jump_css,jump_more_css", type = VSCommonItem$FieldKey$Type.Int)
    public int jump_css;

    @Column(column = "vs_d_003")
    @VSCommonItem$FieldKey(key = "jump_css_value,applist_url,jump_more_value")
    public String jump_css_value;


    public transient boolean isSelected = false;

    public boolean isUpdated = false;

    /**
     * Screenshot entries under screenkey, also Array-typed.
     */
    @VSCommonItem$FieldKey(key = "screenkey", type = VSCommonItem$FieldKey$Type.Array)
    public transient VSCommonItem[] screenShots;

    public int downloadState;

    public transient boolean isShowRecommend;

    /**
     * 上一个节点的 path 提供者
     */
    private WeakReference<Path$PathHolder> mPathHolderRef;

    private static final long serialVersionUID = 6040279029088710158L;

    /**
     * Gives the download fields placeholder strings and the APK download type as its ordinal, so
     * they are not null before data is filled in.
     */
    public VSCommonItem() {
        downloadType = DownloadType.APK.ordinal();
        listDownloadPosition = "UnKnow_List";
        detailDownloadPosition = "UnKnow_Detail";
        download_index = "UnKnow_Index";
    }

    /**
     * 复制一份浅拷贝
     *
     *
     */
    public VSCommonItem(VSCommonItem source) {
        // Arrays items and screenShots, isShowRecommend and the previous-node link are not copied,
        // so getPath on the copy returns "" until setPathHolderRef is called; source must not be
        // null.
        this.activityName = source.activityName;
        this.adapter_position = source.adapter_position;
        this.adapter_sub_position = source.adapter_sub_position;
        this.anno_type = source.anno_type;
        this.badge_css = source.badge_css;
        this.categoryId = source.categoryId;
        this.count = source.count;
        this.create_time = source.create_time;
        this.css = source.css;
        this.description = source.description;
        this.description_short = source.description_short;
        this.detailDownloadPosition = source.detailDownloadPosition;
        this.distribute = source.distribute;
        this.download_url = source.download_url;
        this.downloadState = source.downloadState;
        this.downloadType = source.downloadType;
        this.expire_time = source.expire_time;
        this.extra_value = source.extra_value;
        this.icon = source.icon;
        this.isSelected = source.isSelected;
        this.isUpdated = source.isUpdated;
        this.item_type = source.item_type;
        this.jump_css = source.jump_css;
        this.jump_css_value = source.jump_css_value;
        this.listDownloadPosition = source.listDownloadPosition;
        this.objid = source.objid;
        this.picture = source.picture;
        this.publish_type = source.publish_type;
        this.rating = source.rating;
        this.size = source.size;
        this.title = source.title;
        this.total_count = source.total_count;
        this.version_code = source.version_code;
        this.version_name = source.version_name;
        this.vsfrom = source.vsfrom;
        this.vsFullFrom = source.vsFullFrom;
        this.download_index = source.download_index;
    }

    /**
     * 返回一个非空的path
     *
     * @return
     */
    @Override
    public String getPath() {
        // The own segment is jump_css_value, or objid when that is null, and stays null if both
        // are.
        String path = jump_css_value == null ? objid : jump_css_value;
        if (jump_css == 113) {
            path = title;
        }

        // With no holder ever set the result is "", even when this item has its own segment.
        if (mPathHolderRef == null) {
            path = "";
        } else {
            Path$PathHolder pathHolder = mPathHolderRef.get();
            // The holder has been garbage collected: use the own segment alone, or "" if it is
            // null.
            if (pathHolder == null) {
                path = path == null ? "" : path;
            } else {
                // With a live holder its path is prefixed: holder path "home" and objid "42" give
                // "home|42", while a null own segment returns the holder's path unchanged; when
                // the holder is itself a VSCommonItem this repeats up the chain.
                path = path == null ? (pathHolder != null ? pathHolder.getPath() : "") : (pathHolder != null ? pathHolder.getPath() + "|" + path : "|" + path);
            }
        }

        return path;
    }

    /**
     * 设置上一个节点的 path 提供者
     *
     * @param holder
     */
    public void setPathHolderRef(Path$PathHolder holder) {
        // The weak reference keeps this item from holding the previous node in memory; once that
        // node is collected getPath drops its prefix, and passing null gives a cleared reference
        // with the same effect.
        mPathHolderRef = new WeakReference<>(holder);
    }
}
