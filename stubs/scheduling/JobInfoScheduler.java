// Stand-in for Google datatransport's JobInfoScheduler (not served here): schedules the upload with Android's JobScheduler.
package scheduling;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import persistence.EventStore;
import runtime.TransportJob;

public class JobInfoScheduler implements JobScheduler {
    final Context context;
    final EventStore eventStore;
    final SchedulerConfig config;

    public JobInfoScheduler(Context context, EventStore eventStore, SchedulerConfig config) {
        this.context = context;
        this.eventStore = eventStore;
        this.config = config;
    }

    /**
     * Unlike datatransport's JobInfoScheduler, this stub never checks for a job already scheduled,
     * and it ignores the event store.
     */
    @Override
    public void schedule(TransportJob job, int attemptNumber) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("backendName", job.backendName());
        extras.putInt("attemptNumber", attemptNumber);
        JobInfo info = new JobInfo.Builder(job.backendName().hashCode(), new ComponentName(context, JobInfoSchedulerService.class))
                .setMinimumLatency(config.getDelay(attemptNumber))
                .setExtras(extras)
                .build();
        ((android.app.job.JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(info);
    }
}
