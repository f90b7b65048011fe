/*
 * Turns parsed lead-configuration pages and device-data pages into the app's model objects,
 * walking each page's nested records from the top down. A lead config page maps to device records.
 * Each device record has terminal records, and each terminal record may hold one lead record. A
 * device data page maps to device detail records, then to terminal detail records, then to contact
 * records. Every optional parsed field is read through ?.value, so an absent field leaves the
 * matching model property null instead of failing. No state is kept between calls.
 */
package app.convert

import lead.config.DeviceRecord
import lead.config.LeadConfigPage
import lead.config.LeadRecord
import lead.config.TerminalRecord
import app.rf.link.lead.config.model.ContactDetailRecord
import app.rf.link.lead.config.model.DeviceDataPage
import app.rf.link.lead.config.model.DeviceDetailRecord
import app.rf.link.lead.config.model.TerminalDetailRecord
import app.rf.link.model.BitField16
import app.rf.link.model.ByteField
import app.rf.link.model.UInt32

object DeviceMapper {

    /**
     * Terminal records are mapped one by one in their parsed order, and a null list stays null
     * rather than becoming empty.
     */
    fun convertDeviceRecord(record: DeviceRecord): app.model.lead.DeviceRecord {
        val info = app.model.lead.DeviceRecord().apply {
            deviceNumber = record.deviceNumber?.value?.toInt()
            deviceId = record.deviceId?.value?.toInt()
            numberOfTerminals = record.numberOfTerminals?.value?.toInt()
        }
        info.terminalRecordArray = record.terminalRecords?.map { convertTerminalRecord(it) }
        return info
    }

    fun convertPageRecord(page: LeadConfigPage): app.model.lead.PageRecord {
        val pageRecord = app.model.lead.PageRecord().apply {
            pageLength = page.pageLength?.value
            pageVersion = page.pageVersion?.value
            numberOfDynamicDevices = page.numberOfDynamicDevices?.value?.toInt()
        }

        val raw = page.raw
        // raw[5..20] (16 bytes) is the leadConfigId
        if (raw != null && raw.size >= 22) {
            // Only a raw array of at least 22 bytes yields an id. copyOfRange(5, 21) returns a new
            // 16-byte array, so for a 30-byte page it holds indices 5 through 20. Shorter or null
            // pages leave leadConfigId unset.
            pageRecord.leadConfigId = raw.copyOfRange(5, 21)
        }

        pageRecord.deviceRecordsArray = page.deviceRecords?.map { convertDeviceRecord(it) }
        pageRecord.crc = page.crc?.value
        pageRecord.byteData = raw
        // isCrcValid mirrors whether the parsed page checked its CRC (isCrcChecked), not a check
        // made here.
        pageRecord.isCrcValid = page.isCrcChecked
        return pageRecord
    }

    fun convertLeadRecord(leadRecord: LeadRecord): app.model.lead.LeadRecord {
        val result = app.model.lead.LeadRecord()
        val raw = leadRecord.raw
        // The offsets and vertebral level come from fixed byte positions in raw, so raw needs at
        // least 9 bytes: x from bytes 0–1, y from bytes 2–5, z from bytes 6–7 and the level from
        // byte 8. A shorter or null raw leaves all four unset, while angle and groupNumber are
        // still copied.
        if (raw != null && raw.size >= 9) {
            result.xoffsetOfDevice = BitField16(raw[0], raw[1]).value
            result.yoffsetOfDevice = UInt32(raw[2], raw[3], raw[4], raw[5]).value
            result.zoffsetOfDevice = BitField16(raw[6], raw[7]).value
            result.vertebralLevel = ByteField(raw[8]).value.toInt()
        }
        result.angle = leadRecord.angle?.value
        result.groupNumber = leadRecord.groupNumber?.value?.toInt()
        return result
    }

    fun convertTerminalRecord(record: TerminalRecord): app.model.lead.TerminalRecord {
        return app.model.lead.TerminalRecord().apply {
            terminalNumber = record.terminalNumber?.value?.toInt()
            connectedDeviceNumber = record.connectedDeviceNumber?.value?.toInt()
            connectedTerminalNumber = record.connectedTerminalNumber?.value?.toInt()
            // The lead record is optional, and when it is missing leadRecord stays null.
            leadRecord = record.leadRecord?.let { convertLeadRecord(it) }
        }
    }

    fun convertContactRecord(record: ContactDetailRecord): app.model.device.DeviceDetailRecord {
        return app.model.device.DeviceDetailRecord().apply {
            contactId = record.contactId?.value?.toInt()
            contactIndexId = record.contactIndexId?.value?.toInt()
            length = record.length?.value
            width = record.width?.value
            // offset is copied as it is, without unwrapping a value field like the properties
            // around it.
            offset = record.offset
            chargeCurrentPerPhase = record.chargeCurrentPerPhase?.value
            wiredContactId = record.wiredContactId?.value?.toInt()
        }
    }

    fun convertStaticPageRecord(pageRecord: DeviceDataPage): app.model.device.PageRecord {
        val record = app.model.device.PageRecord().apply {
            pageLength = pageRecord.pageLength?.value
            pageVersion = pageRecord.pageVersion?.value
            numberOfStaticDevices = pageRecord.numberOfStaticDevices?.value?.toInt()
        }
        record.deviceDetailRecordArray = pageRecord.deviceDetailRecords
            ?.map { convertDeviceDetailRecord(it) }
        record.crc = pageRecord.crc?.value
        // byteData takes the page's data property, where the lead config page uses raw.
        record.byteData = pageRecord.data
        // crcValid is taken from the parsed page.
        record.isCrcValid = pageRecord.isCrcValid
        return record
    }

    fun convertDeviceDetailRecord(record: DeviceDetailRecord): app.model.device.DeviceRecord {
        return app.model.device.DeviceRecord().apply {
            deviceId = record.deviceId?.value?.toInt()
            deviceModel = record.deviceModel
            deviceDescription = record.deviceDescription
            manufacturer = record.manufacturer
            deviceType = record.deviceType?.value?.toInt()
            contactToContactDistance = record.contactToContactDistance?.value
            numberOfTerminals = record.numberOfTerminals?.value?.toInt()
            terminalDetailRecordArray = record.terminalDetailRecords
                ?.map { convertTerminalDetailRecord(it) }
            // position takes the parsed record's endOffset.
            position = record.endOffset
        }
    }

    fun convertTerminalDetailRecord(record: TerminalDetailRecord): app.model.device.TerminalRecord {
        return app.model.device.TerminalRecord().apply {
            terminalId = record.terminalId?.value?.toInt()
            input = record.input?.value?.toInt()
            male = record.male?.value?.toInt()
            numberOfContacts = record.numberOfContacts?.value?.toInt()
            contactDetailRecordArray = record.contactDetailRecords
                ?.map { convertContactRecord(it) }
        }
    }
}
