package com.ixtafen.sdkx

/**
 * Nothing here checks that currencyCode is a real code or that value is non-negative.
 */
data class AdRevenue(
    /** 具体金额 */
    val value: Double,
    /** 货币代码，如 USD */
    val currencyCode: String
)
