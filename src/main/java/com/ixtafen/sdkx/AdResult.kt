package com.ixtafen.sdkx

/**
 * Result of a show: FAIL when nothing was shown, COMPLETE when the ad closed, REWARD when a video
 * closed after its reward.
 */
enum class AdResult { FAIL, COMPLETE, REWARD }
