/*
 * Binds the activity_search layout: a RelativeLayout root plus eleven child views, two of them
 * InlineSelectorPillView instances told apart only by id. Inflation goes through one of the
 * inflate overloads into bind. bind resolves every child in a fixed order and either returns a
 * binding with all fields set or throws, naming the first view it could not find.
 */
package co.belvirex.app.search.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.belvirex.app.search.R;
import co.belvirex.app.utils.customviews.CartIconView;
import co.belvirex.app.utils.customviews.EmptyStateView;
import co.belvirex.commonui.customviews.InlineSelectorPillView;
import co.belvirex.commonui.customviews.SearchBar;

public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout barcodeScannerLayout;

  @NonNull
  public final CartIconView cartIconView;

  /**
   * This field and searchRecommendationsView share a type, so only their ids keep bind from mixing
   * them up.
   */
  @NonNull
  public final InlineSelectorPillView collectionsRecommendationsView;

  @NonNull
  public final LinearLayout photoSearchLayout;

  @NonNull
  public final ProgressBar progressIndicator;

  @NonNull
  public final SearchBar searchBar;

  @NonNull
  public final EmptyStateView searchEmptyStateView;

  @NonNull
  public final RecyclerView searchProductsRecyclerView;

  @NonNull
  public final InlineSelectorPillView searchRecommendationsView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, and only bind calls it after its last null check, which keeps every field present.
   */
  private ActivitySearchBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout barcodeScannerLayout, @NonNull CartIconView cartIconView,
      @NonNull InlineSelectorPillView collectionsRecommendationsView,
      @NonNull LinearLayout photoSearchLayout, @NonNull ProgressBar progressIndicator,
      @NonNull SearchBar searchBar, @NonNull EmptyStateView searchEmptyStateView,
      @NonNull RecyclerView searchProductsRecyclerView,
      @NonNull InlineSelectorPillView searchRecommendationsView, @NonNull TextView titleTextView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.barcodeScannerLayout = barcodeScannerLayout;
    this.cartIconView = cartIconView;
    this.collectionsRecommendationsView = collectionsRecommendationsView;
    this.photoSearchLayout = photoSearchLayout;
    this.progressIndicator = progressIndicator;
    this.searchBar = searchBar;
    this.searchEmptyStateView = searchEmptyStateView;
    this.searchProductsRecyclerView = searchProductsRecyclerView;
    this.searchRecommendationsView = searchRecommendationsView;
    this.titleTextView = titleTextView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, leaving layout params unset until the caller
    // attaches the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets the root take layout params from the
    // parent. Attachment then happens through addView only when asked, so a true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the children one by one, rewriting id before each lookup, so when a lookup returns null
   * and the block is left, id still holds that view's resource id. If the first ten lookups
   * succeed but toolbar is missing, id is R.id.toolbar and the message names toolbar. If
   * barcodeScannerLayout is missing, nothing else is searched.
   */
  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barcodeScannerLayout;
      LinearLayout barcodeScannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScannerLayout == null) {
        break missingId;
      }

      id = R.id.cartIconView;
      CartIconView cartIconView = ViewBindings.findChildViewById(rootView, id);
      if (cartIconView == null) {
        break missingId;
      }

      id = R.id.collectionsRecommendationsView;
      // Each result is assigned to its declared type, so a view with the right id but an
      // incompatible class throws ClassCastException rather than breaking out.
      InlineSelectorPillView collectionsRecommendationsView = ViewBindings.findChildViewById(rootView, id);
      if (collectionsRecommendationsView == null) {
        break missingId;
      }

      id = R.id.photoSearchLayout;
      LinearLayout photoSearchLayout = ViewBindings.findChildViewById(rootView, id);
      if (photoSearchLayout == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      ProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      id = R.id.searchBar;
      SearchBar searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchEmptyStateView;
      EmptyStateView searchEmptyStateView = ViewBindings.findChildViewById(rootView, id);
      if (searchEmptyStateView == null) {
        break missingId;
      }

      id = R.id.searchProductsRecyclerView;
      RecyclerView searchProductsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchProductsRecyclerView == null) {
        break missingId;
      }

      id = R.id.searchRecommendationsView;
      InlineSelectorPillView searchRecommendationsView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecommendationsView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Only reached once all eleven views are non-null. A root that is not a RelativeLayout fails
      // the cast here.
      return new ActivitySearchBinding((RelativeLayout) rootView, barcodeScannerLayout,
          cartIconView, collectionsRecommendationsView, photoSearchLayout, progressIndicator,
          searchBar, searchEmptyStateView, searchProductsRecyclerView, searchRecommendationsView,
          titleTextView, toolbar);
    }
    // Runs only after a break. Resolving the id to its resource name makes the
    // NullPointerException message point at the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
