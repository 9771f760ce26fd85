/*
 * A gallery header row: isGroup is always true, and getId, equals and hashCode all use title, so
 * two headers with equal titles, both null included, count as one item.
 */
package app.welvetor.ui;

import gallery.Groupable;

import java.util.Objects;

/**
 * Date header row of the art gallery; identity is its title.
 */
public class DeviceArtGroup implements Groupable {
    public String title;

    @Override
    public Object getId() {
        return title;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceArtGroup && Objects.equals(title, ((DeviceArtGroup) o).title);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(title);
    }
}
