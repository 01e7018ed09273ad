/*
 * Shows the browse screen: a list of collections loaded through the view model, plus a search bar
 * and optional barcode and photo search entries. When the view is created, it registers LiveData
 * observers and then asks the view model to fetch. After that, each list state rebuilds the
 * RecyclerView adapter, and the loading flag toggles the progress indicator. Taps on a collection
 * or on the search bar become Intents, and these all go through launchResult. That method starts
 * them with a scene transition and passes any result to getActivityResult.
 */
package co.belvirex.app.collectionlist

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.ViewModelProvider
import co.belvirex.app.collectionlist.databinding.FragmentCollectionListBinding
import co.belvirex.app.collectionlist.listeners.OnCollectionItemClickListener
import co.belvirex.app.collectionlist.pokos.CollectionListState
import co.belvirex.app.collectionlist.viewHolders.CollectionListAdapter
import co.belvirex.app.modules.base.BaseFragmentBinding
import co.belvirex.app.utils.analytics.AnalyticsHelper
import co.belvirex.app.utils.analytics.AnalyticsInterface
import co.belvirex.app.utils.extensions.shopify.toBelvirexCollection
import co.belvirex.commonandroid.extensions.getActivityResult
import co.belvirex.commonandroid.extensions.view.gone
import co.belvirex.commonandroid.extensions.view.visible
import co.belvirex.commonandroid.setupObserver
import co.belvirex.commonui.listeners.SearchBarListener
import co.belvirex.utilities.Logger
import co.belvirex.utilities.enums.AddressableActivities
import com.bumptech.glide.Glide

class CollectionListFragment :
    BaseFragmentBinding<FragmentCollectionListBinding>(),
    OnCollectionItemClickListener,
    SearchBarListener {

    /**
     * Created on first access, which happens in onViewCreated, and scoped to this fragment through
     * ViewModelProvider(this).
     */
    private val viewModel: CollectionListViewModel by lazy {
        ViewModelProvider(this).get(CollectionListViewModel::class.java)
    }
    private val analyticsHelper: AnalyticsInterface by lazy {
        AnalyticsHelper.getInstance()
    }

    private val collectionListNavigator: CollectionListNavigator by lazy {
        CollectionListNavigator()
    }

    //region LIFECYCLE
    private val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { activityResult ->
        try {
            // The launcher is built in a property initializer, so it is registered before the
            // fragment is created, as registerForActivityResult requires. Any failure while
            // handling the result is logged instead of being thrown.
            requireContext().getActivityResult(activityResult)
        } catch (e: Exception) {
            Logger.logError(Logger.getTAG(this), e.message, e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCollectionListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached before fetchCollections is called, so the loading and state
        // updates that the fetch produces reach the views.
        registerObservers()
        viewModel.fetchCollections()
        analyticsHelper.logBrowseOpened()
    }

    override fun onDestroyView() {
        // Clearing the adapter before the view goes away drops its hold on the Glide request
        // manager and on this fragment as a listener.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }
    //endregion

    //region OBSERVERS
    private fun registerObservers() = with(viewModel) {
        setupObserver(collectionListStateLiveData to ::collectionListStateObserver)
        setupObserver(loadingLiveData to ::loadingObserver)
    }

    private fun loadingObserver(loading: Boolean) = when (loading) {
        true -> binding.progressIndicator.visible()
        false -> binding.progressIndicator.gone()
    }

    /**
     * Every state builds a fresh adapter instead of updating the current one, so the whole list is
     * rebound and the layout animation replays. The fragment is passed twice because it implements
     * both listener interfaces.
     */
    private fun collectionListStateObserver(state: CollectionListState) {
        binding.recyclerView.adapter = CollectionListAdapter(
            Glide.with(this),
            this,
            this,
            state.showBarcodeScanner,
            state.showPhotoSearch
        ).apply {
            setCollectionItems(state.collectionItems)
        }
        binding.recyclerView.scheduleLayoutAnimation()
    }
    //endregion

    //region LISTENERS AND OBSERVERS
    override fun onCollectionItemClick(collectionItem: CollectionItem) {
        val context = requireContext()
        val activityIntent = when {
            // A null navigation item, null sub-items or an empty list all open the product list.
            // For example, an item with three sub-items goes to the sub-items screen instead.
            collectionItem.navigationItem?.subItems.isNullOrEmpty() -> {
                val tapCollection = collectionItem.collection.toBelvirexCollection()
                analyticsHelper.logBrowseCollectionClicked(tapCollection)
                collectionListNavigator.getProductListActivityIntent(
                    context,
                    tapCollection
                )
            }
            else -> {
                // With a null title the analytics event is skipped, but the sub-items screen still
                // opens.
                collectionItem.title?.let {
                    analyticsHelper.logBrowseSubMenuCollectionOpened(it)
                }
                collectionListNavigator.getSubItemsActivityIntent(
                    context,
                    collectionItem
                )
            }
        }

        launchResult(activityIntent)
    }

    override fun onSearchBarClicked(view: View) {
        analyticsHelper.logSearchBarBlockClicked()
        // The search bar event is logged first. If the fragment has no context, the return exits
        // this method without launching anything.
        launchResult(
            intent = AddressableActivities.SEARCH_ACTIVITY.getIntentFor(
                context?.packageName ?: return
            )
        )
    }

    private fun launchResult(intent: Intent) {
        // The options are built outside the try, so only failures from launch itself are caught
        // and logged.
        val options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity())
        try {
            startForResult.launch(intent, options)
        } catch (ex: Exception) {
            Logger.logError(Logger.getTAG(this), ex.message, ex)
        }
    }
    //endregion
}
