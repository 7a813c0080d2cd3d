package listener

/**
 * Result callback of the real-name auth dialog.
 */
interface RealNameCallback
