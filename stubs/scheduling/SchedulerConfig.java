// Stand-in for Google datatransport's SchedulerConfig (not served here): how long an upload attempt waits.
package scheduling;

public interface SchedulerConfig {
    long getDelay(int attemptNumber);
}
