/*
 * Parses lead configuration pages, program settings blocks and stimulator status from hand-built
 * little-endian bytes. Each page starts with a 16-bit length and version and ends with a 16-bit
 * checksum. Between them, counts declare nested records, which the parser reads only while bytes
 * remain, so it keeps the records that fit. Offsets and scaled values are checked both through
 * fields and through the toString JSON.
 */
package app.rf.protocol

import app.rf.link.lead.config.model.DeviceDataPage
import e.e.b.a.telemetry.status.StimulatorStatus
import lead.config.LeadConfigPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stimulation.settings.ElectrodesData
import stimulation.settings.ProgramData
import stimulation.settings.ProgramSchedule
import stimulation.settings.WaveformParameters

/** Lead configuration pages, program settings and stimulator status parsed from made bytes. */
@RunWith(RobolectricTestRunner::class)
class ProtocolParsersTest {

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /**
     * copyOf pads with zero bytes up to size, which makes a fixed-width text field.
     */
    private fun ascii(text: String, size: Int) = text.toByteArray().copyOf(size)

    // x -1000, y 1000, z 500 (thousandths), level index 5, angle 90, group 2
    private val lead = bytes(0x18, 0xFC, 0xE8, 0x03, 0x00, 0x00, 0xF4, 0x01, 5, 90, 0, 2)

    @Test
    fun dynamicLeadPageReadsDevicesTerminalsAndLeads() {
        // Terminal number 1, connected device 2 and connected terminal 3, followed by the lead
        // record.
        val terminal = bytes(1, 2, 3) + lead
        val device = bytes(7, 0x41, 1) + terminal
        // The page has length 40, version 3 and one device, then 16 zero bytes and the device with
        // its one terminal. The checksum 0x1234 closes the page, low byte first.
        val page = LeadConfigPage(bytes(40, 0, 3, 0, 1) + ByteArray(16) + device + bytes(0x34, 0x12), true)
        assertEquals(3, page.pageVersion.value)
        assertEquals(0x1234, page.crc.value)
        val record = page.deviceRecords.single()
        assertEquals(7, record.deviceNumber.value.toInt())
        assertEquals(0x41, record.deviceId.value.toInt())
        val terminalRecord = record.terminalRecords.single()
        assertEquals(2, terminalRecord.connectedDeviceNumber.value.toInt())
        assertEquals(3, terminalRecord.connectedTerminalNumber.value.toInt())
        val text = terminalRecord.leadRecord.toString()
        // Offsets stored in thousandths come out as decimals: -1000 becomes -1.0 and 500 becomes
        // 0.5.
        assertTrue(text, text.contains("\"XOffsetOfDevice\":-1.0, \"YOffsetOfDevice\":1.0, \"ZOffsetOfDevice\":0.5"))
        assertTrue(text, text.contains("\"VertebralLevel\": \"${SpinalLevel.nameAt(5)}\""))
        assertEquals(90, terminalRecord.leadRecord.angle.value)
        assertEquals(2, terminalRecord.leadRecord.groupNumber.value.toInt())
    }

    @Test
    fun shortLeadPagesKeepOnlyWhatFits() {
        // Two devices declared, bytes for one; then a page too short for anything past its length.
        val device = bytes(7, 0x41, 1) + bytes(1, 2, 3) + lead
        // Two devices are declared but the bytes hold only one, so the second is dropped without
        // an error.
        assertEquals(1, LeadConfigPage(bytes(40, 0, 3, 0, 2) + ByteArray(16) + device + bytes(0, 0), false).deviceRecords.size)
        // Only the length and version fit, so device records stay null.
        val tiny = LeadConfigPage(bytes(4, 0, 1, 0), false)
        assertEquals(4, tiny.pageLength.value)
        assertNull(tiny.deviceRecords)
    }

    @Test
    fun staticLeadPageReadsDeviceTerminalAndContactDetails() {
        // Contact bytes: two id bytes, length 0x012C = 300, width 0x0096 = 150, eight zero bytes,
        // charge current 0x0010 = 16, and wired contact id 9.
        val contact = bytes(1, 2, 0x2C, 0x01, 0x96, 0x00) + ByteArray(8) + bytes(0x10, 0x00, 9)
        val terminal = bytes(1, 1, 0, 1) + contact
        // Device header: number, 15-byte model, 30-byte description and 8-byte maker, then type
        // 0x60, distance 0x0032 = 50 and terminal count 1, 58 bytes in all.
        val device = bytes(5) + ascii("Model-8", 15) + ascii("Eight contact lead", 30) + ascii("Maker", 8) +
            bytes(0x60, 0x32, 0x00, 1) + terminal
        // A second device is declared, but the bytes left are too few for its 58-byte header.
        val page = DeviceDataPage(bytes(99, 0, 2, 0, 2) + device + bytes(0xCD, 0xAB), true)
        val record = page.deviceDetailRecords.single()
        assertEquals("Model-8", record.deviceModel)
        assertEquals("Eight contact lead", record.deviceDescription)
        assertEquals("Maker", record.manufacturer)
        assertEquals(0x60, record.deviceType.value.toInt())
        assertEquals(50, record.contactToContactDistance.value)
        val detail = record.terminalDetailRecords.single().contactDetailRecords.single()
        assertEquals(300, detail.length.value)
        assertEquals(150, detail.width.value)
        assertEquals(16, detail.chargeCurrentPerPhase.value)
        assertEquals(9, detail.wiredContactId.value.toInt())
        assertEquals(0xABCD, page.crc.value)
    }

