// Stand-in for Google datatransport's JobInfoSchedulerService (not served here): the job JobInfoScheduler names;
// there is no upload backend here, so the job ends at once.
package scheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        // The real service starts the upload here and returns true, finishing the job when the
        // upload ends.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
