/*
 * Keeps a LiveData list of image files in the gallery directory up to date. The constructor starts
 * a background HandlerThread for ScanHandler and a FileObserver on the directory. A message with
 * what 1, or any create, delete or move event, triggers a full rescan whose list is posted.
 * Deleting the directory itself posts an empty list. Both paths run off the main thread, so
 * results go out through postValue.
 */
package app.welvetor.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MediaType;

import app.support.PrefKeys;

public class ImageFileRepository
{
    public static ImageFileRepository instance;
    /**
     * Written only with postValue from the handler thread and the observer thread. The constructor
     * posts nothing, so it holds no value until the first scan or event.
     */
    public final MutableLiveData<List<ImageItem>> images = new MutableLiveData<>();

    public FileFilter fileFilter = file ->
    {
        if ( !file.isFile()) return false;
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            boolean isItemInStore = false;
            // Looks up the file's row by its absolute path in the external images collection.
            Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.IS_TRASHED
            };
            String[] selectionArgs = new String[]{file.getAbsolutePath()};
            // try-with-resources closes the cursor, and a null cursor leaves the item counted as
            // absent.
            try (Cursor cursor = PrefKeys.app.getContentResolver().query(
                    collection, projection, MediaStore.Images.Media.DATA + " = ?", selectionArgs, null))
            {
                if (cursor != null)
                {
                    int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int isTrashedColumn = cursor.getColumnIndex(MediaStore.Images.Media.IS_TRASHED);

                    // Only the first matching row is read. With no row, isItemInStore stays false
                    // and the file is rejected.
                    if (cursor.moveToFirst())
                    {
                        cursor.getLong(idColumn);
                        int isTrashed = cursor.getInt(isTrashedColumn);
                        // An IS_TRASHED value of 1 means the row is in the trash; any other value
                        // counts as present.
                        isItemInStore = isTrashed != 1;
                    }
                }
            }
            // Files missing from the media store or moved to its trash are left out.
            if (!isItemInStore)
            {
                return false;
            }
        }
        // Uri.fromFile produces a file: scheme, so these URIs take the extension branch below.
        Uri itemUri = Uri.fromFile(file);
        boolean isImageFile = false;
        Context context = PrefKeys.app;
        String mimeType;
        if (itemUri.isAbsolute() && "content".equals(itemUri.getScheme()))
        {
            mimeType = context.getContentResolver().getType(itemUri);
        }
        else
        {
            String extension = MimeTypeMap.getFileExtensionFromUrl(itemUri.toString());
            // The extension is lowercased first, so "/x/shot.PNG" gives "png" and then
            // "image/png". An unknown extension gives null and the file is rejected.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (mimeType != null)
        {
            // MediaType.parse returns null for a malformed string, and type() is the part before
            // the slash.
            MediaType mediaType = MediaType.parse(mimeType);
            if ((mediaType != null) && ("image".equalsIgnoreCase(mediaType.type())))
            {
                isImageFile = true;
            }
        }
        itemUri.toString();
        return isImageFile;
    };

    public final ScanHandler handler;
    public final DirectoryObserver watcher;

    public ImageFileRepository()
    {
        // Scans run on this background-priority thread rather than the caller's thread.
        final HandlerThread thread = new HandlerThread("FileHandlerThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        this.handler = new ScanHandler(thread.getLooper());
        // The File constructor of FileObserver needs API Q, so older versions use the String path
        // constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            this.watcher = new DirectoryObserver(new File(PrefKeys.galleryPath));
        }
        else
        {
            this.watcher = new DirectoryObserver(PrefKeys.galleryPath);
        }
        // Watching starts at once, so changes made after construction trigger rescans.
        watcher.startWatching();
    }

    /**
     * Returns an empty list when the path is not a readable directory or listFiles yields null or
     * no entries. Otherwise it returns one item per file that passes the repository's filter, in
     * listFiles order.
     */
    public static List<ImageItem> scanDeviceArtFiles(ImageFileRepository repository)
    {
        File directory = new File(PrefKeys.galleryPath);
        boolean canRead = directory.isDirectory() && directory.canRead();
        FileFilter fileFilter = repository.fileFilter;
        if (canRead)
        {
            File[] files = directory.listFiles(fileFilter);
            boolean hasFiles = files != null && files.length > 0;
            List<ImageItem> items = hasFiles ? (List<ImageItem>) Arrays.stream(files)
                    .map(MappingFunction.FILE_TO_IMAGE_ITEM).collect(Collectors.toList()) : Collections.emptyList();
            return items;
        }
        else
        {
            directory.isDirectory();
            directory.canRead();
        }
        return Collections.emptyList();
    }

    /**
     * Wraps the absolute path and the last-modified time in epoch millis; File.lastModified gives
     * 0 when the time cannot be read.
     */
    private static ImageItem toItem(File file)
    {
        ImageItem imageDataItem = new ImageItem();
        imageDataItem.path = file.getAbsolutePath();
        imageDataItem.modified = file.lastModified();
        return imageDataItem;
    }

    public static ImageItem toFileItem(File file)
    {
        return toItem(file);
    }

    public class ScanHandler extends Handler
    {
        public ScanHandler(@NonNull Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg)
        {
            // Only what 1 triggers a rescan, and other message codes are ignored.
            if (msg.what == 1)
            {
                ImageFileRepository repository = ImageFileRepository.this;
                repository.images.postValue(scanDeviceArtFiles(repository));
            }
        }
    }

    public class DirectoryObserver extends FileObserver
    {
        @RequiresApi(Build.VERSION_CODES.Q)
        public DirectoryObserver(File file) {
            // Only moves, creates and deletes in the directory, plus deletion of the directory
            // itself, are reported; file content changes are not.
            super(file, MOVED_FROM |
                    MOVED_TO |
                    CREATE |
                    DELETE |
                    DELETE_SELF );

        }

        public DirectoryObserver(String path) {
            super(path, MOVED_FROM |
                    MOVED_TO |
                    CREATE |
                    DELETE |
                    DELETE_SELF );
        }

        @Override
        public void onEvent(int event, @Nullable String filePath)
        {
            // The event is a bitmask, so each kind of change is tested with its own bit.
            boolean created = (event & FileObserver.CREATE) != 0;
            boolean deleted = (event & FileObserver.DELETE) != 0;
            List<ImageItem> items = null;
            // The watched directory itself was deleted.
            if ((event & FileObserver.DELETE_SELF) != 0)
            {
                items = Collections.emptyList();
            }
            else if (created || deleted || (event & FileObserver.MOVED_FROM) != 0
                    || (event & FileObserver.MOVED_TO) != 0)
            {
                // Each qualifying event runs its own full rescan and ignores filePath. An event
                // with none of these bits leaves items null, so nothing is posted.
                items = scanDeviceArtFiles(ImageFileRepository.this);
            }
            if (items != null)
            {
                images.postValue(items);
            }
        }
    }
}
