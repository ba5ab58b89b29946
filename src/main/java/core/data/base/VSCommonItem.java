/*
 * Defines the shared list item: its fields map JSON keys through FieldKey and database columns
 * through Column and Id, and handlers such as UpdateDataHandler and the position handlers edit
 * items in place after loading. Each item builds its path by prefixing the path of a weakly held
 * parent PathHolder. The default constructor seeds placeholder report positions, and the copy
 * constructor duplicates a fixed set of fields.
 */
package core.data.base;

import com.lordador.db.annotation.Column;
import com.lordador.db.annotation.Id;

import core.data.base.Path.PathHolder;
import core.feature.download.item.DownloadType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

public class VSCommonItem implements Path.PathHolder {

	private static final long serialVersionUID = 6040279029088710158L;

	/**
	 * Primary key column whose FieldKey lists several JSON names; getPath falls back to it when
	 * jump_css_value is null.
	 */
	@Id(column = "vs_a_001")
	@FieldKey(key = "appid,id,imageid,musicid")
	public String objid;

	@Column(column = "vs_a_002")
	@FieldKey(key = "title,name,word,category_name_en,category_name,developer,filename")
	public String title;

	@Column(column = "vs_a_003")
	@FieldKey(key = "rating", type = FieldKey.Type.Float)
	public float rating;

	@Column(column = "vs_a_004")
	@FieldKey(key = "size")
	public String size;

	@Column(column = "vs_a_005")
	@FieldKey(key = "total_count")
	public String total_count;

	@Column(column = "vs_a_006")
	@FieldKey(key = "icon,url_small")
	public String icon;

	@Column(column = "vs_a_007")
	@FieldKey(key = "picture,url_medium,eva_picture")
	public String picture;

	@Column(column = "vs_a_008")
	@FieldKey(key = "version_name,version,version_format")
	public String version_name;

	@Column(column = "vs_a_009")
	@FieldKey(key = "version_code", type = FieldKey.Type.Int)
	public int version_code;

	@Column(column = "vs_a_010")
	@FieldKey(key = "apk,url,direct_url,video_url")
	public String download_url;

	@Column(column = "vs_a_011")
	@FieldKey(key = "app_type,amount,operating_systems,ptime,update_all,value,time")
	public String extra_value;
	
	@Column(column = "vs_a_012")
	@FieldKey(key = "create_time,update_time")
	public String create_time;
	
	@Column(column = "vs_a_013")
	@FieldKey(key = "item_type", type = FieldKey.Type.Int)
	public int item_type;

	@Column(column = "vs_a_014")
	@FieldKey(key = "gallery_picture")
	public String gallery_picture;
	
	/**
	 * UpdateDataHandler tests this code for 2020, 2021 and 2023 to decide how to treat each row.
	 */
	@Column(column = "vs_d_001")
	@FieldKey(key = "css", type = FieldKey.Type.Int)
	public int css;

	/**
	 * getPath switches to title when this is 113, and UpdateDataHandler sets it to 203 on css 2021
	 * rows.
	 */
	@Column(column = "vs_d_002")
	@FieldKey(key = "jump_css,jump_more_css", type = FieldKey.Type.Int)
	public int jump_css;

	@Column(column = "vs_d_003")
	@FieldKey(key = "jump_css_value,applist_url,jump_more_value")
	public String jump_css_value;

	@Column(column = "vs_d_004")
	@FieldKey(key = "css_badge,ad_position", type = FieldKey.Type.Int)
	public int badge_css;
	
	@Column(column = "vs_c_001")
	public String vsfrom;
	
	@Column(column = "vs_c_002")
	public String vsFullFrom;
	
	/**
	 * 列表中下载的来源
	 */
	@Column(column = "vs_c_003")
	public String distribute;
	
	/**
	 * Both adapter positions default to -1 rather than 0; the copy constructor overwrites them
	 * with the source's values.
	 */
	@Column(column = "vs_c_004")
	public int adapter_position = -1;
	
	@Column(column = "vs_c_005")
	public int adapter_sub_position = -1;

	/**
	 * Transient fields such as this one, items, screenShots, isSelected and isShowRecommend are
	 * skipped by Java serialization.
	 */
	@FieldKey(key = "description,subtitle,update_info,eva_description")
	public transient String description;

	@FieldKey(key = "description_short")
	public String description_short;
	
	@FieldKey(key = "category_id")
	public String categoryId;

	@FieldKey(key = "details", type = FieldKey.Type.Array)
	public transient VSCommonItem[] items;

	@FieldKey(key = "anno_type")
	public String anno_type;

	@FieldKey(key = "count", type = FieldKey.Type.Int)
	public int count;

	@FieldKey(key = "eva_url", type = FieldKey.Type.String)
	public String evaluate_url;

	@FieldKey(key = "activity_name")
	public String activityName;

	@FieldKey(key = "expire_time", type = FieldKey.Type.Long)
	public long expire_time;

