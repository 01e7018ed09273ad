/*
 * Navigation entry that Gson parses from JSON and that Android passes between components as a
 * Parcelable, nested through subItems. writeToParcel and the Parcel constructor must keep the same
 * field order. Sub items are written and rebuilt recursively through CREATOR.
 */
package co.belvirex.commondomain.settings

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class NavigationItem(
    @SerializedName("title")
    @Expose
    var title: String? = null,

    @SerializedName("image")
    @Expose
    var imageUrl: String? = null,

    @SerializedName("collectionId")
    @Expose
    var collectionId: Long? = null,

    @SerializedName("items")
    @Expose
    var subItems: List<NavigationItem>? = null,

    @SerializedName("isTitleHidden")
    @Expose
    var isTitleHidden: Boolean? = null
) : Parcelable {
    /**
     * Reads title, imageUrl, collectionId, subItems, isTitleHidden in writeToParcel's order.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        imageUrl = parcel.readString()
        // readValue and writeValue carry a type marker, so a null collectionId comes back as null.
        collectionId = parcel.readValue(Long::class.java.classLoader) as? Long
        // A null list written by writeTypedList reads back as null, and each element is rebuilt
        // through CREATOR.
        subItems = parcel.createTypedArrayList(CREATOR)
        isTitleHidden = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Leaves isTitleHidden null, so showTitle is true.
     */
    constructor(
        title: String?,
        imageUrl: String?,
        collectionId: Long?,
        subItems: List<NavigationItem>?
    ) : this() {
        this.title = title
        this.imageUrl = imageUrl
        this.collectionId = collectionId
        this.subItems = subItems
    }

    /**
     * Null counts as shown, and only an explicit true hides the title.
     */
    val showTitle: Boolean
        get() = isTitleHidden != true

    // Falls back to the first sub item's collection when this item has none
    val itemId: Long
        get() = collectionId ?: subItems?.firstOrNull()?.collectionId ?: 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(imageUrl)
        parcel.writeValue(collectionId)
        parcel.writeTypedList(subItems)
        parcel.writeValue(isTitleHidden)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<NavigationItem> {
        override fun createFromParcel(parcel: Parcel): NavigationItem {
            return NavigationItem(parcel)
        }

        override fun newArray(size: Int): Array<NavigationItem?> {
            return arrayOfNulls(size)
        }
    }
}
