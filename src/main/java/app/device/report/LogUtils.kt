/*
 * Helpers for log reports: choosing a device's log list by type code, shifting integer points,
 * summing paired values and turning keyed values into display lines.
 */
package app.device.report

import app.ipg.bluetooth.getLogStringRes
import app.log.base.BaseLog
import app.log.model.LogBundle

object LogUtils {

    internal fun subtractPoint(point: Pair<Int, Int>, dx: Int = 0, dy: Int = 0): Pair<Int, Int> {
        return (point.first - dx) to (point.second - dy)
    }

    internal fun addPoint(point: Pair<Int, Int>, dx: Int = 0, dy: Int = 0): Pair<Int, Int> {
        return (point.first + dx) to (point.second + dy)
    }

    // Picks the log list for a log type code; unknown codes give an empty list.
    fun getLogs(device: LogBundle, type: Int): List<BaseLog> {
        // The trailing ?: also turns a null list from the bundle into an empty one, so callers
        // never get null.
        return when (type) {
            225 -> device.systemDataLogs
            226 -> device.faultLogs
            228 -> device.chargeLogs
            240 -> device.mriLogs
            232 -> device.programUsageLogs
            233 -> device.maintenanceLogs
            234 -> device.impedanceLogs
            235 -> device.programScheduleLogs
            236 -> device.ratingLogs
            else -> emptyList()
        } ?: emptyList()
    }

    /**
     * For [(1,5),(2,3),(1,4)] and key 1 this gives 9, and no matching key gives 0.
     */
    internal fun sumWhereKeyEquals(list: List<Pair<Int, Int>>, key: Int): Int {
        return list.filter { it.first == key }.sumOf { it.second }
    }

    /**
     * (7, 100, 250) gives 150. The Long difference is truncated by toInt when it falls outside Int
     * range.
     */
    internal fun spanOf(tri: Triple<Int, Long, Long>): Int {
        return (tri.third - tri.second).toInt()
    }

    internal fun describeLongMap(map: HashMap<Int, Long>): List<String> {
        return map.map { (k, v) -> k.getLogStringRes() + ": " + v }
    }

    /**
     * Each line is the key's log string followed by its span.
     */
    internal fun describeTripleList(list: List<Triple<Int, Long, Long>>): List<String> {
        return list.map { t -> t.first.getLogStringRes() + ": " + spanOf(t) }
    }
}
