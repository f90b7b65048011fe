/*
 * Nullable holders: a schedule keeps its records as SlotConfig, the app.model.scheduling subclass
 * of the slot base, along with its raw bytes and crc. Every field reads null until the converter
 * sets it.
 */
package common.model.scheduling

import app.model.scheduling.SlotConfig

/*
 * Bases of the schedule models in app.model.scheduling, as ScheduleConverter fills them.
 */

open class BaseScheduleData {
    var length: Int? = null
    var version: Int? = null
    var scheduleName: String? = null
    var reserved: Int? = null
    var mode: Int? = null
    var numOfScheduleToRead: Int? = null
    var scheduleRecords: List<SlotConfig>? = null
    var crc: Int? = null
    var byteData: ByteArray? = null
    var scheduleNumber: Int? = null
}

open class BaseSlotConfig {
    var slotInfo: Int? = null
    var reserved: Int? = null
    var flags: Int? = null
    var minDurTenSecIncrement: Int? = null
    var maxDurTenSecIncrement: Int? = null
}
