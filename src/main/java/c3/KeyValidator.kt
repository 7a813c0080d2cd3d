/*
 * Rejects a blank key, including whitespace only, with IllegalArgumentException.
 */
package c3

/**
 * Status keys must not be blank.
 */
object KeyValidator {
    fun checkKey(key: String) {
        require(key.isNotBlank()) { "status key is blank" }
    }
}
