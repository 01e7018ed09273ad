/*
 * Shows filter categories in a bottom sheet and passes the chosen query to the applyFilters
 * callback through the view model. When the view is created, the sheet is expanded, observers are
 * registered, and the view model is initialised with the callback, in that order. The first
 * category list either builds the adapter or switches the sheet to an error state. Later lists
 * update that same adapter. updateFilterCategories loads new data and wires the clear and apply
 * buttons.
 */
package co.belvirex.app.search.modules.filters

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import co.belvirex.app.R
import co.belvirex.app.BelvirexBaseApplication
import co.belvirex.app.models.filter.FilterQuery
import co.belvirex.app.search.R as SearchR
import co.belvirex.app.search.databinding.FilterDialogBottomSheetBinding
import co.belvirex.app.search.utils.adapters.SearchFilterCategoryAdapter
import co.belvirex.app.search.utils.pokos.FilterDialogData
import co.belvirex.commonandroid.createViewModel
import co.belvirex.commonandroid.setupObserver
import co.belvirex.commonandroid.extensions.view.setSafeOnClickListener
import co.belvirex.commonandroid.extensions.view.setVisible
import co.belvirex.commondomain.settings.FilterCategory
import co.belvirex.commonui.base.BaseBottomSheetDialogFragment

class FilterDialogBottomSheet(private val applyFilters: (FilterQuery) -> Unit) :
    BaseBottomSheetDialogFragment<FilterDialogBottomSheetBinding>() {

    /** The system re-creates a restored sheet through this; it closes at once (BaseBottomSheetDialogFragment). */
    constructor() : this({})

    /**
     * The view model is lazy because requireActivity only works once the fragment is attached, so
     * the view model must not be touched before then.
     */
    private val viewModel: FilterDialogBottomSheetViewModel by lazy {
        createViewModel {
            FilterDialogBottomSheetViewModel(
                belvirexApp = requireActivity().application as BelvirexBaseApplication,
            )
        }
    }

    /**
     * This stays null until the first non-empty category list arrives, so category updates that
     * come earlier are dropped.
     */
    private var adapter: SearchFilterCategoryAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FilterDialogBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        registerObservers()
        // The view model starts after the observers are registered, so any values it posts while
        // starting are observed.
        viewModel.init(applyFilters)
    }

    private fun registerObservers() {
        setupObserver(viewModel.filterCategoriesLiveData to ::filterCategoriesObserver)
        setupObserver(viewModel.updateCategoriesLiveData to ::updateCategoriesObserver)
    }

    private fun filterCategoriesObserver(filterCategoryList: List<FilterCategory>?) {
        // A null list and an empty list both lead to the error view.
        if (filterCategoryList.isNullOrEmpty()) {
            setupErrorView()
        } else {
            adapter = SearchFilterCategoryAdapter(
                filterCategoryList,
                viewModel::onFilterOptionSelected,
            )
            binding.filterOptions.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }

    private fun setupErrorView() {
        binding.apply {
            title.isVisible = false
            clearButton.isVisible = false
            dividerView.isVisible = false
            errorState.isVisible = true
            // In the error state the apply button closes the sheet instead of applying filters.
            applyButton.setText(R.string.checkout_keep_shopping)
            applyButton.setOnClickListener { dismiss() }
        }
    }

    private fun updateCategoriesObserver(updatedCategories: List<FilterCategory>) {
        adapter?.updateCategories(updatedCategories)
    }

    private fun setupView() {
        (view?.parent as? FrameLayout)?.apply {
            setBackgroundResource(SearchR.drawable.top_corners_rounded_bg)
            // The parent is stretched to full height and the sheet opens fully expanded, not at
            // its peek height.
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
            BottomSheetBehavior.from<FrameLayout>(this).state =
                BottomSheetBehavior.STATE_EXPANDED
        }

        binding.closeButton.setSafeOnClickListener { dismiss() }
    }

    /**
     * Updates the filter options that are displayed in the bottom sheet.
     */
    fun updateFilterCategories(
        filterDialogData: FilterDialogData.Search,
    ) {
        // The binding is used below, so call this only while the fragment's view exists.
        viewModel.updateFilterCategories(filterDialogData)

        binding.apply {
            clearButton.paintFlags = clearButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            clearButton.setSafeOnClickListener { viewModel.clearFilters() }

            progressIndicator.setVisible(false)
            applyButton.setText(R.string.common_apply)
            applyButton.setSafeOnClickListener {
                // The button text is cleared and a progress indicator shown while the view model
                // applies the filters.
                applyButton.text = ""
                progressIndicator.setVisible(true)
                viewModel.applyFilters()
            }
        }
    }
}
