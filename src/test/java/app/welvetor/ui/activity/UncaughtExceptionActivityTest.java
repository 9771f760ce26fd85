/*
 * Exercises the crash path. The default uncaught-exception handler installed at app start writes a
 * report under the cache directory, shares it through the FileProvider, and starts the crash
 * screen with the report's content URI. The tests then press the crash screen's buttons. The
 * primary one starts a mail chooser carrying the report; the secondary one relaunches the app.
 * Each button finishes the screen.
 */
package app.welvetor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.welvetor.common.CrashReportHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider caches its roots for the process; each Robolectric test has a new data dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so reflection is needed to clear the roots built for a
        // previous test's data directory.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void crashScreenMailsTheReport() throws Exception {
        // The handler App.onCreate installed gets the crash.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed instanceof CrashReportHandler);
        try {
            installed.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (RuntimeException passedOn) {
            // Then the handler it replaced gets the crash: on a device the process's own, which ends
            // it; here the one an earlier test's app installed in this JVM, whose files are gone.
        }
        Intent crash = shadowOf(app).getNextStartedActivity();
        assertEquals(UncaughtExceptionActivity.class.getName(), crash.getComponent().getClassName());
        Uri report = crash.getParcelableExtra("app_error_report_data");
        // The report folder lives in this run's fresh cache directory, so the first file listed is
        // the report just written.
        File written = new File(app.getCacheDir(), "error_reports").listFiles()[0];
        assertEquals("content://app.welvetor.fileprovider/error_reports/" + written.getName(), report.toString());
        assertTrue(new String(Files.readAllBytes(written.toPath())).contains("IllegalStateException: boom"));

        UncaughtExceptionActivity screen = Robolectric.buildActivity(UncaughtExceptionActivity.class, crash).setup().get();
        screen.binding.primaryButton.performClick();
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(report, mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // A selector with a mailto: URI restricts the choice to apps that handle mail, while the
        // send intent still carries the attachment.
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void crashScreenRestartsTheApp() {
        // Built without a crash intent, so no report is attached; the restart button works
        // regardless.
        UncaughtExceptionActivity screen = Robolectric.buildActivity(UncaughtExceptionActivity.class).setup().get();
        screen.binding.secondaryButton.performClick();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        // The relaunch intent targets the launcher entry, so the app starts from its main screen.
        assertTrue(restart.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(screen.isFinishing());
    }
}
