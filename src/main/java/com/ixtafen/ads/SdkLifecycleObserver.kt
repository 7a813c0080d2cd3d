/*
 * Sends the Play install referrer to Adjust until one send succeeds on this install. The first
 * onActivityCreated this observer sees checks a stored flag; if it is unset, a background thread
 * connects to the Install Referrer service and reads the referrer, and a second thread hands it to
 * Adjust and then sets the flag, so later launches skip the whole exchange.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Bundle
import android.os.RemoteException
import com.adjust.sdk.Adjust
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import kotlin.concurrent.thread

internal class SdkLifecycleObserver: ActivityLifecycleCallbacksAdapter() {
    /**
     * Kept in memory only, so the check runs on the first activity creation per observer instance;
     * the stored flag is what stops it across launches.
     */
    private var inited = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (!inited) {
            inited = true
            if (!prefs(activity).getBoolean("checkedInstallReferrer", false)) {
                thread {
                    val referrerClient = InstallReferrerClient.newBuilder(activity).build()
                    referrerClient.startConnection(object : InstallReferrerStateListener {
                        override fun onInstallReferrerSetupFinished(responseCode: Int) {
                            // Only OK is handled; any other response code leaves the flag unset,
                            // so a later launch tries again.
                            when(responseCode) {
                                InstallReferrerClient.InstallReferrerResponse.OK -> {
                                    val response: ReferrerDetails = try {
                                        referrerClient.installReferrer
                                    } catch (e: RemoteException) {
                                        e.printStackTrace()
                                        // Returning here leaves the flag unset, so the read is
                                        // retried on a later launch.
                                        return
                                    }
                                    val installReferrer = response.installReferrer
                                    thread {
                                        Adjust.getDefaultInstance().sendReferrer(installReferrer, activity)
                                        with(prefs(activity).edit()) {
                                            putBoolean("checkedInstallReferrer", true)
                                            apply()
                                        }
                                    }
                                    referrerClient.endConnection()
                                }
                            }
                        }

                        override fun onInstallReferrerServiceDisconnected() {}
                    })
                }
            }
        }
    }
}
