package co.belvirex.commondomain.app

import com.google.gson.Gson
import com.parse.ParseObject

fun ParseObject.getJson(key: String): String {
    // Throws if the key is missing or does not hold a ParseObject. Only its top-level keys are
    // copied into the map.
    val value = this.get(key) as ParseObject
    return Gson().toJson(
            value.keySet()
                    .map { it to value.get(it) }
                    .toMap()
    )
}

/**
 * Serializes the map stored under [key] to JSON, or returns null if it is missing or can't be serialized.
 */
@SuppressWarnings("TooGenericExceptionCaught")
fun ParseObject.getJsonFromHashMap(key: String): String? {
    return try {
        Gson().toJson(get(key) as Map<*, *>)
    } catch (exception: Exception) {
        null
    }
}
