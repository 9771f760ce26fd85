/*
 * Counts the started activities of the whole app, through callbacks registered on the Application,
 * to report foreground and background changes. One shared instance holds the count and two
 * optional Runnables. The start one runs when the count rises from zero, and the stop one when the
 * count falls back to zero. Nothing is counted until register has been called.
 */
package tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (its first started activity) and goes to the
 * background (its last stopped activity).
 */
public class AppStateTracker implements Application.ActivityLifecycleCallbacks {

    private static AppStateTracker instance;

    /**
     * This stays above zero while any activity is started.
     */
    public int startedCount;
    private Runnable startListener;
    private Runnable stopListener;

    public static synchronized AppStateTracker getInstance() {
        if (instance == null) {
            instance = new AppStateTracker();
        }
        return instance;
    }

    public void setStartListener(Runnable listener) {
        startListener = listener;
    }

    public void setStopListener(Runnable listener) {
        stopListener = listener;
    }

    public void register(Application app) {
        app.registerActivityLifecycleCallbacks(this);
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the change from 0 to 1 fires. For
        // example, A starts (0 to 1, fires), then B starts (1 to 2, nothing).
        if (startedCount++ == 0 && startListener != null) startListener.run();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement compares the new value, so only the change from 1 to 0 fires. When the
        // next activity starts before the previous one stops, the count never reaches zero and no
        // stop is reported.
        if (--startedCount == 0 && stopListener != null) stopListener.run();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
