package co.belvirex.app.utils.network

import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * The message the server gave with a refused request ({"error": "..."}), else the exception's own.
 */
fun Exception.serverMessage(): String? = (this as? HttpException)?.response()?.errorBody()?.string()
    ?.let { body -> runCatching { JsonParser.parseString(body).asJsonObject["error"].asString }.getOrNull() }
    ?: message
