/*
 * Runs the device art config update end to end against a ConfigServer that serves files from a
 * temporary folder on a free loopback port. Before the class runs, the port is picked, the app's
 * base URL system property is pointed at it and the sample files are copied; before each test the
 * server starts again over that folder. Most tests open WelveTorActivity and wait for its view
 * model's config. They then let the update check start DeviceArtConfigDownloadService, run that
 * service themselves, and inspect the model, the gallery and the extracted files. downloadStates
 * instead drives the service's saved download state directly.
 */
package app.welvetor.welvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.support.PreferenceManager2;
import app.welvetor.R;
import app.welvetor.devicegallery.DeviceGalleryFragment;
import app.welvetor.devicegallery.DeviceListFragment;
import app.welvetor.devicegallery.DeviceGalleryModel;
import app.welvetor.target.DeviceArtLocalSource;

import configserver.ConfigServer;

import gallery.Groupable;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The config job against the stand-in server on a free loopback port. The class has its own
 * sandbox (instrumentedPackages), so the app's ApiClient is built after the base URL is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "configserver")
public class ConfigUpdateTest {

    /**
     * Set once per class and shared by the base URL property and by every server start.
     */
    private static int port;
    private static File folder;
    private ConfigServer server;
    private Application app;

    @BeforeClass
    public static void pointAppAtStandIn() throws Exception {
        // Port 0 asks the system for a free port. The socket is closed at once so ConfigServer can
        // bind the same port later.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("app.welvetor.baseUrl", "http://127.0.0.1:" + port + "/v1/");
        // Working copy of the sample files, so a test can rewrite config.json without touching
        // stubs/configserver/sample.
        folder = Files.createTempDirectory("configserver").toFile();
        for (File file : new File("stubs/configserver/sample").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
    }

    @AfterClass
    public static void forgetStandIn() {
        System.clearProperty("app.welvetor.baseUrl");
    }

    @Before
    public void startServer() throws Exception {
        // Clears PreferenceManager2's cached instance, because each test gets a new Application
        // and preferences from a previous test must not carry over.
        ReflectionHelpers.setStaticField(PreferenceManager2.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        server = ConfigServer.start(folder, port);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls the condition up to 500 times, running main-looper tasks and sleeping 10 ms each
     * round. That gives work on other threads about five seconds to finish and post back; the test
     * fails if the condition still doesn't hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Walks categories, then brands, then devices, and returns true on the first device whose id
     * matches.
     */
    private static boolean hasDevice(DeiceArtMakerModel$DeviceArtConfig config, String id) {
        for (DeviceGalleryModel.DeviceCategory category : config.getCategories())
            for (DeviceGalleryModel.DeviceBrand brand : category.getBrands())
                for (DeviceGalleryModel.Device device : brand.getDevices())
                    if (device.getId().equals(id)) return true;
        return false;
    }

    private WelveTorActivity activity;

    private DeviceArtViewModel openMaker() throws InterruptedException {
        activity = Robolectric.buildActivity(WelveTorActivity.class).setup().get();
        // Opening counts as done once the view model holds a config; the tests below expect that
        // first config to be version 1.
        await(() -> activity.viewModel.configLiveData.getValue() != null);
        return activity.viewModel;
    }

    /** The devices the device gallery lists on the phone tab. */
    private List<Groupable> galleryPhones() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fires the device gallery action on the main fragment's toolbar, as a user would.
            // Half a second of looper time then lets the navigation settle.
            if (f instanceof WelveTorFragment) ((WelveTorFragment) f).binding.toolbar.getMenu().performIdentifierAction(R.id.dest_device_gallery, 0);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The gallery fragment is found by its class name used as a tag. Its phone tab is the
        // child DeviceListFragment whose categoryId is phone; the method returns null if that tab
        // is absent.
        Fragment gallery = activity.getSupportFragmentManager().findFragmentByTag(DeviceGalleryFragment.class.getName());
        for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment && "phone".equals(((DeviceListFragment) f).categoryId)) return ((DeviceListFragment) f).adapter.getCurrentList();
        }
        return null;
    }

