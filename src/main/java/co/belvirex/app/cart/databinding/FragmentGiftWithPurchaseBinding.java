/*
 * Holds typed references to the gift-with-purchase screen's views, so callers need no id lookups.
 * The static inflate builds the layout and hands its root to the private constructor, which looks
 * up each view once by id under that root. The fields are final, so they stay tied to that one
 * inflated tree. getRoot returns the inflated root for the fragment to show.
 */
package co.belvirex.app.cart.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.belvirex.app.cart.R;
import co.belvirex.commonandroid.extensions.view.ViewExtensionsKt;

/**
 * Typed references to the views of fragment_gift_with_purchase.
 */
public final class FragmentGiftWithPurchaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button giftProductAddToCart;

  @NonNull
  public final RecyclerView giftProductOptions;

  @NonNull
  public final ImageView giftWithPurchaseClose;

  @NonNull
  public final View giftWithPurchaseHeader;

  @NonNull
  public final RecyclerView giftWithPurchaseProducts;

  @NonNull
  public final TextView giftWithPurchaseTitle;

  @NonNull
  public final ProgressBar progressIndicator;

  /**
   * Only inflate calls this; every field is set here from the child of the root with the matching
   * id.
   */
  private FragmentGiftWithPurchaseBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.giftProductAddToCart = ViewExtensionsKt.requireChild(rootView, R.id.giftProductAddToCart);
    this.giftProductOptions = ViewExtensionsKt.requireChild(rootView, R.id.giftProductOptions);
    this.giftWithPurchaseClose = ViewExtensionsKt.requireChild(rootView, R.id.giftWithPurchaseClose);
    this.giftWithPurchaseHeader = ViewExtensionsKt.requireChild(rootView, R.id.giftWithPurchaseHeader);
    this.giftWithPurchaseProducts = ViewExtensionsKt.requireChild(rootView, R.id.giftWithPurchaseProducts);
    this.giftWithPurchaseTitle = ViewExtensionsKt.requireChild(rootView, R.id.giftWithPurchaseTitle);
    this.progressIndicator = ViewExtensionsKt.requireChild(rootView, R.id.progressIndicator);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGiftWithPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the root still gets its layout params from parent; it
    // is added by hand below only when asked.
    View root = inflater.inflate(R.layout.fragment_gift_with_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast holds as long as the layout's root element is a LinearLayout.
    return new FragmentGiftWithPurchaseBinding((LinearLayout) root);
  }
}
