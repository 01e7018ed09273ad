/*
 * Pairs a Storefront collection with an optional navigation item and makes the pair Parcelable so
 * it can be passed as an Intent extra. The collection is written as a Serializable and the
 * navigation item as a Parcelable.
 */
package co.belvirex.app.collectionlist

import android.os.Parcel
import android.os.Parcelable
import co.belvirex.app.utils.extensions.shopify.getFilteredTitle
import co.belvirex.commondomain.settings.NavigationItem
import com.shopify.buy3.Storefront

data class CollectionItem(
    val collection: Storefront.Collection,
    val navigationItem: NavigationItem?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(collection)
        parcel.writeParcelable(navigationItem, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CollectionItem> {
        /**
         * Fields are read back in the same order writeToParcel wrote them, collection first and
         * navigation item second.
         */
        override fun createFromParcel(parcel: Parcel): CollectionItem {
            return CollectionItem(
                collection = parcel.readSerializable() as Storefront.Collection,
                navigationItem = parcel.readParcelable(
                    CollectionItem::class.java.classLoader
                )
            )
        }

        override fun newArray(size: Int): Array<CollectionItem?> = arrayOfNulls(size)
    }

    /**
     * The navigation item's title wins, and the filtered collection title is used only when there
     * is no navigation item or its title is null.
     */
    val title get() = navigationItem?.title ?: collection.getFilteredTitle()
}
