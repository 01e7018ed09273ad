package co.belvirex.utilities.extensions

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The object's JSON fields as a map (nested objects as maps, numbers as doubles).
 */
fun Any.asHashMap(): HashMap<String, Any?> =
    Gson().run { fromJson(toJsonTree(this@asHashMap), object : TypeToken<HashMap<String, Any?>>() {}.type) }
