/*
 * Hosts CollectionListFragment in a FragmentActivity and checks that it loads three rows. It then
 * checks that tapping a collection, a menu with sub items and the search bar starts the expected
 * activities with the expected extras and tracker events. SubItemsActivity is then run from the
 * captured intent. Last, a tap whose target activity can't be resolved must start nothing and be
 * logged by the fragment.
 */
package co.belvirex.app.collectionlist

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.collectionlist.subitems.SubItemsActivity
import co.belvirex.app.idleUntil
import co.belvirex.app.startServerAndConfiguration
import co.belvirex.commondomain.settings.NavigationItem
import co.belvirex.datamodel.models.commerce.BelvirexCollection
import co.belvirex.standin.StandInServer
import com.belvirex.tracker.Tracker
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CollectionListFragmentTest {

    @After
    fun tearDown() = StandInServer.stop()

    @Test
    fun browsesCollectionsSubItemsAndSearch() {
        startServerAndConfiguration()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow makes the fragment's views exist as soon as this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CollectionListFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(co.belvirex.app.collectionlist.R.id.recyclerView)
        val progress = activity.findViewById<View>(co.belvirex.app.collectionlist.R.id.progressIndicator)
        // The indicator shows before the data arrives.
        assertEquals(View.VISIBLE, progress.visibility)
        idleUntil { list.adapter?.itemCount == 3 && progress.visibility == View.GONE }
        // Layout is needed before view holders can be looked up by position.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        // nextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        fun started() = shadowOf(activity).nextStartedActivity

        row(2).performClick()
        started().let {
            assertEquals("co.belvirex.app.search.modules.productsList.ProductsListActivity", it.component?.className)
            assertEquals("All", (it.getSerializableExtra("collection") as BelvirexCollection).displayTitle)
            // The source extra is compared through toString().
            assertEquals("collections_list", it.getSerializableExtra("source").toString())
        }

        row(1).performClick()
        val subItems = started()
        assertEquals(SubItemsActivity::class.java.name, subItems.component?.className)
        // A row with sub items opens SubItemsActivity with the row's title.
        assertEquals("Women", subItems.getStringExtra("title"))

        row(0).findViewById<View>(co.belvirex.app.collectionlist.R.id.searchBar).performClick()
        assertEquals("co.belvirex.app.search.modules.search.SearchActivity", started().component?.className)
        // Row 0 holds the search bar, and photo search is hidden.
        assertEquals(View.GONE, row(0).findViewById<View>(co.belvirex.app.collectionlist.R.id.photoSearchButton).visibility)
        assertEquals(
            listOf("browse_opened", "browse_collection_clicked", "browse_sub_menu_opened", "search_bar_clicked"),
            Tracker.events.map { it.first }.takeLast(4)
        )

        // Starts SubItemsActivity from a copy of the intent the fragment built.
        val subActivity = Robolectric.buildActivity(SubItemsActivity::class.java, Intent(subItems)).setup().get()
        val subList = subActivity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        // Positions 1 and 2 hold the two sub items.
        assertEquals(listOf("Dresses", "Jackets"), (1..2).map { (subList.adapter.getItem(it) as String) })
        subList.performItemClick(null, 2, 0)
        // Tapping the second sub item opens its collection by raw id.
        assertEquals("12", shadowOf(subActivity).nextStartedActivity.getStringExtra("collectionRawId"))
        assertEquals(2, subItems.getParcelableExtra<NavigationItem>("navigationItem")?.subItems?.size)

        // With activity checking on, Robolectric throws ActivityNotFoundException for intents no
        // registered activity can handle.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row(2).performClick()
        assertEquals(null, started())
        // The exception is logged under the fragment's tag instead of escaping the click.
        assertEquals(true, ShadowLog.getLogsForTag("CollectionListFragment").any { it.throwable is android.content.ActivityNotFoundException })
    }
}
