package one.upswing.sdk.partnerprefconfig.util

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import one.upswing.sdk.partnerprefconfig.domain.model.PartnerPrefConfig
import one.upswing.sdk.partnerprefconfig.domain.model.SDKRemoteConfigData
import java.lang.reflect.Type

/**
 * Reads `{"<partnerCode>": {"partnerTheme": {"light": {...}, "dark": {...}}, "featurePref": {...}}}`.
 * A top level that is not an object throws; a partner entry that can't be read becomes null.
 */
class PartnerPrefConfigDeserializer : JsonDeserializer<SDKRemoteConfigData> {
    private val gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SDKRemoteConfigData =
        SDKRemoteConfigData(json.asJsonObject.entrySet().associate { (code, entry) ->
            code to runCatching { gson.fromJson(entry, PartnerPrefConfig::class.java) }.getOrNull()
        })
}
