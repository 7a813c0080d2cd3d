/*
 * Converts a string to an Int with toInt, which throws NumberFormatException on non-numeric text.
 */
package com.ixtafen.policy.util

private val AgeParser = { it: String -> it.toInt() }
