// Stand-in for Google datatransport's WorkInitializer (not served here): hands scheduling to the executor, where it
// runs inside the store's transaction.
package scheduling;

import java.util.concurrent.Executor;

import persistence.EventStore;
import runtime.TransportJob;
import transaction.Transaction;

public class ExecutorScheduler implements JobScheduler {
    final Executor executor;
    final EventStore eventStore;
    final JobScheduler scheduler;
    final Transaction transaction;

    public ExecutorScheduler(Executor executor, EventStore eventStore, JobScheduler scheduler, Transaction transaction) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.transaction = transaction;
    }

    @Override
    public void schedule(TransportJob job, int attemptNumber) {
        executor.execute(() -> transaction.run(() -> {
            scheduler.schedule(job, attemptNumber);
            return null;
        }));
    }
}
