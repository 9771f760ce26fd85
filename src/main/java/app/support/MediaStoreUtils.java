package app.support;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.welvetor.ui.MappingFunction;

/**
 * Media store look-ups of image files.
 */
public final class MediaStoreUtils {

    /**
     * The content Uris of the images at the given absolute paths that the media store knows; paths
     * it does not know are left out.
     */
    public static Collection<Uri> getContentUris(Context context, List<String> paths) {
        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // One placeholder per path: three paths give "IN (?,?,?)".
        String selection = MediaStore.Images.Media.DATA + " IN ("
                + String.join(",", Collections.nCopies(paths.size(), "?")) + ")";
        // Keyed by path in first-seen order. A path found twice keeps its first place with the
        // last row's Uri.
        Map<String, Uri> uris = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(
                collection, projection, selection, paths.toArray(new String[0]), null)) {
            // A null cursor leaves the result empty.
            while (cursor != null && cursor.moveToNext()) {
                uris.put(cursor.getString(1), ContentUris.withAppendedId(collection, cursor.getLong(0)));
            }
        }
        return (List<Uri>) uris.entrySet().stream().map(MappingFunction.ENTRY_TO_URI).collect(Collectors.toList());
    }
}
