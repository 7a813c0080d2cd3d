/*
 * Keeps, for the whole process, the policy SDK's auth mode and the consent state that sync checks
 * against.
 */
package policyutil

import com.ixtafen.policy.EwPolicySDK.AuthMode
import m3.PolicyState

/**
 * Holds the consent store and the auth mode of the policy SDK.
 */
object PolicyStateHolder {
    private val stateSync = StateSync()
    /**
     * Stays UnAuth until setAuthMode is called.
     */
    private var authMode = AuthMode.UnAuth

    fun getStateSync(): StateSync = stateSync

    fun setAuthMode(mode: AuthMode) {
        authMode = mode
    }

    fun getAuthMode(): AuthMode = authMode

    class StateSync {
        /**
         * Until setStore runs, sync answers false for every state.
         */
        private var store: PolicyState? = null

        fun setStore(store: PolicyState) {
            this.store = store
        }

        /** True when the held store has reached the given state (1: the user agreed). */
        fun sync(state: Long): Boolean = store?.value?.toLong() == state
    }
}
