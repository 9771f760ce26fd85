// Stand-in for the reading side of Google datatransport's SQLiteEventStore (not served here).
package query;

import android.database.Cursor;

public interface EventStoreQuery {
    /** Turns the row the cursor is on into a value. */
    interface Reader {
        Object read(Cursor row);
    }
}
