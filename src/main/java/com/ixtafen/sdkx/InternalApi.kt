package com.ixtafen.sdkx

/**
 * Marks SDK classes that apps don't use directly.
 */
annotation class InternalApi
