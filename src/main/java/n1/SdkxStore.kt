package n1

/**
 * The values of the Sdkx remote source. Its server can't be reached here, so they are kept on the
 * device like the local ones, in a store of their own.
 */
class SdkxStore : LocalStore("ew_config_sdkx")
