/*
 * Parcelable holder for a permission's icon resource, title and description, so it can travel in a
 * Bundle or Intent. The Parcel constructor reads an int and then two strings, in exactly the order
 * writeToParcel writes them, so any change to one must be made in the other too.
 */
package app.welvetor.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

public class RequiredPermission implements Parcelable {

    public static final Creator<RequiredPermission> CREATOR = new Creator<>() {
        @Override
        public RequiredPermission createFromParcel(Parcel source) {
            return new RequiredPermission(source);
        }

        @Override
        public RequiredPermission[] newArray(int size) {
            return new RequiredPermission[size];
        }
    };

    /**
     * Must hold a drawable resource id; it is written to the parcel as a plain int.
     */
    @DrawableRes
    public int iconRes;
    public String title, description;

    public RequiredPermission(int icon, String title, String description) {
        this.iconRes = icon;
        this.title = title;
        this.description = description;
    }

    public RequiredPermission(Parcel source) {
        this.iconRes = source.readInt();
        this.title = source.readString();
        this.description = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconRes);
        dest.writeString(title);
        dest.writeString(description);
    }
}
