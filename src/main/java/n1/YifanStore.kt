package n1

/**
 * The values of the Yifan remote source. Its server can't be reached here, so they are kept on the
 * device like the local ones, in a store of their own.
 */
class YifanStore : LocalStore("ew_config_yifan")
