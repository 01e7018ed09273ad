/*
 * Binds the web view layout at creation. inflate builds the view tree and then calls the
 * constructor, which looks up the progress bar and the web view, so a missing view fails at once.
 */
package co.belvirex.app.webview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.belvirex.app.webview.R;
import co.belvirex.commonandroid.extensions.view.ViewExtensionsKt;

/**
 * Typed references to the views of fragment_webview.
 */
public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressIndicator;

  @NonNull
  public final WebView webView;

  /**
   * requireChild throws a NullPointerException naming the missing id's resource.
   */
  private FragmentWebviewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.progressIndicator = ViewExtensionsKt.requireChild(rootView, R.id.progressIndicator);
    this.webView = ViewExtensionsKt.requireChild(rootView, R.id.webView);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the root by hand. When attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The layout's root must be a FrameLayout, or this cast throws.
    return new FragmentWebviewBinding((FrameLayout) root);
  }
}
