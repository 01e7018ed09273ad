/*
 * Dagger wiring for the collection list feature. The module binds CollectionListFeatureInterface
 * to CollectionListFeature, whose constructor takes the Application given to the builder.
 */
package co.belvirex.app.di.dynamicfeatures.dagger

import android.app.Application
import co.belvirex.app.di.dynamicfeatures.interfaces.CollectionListFeatureInterface
import dagger.Binds
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import javax.inject.Inject

/**
 * Unscoped, so each call to collectionListFeature yields a new instance.
 */
class CollectionListFeature @Inject constructor(val application: Application) : CollectionListFeatureInterface

@Module
interface CollectionListFeatureModule {
    @Binds
    fun bindCollectionListFeature(feature: CollectionListFeature): CollectionListFeatureInterface
}

@Component(modules = [CollectionListFeatureModule::class])
interface CollectionListFeatureComponent {
    fun collectionListFeature(): CollectionListFeatureInterface

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): CollectionListFeatureComponent
    }
}
