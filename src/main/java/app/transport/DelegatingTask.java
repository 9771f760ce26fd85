/*
 * A single class that plays two roles, chosen by type and by caller. As Transaction.Work, execute
 * always runs DefaultScheduler's persist step. As SQLiteEventStore.Function, apply uses type to
 * choose a write, a delete or a cursor load. The argument runtime types must match the path taken,
 * or the casts throw ClassCastException.
 */
package app.transport;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import runtime.TransportContext;
import runtime.TransportJob;

import query.EventStoreQuery;

import persistence.SQLiteEventStore;

import transaction.Transaction;

public final class DelegatingTask implements Transaction.Work, SQLiteEventStore.Function {
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    // selects which store call apply() makes
    public final int type;

    public DelegatingTask(Object target, Object firstArg, Object secondArg, int type) {
        this.type = type;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 1:
                // Note the argument order here: secondArg is the context and firstArg is the job.
                return SQLiteEventStore.writeEventInDatabase((SQLiteEventStore) this.target, (TransportContext) this.secondArg, (TransportJob) this.firstArg, (SQLiteDatabase) obj);
            case 2:
                return SQLiteEventStore.deleteEventsInDatabase((SQLiteEventStore) this.target, (String) this.firstArg, (String) this.secondArg, (SQLiteDatabase) obj);
            // Covers every type other than 1 and 2, including 0.
            default:
                return SQLiteEventStore.loadEventsFromCursor((SQLiteEventStore) this.target, (Map) this.firstArg, (EventStoreQuery.Reader) this.secondArg, (Cursor) obj);
        }
    }

    @Override
    public Object execute() {
        // Ignores type entirely, so the arguments must be a DefaultScheduler, a job and a context.
        return DefaultScheduler.callPersistAndSchedule((DefaultScheduler) this.target, (TransportJob) this.firstArg, (TransportContext) this.secondArg);
    }
}
