package app.welvetor.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.welvetor.ui.activity.UncaughtExceptionActivity;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to a report file in the cache and opens the crash screen (in its
 * own process) with the report's Uri, then hands the exception to the handler it replaced, which
 * ends the crashed process.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previous;

    public CrashReportHandler(Context context) {
        // The application context, so the handler keeps no activity alive.
        this.context = context.getApplicationContext();
        // Whatever handler is the default at construction becomes the one called after the report.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        showCrashScreen(thread, error);
        // Called last: the previous handler ends the process, so the crash screen must already be
        // started.
        if (previous != null) previous.uncaughtException(thread, error);
    }

    public void showCrashScreen(Thread thread, Throwable error) {
        Intent intent = new Intent(context, UncaughtExceptionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            File dir = new File(context.getCacheDir(), "error_reports");
            dir.mkdirs();
            // Named by the current time in milliseconds, so each crash gets its own file.
            File report = new File(dir, System.currentTimeMillis() + ".txt");
            try (PrintWriter out = new PrintWriter(report, "UTF-8")) {
                out.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL);
                out.println("Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
                out.println("Thread: " + thread.getName());
                error.printStackTrace(out);
            }
            // The crash screen runs in another process, so the report goes to it as a content Uri.
            Uri uri = FileProvider.getUriForFile(context, "app.welvetor.fileprovider", report);
            intent.putExtra("app_error_report_data", uri);
        } catch (IOException e) {
            // The crash screen still opens; without a report it only offers a restart.
            e.printStackTrace();
        }
        // Started whether or not the report could be written.
        context.startActivity(intent);
    }
}
