/*
 * Nullable holders for the dynamic page, nested as a page with a DeviceRecord list, a device with
 * a TerminalRecord list and a terminal with a single LeadRecord. Every field starts null until the
 * mapper sets it.
 */
package common.model.lead

import app.model.lead.DeviceRecord
import app.model.lead.LeadRecord
import app.model.lead.TerminalRecord

/*
 * Bases of the dynamic lead page models in app.model.lead, as DeviceMapper fills them.
 */

open class BasePageRecord {
    var pageLength: Int? = null
    var pageVersion: Int? = null
    var numberOfDynamicDevices: Int? = null
    var leadConfigId: ByteArray? = null
    var deviceRecordsArray: List<DeviceRecord>? = null
    var crc: Int? = null
    var byteData: ByteArray? = null
    var isCrcValid: Boolean? = null
}

open class BaseDeviceRecord {
    var deviceNumber: Int? = null
    var deviceId: Int? = null
    var numberOfTerminals: Int? = null
    var terminalRecordArray: List<TerminalRecord>? = null
}

open class BaseTerminalRecord {
    var terminalNumber: Int? = null
    var connectedDeviceNumber: Int? = null
    var connectedTerminalNumber: Int? = null
    var leadRecord: LeadRecord? = null
}

open class BaseLeadRecord {
    var xoffsetOfDevice: Int? = null
    /**
     * yoffsetOfDevice alone is a Long; the other offsets are Int.
     */
    var yoffsetOfDevice: Long? = null
    var zoffsetOfDevice: Int? = null
    var vertebralLevel: Int? = null
    var angle: Int? = null
    var groupNumber: Int? = null
}
