/*
 * Turns nullable numbers into plain ints for Java callers.
 */
package co.ralbelix.common.presentation.utils

object HelperData {
    /**
     * A missing number counts as 0.
     */
    @JvmStatic
    fun getIntegerValue(value: Int?): Int = value ?: 0
}