	@FieldKey(key = "screenkey", type = FieldKey.Type.Array)
	public transient VSCommonItem[] screenShots;

	@FieldKey(key = "type", type = FieldKey.Type.String)
	public String view_type;

	@FieldKey(key = "publish_type", type = FieldKey.Type.Int)
	public int publish_type;
	
	@FieldKey(key = "allowToDownload", type = FieldKey.Type.Int)
	public int downloadType;
	
	/**
	 * Report positions start as UnKnow placeholders, and the position handlers overwrite them only
	 * with non-empty values.
	 */
	@FieldKey(key = "p_list")
	public String listDownloadPosition;
	
	/**
	 * detailDownloadPosition 用于下载后，单独上报列表及详情的点击或者页面的位置
	 */
	@FieldKey(key = "p_detail")
	public String detailDownloadPosition;

	@FieldKey(key = "index")
	public String download_index;
	
	/**
	 * Has no FieldKey, so it is not read from JSON; UpdateDataHandler copies it from a finished
	 * download.
	 */
	public int downloadState;

	public boolean isUpdated;

	public transient boolean isSelected;
	
	public transient boolean isShowRecommend;

	/**
	 * downloadType stores an enum ordinal, so reordering DownloadType changes what stored values
	 * mean.
	 */
	public VSCommonItem() {
		downloadType = DownloadType.APK.ordinal();
		listDownloadPosition = "UnKnow_List";
		detailDownloadPosition = "UnKnow_Detail";
		download_index = "UnKnow_Index";
	}

	/**
	 * 
	 * description:  拷贝创建Item <br>
	 * notice: 慎用, 尤其是后续修改了VSCommonItem的数据结构之后
	 */
	public VSCommonItem(VSCommonItem item) {
		// Fields not assigned below, such as items, screenShots, view_type, evaluate_url,
		// isShowRecommend, the path holder reference and any subclass fields, keep their defaults
		// in the copy.
		activityName = item.activityName;
		adapter_position = item.adapter_position;
		adapter_sub_position = item.adapter_sub_position;
		anno_type = item.anno_type;
		badge_css = item.badge_css;
		categoryId = item.categoryId;
		count = item.count;
		create_time = item.create_time;
		css = item.css;
		description = item.description;
		description_short = item.description_short;
		detailDownloadPosition = item.detailDownloadPosition;
		distribute = item.distribute;
		download_url = item.download_url;
		downloadState = item.downloadState;
		downloadType = item.downloadType;
		expire_time = item.expire_time;
		extra_value = item.extra_value;
		icon = item.icon;
		isSelected = item.isSelected;
		isUpdated = item.isUpdated;
		item_type = item.item_type;
		jump_css = item.jump_css;
		jump_css_value = item.jump_css_value;
		listDownloadPosition = item.listDownloadPosition;
		objid = item.objid;
		picture = item.picture;
		publish_type = item.publish_type;
		rating = item.rating;
		size = item.size;
		title = item.title;
		total_count = item.total_count;
		version_code = item.version_code;
		version_name = item.version_name;
		vsfrom = item.vsfrom;
		vsFullFrom = item.vsFullFrom;
		download_index = item.download_index;
		gallery_picture = item.gallery_picture;
	}

	/**
	 * Held weakly, so a parent holder can be garbage-collected while items still point to it;
	 * getPath handles that case.
	 */
	private WeakReference<PathHolder> mPathHolderRef;

	public void setPathHolderRef(PathHolder ref) {
		mPathHolderRef = new WeakReference<Path.PathHolder>(ref);
	}

	@Override
	public String getPath() {
		// The local segment is jump_css_value, or objid when that is null, but title whenever
		// jump_css is 113, even if title is null.
		String path = jump_css_value;
		if (path == null) {
			path = objid;
		}
		if (jump_css == 113) {
			path = title;
		}
		// With no holder ever set the result is empty even when a local segment exists, whereas a
		// set holder that has since been collected yields the bare segment.
		if (mPathHolderRef == null) {
			return "";
		} else {
			PathHolder ph_original = mPathHolderRef.get();
			if (ph_original == null) {
				return path == null ? "" : path;
			} else if (path == null) {
				return ph_original != null ? ph_original.getPath() : "";
			} else {
				// For example, parent path "home" and segment "top" give "home|top"; a null
				// segment returns the parent path unchanged.
				return ph_original != null ? (ph_original.getPath() + "|" + path) : ("|" + path);
			}
		}
	}

	/**
	 *
	 * name：FieldKey <br>
	 * description: 描述 VSCommonItem的json key <br>
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
    public @interface FieldKey {
		/**
		 * Comma-separated JSON key names, as in "icon,url_small".
		 */
		String key() default "";

        public enum Type {
            Long, Int, Bool, String, Float, Double, Array
        }

		/**
		 * How the value is typed, String unless set; RUNTIME retention keeps both members readable
		 * by reflection.
		 */
		Type type() default Type.String;
	}
}
