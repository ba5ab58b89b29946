/*
 * Process-wide holder for values the server returns: whether an app update exists and whether it
 * is forced, the new version and its apk, the count of user app upgrades, and share phrases.
 * Callers get the single instance through getInstance and read or write it through the accessors.
 */
package core.android.business.data;

import java.io.Serializable;

public class CommonBase implements Serializable {
	private static final long serialVersionUID = -690207484478336149L;
    private String searhNullResultTitle; // 搜索为空时，所推荐应用的标题

    private String clientShareWords; // 单独的标记,桌面分享链接

	/**
	 * The single shared instance; being static, it is not part of the serialized state.
	 */
	private static CommonBase result;

    /**
     * 是否有升级
     */
    private boolean isUpdate = false;
    
    /**
     * 是否是强制升级
     */
    private boolean isMust = false;
    
    private String version; // 新版本

    private String apk; // 安卓服务器下载的apk

    private String upgrade_info; // 服务器返回的升级信息
    
    private int userAppUpgrades = 0; // 服务器返回是否有应用升级，默认=0

    private String shareWords;// 新手礼包链接口令

    private CommonBase() {

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards; the check runs
	 * without any locking.
	 */
	public static CommonBase getInstance() {
		if (result == null) {
			result = new CommonBase();
		}
		return result;
	}

	public String getShareWords() {
		return shareWords;
	}

	public void setUserAppUpgrades(int userAppUpgrades) {
		this.userAppUpgrades = userAppUpgrades;
	}

	public int getUserAppUpgrades() {
		return userAppUpgrades;
	}

	public String getApk() {
		return apk;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isMust() {
		return isMust;
	}

	public void setMust(boolean isMust) {
		this.isMust = isMust;
	}
}
