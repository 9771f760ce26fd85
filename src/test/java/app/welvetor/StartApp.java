package app.welvetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import mediaprovider.MediaProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import configserver.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way its host does: the manifest's launcher activity through its life cycle,
 * with the config stand-in server (stubs/configserver, serving stubs/configserver/sample) as its API,
 * then writes a PNG of the screen to target/welvetor-start.png and prints the view tree.
 * Run: mvn -B test -Dtest=app.welvetor.StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static ConfigServer server;

    /** Before the app is created: its API client reads the base URL once. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The app reads its base URL from the running server, so nothing here is fixed.
        server = ConfigServer.start(new File("stubs/configserver/sample"), 0);
        System.setProperty("app.welvetor.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // The host's storage: mounted, public folders on it, like a device's.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(RuntimeEnvironment.getApplication().getExternalCacheDir(), Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // The system's media store (stand-in): the art gallery lists, deletes and trashes through it.
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaStore.AUTHORITY);
        // The launcher activity is looked up in the manifest, not named, so the test follows
        // whatever the manifest declares.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // An explicit component, as a launcher's intent has.
        launch.setClassName(context, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup() runs create, start, post-create, resume and makes the activity visible.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        settle();
        // Runs the services the app started (the config download), as the host would.
        for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; settle()) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
            System.out.println("Service: " + serviceClass.getName());
            // flags 0 and startId 1, as for a first start.
            Robolectric.buildService(serviceClass, service).create().startCommand(0, 1);
        }
        View root = activity.getWindow().getDecorView();
        // With w360dp-h640dp at xhdpi (2x), the window is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A first frame, then the next after 300 ms, as the host draws: image loads fade in over 300 ms
        // (WelveTorGlideModule) from the frame they are first drawn in, so one lone frame shows the placeholder.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        root.draw(new Canvas(bitmap));
        File png = new File("target/welvetor-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        print(root, "");
    }

    /** Lets the background work (config, image loads) finish and its results reach the main thread. */
    private static void settle() throws InterruptedException {
        // 60 rounds: 3 s of main-looper time (60 x 50 ms), and about 1.2 s of real sleep (60 x 20
        // ms) for background threads.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // idleFor moves only the looper's clock; the sleep gives background threads real time
            // to run.
            Thread.sleep(20);
        }
    }

    private static void print(View view, String indent) {
        // getResourceEntryName needs a real id, so a view with NO_ID prints without one.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id + " [" + view.getLeft() + "," + view.getTop() + "," + view.getRight() + "," + view.getBottom() + "]"
                + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
