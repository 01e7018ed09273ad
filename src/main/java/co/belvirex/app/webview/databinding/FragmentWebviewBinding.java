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

  private FragmentWebviewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.progressIndicator = rootView.findViewById(R.id.progressIndicator);
    this.webView = rootView.findViewById(R.id.webView);
    if (progressIndicator == null || webView == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources()
          .getResourceName(progressIndicator == null ? R.id.progressIndicator : R.id.webView));
    }
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentWebviewBinding((FrameLayout) root);
  }
}
