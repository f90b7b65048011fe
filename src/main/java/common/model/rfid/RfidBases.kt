/*
 * Holders whose fields start null; a stimulator config refers to its stimulator through a
 * DeviceInfo, the app.model.rfid subclass.
 */
package common.model.rfid

import app.model.rfid.DeviceInfo

/*
 * Bases of the stimulator property models in app.model.rfid, as DeviceConverter fills them.
 */

open class BaseDeviceInfo {
    var bytes: ByteArray? = null
    var deviceType: Int? = null
    var serialNumber: Int? = null
}

open class BaseStimulatorConfig {
    var stimulatorRfId: DeviceInfo? = null
    var applicationType: Int? = null
}
