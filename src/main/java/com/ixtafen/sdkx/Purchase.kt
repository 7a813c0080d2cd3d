package com.ixtafen.sdkx

/**
 * A store purchase to verify; type is the product type ("inapp" or "subs").
 */
data class Purchase(
    val type: String,
    val skuId: String,
    val price: String,
    val priceMicros: Long,
    val currencyCode: String,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: Long,
)
