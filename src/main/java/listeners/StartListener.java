package listeners;

import android.app.Application;
import android.util.Log;

/** Runs when the app comes to the foreground. */
public class StartListener implements Runnable {

    private final Application app;

    public StartListener(Application app) {
        this.app = app;
    }

    @Override
    public void run() {
        // Only logs, under tag AppState.
        Log.d("AppState", app.getPackageName() + " foreground");
    }
}
