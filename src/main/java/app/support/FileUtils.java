/*
 * Wraps a path string in a File without touching storage.
 */
package app.support;

import java.io.File;

/**
 * File path helpers.
 */
public final class FileUtils {

    public static File toPath(String path) {
        return new File(path);
    }
}
