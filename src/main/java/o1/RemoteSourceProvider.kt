/*
 * Picks the remote config source the app reports as current. Every switch below is a constant
 * false, so current() always falls through to its else branch and answers FIREBASE.
 */
package o1

import com.ixtafen.config.EwConfigSDK.RemoteSource

/**
 * Which remote config sources the app has. None of their servers is built in here, so every
 * source reads its values from the local store.
 */
object RemoteSourceProvider {
    /**
     * current() checks this switch first, so when it is on it wins over the other three.
     */
    val isFirebaseEnabled = false
    val isUmengEnabled = false
    val isYifanEnabled = false
    val isSdkxEnabled = false

    /** The first source the app has, in the order Firebase, Umeng, Yifan, sdkX; else Firebase. */
    fun current(): RemoteSource = when {
        isFirebaseEnabled -> RemoteSource.FIREBASE
        isUmengEnabled -> RemoteSource.UMENG
        isYifanEnabled -> RemoteSource.YIFAN
        isSdkxEnabled -> RemoteSource.SDKX
        else -> RemoteSource.FIREBASE
    }
}
