/*
 * Logs under tag AppState the package name when the app goes to the background, along with what
 * the tracker's isForeground returns at that moment.
 */
package listeners;

import android.app.Application;
import android.util.Log;

import tracking.AppStateTracker;

/** Runs when the app goes to the background. */
public class StopListener implements Runnable {

    private final Application app;
    private final AppStateTracker tracker;

    public StopListener(Application app, AppStateTracker tracker) {
        this.app = app;
        this.tracker = tracker;
    }

    @Override
    public void run() {
        Log.d("AppState", app.getPackageName() + " background, foreground=" + tracker.isForeground());
    }
}
