package k1

/**
 * Reports resolved config values.
 */
interface ReporterStub
