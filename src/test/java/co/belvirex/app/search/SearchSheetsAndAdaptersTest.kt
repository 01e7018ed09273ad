/*
 * Drives the filter and sort bottom sheets and the filter adapters on a Robolectric
 * FragmentActivity, clicking views and checking the callbacks they invoke. Sheets are shown
 * through the activity's fragment manager, and each test waits with idleUntil for the sheet's view
 * before touching it. Adapters are exercised directly by creating and binding view holders against
 * a bare FrameLayout parent. The last test only checks that the products-list and search layouts
 * inflate with their expected ids.
 */
package co.belvirex.app.search

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import co.belvirex.app.R
import co.belvirex.app.idleUntil
import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.search.databinding.ActivityProductsListBinding
import co.belvirex.app.search.databinding.ActivitySearchBinding
import co.belvirex.app.search.modules.filters.FilterDialogBottomSheet
import co.belvirex.app.search.modules.filters.FilterViewModel
import co.belvirex.app.search.modules.productsList.SortDialogBottomSheet
import co.belvirex.app.search.utils.adapters.CollectionFilterAdapter
import co.belvirex.app.search.utils.adapters.FilterCategoryAdapter
import co.belvirex.app.search.utils.adapters.SearchFilterAdapter
import co.belvirex.app.search.utils.adapters.SearchFilterCategoryAdapter
import co.belvirex.app.search.utils.pokos.FilterDialogData
import co.belvirex.commondomain.settings.Filter
import co.belvirex.commondomain.settings.FilterCategory
import co.belvirex.datamodel.models.sort.BaseSortOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchSheetsAndAdaptersTest {

    /**
     * JUnit creates a new test instance per test, so each test gets its own activity and fragment
     * manager.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Returns new objects on each call, so a selection set on one copy never shows up in another.
     */
    private fun categories() = listOf(
        FilterCategory("Color", listOf(Filter("Blue", 3), Filter("Red", 2))),
        FilterCategory("Size", listOf(Filter("M", 0)))
    )

    /**
     * A RecyclerView creates holders only once measured and laid out. measure(0, 0) passes
     * unspecified specs, and the 1080 by 1920 layout gives room for the first rows; the !! fails
     * if the position was not laid out.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0); layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun filterSheetTogglesClearsAndApplies() {
        var applied: FilterQuery? = null
        val sheet = FilterDialogBottomSheet { applied = it }
        sheet.show(activity.supportFragmentManager, "filters")
        idleUntil { sheet.view != null }
        // The Search data carries the query "e", a list with Red, and two categories. The outer
        // list gets one row per category, two here, and each row nests its own RecyclerView of
        // filters.
        sheet.updateFilterCategories(FilterDialogData.Search("e", listOf(Filter("Red", 2)), categories()))
        idleUntil { sheet.requireView().findViewById<RecyclerView>(R.id.filterOptions).adapter?.itemCount == 2 }
        val colors = sheet.requireView().findViewById<RecyclerView>(R.id.filterOptions).row(0).findViewById<RecyclerView>(R.id.categoryFilters)

        // Row 0 of the Color list is Blue; clicking it turns the row into a checked
        // CheckedTextView.
        colors.row(0).performClick()
        idleUntil { (colors.row(0) as TextView).let { it is android.widget.CheckedTextView && it.isChecked } }
        sheet.requireView().findViewById<View>(R.id.applyButton).performClick()
        // Apply hands back a Search query with the same text, holding only the Color category with
        // both its filters; Size is not in it. The sheet then blanks the button text and shows the
        // progress indicator instead of closing.
        assertEquals(FilterQuery.Search("e", listOf(FilterCategory("Color", listOf(Filter("Blue", 3), Filter("Red", 2))))), applied)
        assertEquals("", sheet.requireView().findViewById<TextView>(R.id.applyButton).text.toString())
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.progressIndicator).visibility)

        sheet.requireView().findViewById<View>(R.id.clearButton).performClick()
        // Clear unchecks the rows, including Red in row 1.
        idleUntil { !(colors.row(1) as android.widget.CheckedTextView).isChecked }

        val empty = FilterDialogBottomSheet { }
        empty.show(activity.supportFragmentManager, "empty")
        idleUntil { empty.view != null }
        // With no categories, the sheet shows its error state and relabels the apply button "Keep
        // shopping". Clicking the button dismisses the sheet.
        empty.updateFilterCategories(FilterDialogData.Search("zzz", emptyList(), emptyList()))
        idleUntil { empty.requireView().findViewById<View>(R.id.errorState).visibility == View.VISIBLE }
        empty.requireView().findViewById<TextView>(R.id.applyButton).let {
            assertEquals("Keep shopping", it.text.toString())
            it.performClick()
        }
        idleUntil { activity.supportFragmentManager.findFragmentByTag("empty") == null }
    }

    @Test
    fun sortSheetHandsBackTheChosenOption() {
        val options = listOf(BaseSortOption("manual", "Featured"), BaseSortOption("title-ascending", "Name"), BaseSortOption("price-ascending", "Price"))
        var chosen: Pair<Int, BaseSortOption>? = null
        fun open() = SortDialogBottomSheet({ index, option -> chosen = index to option }, options).also {
            it.show(activity.supportFragmentManager, "sort")
            idleUntil { it.view != null }
        }

        // Applying without picking a row returns index 0 with the first option.
        open().requireView().findViewById<View>(R.id.applyButton).performClick()
        assertEquals(0 to options[0], chosen)

        val sheet = open()
        val list = sheet.requireView().findViewById<ListView>(R.id.sortListView)
        // A row is picked by clicking the view the ListView adapter builds for position 2; apply
        // then returns that index and option and closes the sheet.
        list.adapter.getView(2, null, list).performClick()
        sheet.requireView().findViewById<View>(R.id.applyButton).performClick()
        assertEquals(2 to options[2], chosen)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("sort") == null }

        // Sheets open when the activity is re-created have lost their callbacks: they close.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        SortDialogBottomSheet({ _, _ -> }, options).show(controller.get().supportFragmentManager, "sort")
        FilterDialogBottomSheet { }.show(controller.get().supportFragmentManager, "filters")
        // Both sheets are added before the recreation, so their removal afterwards is what shows
        // the sheets closing.
        idleUntil { controller.get().supportFragmentManager.fragments.size == 2 }
        controller.recreate()
        idleUntil { controller.get().supportFragmentManager.fragments.isEmpty() }
    }

    @Test
    fun filterAdaptersReportTaps() {
        val parent = FrameLayout(activity)
        val blue = Filter("Blue", 3)
        CollectionFilterAdapter(listOf(blue), FilterViewModel()).let { adapter ->
            val holder = adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, 0) }
            // A tap on a CollectionFilterAdapter row toggles isSelected on the very Filter
            // instance passed in.
            holder.itemView.performClick()
        }
        assertTrue(blue.isSelected)

        val taps = mutableListOf<Pair<String, Filter>>()
        val searchAdapter = SearchFilterCategoryAdapter(categories()) { title, filter -> taps.add(title to filter) }
        val rows = (0..1).map { position ->
            val holder = searchAdapter.createViewHolder(parent, 0).also { searchAdapter.bindViewHolder(it, position) }
            val child = holder.itemView.findViewById<RecyclerView>(R.id.categoryFilters).adapter!!
            child.createViewHolder(parent, 0).also { child.bindViewHolder(it, 0) }.itemView
        }
        // Row 0 of Color is Blue with an amount of 3 and reports its tap with the category title.
        // Row 0 of Size is M with an amount of 0 and gets no click listener at all.
        rows[0].performClick()
        assertFalse(rows[1].hasOnClickListeners())
        val sizes = SearchFilterAdapter(FilterCategory("Size", listOf(Filter("S", 2), Filter("M", 0)))) { taps.add("Size" to it) }
        // The holder is bound to S and then rebound to M, whose amount is 0, so a reused holder
        // must lose the listener it had. The single entry in taps proves this click added nothing.
        sizes.createViewHolder(parent, 0).also { sizes.bindViewHolder(it, 0); sizes.bindViewHolder(it, 1) }.itemView.performClick()
        assertEquals(listOf("Color" to Filter("Blue", 3)), taps)

        val categoryAdapter = FilterCategoryAdapter(ArrayList(categories()), FilterViewModel())
        val updated = categories()[1].also { it.filters[0].isSelected = true }
        // The update lists only Size, yet its selection lands at index 1, where Size sits in the
        // adapter. Categories are therefore not matched by their index in the update list.
        categoryAdapter.updateCategories(listOf(updated))
        assertTrue(categoryAdapter.filterCategories[1].filters[0].isSelected)
    }

    @Test
    fun inflatesProductsListAndSearchLayouts() {
        val inflater = LayoutInflater.from(activity)
        assertEquals(R.id.recyclerView, ActivityProductsListBinding.inflate(inflater).recyclerView.id)
        assertEquals(R.id.searchBar, ActivitySearchBinding.inflate(inflater).searchBar.id)
    }
}
