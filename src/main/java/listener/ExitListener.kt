package listener

/**
 * Exit listener of the real-name auth dialogs: the user chose to leave.
 */
interface ExitListener {
    /**
     * A single-method interface with no arguments; it carries no data about the exit.
     */
    fun onExit()
}
