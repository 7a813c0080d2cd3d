/*
 * Two callbacks, one for each answer the user can give to the privacy dialog.
 */
package app.policy

/**
 * The user's answer to the privacy dialog: agreed, or chose to leave the app.
 */
interface PolicyListener {
    fun onAccept()

    fun onExit()
}
