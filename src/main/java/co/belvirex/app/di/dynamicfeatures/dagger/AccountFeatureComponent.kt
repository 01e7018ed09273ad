/*
 * Dagger wiring for the account feature. The module binds AccountFeatureInterface to
 * AccountFeature, whose constructor takes the Application that the builder must receive before
 * build.
 */
package co.belvirex.app.di.dynamicfeatures.dagger

import android.app.Application
import co.belvirex.app.di.dynamicfeatures.interfaces.AccountFeatureInterface
import dagger.Binds
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import javax.inject.Inject

class AccountFeature @Inject constructor(val application: Application) : AccountFeatureInterface

@Module
interface AccountFeatureModule {
    @Binds
    fun bindAccountFeature(feature: AccountFeature): AccountFeatureInterface
}

@Component(modules = [AccountFeatureModule::class])
interface AccountFeatureComponent {
    fun accountFeature(): AccountFeatureInterface

    @Component.Builder
    interface Builder {
        /**
         * Without this instance, build cannot create AccountFeature.
         */
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AccountFeatureComponent
    }
}
