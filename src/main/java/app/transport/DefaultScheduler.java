/*
 * Schedules transport jobs asynchronously. schedule moves onto the executor, looks up the job's
 * backend by name and lets that backend decorate the selected context. It then runs a
 * DelegatingTask inside the transaction, which persists the event and schedules a job. The result
 * callback receives null on success or the exception on failure, and it is called on the
 * executor's thread. callPersistAndSchedule exposes the private persist step to DelegatingTask.
 */
package app.transport;

import runtime.TransportContext;
import runtime.TransportJob;
import runtime.TransportRuntime;

import backends.BackendRegistry;
import backends.TransportBackend;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import scheduling.JobScheduler;

import persistence.EventStore;

import transaction.Transaction;

import transportcallback.ResultCallback;

public class DefaultScheduler implements Scheduler {
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    public final Executor executor;
    public final BackendRegistry backends;
    public final JobScheduler jobScheduler;
    public final EventStore eventStore;
    public final Transaction transaction;

    public DefaultScheduler(Executor executor, BackendRegistry backends, JobScheduler jobScheduler, EventStore eventStore, Transaction transaction) {
        this.executor = executor;
        this.backends = backends;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.transaction = transaction;
    }

    /**
     * Persisting happens before scheduling, and both happen within the transaction that schedule()
     * starts.
     */
    private Object persistAndSchedule(TransportJob transportJob, TransportContext selectedBackend) {
        eventStore.persist(transportJob, selectedBackend);
        jobScheduler.schedule(transportJob, 1);
        return null;
    }

    @Override
    public void schedule(final TransportJob transportJob, final TransportContext selectedBackend, final ResultCallback resultCallback) {
        this.executor.execute(() -> {
            try {
                TransportBackend backend = this.backends.get(transportJob.backendName());
                // An unregistered backend is reported as an IllegalArgumentException that names
                // it, and nothing is persisted.
                if (backend == null) {
                    String message = String.format("Transport backend '%s' is not registered", transportJob.backendName());
                    LOGGER.warning(message);
                    resultCallback.onSchedule(new IllegalArgumentException(message));
                    return;
                }
                TransportContext decorated = backend.decorate(selectedBackend);
                // Type 0 makes the task's execute() call persistAndSchedule inside transaction.
                this.transaction.run(new DelegatingTask(this, transportJob, decorated, 0));
                // Success is reported only after transaction.run returns without throwing.
                resultCallback.onSchedule(null);
            } catch (Exception ex) {
                LOGGER.warning("Error scheduling event " + ex.getMessage());
                resultCallback.onSchedule(ex);
            }
        });
    }

    // Entry point used by DelegatingTask to run the persist step
    public static Object callPersistAndSchedule(DefaultScheduler scheduler, TransportJob transportJob, TransportContext selectedBackend) {
        // Static bridge that lets DelegatingTask reach the private method.
        return scheduler.persistAndSchedule(transportJob, selectedBackend);
    }
}
