/*
 * Converts RF link and telemetry records into device DTOs. toDeviceDto reuses toRfIdDto for the
 * nested stimulator record, and a null nested record or application type leaves the matching DTO
 * field null.
 */
package app.convert

import app.model.rfid.DeviceInfo
import app.model.rfid.StimulatorConfig
import app.rf.link.model.PackedRecord
import e.e.b.a.telemetry.status.StimulatorProperties

fun PackedRecord.toRfIdDto(): DeviceInfo {
    return DeviceInfo().apply {
        bytes = this@toRfIdDto.data
        deviceType = this@toRfIdDto.type
        serialNumber = this@toRfIdDto.value
    }
}

fun StimulatorProperties.toDeviceDto(): StimulatorConfig {
    return StimulatorConfig().apply {
        stimulatorRfId = this@toDeviceDto.stimulatorRfId?.toRfIdDto()
        applicationType = this@toDeviceDto.applicationType?.shortValue?.toInt()
    }
}
