package co.belvirex.app.di.dynamicfeatures.interfaces

/**
 * How the base app reaches the collection list feature.
 */
interface CollectionListFeatureInterface
