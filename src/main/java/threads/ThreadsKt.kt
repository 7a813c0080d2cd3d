package threads

/** Wrapper to get a [Thread] in one line of code.
 * // See example below:
 *
 * createThread(start = true) {
 *
 *  // do something here
 * }
 *
 */
@Suppress("MemberVisibilityCanPrivate")
fun createThread(start: Boolean = true,
                 isDaemon: Boolean = false,
                 contextClassLoader: ClassLoader? = null,
                 name: String? = null,
                 priority: Int = -1,
                 block: () -> Unit): Thread {
    val thread = object : Thread() {
        override fun run() {
            block()
        }
    }
    // Every setting is applied before start(), because changing the daemon flag on a thread that
    // has already started throws IllegalThreadStateException.
    if (isDaemon) {
        thread.isDaemon = true
    }
    // The default of -1 keeps the priority inherited from the creating thread; values above
    // Thread.MAX_PRIORITY make the setter throw.
    if (priority > 0) {
        thread.priority = priority
    }
    if (name != null) {
        thread.name = name
    }
    if (contextClassLoader != null) {
        thread.contextClassLoader = contextClassLoader
    }
    if (start) {
        thread.start()
    }
    return thread
}
