/*
 * Holds typed references to the filter bottom sheet's views, built by inflating its layout and
 * looking each view up by id once. Callers get an instance only through inflate, which creates the
 * root and passes it to the private constructor. getRoot then returns that LinearLayout for use as
 * the sheet's content.
 */
package co.belvirex.app.search.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.belvirex.app.search.R;
import co.belvirex.app.utils.customviews.EmptyStateView;
import co.belvirex.commonandroid.extensions.view.ViewExtensionsKt;

/**
 * Typed references to the views of filter_dialog_bottom_sheet.
 */
public final class FilterDialogBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView applyButton;

  @NonNull
  public final TextView clearButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final View dividerView;

  @NonNull
  public final EmptyStateView errorState;

  @NonNull
  public final RecyclerView filterOptions;

  @NonNull
  public final ProgressBar progressIndicator;

  @NonNull
  public final TextView title;

  /**
   * Each field is resolved from the root by its resource id through requireChild, once, when the
   * binding is made.
   */
  private FilterDialogBottomSheetBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.applyButton = ViewExtensionsKt.requireChild(rootView, R.id.applyButton);
    this.clearButton = ViewExtensionsKt.requireChild(rootView, R.id.clearButton);
    this.closeButton = ViewExtensionsKt.requireChild(rootView, R.id.closeButton);
    this.dividerView = ViewExtensionsKt.requireChild(rootView, R.id.dividerView);
    this.errorState = ViewExtensionsKt.requireChild(rootView, R.id.errorState);
    this.filterOptions = ViewExtensionsKt.requireChild(rootView, R.id.filterOptions);
    this.progressIndicator = ViewExtensionsKt.requireChild(rootView, R.id.progressIndicator);
    this.title = ViewExtensionsKt.requireChild(rootView, R.id.title);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterDialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout params come from parent when one is given, and
    // adds the view to parent only when attachToParent is set.
    View root = inflater.inflate(R.layout.filter_dialog_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The layout's root view must be a LinearLayout, or this cast throws ClassCastException.
    return new FilterDialogBottomSheetBinding((LinearLayout) root);
  }
}
