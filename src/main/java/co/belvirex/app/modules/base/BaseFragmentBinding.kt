package co.belvirex.app.modules.base

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * A fragment whose subclass sets [_binding] in onCreateView; it is cleared with the view.
 */
abstract class BaseFragmentBinding<VB : ViewBinding> : Fragment() {
    protected var _binding: VB? = null
    protected val binding: VB
        get() = _binding!!

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
