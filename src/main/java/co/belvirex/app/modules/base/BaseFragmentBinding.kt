package co.belvirex.app.modules.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * A fragment whose subclass sets [_binding] in onCreateView; it is cleared with the view.
 */
abstract class BaseFragmentBinding<VB : ViewBinding> : Fragment() {
    protected var _binding: VB? = null
    protected val binding: VB
        get() = _binding!!

    /** The fragment's view model of type [VM], made on first use. */
    protected inline fun <reified VM : ViewModel> viewModel(): Lazy<VM> = lazy { ViewModelProvider(this)[VM::class.java] }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
