/*
 * Holds a device-art configuration made of a version number, a list of device categories and a
 * flag telling whether it came from an update, and carries it between components as a Parcelable.
 */
package app.welvetor.welvetor;

import android.os.Parcel;
import android.os.Parcelable;

import app.welvetor.devicegallery.DeviceGalleryModel;

import java.util.List;

public class DeiceArtMakerModel$DeviceArtConfig implements Parcelable {
	
	private int version;
	
	private List<DeviceGalleryModel.DeviceCategory> categories;
	
	private boolean fromUpdate;
	
	public DeiceArtMakerModel$DeviceArtConfig() {
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, version then the category list, must match the read order in the Parcel
		// constructor, or values land in the wrong fields.
		dest.writeInt(this.version);
		dest.writeTypedList(this.categories);
	}
	
	public DeiceArtMakerModel$DeviceArtConfig(Parcel in) {
		this.version    = in.readInt();
		// Categories are rebuilt through the category type's own CREATOR into a new list.
		this.categories = in.createTypedArrayList(DeviceGalleryModel.DeviceCategory.CREATOR);
	}
	
	/**
	 * Android uses this to recreate instances from a parcel and to allocate typed arrays of them.
	 */
	public static final Creator<DeiceArtMakerModel$DeviceArtConfig> CREATOR = new Creator<>() {
		
		@Override
		public DeiceArtMakerModel$DeviceArtConfig createFromParcel(Parcel source) {
			return new DeiceArtMakerModel$DeviceArtConfig(source);
		}
		
		@Override
		public DeiceArtMakerModel$DeviceArtConfig[] newArray(int size) {
			return new DeiceArtMakerModel$DeviceArtConfig[size];
		}
	};
	
	public List<DeviceGalleryModel.DeviceCategory> getCategories() {
		return categories;
	}
	
	public int getVersion() {
		return version;
	}
	
	public boolean isFromUpdate() {
		return fromUpdate;
	}
	
	public void setCategories(List<DeviceGalleryModel.DeviceCategory> categories) {
		this.categories = categories;
	}
	
	public void setFromUpdate(boolean fromUpdate) {
		this.fromUpdate = fromUpdate;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
