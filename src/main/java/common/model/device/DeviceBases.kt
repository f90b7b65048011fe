/*
 * Plain holders whose fields all start null, so a field the mapper never set reads as null. The
 * page's list holds DeviceRecord, a device's list holds TerminalRecord and a terminal's list holds
 * DeviceDetailRecord, the subclasses in app.model.device.
 */
package common.model.device

import app.model.device.DeviceDetailRecord
import app.model.device.DeviceRecord
import app.model.device.TerminalRecord

/*
 * Bases of the static lead page models in app.model.device, as DeviceMapper fills them.
 */

open class BasePageRecord {
    var pageLength: Int? = null
    var pageVersion: Int? = null
    var numberOfStaticDevices: Int? = null
    var deviceDetailRecordArray: List<DeviceRecord>? = null
    var crc: Int? = null
    var byteData: ByteArray? = null
    /**
     * Null until set, so it tells an unchecked page apart from one whose checksum failed.
     */
    var isCrcValid: Boolean? = null
}

open class BaseDeviceRecord {
    var deviceId: Int? = null
    var deviceModel: String? = null
    var deviceDescription: String? = null
    var manufacturer: String? = null
    var deviceType: Int? = null
    var contactToContactDistance: Int? = null
    var numberOfTerminals: Int? = null
    var terminalDetailRecordArray: List<TerminalRecord>? = null
    var position: Int? = null
}

open class BaseTerminalRecord {
    var terminalId: Int? = null
    var input: Int? = null
    var male: Int? = null
    var numberOfContacts: Int? = null
    var contactDetailRecordArray: List<DeviceDetailRecord>? = null
}

open class BaseDeviceDetailRecord {
    var contactId: Int? = null
    var contactIndexId: Int? = null
    var length: Int? = null
    var width: Int? = null
    var offset: ByteArray? = null
    var chargeCurrentPerPhase: Int? = null
    var wiredContactId: Int? = null
}
