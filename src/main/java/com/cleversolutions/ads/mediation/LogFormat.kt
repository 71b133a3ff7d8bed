/*
 * Joins its string parts with no separator: format("a", "b") gives "ab".
 */
package com.cleversolutions.ads.mediation

object LogFormat {
	@JvmStatic
	fun format(vararg parts: String): String = parts.joinToString("")
}
