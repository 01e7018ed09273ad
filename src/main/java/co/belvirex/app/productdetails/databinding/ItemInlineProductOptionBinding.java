/*
 * Wraps the item_inline_product_option layout, whose root is itself an InlineSelectorPillView, so
 * getRoot and the one public field return the same object. Both inflate overloads go through bind,
 * which only casts the root and never searches for children.
 */
package co.belvirex.app.productdetails.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import co.belvirex.app.productdetails.R;
import co.belvirex.commonui.customviews.InlineSelectorPillView;

public final class ItemInlineProductOptionBinding implements ViewBinding {
  @NonNull
  private final InlineSelectorPillView rootView;

  @NonNull
  public final InlineSelectorPillView inlineProductOption;

  private ItemInlineProductOptionBinding(@NonNull InlineSelectorPillView rootView,
      @NonNull InlineSelectorPillView inlineProductOption) {
    this.rootView = rootView;
    this.inlineProductOption = inlineProductOption;
  }

  @Override
  @NonNull
  public InlineSelectorPillView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInlineProductOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInlineProductOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attaching
    // happens by hand below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_inline_product_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInlineProductOptionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the layout root is any other view type.
    InlineSelectorPillView inlineProductOption = (InlineSelectorPillView) rootView;

    return new ItemInlineProductOptionBinding((InlineSelectorPillView) rootView, inlineProductOption
    );
  }
}
