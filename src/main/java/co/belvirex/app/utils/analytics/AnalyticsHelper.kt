package co.belvirex.app.utils.analytics

import co.belvirex.datamodel.models.commerce.BelvirexCollection
import com.belvirex.tracker.Tracker
import com.belvirex.tracker.events.CollectionViewSource

interface AnalyticsInterface {
    fun logBrowseOpened()

    fun logBrowseCollectionClicked(collection: BelvirexCollection)

    fun logBrowseSubMenuCollectionOpened(title: String)

    fun logSearchBarBlockClicked()

    fun logCollectionViewed(collection: BelvirexCollection, viewSource: CollectionViewSource?)
}

/**
 * Hands the app's analytics events to the tracker.
 */
class AnalyticsHelper private constructor(private val tracker: Tracker) : AnalyticsInterface {

    override fun logBrowseOpened() = tracker.track("browse_opened")

    override fun logBrowseCollectionClicked(collection: BelvirexCollection) =
        tracker.track("browse_collection_clicked", collection.properties())

    override fun logBrowseSubMenuCollectionOpened(title: String) =
        tracker.track("browse_sub_menu_opened", mapOf("title" to title))

    override fun logSearchBarBlockClicked() = tracker.track("search_bar_clicked")

    override fun logCollectionViewed(collection: BelvirexCollection, viewSource: CollectionViewSource?) =
        tracker.track("collection_viewed", collection.properties() + ("source" to viewSource?.name))

    private fun BelvirexCollection.properties() = mapOf("collectionId" to id, "collectionName" to displayTitle)

    companion object {
        private val instance = AnalyticsHelper(Tracker)

        fun getInstance(): AnalyticsInterface = instance

        fun newInstance(): AnalyticsInterface = AnalyticsHelper(Tracker)
    }
}
