/*
 * Describes one available device-art version, with an id, a version number and a download
 * location; Gson fills it from JSON, and it travels as a Parcelable, as in the intent extra the
 * download service reads.
 */
package app.welvetor.welvetor;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeiceArtMakerModel$DeviceArtVersion implements Parcelable {
	
	private String id;
	
	private int version;
	
	/**
	 * Gson maps the JSON key download_url onto this field, while id and version bind under their
	 * own names.
	 */
	@SerializedName("download_url")
	private String downloadUrl;
	
	public DeiceArtMakerModel$DeviceArtVersion() {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as id, version, downloadUrl, the same order the Parcel constructor
		// reads them back; changing either side alone misassigns values.
		dest.writeString(this.id);
		dest.writeInt(this.version);
		dest.writeString(this.downloadUrl);
	}
	
	public DeiceArtMakerModel$DeviceArtVersion(Parcel in) {
		this.id = in.readString();
		this.version = in.readInt();
		this.downloadUrl = in.readString();
	}
	
	public static final Creator<DeiceArtMakerModel$DeviceArtVersion> CREATOR = new Creator<DeiceArtMakerModel$DeviceArtVersion>() {
		
		@Override
		public DeiceArtMakerModel$DeviceArtVersion createFromParcel(Parcel source) {
			return new DeiceArtMakerModel$DeviceArtVersion(source);
		}
		
		@Override
		public DeiceArtMakerModel$DeviceArtVersion[] newArray(int size) {
			return new DeiceArtMakerModel$DeviceArtVersion[size];
		}
	};
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	public String getId() {
		return id;
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
}
