/*
 * The steps a launch flow can run; launchFlow takes them as an ordered list.
 */
package com.ixtafen.sdkx

enum class LaunchAction { SHOW_POLICY, CHECK_PERMISSIONS, LOGIN, CHECK_REAL_NAME, CHECK_GAME_TIME }
