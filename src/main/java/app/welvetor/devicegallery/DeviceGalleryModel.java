/*
 * Data classes for the device gallery: categories hold brands, brands hold devices, and each
 * device holds one frame Orientation and may hold colour variants that are Devices themselves.
 * Each Parcelable class writes its fields to a Parcel and reads them back in one fixed order, with
 * nested lists rebuilt through each type's CREATOR. As a result a whole category tree can travel
 * in a Bundle. Device and DeviceGroup both implement Groupable, so brand headers and devices can
 * share one list and are told apart by isGroup. Equality compares every field, nested lists
 * included, so two trees are equal only when every level matches.
 */
package app.welvetor.devicegallery;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import gallery.Groupable;

/**
 * The device gallery's data as the device-art config holds it: categories of brands of devices,
 * each device with its frame (port) and colour variants. Read with Gson by field name; points are
 * written as [x, y].
 */
public final class DeviceGalleryModel {

    /**
     * Never instantiated; the class only groups the nested types.
     */
    private DeviceGalleryModel() {
    }

    /**
     * Fields are filled by Gson or from a Parcel; there are no setters.
     */
    public static class DeviceCategory implements Parcelable {

        private String id;
        private String name;
        private List<DeviceBrand> brands;

        /**
         * Empty constructor that Gson uses to create an instance before filling its fields.
         */
        public DeviceCategory() {
        }

        /**
         * Reads id, name and then brands, the same order writeToParcel writes them. Changing one
         * side without the other breaks unparcelling.
         */
        protected DeviceCategory(Parcel in) {
            id = in.readString();
            name = in.readString();
            // Each brand is rebuilt with DeviceBrand.CREATOR. A list written as null comes back as
            // null.
            brands = in.createTypedArrayList(DeviceBrand.CREATOR);
        }

        /**
         * Parcelable requires this static field; the framework uses it to rebuild instances.
         */
        public static final Creator<DeviceCategory> CREATOR = new Creator<DeviceCategory>() {
            @Override
            public DeviceCategory createFromParcel(Parcel in) {
                return new DeviceCategory(in);
            }

            @Override
            public DeviceCategory[] newArray(int size) {
                return new DeviceCategory[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeTypedList(brands);
        }

        @Override
        public int describeContents() {
            // The contents hold no file descriptors, so the flags are 0.
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<DeviceBrand> getBrands() {
            // Returns the stored list itself, not a copy.
            return brands;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DeviceCategory)) return false;
            DeviceCategory that = (DeviceCategory) o;
            // Brands are compared with List.equals, so element order matters and every brand is
            // compared in full.
            return Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(brands, that.brands);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal objects always have equal hashes.
            return Objects.hash(id, name, brands);
        }
    }

    public static class DeviceBrand implements Parcelable {

        private String id;
        private String name;
        /**
         * Unlike the other fields, this one has a setter and can be changed after reading.
         */
        private String categoryId;
        private List<Device> devices;

        public DeviceBrand() {
        }

        protected DeviceBrand(Parcel in) {
            // Reads in the same order writeToParcel writes: id, name, categoryId, devices.
            id = in.readString();
            name = in.readString();
            categoryId = in.readString();
            devices = in.createTypedArrayList(Device.CREATOR);
        }

        public static final Creator<DeviceBrand> CREATOR = new Creator<DeviceBrand>() {
            @Override
            public DeviceBrand createFromParcel(Parcel in) {
                return new DeviceBrand(in);
            }

            @Override
            public DeviceBrand[] newArray(int size) {
                return new DeviceBrand[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(categoryId);
            dest.writeTypedList(devices);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public List<Device> getDevices() {
            return devices;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DeviceBrand)) return false;
            DeviceBrand that = (DeviceBrand) o;
            // categoryId is part of equality, so the same brand under two categories is not equal.
            return Objects.equals(id, that.id) && Objects.equals(name, that.name)
                    && Objects.equals(categoryId, that.categoryId) && Objects.equals(devices, that.devices);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, categoryId, devices);
        }
    }

    /**
     * As a Groupable, a device is never a header row.
     */
    public static class Device implements Groupable, Parcelable {

        private String id;
        private String name;
        private String colorName;
        private String categoryId;
        private String categoryName;
        private String brandId;
        private String brandName;
        private Orientation port;
        /**
         * Variants are Devices themselves, so variants can nest further.
         */
        private List<Device> variants;

        public Device() {
        }

        protected Device(Parcel in) {
            id = in.readString();
            name = in.readString();
            colorName = in.readString();
            categoryId = in.readString();
            categoryName = in.readString();
            brandId = in.readString();
            brandName = in.readString();
            // Passing Orientation's class loader lets readParcelable find Orientation.CREATOR.
            port = in.readParcelable(Orientation.class.getClassLoader());
            // Variants are rebuilt with this class's own CREATOR, one level at a time, down to
            // lists that were written as null.
            variants = in.createTypedArrayList(CREATOR);
        }