    @Test
    fun programSettingsAreReadFromTheirBlocks() {
        // The sync ids 5 and 6 are 16-bit little-endian values, and the channel mask 0x0F is byte
        // 5. Bytes 9 and 10 read as 0x812C; without the top bit that is 0x012C = 300.
        val program = ProgramData(bytes(0x05, 0x00, 0x06, 0x00, 1, 0x0F, 1, 0, 1, 0x2C, 0x81))
        assertEquals(5, program.pgmSyncId.value)
        assertEquals(6, program.hostDataSyncId.value)
        assertEquals(0x0F, program.definedChannelsMask.value.toInt())
        // The top bit of byte 10 is continuous mode, not warmup time.
        assertEquals(300, program.warmupTime.value)
        assertEquals(1, program.continuousMode)

        // Byte i holds i, so each value shows its offset: period 0x1413 comes from bytes 19 and
        // 20, and reserved2 is the last byte, 35.
        val raw = ByteArray(36) { it.toByte() }
        // Bytes 7 and 8 are overwritten with 0x03E8 so that the amplitude reads 1000.
        raw[7] = 0xE8.toByte(); raw[8] = 0x03
        val waveform = WaveformParameters(raw)
        assertEquals(0, waveform.channelNumber.value.toInt())
        assertEquals(1000, waveform.phase1Amplitude.value)
        assertEquals(0x1413, waveform.period.value)
        assertEquals(35, waveform.reserved2.value.toInt())

        // Mask 0x05: channels 1 and 3, 33 electrode bytes each; 0x9E is an anode at 30 percent.
        val electrodes = ByteArray(67)
        // 67 bytes are the mask byte plus 33 bytes for each of channels 1 and 3, so channel 3's
        // block starts at 34.
        electrodes[0] = 0x05
        electrodes[34] = 0x9E.toByte()
        // 0x14 is 20 with the top bit clear, so the second electrode is not an anode and has 20
        // percent.
        electrodes[35] = 0x14
        val data = ElectrodesData(electrodes)
        assertEquals(setOf(1, 3), data.channelElectrodes.keys)
        val third = data.channelElectrodes[3]!!
        assertTrue(third[0].isAnode)
        assertEquals(30, third[0].percentage)
        assertFalse(third[1].isAnode)
        assertEquals(20, third[1].percentage)
    }

    @Test
    fun scheduleReadsItsTwelveSlots() {
        // The name sits at 4 for 10 bytes, twelve 7-byte slots run from 18 to 101, and the
        // checksum is at 102.
        val raw = ByteArray(104)
        ascii("Night", 10).copyInto(raw, 4)
        // Slot 1 starts at 18 + 7: slot info 2, then two bytes, then minimum 0x0006 and maximum
        // 0x000C.
        bytes(2, 0, 1, 0x06, 0x00, 0x0C, 0x00).copyInto(raw, 18 + 7)
        bytes(0x22, 0x11).copyInto(raw, 102)
        val schedule = ProgramSchedule(3, raw)
        assertEquals("Night", schedule.scheduleName)
        assertEquals(12, schedule.scheduleRecords.size)
        val slot = schedule.scheduleRecords[1]
        assertEquals(2, slot.slotInfo.value.toInt())
        assertEquals(6, slot.minDurTenSecIncrement.value)
        assertEquals(12, slot.maxDurTenSecIncrement.value)
        assertEquals(0x1122, schedule.crc.value)
    }

    @Test
    fun stimulatorStatusUnpacksItsFlags() {
        // Battery level 80, the flag bytes 0x13 and 0x02, and count 0x10 = 16.
        val text = StimulatorStatus(bytes(80, 0x13, 2, 0x10, 0, 0, 0)).toString()
        assertTrue(text, text.contains("\"BatteryStatus\":80"))
        // The JSON entries are joined by a comma and a newline, so neighbouring flags are matched
        // as one string.
        assertTrue(text, text.contains("\"IsSyncRequired\":true,\n\"IsInMriMode\":true,\n\"IsInStorageMode\":false"))
        assertTrue(text, text.contains("\"IsInScheduleMode\":false,\n\"IsScheduleRunning\":true"))
        assertTrue(text, text.contains("\"EOSRemainingCount\":16"))
    }
}
