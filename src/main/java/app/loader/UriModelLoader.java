/*
 * A Glide model loader that fetches Uri models with an http or https scheme. It turns each Uri
 * into a GlideUrl and delegates to whatever loader Glide has registered for GlideUrl. The nested
 * Factory gets that delegate for InputStream data from the MultiModelLoaderFactory.
 */
package app.loader;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

public class UriModelLoader<Data> implements ModelLoader<Uri, Data> {

  /**
   * Matching is exact and case-sensitive; a relative Uri has a null scheme, which is not in the
   * set, so handles returns false for it.
   */
  public static final Set<String> SCHEMES =
      Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
          "http",
          "https")));

  public final ModelLoader<GlideUrl, Data> urlLoader;

  public UriModelLoader(ModelLoader<GlideUrl, Data> urlLoader) {
    this.urlLoader = urlLoader;
  }

  @Override
  public ModelLoader.LoadData<Data> buildLoadData(
      @NonNull Uri uri, int width, int height, @NonNull Options options) {
    // The full Uri string, query included, is passed unchanged to the GlideUrl.
    GlideUrl url = new GlideUrl(uri.toString());
    return urlLoader.buildLoadData(url, width, height, options);
  }

  @Override
  public boolean handles(@NonNull Uri uri) {
    return SCHEMES.contains(uri.getScheme());
  }

  /**
   * Factory for loading {@link InputStream}s from http/https {@link Uri}s.
   */
  public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

    @NonNull
    @Override
    public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
      // Glide resolves the GlideUrl-to-InputStream loader here, and that loader does the actual
      // fetch.
      return new UriModelLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
    }

    @Override
    public void teardown() {
      // Do nothing.
    }
  }
}
