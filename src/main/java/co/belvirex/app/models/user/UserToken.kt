package co.belvirex.app.models.user

/**
 * The signed-in customer's token and when it expires (epoch milliseconds).
 */
data class UserToken(val token: String, val expiresAt: Long)

/**
 * No token counts as expired.
 */
fun isExpired(token: UserToken?): Boolean = token == null || token.expiresAt <= System.currentTimeMillis()
