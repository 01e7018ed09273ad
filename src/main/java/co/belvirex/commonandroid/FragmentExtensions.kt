package co.belvirex.commonandroid

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * The fragment's view model of type [VM], built by [factory] the first time.
 */
inline fun <reified VM : ViewModel> Fragment.createViewModel(crossinline factory: () -> VM): VM =
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = factory() as T
    })[VM::class.java]
