// Stand-in for Google datatransport's AlarmManagerScheduler (not served here): schedules the upload with Android's
// AlarmManager, on the elapsed-time clock it is given.
package scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.function.LongSupplier;

import persistence.EventStore;
import runtime.TransportJob;

public class AlarmManagerScheduler implements JobScheduler {
    final Context context;
    final EventStore eventStore;
    final LongSupplier clock;
    final SchedulerConfig config;

    public AlarmManagerScheduler(Context context, EventStore eventStore, LongSupplier clock, SchedulerConfig config) {
        this.context = context;
        this.eventStore = eventStore;
        this.clock = clock;
        this.config = config;
    }

    /**
     * Unlike datatransport's AlarmManagerScheduler, this stub never checks for an alarm already
     * pending for the backend, and it ignores the event store.
     */
    @Override
    public void schedule(TransportJob job, int attemptNumber) {
        Uri data = new Uri.Builder().scheme("transport").authority(job.backendName())
                .appendQueryParameter("attemptNumber", String.valueOf(attemptNumber)).build();
        Intent intent = new Intent("scheduling.UPLOAD").setPackage(context.getPackageName()).setData(data);
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .set(AlarmManager.ELAPSED_REALTIME, clock.getAsLong() + config.getDelay(attemptNumber), pending);
    }
}
