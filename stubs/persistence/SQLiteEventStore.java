// Stand-in for Google datatransport's SQLiteEventStore (not served here): events are rows of one SQLite table,
// written, deleted and read with the values as parameters; the store is also the transaction work runs in.
package persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import query.EventStoreQuery;
import runtime.TransportContext;
import runtime.TransportJob;
import transaction.Transaction;

public class SQLiteEventStore implements EventStore, Transaction {
    final SQLiteDatabase db;

    public SQLiteEventStore(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, payload BLOB)");
    }

    @Override
    public Object persist(TransportJob job, TransportContext event) {
        // Unlike datatransport's SQLiteEventStore, persist here inserts every event without
        // checking the store against its size limit.
        return inTransaction(database -> writeEventInDatabase(this, event, job, (SQLiteDatabase) database));
    }

    @Override
    public Object run(Transaction.Work work) {
        return inTransaction(database -> work.execute());
    }

    Object inTransaction(Function function) {
        db.beginTransaction();
        try {
            Object result = function.apply(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public static Object writeEventInDatabase(SQLiteEventStore store, TransportContext event, TransportJob job, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("backend_name", job.backendName());
        values.put("payload", event.payload());
        return db.insert("events", null, values);
    }

    public static Object deleteEventsInDatabase(SQLiteEventStore store, String backendName, String eventId, SQLiteDatabase db) {
        return db.delete("events", "backend_name = ? AND _id = ?", new String[]{backendName, eventId});
    }

    @SuppressWarnings("unchecked")
    public static Object loadEventsFromCursor(SQLiteEventStore store, Map events, EventStoreQuery.Reader reader, Cursor cursor) {
        try {
            while (cursor.moveToNext()) {
                events.put(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), reader.read(cursor));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public interface Function {
        Object apply(Object input);
    }
}
