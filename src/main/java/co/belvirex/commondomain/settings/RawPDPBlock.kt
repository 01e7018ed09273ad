/*
 * Typed readers over the loose JSON bags of a product page block. Each reader goes through value,
 * which turns a missing bag, a missing key or a JSON null into null. It then converts the element,
 * falling back to null, an empty list or the caller's default.
 */
package co.belvirex.commondomain.settings

import co.belvirex.commondomain.settings.enums.RawPDPBlockType
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One product page block of the server settings: a type, tags, an id and three loose JSON bags.
 * A missing key, or a JSON null, reads as null (or the given default).
 */
data class RawPDPBlock(
    @Expose
    @SerializedName("type")
    val type: RawPDPBlockType? = null,
    @Expose
    @SerializedName("tags")
    val tags: List<String>? = null,
    @Expose
    @SerializedName("id")
    val id: String? = null,
    @Expose
    @SerializedName("features")
    val features: JsonObject? = null,
    @Expose
    @SerializedName("metadata")
    val metadata: JsonObject? = null,
    @Expose
    @SerializedName("vendor")
    val vendor: JsonObject? = null
) {
    /**
     * asString gives the text of a number or boolean primitive; on an object or array it throws.
     */
    fun getFromFeatures(key: String): String? = features.value(key)?.asString

    fun getFromFeaturesAsBoolean(key: String, default: Boolean): Boolean =
        features.value(key)?.asBoolean ?: default

    fun getFromMetadata(key: String): String? = metadata.value(key)?.asString

    fun getFromMetadataAsJsonObject(key: String): JsonObject? =
        metadata.value(key)?.takeIf { it.isJsonObject }?.asJsonObject

    /**
     * Parses the text form, so both 1.5 and "1.5" give 1.5f; text that is not a number gives null.
     */
    fun getFromMetadataAsFloat(key: String): Float? = getFromMetadata(key)?.toFloatOrNull()

    /**
     * Gson's asBoolean parses string primitives too, so "true" reads true and "yes" reads false.
     */
    fun getFromMetadataAsBoolean(key: String, default: Boolean): Boolean =
        metadata.value(key)?.asBoolean ?: default

    /**
     * A value that is not an array throws; each element is read as text.
     */
    fun getFromMetadataAsListOfStrings(key: String): List<String> =
        metadata.value(key)?.asJsonArray?.map { it.asString }.orEmpty()

    /**
     * Elements that are not objects are dropped, so [{}, 3] gives one object.
     */
    fun getFromMetadataAsListOfObjects(key: String): List<JsonObject> =
        metadata.value(key)?.asJsonArray?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty()

    fun getFromVendor(key: String): String? = vendor.value(key)?.asString

    /**
     * Collapses a null bag, an absent key and an explicit JSON null into a single null.
     */
    private fun JsonObject?.value(key: String): JsonElement? = this?.get(key)?.takeUnless { it.isJsonNull }
}
