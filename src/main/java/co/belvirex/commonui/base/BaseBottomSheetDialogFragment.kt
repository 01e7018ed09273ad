package co.belvirex.commonui.base

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet whose subclass sets [_binding] in onCreateView; it is cleared with the view.
 */
abstract class BaseBottomSheetDialogFragment<VB : ViewBinding> : BottomSheetDialogFragment() {
    protected var _binding: VB? = null
    protected val binding: VB
        get() = _binding!!

    /** A sheet that the system re-creates (a rotation, a restored process) has lost its callbacks, so it closes. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
