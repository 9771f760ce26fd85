/*
 * Checks that the loader claims only URIs whose scheme is http or https, refusing file URIs and
 * relative paths that have no scheme.
 */
package app.loader;

import static org.junit.Assert.*;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriModelLoaderTest {
    @Test
    public void handlesOnlyHttpAndHttps() {
        // A null constructor argument is enough, as only handles is called.
        UriModelLoader<Object> loader = new UriModelLoader<>(null);
        assertTrue(loader.handles(Uri.parse("http://example.org/a.png")));
        assertTrue(loader.handles(Uri.parse("https://example.org/a.png")));
        assertFalse(loader.handles(Uri.parse("file:///sdcard/a.png")));
        assertFalse(loader.handles(Uri.parse("a.png")));
    }
}
