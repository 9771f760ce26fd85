/*
 * FileProvider subclass that adds no behavior to the androidx base class.
 */
package app.welvetor.data;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
    public AppFileProvider() {
    }
}
