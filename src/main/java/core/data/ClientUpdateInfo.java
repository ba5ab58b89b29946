/*
 * Holds client update details parsed from a server JSON response and passes them between Android
 * components as a Parcelable. The string constructor reads the fields from the nested data object.
 * The Parcel constructor and writeToParcel must handle the fields in the same order, and the two
 * flags travel packed in one boolean array.
 */
package core.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ClientUpdateInfo implements Parcelable{
	public String apk;
	public int version;
	public String upgrade_info;
	public boolean isUpdate = false;
	public boolean isMust = false;
	public String shareWords;
	public String clientShareWords;//客户端分享
	public String searchNullResultTitle;//搜索无结果
	public int versionCode;
	public String remVerCode;
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them. readBooleanArray needs an
	 * array of the written length, which is two: isUpdate and then isMust.
	 */
	private ClientUpdateInfo(Parcel in) {
		apk = in.readString();
		version = in.readInt();
		upgrade_info = in.readString();
		boolean[] arr = new boolean[2];
		in.readBooleanArray(arr);
		isUpdate = arr[0];
		isMust = arr[1];
		shareWords = in.readString();
		clientShareWords = in.readString();
		searchNullResultTitle = in.readString();
		versionCode = in.readInt();
		remVerCode = in.readString();
	}

	/**
	 * Any error, including a missing data object, is only logged. Fields read before the error
	 * stay set, and the rest keep their defaults.
	 */
	public ClientUpdateInfo(String info) {
		try {
			JSONObject json = new JSONObject(info);
			json = json.getJSONObject("data");
			if (json.has("apk"))
				this.apk = json.getString("apk");
			if(json.has("is_forced"))
				this.isMust = json.getBoolean("is_forced");
			// isUpdate is the inverse of is_latest: when is_latest is false, an update is
			// available.
			if(json.has("is_latest"))
				this.isUpdate = !json.getBoolean("is_latest");
			if(json.has("upgrade_info"))
				this.upgrade_info = json.getString("upgrade_info");
			if(json.has("search_recommend_word"))
				this.searchNullResultTitle = json.getString("search_recommend_word");
			if(json.has("app_shareword"))
				this.shareWords = json.getString("app_shareword");
			if(json.has("client_shareword"))
				this.clientShareWords = json.getString("client_shareword");
			if(json.has("version_code"))
				this.versionCode = json.getInt("version_code");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "ClientUpdateInfo [apk=" + apk + ", version=" + version
				+ ", upgrade_info=" + upgrade_info + ", isUpdate=" + isUpdate
				+ ", isMust=" + isMust + ", shareWords=" + shareWords + ", clientShareWords=" + clientShareWords
				+ ", searchNullResultTitle=" + searchNullResultTitle
				+ ", versionCode=" + versionCode + ", remVerCode=" + remVerCode
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apk);
		dest.writeInt(version);
		dest.writeString(upgrade_info);
		// Both flags go into one array, which the Parcel constructor reads back as arr[0] and
		// arr[1].
		dest.writeBooleanArray(new boolean[] { isUpdate, isMust });
		dest.writeString(shareWords);
		dest.writeString(clientShareWords);
		dest.writeString(searchNullResultTitle);
		dest.writeInt(versionCode);
		dest.writeString(remVerCode);
	}

	/**
	 * Rebuilds instances through the private Parcel constructor, as the Parcelable contract
	 * requires.
	 */
	public static final Parcelable.Creator<ClientUpdateInfo> CREATOR = new Creator<ClientUpdateInfo>() {

		@Override
		public ClientUpdateInfo createFromParcel(Parcel source) {
			return new ClientUpdateInfo(source);
		}

		@Override
		public ClientUpdateInfo[] newArray(int size) {
			return new ClientUpdateInfo[size];
		}
	};
}
