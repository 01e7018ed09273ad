/*
 * Dagger wiring for the search feature. The module binds SearchFeatureInterface to SearchFeature,
 * whose constructor takes the Application that the builder must receive before build.
 */
package co.belvirex.app.di.dynamicfeatures.dagger

import android.app.Application
import co.belvirex.app.di.dynamicfeatures.interfaces.SearchFeatureInterface
import dagger.Binds
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import javax.inject.Inject

class SearchFeature @Inject constructor(val application: Application) : SearchFeatureInterface

@Module
interface SearchFeatureModule {
    @Binds
    fun bindSearchFeature(feature: SearchFeature): SearchFeatureInterface
}

@Component(modules = [SearchFeatureModule::class])
interface SearchFeatureComponent {
    fun searchFeature(): SearchFeatureInterface

    @Component.Builder
    interface Builder {
        /**
         * Without this instance, build cannot create SearchFeature.
         */
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): SearchFeatureComponent
    }
}
