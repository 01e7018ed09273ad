/*
 * Holds typed references to the sort bottom sheet's apply button, close icon and option list. They
 * are created through inflate, which builds the layout and hands its LinearLayout root to the
 * private constructor.
 */
package co.belvirex.app.search.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.belvirex.app.search.R;
import co.belvirex.commonandroid.extensions.view.ViewExtensionsKt;

/**
 * Typed references to the views of sort_bottom_sheet_layout.
 */
public final class SortBottomSheetLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final ImageView closeDialogImageView;

  @NonNull
  public final ListView sortListView;

  /**
   * Looks up the three views by id under the root through requireChild, once per binding.
   */
  private SortBottomSheetLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.applyButton = ViewExtensionsKt.requireChild(rootView, R.id.applyButton);
    this.closeDialogImageView = ViewExtensionsKt.requireChild(rootView, R.id.closeDialogImageView);
    this.sortListView = ViewExtensionsKt.requireChild(rootView, R.id.sortListView);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortBottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here; the root joins parent only through the addView below, when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.sort_bottom_sheet_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Casting requires the layout's root to be a LinearLayout.
    return new SortBottomSheetLayoutBinding((LinearLayout) root);
  }
}
