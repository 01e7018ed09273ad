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

  private FilterDialogBottomSheetBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.applyButton = find(rootView, R.id.applyButton);
    this.clearButton = find(rootView, R.id.clearButton);
    this.closeButton = find(rootView, R.id.closeButton);
    this.dividerView = find(rootView, R.id.dividerView);
    this.errorState = find(rootView, R.id.errorState);
    this.filterOptions = find(rootView, R.id.filterOptions);
    this.progressIndicator = find(rootView, R.id.progressIndicator);
    this.title = find(rootView, R.id.title);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterDialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filter_dialog_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FilterDialogBottomSheetBinding((LinearLayout) root);
  }

  /** The view with this id; a missing one is reported by its id name. */
  static <T extends View> T find(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return view;
  }
}
