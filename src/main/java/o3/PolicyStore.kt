/*
 * Keeps a policy state's value by letting the state commit itself; getRecorder hands out this same
 * object.
 */
package o3

import m3.PolicyState

object PolicyStore {
    fun getRecorder(): PolicyStore = this

    /** Keeps the state's value on the device. */
    fun record(state: PolicyState) {
        state.commit()
    }
}
