package co.belvirex.app.utils.repositories.algoliainitializer

import co.belvirex.app.utils.dataSources.sort.algolia.algoliainitializer.AlgoliaInitializerDataSource
import co.belvirex.app.utils.dataSources.sort.algolia.algoliainitializer.AlgoliaSettings
import co.belvirex.utilities.Logger

object AlgoliaInitializerRepository {
    /** Null until init() loaded them. */
    var settings: AlgoliaSettings? = null
        private set

    /**
     * A failure is logged and leaves search without Algolia; start-up goes on.
     */
    suspend fun init() {
        try {
            settings = AlgoliaInitializerDataSource.fetchSettings()
        } catch (exception: Exception) {
            Logger.logError(Logger.getTAG(this), exception.message, exception)
        }
    }
}
