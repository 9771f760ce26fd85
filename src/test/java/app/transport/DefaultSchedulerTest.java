/*
 * Drives DefaultScheduler with a direct executor, an in-memory SQLite event store, and a backend
 * lookup that knows only "cct", collecting each callback result in results. A missing backend
 * gives IllegalArgumentException. A working backend leads to one stored row and one scheduled
 * attempt. A throwing job scheduler hands its exception to the callback. ProviderFactory is
 * checked for the scheduler it builds when its last argument is 0 and when it is 1.
 */
package app.transport;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.clock.ClockImpl;
import backends.TransportBackend;
import persistence.SQLiteEventStore;
import runtime.TransportContext;
import runtime.TransportJob;
import scheduling.ExecutorScheduler;
import scheduling.JobInfoScheduler;
import scheduling.JobScheduler;
import scheduling.SchedulerConfig;

@RunWith(RobolectricTestRunner.class)
public class DefaultSchedulerTest {
    /**
     * A null path gives an in-memory database, which is closed after each test.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);
    private final SQLiteEventStore store = new SQLiteEventStore(db);
    private final List<Object> results = new ArrayList<>();
    private final List<String> scheduled = new ArrayList<>();
    private final TransportJob job = () -> "cct";

    @After
    public void close() {
        db.close();
    }

    private void schedule(TransportBackend backend, JobScheduler jobs) {
        // Runnable::run runs the work at once, so results is filled before schedule returns. The
        // same store fills two constructor roles.
        new DefaultScheduler(Runnable::run, name -> "cct".equals(name) ? backend : null, jobs, store, store)
                .schedule(job, () -> new byte[]{1}, results::add);
    }

    @Test
    public void eventIsPersistedAndScheduledOrTheCallbackGetsTheError() {
        JobScheduler jobs = (j, attempt) -> scheduled.add(j.backendName() + ":" + attempt);
        schedule(null, jobs);
        // The lookup returns the null backend, so the callback receives an
        // IllegalArgumentException.
        assertTrue(results.get(0) instanceof IllegalArgumentException);

        // This backend swaps the payload 1 for 9, so the stored 9 shows that the decorated event
        // is what gets persisted.
        schedule(event -> () -> new byte[]{9}, jobs);
        // A null result means success.
        assertNull(results.get(1));
        // The scheduled entry is the backend name and attempt 1.
        assertEquals(Arrays.asList("cct:1"), scheduled);
        try (Cursor c = db.rawQuery("SELECT backend_name, payload FROM events", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("cct", c.getString(0));
            assertArrayEquals(new byte[]{9}, c.getBlob(1));
        }

        IllegalStateException failure = new IllegalStateException("no jobs");
        schedule(event -> event, (j, attempt) -> { throw failure; });
        assertSame(failure, results.get(2));
        // The failed attempt added no row, so only the earlier event remains.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "events"));
    }

    @Test
    public void providerFactoryBuildsTheWorkSchedulerOrTheExecutorScheduler() {
        SchedulerConfig config = attempt -> 0L;
        Object work = new ProviderFactory(RuntimeEnvironment::getApplication, () -> store, () -> config, () -> new ClockImpl(0), 0).get();
        assertTrue(work instanceof JobInfoScheduler);
        // The arguments differ per kind: an executor and the JobInfoScheduler built above take the
        // place of the context and config.
        Object executor = new ProviderFactory(() -> (java.util.concurrent.Executor) Runnable::run, () -> store, () -> work, () -> store, 1).get();
        assertTrue(executor instanceof ExecutorScheduler);
    }
}
