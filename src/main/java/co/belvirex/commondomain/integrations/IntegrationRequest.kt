package co.belvirex.commondomain.integrations

/**
 * A request to one of the app's integrations through the backend: the app and the integration's
 * parameters.
 */
data class IntegrationRequest(
    val appId: String,
    val queryParameters: Map<String, Any?>
)
