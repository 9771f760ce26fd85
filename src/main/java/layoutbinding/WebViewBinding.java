/*
 * Holds a PatchedSwipeRefreshLayout root, a second PatchedSwipeRefreshLayout named backupRefresh
 * and a WebView, all passed in by the caller.
 */
package layoutbinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import app.welvetor.ui.widget.PatchedSwipeRefreshLayout;

public final class WebViewBinding implements ViewBinding {
  @NonNull
  public final PatchedSwipeRefreshLayout rootView;

  /**
   * backupRefresh is a separate field from rootView even though both share a type; the constructor
   * does not require them to be different views.
   */
  @NonNull
  public final PatchedSwipeRefreshLayout backupRefresh;

  @NonNull
  public final WebView webView;

  public WebViewBinding(@NonNull PatchedSwipeRefreshLayout rootView,
      @NonNull PatchedSwipeRefreshLayout backupRefresh, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backupRefresh = backupRefresh;
    this.webView = webView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
