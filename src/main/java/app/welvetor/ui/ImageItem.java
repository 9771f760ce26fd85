/*
 * Value for one gallery file, identified by its path. The id, equals and hashCode all use only
 * path, so two items for the same file with different modified times are equal.
 */
package app.welvetor.ui;

import gallery.Groupable;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import java.util.Objects;

public class ImageItem implements Groupable
{
    public String path;

    public long modified;

    @Override
    public boolean isGroup() {
        return false;
    }
    @Override
    public Object getId() {
        return path;
    }

    public LocalDateTime getModifiedDate() {
        // Reads modified as epoch millis in UTC, not the device zone. For example, 0 becomes
        // 1970-01-01T00:00.
        return Instant.ofEpochMilli(modified).atZone(ZoneId.of("UTC")).toLocalDateTime();
    }

    @Override
    public boolean equals(Object target) {
        if (this == target) {
            return true;
        } else if (target != null && ImageItem.class == target.getClass()) {
            ImageItem object = (ImageItem) target;
            return this.path.equals(object.path);
        } else {
            return false;
        }
    }
    @Override
    public int hashCode() {
        return Objects.hash(path);
    }
}
