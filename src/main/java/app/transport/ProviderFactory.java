/*
 * A Provider whose type picks what get() builds, and each call builds a new instance from fresh
 * provider values. Type 0 uses a context, an event store, a scheduler config and a clock to build
 * a job-scheduling backend. Any other type builds an ExecutorScheduler from an executor, a store,
 * a job scheduler and a transaction. The four provider slots are read by position, so one slot
 * yields different types depending on type.
 */
package app.transport;

import android.content.Context;
import android.os.Build;

import java.util.concurrent.Executor;

import scheduling.AlarmManagerScheduler;
import scheduling.ExecutorScheduler;
import scheduling.JobInfoScheduler;
import scheduling.JobScheduler;
import scheduling.SchedulerConfig;

import persistence.EventStore;

import javax.inject.Provider;

import transaction.Transaction;

import app.clock.Clock;

public final class ProviderFactory implements Provider {
    public final Provider firstProvider;
    public final Provider secondProvider;
    public final Provider thirdProvider;
    public final Provider fourthProvider;
    // selects which object get() builds
    public final int type;

    public ProviderFactory(Provider firstProvider, Provider secondProvider, Provider thirdProvider, Provider fourthProvider, int type) {
        this.type = type;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
    }

    @Override
    public Object get() {
        switch (this.type) {
            case 0:
                Context context = (Context) this.firstProvider.get();
                EventStore eventStore = (EventStore) this.secondProvider.get();
                SchedulerConfig schedulerConfig = (SchedulerConfig) this.thirdProvider.get();
                Clock clock = (Clock) this.fourthProvider.get();
                // JobScheduler-based scheduling needs API 21 or higher; older devices fall back to
                // AlarmManager, which also uses the clock.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return new JobInfoScheduler(context, eventStore, schedulerConfig);
                }
                return new AlarmManagerScheduler(context, eventStore, clock, schedulerConfig);
            default:
                // Here the first slot must provide an Executor rather than a Context.
                return new ExecutorScheduler((Executor) this.firstProvider.get(), (EventStore) this.secondProvider.get(), (JobScheduler) this.thirdProvider.get(), (Transaction) this.fourthProvider.get());
        }
    }
}
