/*
 * Reads and writes DeviceNetwork as a JSON object, handing each field to a nullable Moshi adapter
 * fetched once when the adapter is built. fromJson matches keys by their position in options, so 0
 * means type and 1 means vpn. toJson writes both keys even when their values are null.
 */
package io.bravovia.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import io.bravovia.net.NetworkType

public class DeviceNetworkJsonAdapter(moshi: Moshi) : JsonAdapter<DeviceNetwork>() {
    /**
     * The index order here must match the branches in fromJson's when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "vpn")

    private val nullableNetworkTypeAdapter: JsonAdapter<NetworkType?> =
            moshi.adapter(NetworkType::class.java, emptySet(), "type")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "vpn")

    public override fun fromJson(reader: JsonReader): DeviceNetwork {
        var type: NetworkType? = null
        var vpn: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> type = nullableNetworkTypeAdapter.fromJson(reader)
                1 -> vpn = nullableBooleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Dropping both the key and its value lets objects with extra fields parse
                    // without error.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that is missing or null leaves its field null, so an empty object yields
        // DeviceNetwork(null, null).
        return DeviceNetwork(
            type = type,
            vpn = vpn
        )
    }

    public override fun toJson(writer: JsonWriter, value_: DeviceNetwork?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableNetworkTypeAdapter.toJson(writer, value_.type)
        writer.name("vpn")
        nullableBooleanAdapter.toJson(writer, value_.vpn)
        writer.endObject()
    }

    public override fun toString(): String = buildString(35) {
            append("GeneratedJsonAdapter(").append("DeviceNetwork").append(')')
        }
}
