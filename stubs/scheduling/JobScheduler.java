// Stand-in for Google datatransport's WorkScheduler (not served here): schedules the upload of a backend's events.
package scheduling;

import runtime.TransportJob;

public interface JobScheduler {
    void schedule(TransportJob job, int attemptNumber);
}
