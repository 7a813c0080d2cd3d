/*
 * Holds the two process-wide components; the private setters leave the inject functions as the
 * only writers, and injecting again replaces the earlier value.
 */
package com.ixtafen.sdkx

/**
 * The SDK components, set once at start by injectSdkXComponent / injectAdsComponent. Reading one
 * before it is injected throws.
 */
lateinit var sdkX: SdkXComponent
    private set

lateinit var ads: AdsComponent
    private set

fun injectSdkXComponent(component: SdkXComponent) {
    sdkX = component
}

fun injectAdsComponent(component: AdsComponent) {
    ads = component
}
