/*
 * Keeps update-related client settings in one shared object. getInstance creates the object on its
 * first call and returns the same object on later calls, and callers read and write the fields
 * through the accessors.
 */
package core.data;

import java.io.Serializable;

public class CommonBase implements Serializable {

    /**
     * Deserialization is tied to this explicit serialVersionUID; changing it makes earlier
     * serialized data unreadable.
     */
    private static final long serialVersionUID = -690207484478336149L;
    
    /**
     * Static, so this field is not part of the serialized state. Deserializing produces a separate
     * object, which getInstance does not return.
     */
    private static CommonBase result ;
    
    private CommonBase(){}
    
    public static CommonBase getInstance(){
        if(result == null)
            result = new CommonBase();
        return result;
    }
    private String apk;
    private String version;
    private boolean isUpdate = false;
    private boolean isMust = false;
    private String shareWords;
    private String clientShareWords;
    private String searhNullResultTitle;
    private int userAppUpgrades = 0;
    private String upgrade_info;
    
    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public boolean isMust() {
        return isMust;
    }

    public void setMust(boolean isMust) {
        this.isMust = isMust;
    }

    public int getUserAppUpgrades() {
        return userAppUpgrades;
    }

    public void setUserAppUpgrades(int userAppUpgrades) {
        this.userAppUpgrades = userAppUpgrades;
    }
    
    public String getShareWords(){
        return shareWords;
    }
}
