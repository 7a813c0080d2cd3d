/*
 * Decides whether a JSON condition object, in the style of a query filter, holds for values
 * fetched through a key-lookup function. Evaluation starts at matches and recurses through
 * matchesObject. That method combines every top-level key with AND, and hands the logical keys
 * $not, $nor, $and and $or to helpers that call back into it for each nested object. Any other key
 * is a field test: a plain value, an array, or a one-key operator object. Comparison operators use
 * numeric order when both sides are numbers and semantic-version order otherwise.
 */
package com.ixtafen.config.util

import com.ixtafen.config.semver4j.Semver
import org.json.JSONArray
import org.json.JSONObject

internal object JsonParser {

    /** Evaluates a query-style condition object against values looked up by key. */
    fun matches(jObject: JSONObject, map: (String) -> Any?): Boolean =
        matchesObject(jObject, map)

    /**
     * Returns false at the first key that fails. An empty object therefore matches. A logical key
     * whose value has the wrong JSON type makes the opt call return null, so that key is ignored
     * rather than failing.
     */
    private fun matchesObject(jsonObject: JSONObject, values: (String) -> Any?): Boolean {
        jsonObject.keys().forEach { key ->
            when (key) {
                "\$not" -> {
                    val nestedObject = jsonObject.optJSONObject(key)
                    if (nestedObject != null && !matchesNot(nestedObject, values)) return false
                }

                "\$nor" -> {
                    val nestedObjects = jsonObject.optJSONArray(key)
                    if (nestedObjects != null && !matchesNone(nestedObjects, values)) return false
                }

                "\$and" -> {
                    val nestedObjects = jsonObject.optJSONArray(key)
                    if (nestedObjects != null && !matchesAll(nestedObjects, values)) return false
                }

                "\$or" -> {
                    val nestedObjects = jsonObject.optJSONArray(key)
                    if (nestedObjects != null && !matchesAny(nestedObjects, values)) return false
                }

                else -> {
                    // A key whose value opt cannot return is skipped, so it neither passes nor
                    // fails the object.
                    val expectedValue = jsonObject.opt(key) ?: return@forEach
                    val matched = matchesField(key, expectedValue, values)
                    if (!matched) return false
                }
            }
        }
        return true
    }

    /**
     * Short-circuits on the first matching element, so an empty array yields false. An element
     * that is not an object makes getJSONObject throw.
     */
    private fun matchesAny(nestedObjects: JSONArray, values: (String) -> Any?): Boolean {
        for (i in 0 until nestedObjects.length()) {
            val nestedObject = nestedObjects.getJSONObject(i)
            if (matchesObject(nestedObject, values)) return true
        }
        return false
    }

    /**
     * An empty array yields true, since no element can fail.
     */
    private fun matchesAll(nestedObjects: JSONArray, values: (String) -> Any?): Boolean {
        for (i in 0 until nestedObjects.length()) {
            val nestedObject = nestedObjects.getJSONObject(i)
            if (!matchesObject(nestedObject, values)) return false
        }
        return true
    }

    private fun matchesNot(nestedObject: JSONObject, values: (String) -> Any?): Boolean =
        !matchesObject(nestedObject, values)

    /**
     * True only if no element matches, so an empty array yields true.
     */
    private fun matchesNone(nestedObjects: JSONArray, values: (String) -> Any?): Boolean {
        for (i in 0 until nestedObjects.length()) {
            val nestedObject = nestedObjects.getJSONObject(i)
            if (matchesObject(nestedObject, values)) return false
        }
        return true
    }

