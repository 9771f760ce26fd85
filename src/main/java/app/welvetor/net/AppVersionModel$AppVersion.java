/*
 * Holds one app version record read from JSON through Gson's SerializedName keys, and carries it
 * between Android components as a Parcelable. Equality rests on appId and versionCode alone, so
 * equals and hashCode ignore names, texts and download links, and two records for the same build
 * compare equal even when their notes differ. replaceWith copies every field from another record.
 * The parcel constructor reads the fields in the same order that writeToParcel writes them.
 */
package app.welvetor.net;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.ObjectsCompat;

import com.google.gson.annotations.SerializedName;

public class AppVersionModel$AppVersion implements Parcelable {
	@SerializedName("app_id")
	private String appId;
	@SerializedName("app_name")
	private String appName;

	@SerializedName("version_code")
	private int versionCode;

	@SerializedName("version_name")
	private String versionName;

	@SerializedName("update_title")
	private String updateTitle;
	@SerializedName("update_body")
	private String updateBody;

	@SerializedName("download_url")
	private String downloadUrl;

	@SerializedName("download_url_play")
	private String downloadUrlPlay;

	/**
	 * Leaves every String null and versionCode 0 until fields are set.
	 */
	public AppVersionModel$AppVersion() {
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		final AppVersionModel$AppVersion that = (AppVersionModel$AppVersion) o;
		// versionCode is boxed for ObjectsCompat.equals, which compares the values, so equal ints
		// match.
		return ObjectsCompat.equals(appId, that.appId) &&
				ObjectsCompat.equals(versionCode, that.versionCode);
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getDownloadUrlPlay() {
		return downloadUrlPlay;
	}

	public String getUpdateBody() {
		return updateBody;
	}

	public String getUpdateTitle() {
		return updateTitle;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so records that are equal also hash
		// alike.
		return ObjectsCompat.hash(appId, versionCode);
	}

	/**
	 * Overwrites this record in place with every field of newItem, using the setters, so newItem
	 * must not be null. The fields that equals compares change too, which moves the record if it
	 * sits in a hash-based collection.
	 */
	public void replaceWith(AppVersionModel$AppVersion newItem) {
		this.setAppId(newItem.getAppId());
		this.setAppName(newItem.getAppName());
		this.setVersionCode(newItem.getVersionCode());
		this.setVersionName(newItem.getVersionName());
		this.setUpdateTitle(newItem.getUpdateTitle());
		this.setUpdateBody(newItem.getUpdateBody());
		this.setDownloadUrl(newItem.getDownloadUrl());
		this.setDownloadUrlPlay(newItem.getDownloadUrlPlay());
	}

	/**
	 * Each setter returns early when the value is unchanged, and ObjectsCompat.equals treats two
	 * nulls as equal. The end result matches a plain assignment.
	 */
	public void setAppId(String appId) {
		if (ObjectsCompat.equals(appId, this.appId))
			return;
		this.appId = appId;
	}

	public void setAppName(String appName) {
		if (ObjectsCompat.equals(appName, this.appName))
			return;
		this.appName = appName;
	}

	public void setDownloadUrl(String downloadUrl) {
		if (ObjectsCompat.equals(downloadUrl, this.downloadUrl))
			return;
		this.downloadUrl = downloadUrl;
	}

	public void setDownloadUrlPlay(String downloadUrlPlay) {
		if (ObjectsCompat.equals(downloadUrlPlay, this.downloadUrlPlay))
			return;
		this.downloadUrlPlay = downloadUrlPlay;
	}

	public void setUpdateBody(String updateBody) {
		if (ObjectsCompat.equals(updateBody, this.updateBody))
			return;
		this.updateBody = updateBody;
	}

	public void setUpdateTitle(String updateTitle) {
		if (ObjectsCompat.equals(updateTitle, this.updateTitle))
			return;
		this.updateTitle = updateTitle;
	}

	public void setVersionCode(int versionCode) {
		if (ObjectsCompat.equals(versionCode, this.versionCode))
			return;
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		if (ObjectsCompat.equals(versionName, this.versionName))
			return;
		this.versionName = versionName;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor exactly. Adding or reordering a field on
		// one side only shifts every later read.
		dest.writeString(this.appId);
		dest.writeString(this.appName);
		dest.writeInt(this.versionCode);
		dest.writeString(this.versionName);
		dest.writeString(this.updateTitle);
		dest.writeString(this.updateBody);
		dest.writeString(this.downloadUrl);
		dest.writeString(this.downloadUrlPlay);
	}

	/**
	 * Reads in the order writeToParcel wrote: appId, appName, versionCode, then the five remaining
	 * strings.
	 */
	public AppVersionModel$AppVersion(Parcel in) {
		this.appId = in.readString();
		this.appName = in.readString();
		this.versionCode = in.readInt();
		this.versionName = in.readString();
		this.updateTitle = in.readString();
		this.updateBody = in.readString();
		this.downloadUrl = in.readString();
		this.downloadUrlPlay = in.readString();
	}

	/**
	 * The platform finds this factory by the name CREATOR. newArray returns an array filled with
	 * nulls.
	 */
	public static final Creator<AppVersionModel$AppVersion> CREATOR = new Creator<AppVersionModel$AppVersion>() {
		@Override
		public AppVersionModel$AppVersion createFromParcel(Parcel source) {
			return new AppVersionModel$AppVersion(source);
		}

		@Override
		public AppVersionModel$AppVersion[] newArray(int size) {
			return new AppVersionModel$AppVersion[size];
		}
	};
}