    /** Lets the update check answer; returns the download service intent it started, or null. */
    private Intent checkAnswered() throws InterruptedException {
        // Waits up to 100 rounds of 10 ms for a started service, using peek so nothing is consumed
        // while polling. The final get consumes the intent, or returns null if the check started
        // none.
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedService() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void newerConfigIsDownloadedAndShown() throws Exception {
        DeviceArtViewModel model = openMaker();
        assertEquals(1, model.configLiveData.getValue().getVersion());
        // The served config is newer than version 1, so the check must start the download service.
        Intent intent = checkAnswered();
        assertEquals(DeviceArtConfigDownloadService.class.getName(), intent.getComponent().getClassName());

        // The test runs the service from the captured intent itself, because Robolectric only
        // records started services.
        Robolectric.buildService(DeviceArtConfigDownloadService.class, intent).create().startCommand(0, 1);
        // Version 2, marked as coming from an update, must replace the first config. Its new
        // device must appear in the model, in the gallery's phone list and as an extracted image
        // in the config folder.
        await(() -> model.configLiveData.getValue().getVersion() == 2);
        DeiceArtMakerModel$DeviceArtConfig config = model.configLiveData.getValue();
        assertTrue(config.isFromUpdate());
        assertTrue(hasDevice(config, "google_pixel_5_green"));
        boolean listed = false;
        for (Groupable item : galleryPhones()) listed |= "google_pixel_5_green".equals(item.getId());
        assertTrue(listed);
        assertTrue(new File(DeviceArtLocalSource.configDir(app), "pixel_5_green.png").isFile());
    }

    @Test
    public void upToDateConfigDownloadsNothing() throws Exception {
        // Serves the app's bundled config.json, so the server's version matches the installed one
        // and no download should start.
        Files.write(new File(folder, "config.json").toPath(), Files.readAllLines(new File("src/main/assets/device_art/config.json").toPath()));
        try {
            DeviceArtViewModel model = openMaker();
            assertNull(checkAnswered());
            assertEquals(1, model.configLiveData.getValue().getVersion());
        } finally {
            // Restores the sample config in the shared folder even if an assertion fails, because
            // later tests expect the newer version.
            Files.copy(new File("stubs/configserver/sample/config.json").toPath(), new File(folder, "config.json").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void serverDownDownloadsNothing() throws Exception {
        // With the server stopped the check gets no answer: no service starts and the config stays
        // at version 1.
        server.stop();
        DeviceArtViewModel model = openMaker();
        assertNull(checkAnswered());
        assertEquals(1, model.configLiveData.getValue().getVersion());
    }

    /**
     * Builds a service intent whose version carries only a download URL, so each case below is
     * chosen by the URL alone.
     */
    private Intent download(String url) {
        DeiceArtMakerModel$DeviceArtVersion version = new DeiceArtMakerModel$DeviceArtVersion();
        version.setDownloadUrl(url);
        return new Intent(app, DeviceArtConfigDownloadService.class).putExtra("app.welvetor.DEVICE_ART_VERSION", version);
    }

    @Test
    public void downloadStates() throws Exception {
        // This URL leads to a failed download, as shown by the FAILED state awaited below.
        Intent intent = download(server.baseUrl() + "device-art/missing.zip");
        String key = "device_art_config_download_state";
        SharedPreferences prefs = PreferenceManager2.getInstance().preferences;
        // A download under way blocks another one.
        prefs.edit().putInt(key, DeviceArtConfigDownloadService.DOWNLOAD_STATE_EXTRACTING).commit();
        // With the saved state at extracting, a fresh start is refused and asks not to be
        // restarted.
        assertEquals(Service.START_NOT_STICKY,
                Robolectric.buildService(DeviceArtConfigDownloadService.class, intent).create().get().onStartCommand(intent, 0, 1));
        // Unless its process died: the redelivered start downloads again. A failed download leaves the failed state.
        assertEquals(Service.START_REDELIVER_INTENT, Robolectric.buildService(DeviceArtConfigDownloadService.class, intent)
                .create().get().onStartCommand(intent, Service.START_FLAG_REDELIVERY, 2));
        // With START_FLAG_REDELIVERY set, the saved state no longer blocks the start, which asks
        // for redelivery. The download then runs and must end in FAILED without leaving a
        // config.json behind.
        await(() -> prefs.getInt(key, -1) == DeviceArtConfigDownloadService.DOWNLOAD_STATE_FAILED);
        assertTrue(!new File(DeviceArtLocalSource.configDir(app), "config.json").exists());

        // A download that cannot reach the server stops the service.
        int closedPort;
        // Same free-port approach, but nothing listens on the port afterwards, so the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        DeviceArtConfigDownloadService unreachable = Robolectric.buildService(DeviceArtConfigDownloadService.class,
                download("http://127.0.0.1:" + closedPort + "/config.zip")).create().startCommand(0, 3).get();
        // The service must stop itself after the failed connection.
        await(() -> shadowOf(unreachable).isStoppedBySelf());

        // A download holds the lock from its start, and ends when the service is destroyed.
        try (ServerSocket silent = new ServerSocket(0)) {
            // silent accepts the connection but never answers, so the download stays in progress.
            // The state must already read DOWNLOADING right after startCommand, before any byte
            // arrives.
            ServiceController<DeviceArtConfigDownloadService> running = Robolectric.buildService(DeviceArtConfigDownloadService.class,
                    download("http://127.0.0.1:" + silent.getLocalPort() + "/config.zip")).create().startCommand(0, 4);
            assertEquals(DeviceArtConfigDownloadService.DOWNLOAD_STATE_DOWNLOADING, prefs.getInt(key, -1));
            try (Socket request = silent.accept()) {
                // The service is destroyed while its request hangs. Reading the socket to end of
                // stream then waits until the client side closes, and the five-second timeout
                // keeps the test from hanging.
                running.destroy();
                request.setSoTimeout(5000);
                InputStream in = request.getInputStream();
                while (in.read() != -1) {
                    // The request, then the end of the connection.
                }
            }
            // The abandoned download must be left in the failed state, not in downloading.
            assertEquals(DeviceArtConfigDownloadService.DOWNLOAD_STATE_FAILED, prefs.getInt(key, -1));
        }
    }
}
