package com.ixtafen.sdkx

/**
 * name.lowercase() gives the type string of the app-facing ad API ("banner", "video" ...).
 */
enum class AdType { BANNER, INTERSTITIAL, VIDEO, SPLASH, NATIVE, OTHER }
