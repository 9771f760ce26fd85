/*
 * Supplies a new, empty ArrayList each time a factory pool needs an item.
 */
package app.pool;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class ListFactory implements PoolFactory.Factory {
    @NonNull
    @Override
    public Object create() {
        return new ArrayList<>();
    }
}
