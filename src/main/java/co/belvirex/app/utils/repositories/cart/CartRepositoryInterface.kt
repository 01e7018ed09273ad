package co.belvirex.app.utils.repositories.cart

import androidx.lifecycle.LiveData

interface CartRepositoryInterface {
    val itemsCountLiveData: LiveData<Int>
}
