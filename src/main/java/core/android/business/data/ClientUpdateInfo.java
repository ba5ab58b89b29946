/*
 * Holds the result of a client update check, either parsed from a JSON response string or restored
 * from a Parcel. The JSON constructor reads its fields from the nested "data" object.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package core.android.business.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ClientUpdateInfo implements Parcelable {

	public String apk;
	/**
	 * version and remVerCode are set only by the Parcel constructor, so an object parsed from JSON
	 * holds 0 and null in them.
	 */
	public int version;
	public String upgrade_info;

	/**
	 * isUpdate is the negation of the server's is_latest flag and isMust mirrors is_forced; both
	 * stay false when their keys are absent.
	 */
	public boolean isUpdate = false;
	public boolean isMust = false;
	public String shareWords;
	public String clientShareWords;
	public String searchNullResultTitle;

	public int versionCode;
	public String remVerCode;

	public ClientUpdateInfo(String v) {
		try {
			JSONObject json = new JSONObject(v);
			// Any failure, such as bad JSON, a missing "data" object or a value of the wrong type,
			// is printed and stops parsing; fields read before it keep their values.
			json = json.getJSONObject("data");
			if (json.has("apk")) {
				apk = json.getString("apk");
			}
			if (json.has("is_forced")) {
				isMust = json.getBoolean("is_forced");
			}
			if (json.has("is_latest")) {
				isUpdate = !json.getBoolean("is_latest");
			}
			if (json.has("upgrade_info")) {
				upgrade_info = json.getString("upgrade_info");
			}
			if (json.has("search_recommend_word")) {
				searchNullResultTitle = json.getString("search_recommend_word");
			}
			if (json.has("app_shareword")) {
				shareWords = json.getString("app_shareword");
			}

			if (json.has("client_shareword")) {
				clientShareWords = json.getString("client_shareword");
			}
			if (json.has("version_code")) {
				versionCode = json.getInt("version_code");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(apk);
		dest.writeInt(version);
		dest.writeString(upgrade_info);
		// Both flags travel as one two-element boolean array, and the reading side must unpack it
		// into an array of the same length.
		dest.writeBooleanArray(new boolean[] { isUpdate, isMust });
		dest.writeString(shareWords);
		dest.writeString(clientShareWords);
		dest.writeString(searchNullResultTitle);
		dest.writeInt(versionCode);
		dest.writeString(remVerCode);
	}

	public static final Parcelable.Creator<ClientUpdateInfo> CREATOR = new Parcelable.Creator<ClientUpdateInfo>() {

		@Override
		public ClientUpdateInfo createFromParcel(Parcel source) {
			return new ClientUpdateInfo(source);
		}

		@Override
		public ClientUpdateInfo[] newArray(int size) {
			return new ClientUpdateInfo[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel writes; changing the order on either side would
	 * shift every later value.
	 */
	private ClientUpdateInfo(Parcel parcel) {
		apk = parcel.readString();

		version = parcel.readInt();
		upgrade_info = parcel.readString();
		boolean[] bs = new boolean[2];
		parcel.readBooleanArray(bs);
		isUpdate = bs[0];
		isMust = bs[1];
		shareWords = parcel.readString();
		clientShareWords = parcel.readString();
		searchNullResultTitle = parcel.readString();
		versionCode = parcel.readInt();
		remVerCode = parcel.readString();
	}

	@Override
	public String toString() {
		return "ClientUpdateInfo [apk=" + apk + ", version=" + version
				+ ", upgrade_info=" + upgrade_info + ", isUpdate=" + isUpdate
				+ ", isMust=" + isMust + ", shareWords=" + shareWords
				+ ", clientShareWords=" + clientShareWords
				+ ", searchNullResultTitle=" + searchNullResultTitle
				+ ", versionCode=" + versionCode + ", remVerCode="
				+ remVerCode + "]";
	}
}