        public static final Creator<Device> CREATOR = new Creator<Device>() {
            @Override
            public Device createFromParcel(Parcel in) {
                return new Device(in);
            }

            @Override
            public Device[] newArray(int size) {
                return new Device[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(colorName);
            dest.writeString(categoryId);
            dest.writeString(categoryName);
            dest.writeString(brandId);
            dest.writeString(brandName);
            // A null port is written as null and is read back as null.
            dest.writeParcelable(port, flags);
            dest.writeTypedList(variants);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Groupable id; equals also compares it.
         */
        @Override
        public String getId() {
            return id;
        }

        @Override
        public boolean isGroup() {
            return false;
        }

        public boolean hasVariants() {
            // Example: a null list gives false, an empty list gives false, and a list with one
            // variant gives true.
            return variants != null && !variants.isEmpty();
        }

        public List<Device> getVariants() {
            return variants;
        }

        public String getName() {
            return name;
        }

        public String getColorName() {
            return colorName;
        }

        public String getBrandName() {
            return brandName;
        }

        public Orientation getPort() {
            return port;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setColorName(String colorName) {
            this.colorName = colorName;
        }

        public void setPort(Orientation port) {
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Device)) return false;
            Device that = (Device) o;
            // All nine fields are compared; variants are compared element by element through
            // Device.equals.
            return Objects.equals(id, that.id) && Objects.equals(name, that.name)
                    && Objects.equals(colorName, that.colorName) && Objects.equals(categoryId, that.categoryId)
                    && Objects.equals(categoryName, that.categoryName) && Objects.equals(brandId, that.brandId)
                    && Objects.equals(brandName, that.brandName) && Objects.equals(port, that.port)
                    && Objects.equals(variants, that.variants);
        }

        @Override
        public int hashCode() {
            // Hashes the same nine fields that equals compares.
            return Objects.hash(id, name, colorName, categoryId, categoryName, brandId, brandName, port, variants);
        }

        /** A device frame: its image, its size, and the size and offset of the screen in it. */
        public static class Orientation implements Parcelable {

            private String deviceUrl;
            private Point size;
            private Point screenSize;
            private Point screenPos;

            public Orientation() {
            }

            /**
             * Reads the url, then size, screen size and screen position, in the order
             * writeToParcel writes them.
             */
            protected Orientation(Parcel in) {
                deviceUrl = in.readString();
                // Point is itself Parcelable; its class loader lets readParcelable find
                // Point.CREATOR.
                size = in.readParcelable(Point.class.getClassLoader());
                screenSize = in.readParcelable(Point.class.getClassLoader());
                screenPos = in.readParcelable(Point.class.getClassLoader());
            }

            public static final Creator<Orientation> CREATOR = new Creator<Orientation>() {
                @Override
                public Orientation createFromParcel(Parcel in) {
                    return new Orientation(in);
                }

                @Override
                public Orientation[] newArray(int size) {
                    return new Orientation[size];
                }
            };

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(deviceUrl);
                // Each Point is written together with its class name, so readParcelable can
                // rebuild it.
                dest.writeParcelable(size, flags);
                dest.writeParcelable(screenSize, flags);
                dest.writeParcelable(screenPos, flags);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public String getDeviceUrl() {
                return deviceUrl;
            }

            public void setDeviceUrl(String deviceUrl) {
                this.deviceUrl = deviceUrl;
            }

            public Point getSize() {
                // Returns the stored Point itself, so changing it changes this frame.
                return size;
            }

            public void setSize(Point size) {
                this.size = size;
            }

            public Point getScreenSize() {
                return screenSize;
            }

            public void setScreenSize(Point screenSize) {
                this.screenSize = screenSize;
            }

            public Point getScreenPos() {
                return screenPos;
            }

            public void setScreenPos(Point screenPos) {
                this.screenPos = screenPos;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (!(o instanceof Orientation)) return false;
                Orientation that = (Orientation) o;
                // Point.equals compares x and y, so frames with the same numbers are equal.
                return Objects.equals(deviceUrl, that.deviceUrl) && Objects.equals(size, that.size)
                        && Objects.equals(screenSize, that.screenSize) && Objects.equals(screenPos, that.screenPos);
            }

            @Override
            public int hashCode() {
                return Objects.hash(deviceUrl, size, screenSize, screenPos);
            }
        }
    }

    /** The header row of a brand in the device list. */
    public static class DeviceGroup implements Groupable {

        /**
         * Unlike Device, this class is not Parcelable.
         */
        private String id;
        private String brand;

        public DeviceGroup() {
        }

        @Override
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        @Override
        public boolean isGroup() {
            // Always a header row.
            return true;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DeviceGroup)) return false;
            DeviceGroup that = (DeviceGroup) o;
            return Objects.equals(id, that.id) && Objects.equals(brand, that.brand);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, brand);
        }
    }

    /** Reads and writes a Point as [x, y]. */
    public static class PointAdapter extends TypeAdapter<Point> {

        @Override
        public void write(JsonWriter out, Point value) throws IOException {
            // Example: Point(1080, 2340) is written as [1080,2340].
            out.beginArray().value(value.x).value(value.y).endArray();
        }

        @Override
        public Point read(JsonReader in) throws IOException {
            // Expects an array of exactly two numbers. A third element makes endArray throw, and a
            // value that is not an array makes beginArray throw.
            in.beginArray();
            // Java evaluates arguments left to right, so the first number becomes x and the second
            // becomes y.
            Point point = new Point(in.nextInt(), in.nextInt());
            in.endArray();
            return point;
        }
    }
}
