/*
 * One call per action, with that action's parameters as a map from names to values.
 */
package b3

/**
 * Told of each action the trigger SDK sends, such as "paramChange".
 */
interface ActionListener {
    fun onAction(action: String, params: Map<String, Any>)
}
