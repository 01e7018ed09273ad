package co.belvirex.app.di.dynamicfeatures.interfaces

/**
 * How the base app reaches the account feature.
 */
interface AccountFeatureInterface
