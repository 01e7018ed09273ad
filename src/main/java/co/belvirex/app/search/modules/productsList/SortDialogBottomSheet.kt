/*
 * Shows a given list of sort options in a bottom sheet and reports the chosen one through a
 * callback. Tapping a row only records it: onSortClick stores the option and marks its index in
 * the adapter. The apply button then passes that index and option to onItemSelected and dismisses
 * the sheet. The close icon dismisses it without reporting anything.
 */
package co.belvirex.app.search.modules.productsList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import co.belvirex.app.search.R
import co.belvirex.app.search.databinding.SortBottomSheetLayoutBinding
import co.belvirex.app.search.utils.adapters.SortSearchAdapter
import co.belvirex.commonui.base.BaseBottomSheetDialogFragment
import co.belvirex.datamodel.models.sort.BaseSortOption

class SortDialogBottomSheet(
    private val onItemSelected: (Int, BaseSortOption) -> Unit,
    private val items: List<BaseSortOption>,
) : BaseBottomSheetDialogFragment<SortBottomSheetLayoutBinding>() {

    /**
     * The system re-creates a restored sheet through this; it closes at once
     * (BaseBottomSheetDialogFragment), so its blank option is never shown.
     */
    constructor() : this({ _, _ -> }, listOf(BaseSortOption("", "")))

    private var sortSelectorAdapter: SortSearchAdapter? = null

    /**
     * items.first() throws on an empty list, so callers must pass at least one option. It is also
     * the option reported if apply is pressed before any tap while the adapter already holds an
     * index.
     */
    private var selectedSortOption = items.first()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SortBottomSheetLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private fun setupView() {
        // An existing adapter is reused when the view is rebuilt. It stays null if the fragment
        // has no context, which leaves the list empty.
        sortSelectorAdapter = sortSelectorAdapter ?: context?.let {
            SortSearchAdapter(
                it,
                { index, sortOption -> onSortClick(index, sortOption) },
                items
            )
        }

        with(binding) {
            sortListView.adapter = sortSelectorAdapter

            closeDialogImageView.setOnClickListener {
                dismiss()
            }

            applyButton.setOnClickListener {
                // Nothing happens until the adapter has a selected index, so apply does nothing
                // before a selection.
                sortSelectorAdapter?.selectedIndex?.let { selectedItem ->
                    applySelectedSortOption(selectedItem, selectedSortOption)
                }
            }
        }

        // Apply rounded corners
        when (val parent = view?.parent) {
            is FrameLayout -> parent.setBackgroundResource(R.drawable.top_corners_rounded_bg)
        }
    }

    private fun onSortClick(index: Int, sortOption: BaseSortOption) {
        selectedSortOption = sortOption
        sortSelectorAdapter?.selectedIndex = index
    }

    private fun applySelectedSortOption(index: Int, sortOption: BaseSortOption) {
        onItemSelected.invoke(index, sortOption)
        dismiss()
    }

    companion object {
        const val TAG = "SortDialogBottomSheet"
    }
}
