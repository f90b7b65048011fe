/*
 * Holds two fixed six-entry orderings and the nine log type codes that LogUtils.getLogs maps to
 * lists. The getters hand out the shared arrays themselves.
 */
package app.device.report

object LogTypes {

    private val PRIMARY_ORDER = intArrayOf(1, 2, 4, 5, 6, 3)

    private val SECONDARY_ORDER = intArrayOf(1, 2, 4, 5, 6, 7)

    private val LOG_CODES = intArrayOf(232, 228, 235, 234, 236, 226, 233, 240, 225)

    val primaryOrder: IntArray get() = PRIMARY_ORDER

    val logCodes: IntArray get() = LOG_CODES

    val secondaryOrder: IntArray get() = SECONDARY_ORDER
}
