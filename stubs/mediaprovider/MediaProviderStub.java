// Stand-in for Android's media provider (authority "media"), which on a device is the system's, not the app's.
// It answers image queries from the files on disk and carries out a delete or trash request once the user has
// confirmed it (the CONFIRM_CALL call with the extras of the request's confirmation intent).
package mediaprovider;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaProviderStub extends ContentProvider {
    public static final String CONFIRM_CALL = "confirm_request";
    public static final String ACTION_CONFIRM = "mediaprovider.action.CONFIRM";
    public static final String EXTRA_METHOD = "method";

    private final Map<String, Long> ids = new HashMap<>();
    private int requests;
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    // The app selects images by their path (_data = ? or _data IN (?, ...)): one row per argument that is a file.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // The selection text is ignored and each argument is taken as a path, where the real
        // provider evaluates the selection as SQL.
        for (String path : selectionArgs == null ? new String[0] : selectionArgs) {
            File file = new File(path);
            if (!file.isFile()) continue;
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns._ID: row[i] = idOf(path); break;
                    case MediaStore.MediaColumns.DATA: row[i] = path; break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case MediaStore.MediaColumns.IS_TRASHED: row[i] = file.getName().startsWith(".trashed-") ? 1 : 0; break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (MediaStore.CREATE_DELETE_REQUEST_CALL.equals(method) || MediaStore.CREATE_TRASH_REQUEST_CALL.equals(method)) {
            // The system's confirmation screen: started by the app, answered by the user.
            Intent confirm = new Intent(ACTION_CONFIRM).putExtras(extras).putExtra(EXTRA_METHOD, method);
            Bundle result = new Bundle();
            result.putParcelable(MediaStore.EXTRA_RESULT,
                    PendingIntent.getActivity(getContext(), ++requests, confirm, PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
        if (CONFIRM_CALL.equals(method)) {
            ClipData uris = extras.getParcelable(MediaStore.EXTRA_CLIP_DATA);
            ContentValues values = extras.getParcelable(MediaStore.EXTRA_CONTENT_VALUES);
            boolean delete = MediaStore.CREATE_DELETE_REQUEST_CALL.equals(extras.getString(EXTRA_METHOD));
            for (int i = 0; i < uris.getItemCount(); i++) {
                String path = pathOf(ContentUris.parseId(uris.getItemAt(i).getUri()));
                if (path == null) continue;
                File file = new File(path);
                if (delete) {
                    file.delete();
                    ids.remove(path);
                } else if (values.getAsInteger(MediaStore.MediaColumns.IS_TRASHED) == 1) {
                    // Trashed files are kept for 30 days under a hidden name.
                    long expires = System.currentTimeMillis() / 1000 + 30 * 24 * 3600;
                    File trashed = new File(file.getParent(), ".trashed-" + expires + "-" + file.getName());
                    file.renameTo(trashed);
                    ids.remove(path);
                    ids.put(trashed.getPath(), ContentUris.parseId(uris.getItemAt(i).getUri()));
                }
            }
        }
        return null;
    }

    private synchronized long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) ids.put(path, id = ++lastId);
        return id;
    }

    private synchronized String pathOf(long id) {
        for (Map.Entry<String, Long> e : ids.entrySet()) if (e.getValue() == id) return e.getKey();
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is inserted and null is returned, where the real provider adds a row and returns
        // its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 is returned, unlike the real provider.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is updated and 0 is returned, unlike the real provider.
        return 0;
    }
}
