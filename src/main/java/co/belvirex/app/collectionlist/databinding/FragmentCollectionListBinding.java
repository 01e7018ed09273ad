/*
 * Holds typed references to the collection list screen's views: its progress indicator and
 * recycler view under a FrameLayout root. inflate builds the layout, adds it to the parent only
 * when asked, and passes the root to the private constructor, which looks up both children by id
 * once.
 */
package co.belvirex.app.collectionlist.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.belvirex.app.collectionlist.R;
import co.belvirex.commonandroid.extensions.view.ViewExtensionsKt;

/**
 * Typed references to the views of fragment_collection_list.
 */
public final class FragmentCollectionListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressIndicator;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentCollectionListBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.progressIndicator = ViewExtensionsKt.requireChild(rootView, R.id.progressIndicator);
    this.recyclerView = ViewExtensionsKt.requireChild(rootView, R.id.recyclerView);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCollectionListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout params still come from parent; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_collection_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FragmentCollectionListBinding((FrameLayout) root);
  }
}
