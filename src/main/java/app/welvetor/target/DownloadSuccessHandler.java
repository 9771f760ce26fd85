/*
 * Handles the download response for one start of DeviceArtConfigDownloadService. A failed or
 * bodiless response marks the download failed and stops that start. Otherwise it streams the body
 * to a zip in the cache dir, marks extraction, and unpacks every entry into a sibling folder with
 * a .new suffix. It then deletes the zip and the current folder, renames the new one into place,
 * broadcasts and stops. An I/O error thrown out of accept skips both the broadcast and stopSelf
 * here.
 */
package app.welvetor.target;

import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.welvetor.welvetor.DeviceArtConfigDownloadService;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Takes a downloaded config archive: saves it, unpacks it where DeviceArtLocalSource reads (the
 * old config is replaced only once the new one is fully unpacked), tells the app through
 * app.welvetor.DEVICE_ART_CONFIG_UPDATED and stops the service.
 */
public class DownloadSuccessHandler implements Consumer<Response<ResponseBody>> {

    public static final String ACTION_CONFIG_UPDATED = "app.welvetor.DEVICE_ART_CONFIG_UPDATED";

    private final DeviceArtConfigDownloadService service;
    /**
     * Passed to stopSelf(int), which stops the service only if no newer start request has arrived
     * since this one.
     */
    private final int startId;

    public DownloadSuccessHandler(DeviceArtConfigDownloadService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    @Override
    public void accept(Response<ResponseBody> response) throws Exception {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            service.setDownloadState(DeviceArtConfigDownloadService.DOWNLOAD_STATE_FAILED);
            service.stopSelf(startId);
            return;
        }
        // Fixed name, so each download overwrites the previous archive.
        File archive = new File(service.getCacheDir(), "device_art.zip");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(archive)) {
            copy(in, out);
        }

        service.setDownloadState(DeviceArtConfigDownloadService.DOWNLOAD_STATE_EXTRACTING);
        File target = DeviceArtLocalSource.configDir(service);
        File unpacked = new File(target.getPath() + ".new");
        // Clears anything left by an earlier interrupted unpack, so stale files cannot end up in
        // the new config.
        delete(unpacked);
        unpacked.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            // getNextEntry positions the stream at that entry's data; copy then reads until that
            // entry ends, not the whole archive.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(unpacked, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Needed because an archive may list files without separate directory entries.
                file.getParentFile().mkdirs();
                // Only the output file is closed; the zip stream has to stay open for the next
                // entry.
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(zip, out);
                }
            }
        }
        archive.delete();
        delete(target);
        // renameTo reports failure by returning false, so it is turned into an exception that
        // stops the broadcast.
        if (!unpacked.renameTo(target)) throw new IOException("Cannot move " + unpacked + " to " + target);

        // Sent only after the rename, so a receiver that reloads through DeviceArtLocalSource
        // reads the new files.
        service.broadcastManager.sendBroadcast(new Intent(ACTION_CONFIG_UPDATED));
        service.stopSelf(startId);
    }

    /**
     * Neither stream is closed here; the caller owns both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. For a plain file or a
     * missing path, listFiles returns null, and deleting a missing path just returns false.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
