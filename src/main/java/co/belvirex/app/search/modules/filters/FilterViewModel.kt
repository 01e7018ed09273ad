package co.belvirex.app.search.modules.filters

import androidx.lifecycle.ViewModel
import co.belvirex.commondomain.settings.Filter

/**
 * The filter screen's choices: a tapped filter is chosen, or unchosen when it was.
 */
class FilterViewModel : ViewModel() {
    fun onFilterClick(filter: Filter) {
        filter.isSelected = !filter.isSelected
    }
}
