package p1

import com.ixtafen.config.EwConfigSDK.ValueSource

/**
 * A value set from outside the stores: an override, or the caller's default.
 */
class ForcedValue(source: ValueSource, value: String?) : ConfigValue(source, value)
