/*
 * The analytics destinations that trackEvent and setUserProperty take as their target.
 */
package com.ixtafen.sdkx

enum class EventEndPoint { UMENG, FIREBASE, YF, ADJUST }
