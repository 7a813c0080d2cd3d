/*
 * Immutable record of an endpoint and key with optional params or value, flagged by isEvent.
 */
package app.ads

import com.ixtafen.sdkx.EventEndPoint

internal data class CacheEvent(
    val isEvent: Boolean, val endPoint: EventEndPoint, val key: String,
    val params: Map<String, Any?>? = null,
    val value: Any? = null
)
