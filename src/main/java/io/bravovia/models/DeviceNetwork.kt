/*
 * Pairs a nullable network type with a nullable VPN flag, stored as JSON keys type and vpn.
 */
package io.bravovia.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import io.bravovia.net.NetworkType

@JsonClass(generateAdapter = true)
data class DeviceNetwork(
    @Json(name = "type") val type: NetworkType?,
    @Json(name = "vpn") val vpn: Boolean?,
)