    /**
     * A single-key object is read as an operator applied to the looked-up value. For example,
     * {"age": {"$gte": 18}} with age 21 compares 21.0 >= 18.0 and passes. Objects with more keys,
     * and unknown operators, fall back to plain equality with the whole expected value.
     */
    private fun matchesField(key: String, expectedValue: Any, values: (String) -> Any?): Boolean {
        val actualValue = values(key)
        if (expectedValue is JSONObject && expectedValue.length() == 1) {
            val operatorKey = expectedValue.keys().next()
            val operatorValue = expectedValue.opt(operatorKey) ?: return expectedValue == actualValue
            // For $not, the operator's own value is re-evaluated as the expected value for the
            // same key. So {"$not": {"$in": [1, 2]}} is the negation of the $in test. $null and
            // $notNull are satisfied when the operator value is anything but true and the presence
            // test is reversed.
            return when (operatorKey) {
                "\$eq" -> operatorValue == actualValue
                "\$ne" -> operatorValue != actualValue
                "\$in" -> matchesIn(operatorValue, actualValue)
                "\$notIn" -> matchesNotIn(operatorValue, actualValue)
                "\$gt" -> compareWith(operatorValue, actualValue, { a, b -> a > b }, Semver::isGreaterThan)
                "\$gte" -> compareWith(operatorValue, actualValue, { a, b -> a >= b }, Semver::isGreaterThanOrEqualTo)
                "\$lt" -> compareWith(operatorValue, actualValue, { a, b -> a < b }, Semver::isLowerThan)
                "\$lte" -> compareWith(operatorValue, actualValue, { a, b -> a <= b }, Semver::isLowerThanOrEqualTo)
                "\$between" -> matchesBetween(operatorValue, actualValue)
                "\$startsWith" -> compareStrings(operatorValue, actualValue) { a, b -> a.startsWith(b) }
                "\$endsWith" -> compareStrings(operatorValue, actualValue) { a, b -> a.endsWith(b) }
                "\$contains" -> compareStrings(operatorValue, actualValue) { a, b -> a.contains(b) }
                "\$notContains" -> compareStrings(operatorValue, actualValue) { a, b -> !a.contains(b) }
                "\$regex" -> actualValue != null && operatorValue.toString().toRegex().containsMatchIn(actualValue.toString())
                "\$null" -> (operatorValue == true) == (actualValue == null)
                "\$notNull" -> (operatorValue == true) == (actualValue != null)
                "\$not" -> !matchesField(key, operatorValue, values)
                else -> expectedValue == actualValue
            }
        }
        // A bare array is shorthand for $in, so {"country": ["US", "CA"]} matches either entry.
        return when (expectedValue) {
            is JSONArray -> matchesIn(expectedValue, actualValue)
            else -> expectedValue == actualValue
        }
    }

    /**
     * Elements are compared with equals, so a match needs the same boxed type as well as the same
     * value. A null looked-up value never matches.
     */
    private fun matchesIn(expectedValue: Any?, actualValue: Any?): Boolean =
        expectedValue is JSONArray && actualValue != null &&
                (0 until expectedValue.length()).any { expectedValue[it] == actualValue }

    /**
     * A null looked-up value counts as not being in the array. An expected value that is not an
     * array always fails.
     */
    private fun matchesNotIn(expectedValue: Any?, actualValue: Any?): Boolean =
        expectedValue is JSONArray && (actualValue == null ||
                (0 until expectedValue.length()).all { expectedValue[it] != actualValue })

    /**
     * Only the first two elements are used, as inclusive bounds; any further elements are ignored.
     * For [1, 5] with 3, the checks are 3 >= 1 and 3 <= 5, so the value passes.
     */
    private fun matchesBetween(expectedValue: Any?, actualValue: Any?): Boolean {
        if (expectedValue !is JSONArray || expectedValue.length() < 2) return false
        if (actualValue == null) return false

        val low = expectedValue[0] ?: return false
        val high = expectedValue[1] ?: return false

        return compareWith(low, actualValue, { a, b -> a >= b }, Semver::isGreaterThanOrEqualTo) &&
                compareWith(high, actualValue, { a, b -> a <= b }, Semver::isLowerThanOrEqualTo)
    }

    /**
     * The looked-up value is the left operand. When both sides are not numbers, both are turned
     * into strings and compared as versions. For example, "$gt": "1.2.0" against "1.10.0" calls
     * Semver("1.10.0").isGreaterThan("1.2.0").
     */
    private fun compareWith(
        expectedValue: Any,
        actualValue: Any?,
        numericCompare: (Double, Double) -> Boolean,
        semverCompare: Semver.(String) -> Boolean
    ): Boolean {
        if (actualValue == null)
            return false
        return when {
            actualValue is Number && expectedValue is Number ->
                numericCompare(actualValue.toDouble(), expectedValue.toDouble())

            else -> Semver(actualValue.toString()).semverCompare(expectedValue.toString())
        }
    }

    // The looked-up value is the receiver of the comparison, the operator's value its argument.
    private fun compareStrings(
        expectedValue: Any,
        actualValue: Any?,
        stringCompare: (String, String) -> Boolean
    ): Boolean {
        // A missing value fails every string operator, including $notContains.
        if (actualValue == null) return false
        return stringCompare(actualValue.toString(), expectedValue.toString())
    }
}
