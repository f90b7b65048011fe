/*
 * Parses every kind of device log record from made-up little-endian bytes and checks that each
 * field lands at its offset. rec() wraps a payload in an 8-byte header and a 2-byte checksum.
 * payload(n) fills byte i with b(i), so the expected value of any field can be computed with b,
 * u16 or u32 at its offset. Each record also gets a base time in ms, a shared record id and a
 * version code that picks the layout for some types. Too-short payloads still get their header
 * fields read, while their body fields stay null. The last tests feed LogArray lists through
 * LogRecordSetBuilder and check routing, copying and replacement.
 */
package app.rf.link.session

import app.convert.toFaultLog
import app.convert.toImpedanceLog
import app.rf.link.model.BitField16
import app.rf.link.model.ByteField
import app.rf.link.model.UInt32
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/**
 * The default locale and time zone are pinned around each test because the record timestamp is
 * formatted with them.
 */
class LogRecordsTest {

    /**
     * The defaults are captured when the test instance is made, before pinLocale changes them, so
     * restoreLocale can put them back.
     */
    private val savedLocale = Locale.getDefault()
    private val savedZone = TimeZone.getDefault()

    /**
     * The US locale keeps the month name in English and UTC keeps the clock at the header's time,
     * which gives the exact string in checkHeader.
     */
    @Before fun pinLocale() { Locale.setDefault(Locale.US); TimeZone.setDefault(TimeZone.getTimeZone("UTC")) }

    @After fun restoreLocale() { Locale.setDefault(savedLocale); TimeZone.setDefault(savedZone) }

    // Payload byte i is b(i): distinct neighbours, so a shifted offset or swapped byte order changes the value.
    private fun b(i: Int) = (i + 0x41) and 0xFF
    /**
     * Little-endian: u16(0) is 0x41 or (0x42 shl 8), which is 0x4241.
     */
    private fun u16(o: Int) = b(o) or (b(o + 1) shl 8)
    /**
     * Built from two u16 halves, so u32(0) is 0x44434241.
     */
    private fun u32(o: Int) = u16(o).toLong() or (u16(o + 2).toLong() shl 16)
    private fun payload(n: Int) = ByteArray(n) { b(it).toByte() }
    /**
     * The field is zero-filled before copying, so text shorter than the width ends in zero bytes
     * that the parser has to trim.
     */
    private fun ByteArray.text(at: Int, width: Int, s: String) = apply {
        fill(0, at, at + width); s.toByteArray().copyInto(this, at)
    }
    /**
     * Gives ByteField and BitField16 one accessor, so the assertions compare plain ints.
     */
    private val ByteField.v get() = shortValue.toInt()
    private val BitField16.v get() = value

    /** Header (time 86400 s, revision 3, type id, total length), payload, checksum 0xBEEF; little-endian. */
    private fun rec(typeId: Int, p: ByteArray): ByteArray =
        ByteBuffer.allocate(p.size + 10).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(86400).put(3).put(typeId.toByte()).putShort((p.size + 10).toShort())
            .put(p).putShort(0xBEEF.toShort()).array()

    /**
     * Type ids and the names logType must report for them. 227 is absent, and the builder test
     * uses it as an unknown code.
     */
    private val names = mapOf(225 to "SystemDataLog", 226 to "FaultLog", 228 to "ChargeLog", 232 to "ProgramUsageLog",
        233 to "MaintenanceLog", 234 to "ImpedanceLog", 235 to "ProgramScheduleLog", 236 to "RatingLog", 240 to "MRILog")

    /**
     * Checks the ten framing bytes and the id, time and name shared by every record. recordId
     * comes from the constructor argument, not from the bytes.
     */
    private fun checkHeader(r: LogRecord, typeId: Int, p: ByteArray) {
        assertEquals(0x0A0B0C0DL, r.recordId.value)
        assertEquals(86400L, r.timeStamp.value)
        // baseTime 1 h in ms plus 86400 s
        assertEquals("Jan-02-1970 01:00:00 UTC", r.recordTimestamp)
        assertEquals(3, r.revision.v)
        assertEquals(typeId, r.logTypeId.v)
        assertEquals(names[typeId], r.logType)
        // The length counts header, payload and checksum, so an 8-byte charge payload gives 18.
        assertEquals(p.size + 10, r.logRecordLength.v)
        assertArrayEquals(p, r.data)
        assertEquals(0xBEEF, r.crc.v)
    }

    /**
     * One hour in ms, passed as the base time for every record.
     */
    private val base = 3_600_000L
    /**
     * A getter, so each call makes a new UInt32 instance.
     */
    private val id get() = UInt32(0x0A0B0C0DL)

    /**
     * The second argument is the version code; only the fault, usage and system data tests vary
     * it.
     */
    private fun charge(p: ByteArray) = ChargeLogRecord(rec(228, p), 0, base, id)
    private fun fault(p: ByteArray, code: Int) = FaultLogRecord(rec(226, p), code, base, id)
    private fun impedance(p: ByteArray) = ImpedanceLogRecord(rec(234, p), 0, base, id)
    private fun maintenance(p: ByteArray) = MaintenanceLogRecord(rec(233, p), 0, base, id)
    private fun mri(p: ByteArray) = MriLogRecord(rec(240, p), 0, base, id)
    private fun schedule(p: ByteArray) = ProgramScheduleLogRecord(rec(235, p), 0, base, id)
    private fun usage(p: ByteArray, code: Int) = ProgramUsageLogRecord(rec(232, p), code, base, id)
    private fun rating(p: ByteArray) = RatingLogRecord(rec(236, p), 0, base, id)
    private fun sysData(p: ByteArray, code: Int) = SystemDataLogRecord(rec(225, p), code, base, id)

    @Test fun chargeRecord_readsHeaderValuesAndSplitsStatusByte() {
        // Byte 6 holds the packed status. 0xA5 sets bits in both nibbles and bit 7, so a wrong
        // mask or a missed drop would change the values.
        val p = payload(8).also { it[6] = 0xA5.toByte() }
        val r = charge(p)
        checkHeader(r, 228, p)
        assertEquals(u16(0), r.thermistorValue.v)
        assertEquals(u16(2), r.chargeCurrent.v)
        assertEquals(u16(4), r.batteryVoltage.v)
        assertEquals(5, r.chargeStatus.v)      // low nibble of 0xA5
        assertEquals(2, r.chargeMgmtState.v)   // bits 4-6, bit 7 dropped
        assertEquals(b(7), r.reserved.v)
    }

    @Test fun faultRecord_placesFieldsAfterVersion6SystemData() {
        // 72 fixed + 38 (SystemData version 6) + 692
        val p = payload(802).text(6, 32, "fault.c")
        // Version 6 selects the 38-byte system data layout, which ends before logReason.
        val r = fault(p, 6)
        checkHeader(r, 226, p)
        assertEquals(u32(0), r.totalFaults.value)
        assertEquals(u16(4), r.faultCode.v)
        assertEquals("fault.c", r.sourceFileName)
        // The line number follows the name at 38, and sixteen 16-bit mask words follow it, at 40
        // through 70.
        assertEquals(u16(38), r.lineNumber.v)
        assertEquals(u16(40), r.faultMask[0].v)
        assertEquals(u16(70), r.faultMask[15].v)
        // System data begins at 72, and its MRI entry counter sits 36 bytes in, at 108.
        assertEquals(u16(72), r.systemData.batteryVoltage.v)
        assertEquals(u16(108), r.systemData.totalEnterMRICounter.v)
        assertNull(r.systemData.logReason)
        // The stack pointer is at 110 and is read here through toFaultLog. The status register is
        // at 112, then 32 stack words run from 114 to 176.
        assertEquals(u16(112), r.registerSR.v)
        assertEquals(u16(110), r.toFaultLog().registerSP)
        assertEquals(u16(114), r.stack[0].v)
        assertEquals(u16(176), r.stack[31].v)
        // falconChip1 and falconChip2 each hold 156 words. The first starts at 178; the second
        // starts at 490 and ends at 800, the last word of the 802 bytes.
        assertEquals(u16(178), r.falconChip1[0].v)
        assertEquals(u16(490), r.falconChip2[0].v)
        assertEquals(u16(800), r.falconChip2[155].v)
    }

    @Test fun impedanceRecord_readsMaskAndAll32Results_shortPayloadSetsHeaderOnly() {
        // 70 bytes: requester type, program id, a 4-byte electrode mask and 32 two-byte results.
        val p = payload(70)
        val r = impedance(p)
        checkHeader(r, 234, p)
        assertEquals(b(0), r.requesterType.v)
        assertEquals(b(1), r.currentProgramId.v)
        assertEquals(u32(2), r.electrodeMask.value)
        assertEquals(32, r.impedanceResult.size)
        assertEquals(u16(6), r.impedanceResult[0].v)
        assertEquals(u16(68), r.impedanceResult[31].v)

        // One byte short of the body, so only the header fields are set, and the conversion to
        // ImpedanceLog carries the null on.
        val s = impedance(payload(69))
        checkHeader(s, 234, payload(69))
        assertNull(s.requesterType); assertNull(s.impedanceResult); assertNull(s.toImpedanceLog().impedanceResult)
    }

    @Test fun maintenanceRecord_readsCodesAndTrimmedVersions_shortPayloadSetsHeaderOnly() {
        // 37 bytes: a 2-byte action code, 16-byte app version, build byte, 16-byte boot loader
        // version, boot build byte and battery state byte.
        val p = payload(37).text(2, 16, "1.2.3").text(19, 16, "BL-07")
        val r = maintenance(p)
        checkHeader(r, 233, p)
        assertEquals(u16(0), r.actionCode.v)
        assertEquals("1.2.3", r.appVersion)
        assertEquals(b(18), r.appBuildNumber.v)
        assertEquals("BL-07", r.bootLoaderVersion)
        assertEquals(b(35), r.bootBuildNumber.v)
        assertEquals(b(36), r.batteryState.v)

        // 36 bytes is one byte short, so every body field stays null.
        val s = maintenance(payload(36))
        checkHeader(s, 233, payload(36))
        assertNull(s.actionCode); assertNull(s.appVersion); assertNull(s.batteryState)
    }

    @Test fun mriRecord_readsEveryField_shortPayloadSetsHeaderOnly() {
        // Two single bytes and then six 16-bit values fill exactly 14 bytes.
        val p = payload(14)
        val r = mri(p)
        checkHeader(r, 240, p)
        assertEquals(b(0), r.logSessionId.v)
        assertEquals(b(1), r.mriStatus.v)
        assertEquals(u16(2), r.batteryLevel.v)
        assertEquals(u16(4), r.temperature.v)
        assertEquals(u16(6), r.chargerStatus.v)
        assertEquals(u16(8), r.vhLevel.v)
        assertEquals(u16(10), r.vdddValue.v)
        assertEquals(u16(12), r.stimEnableReg.v)

        val s = mri(payload(13))
        checkHeader(s, 240, payload(13))
        assertNull(s.logSessionId); assertNull(s.stimEnableReg)
    }

    @Test fun scheduleRecord_readsFixedFieldsAndTwelveSlots_shortPayloadSetsHeaderOnly() {
        // 30 fixed bytes and then twelve 7-byte slots give 30 + 84 = 114. The 10-byte schedule
        // name sits at 16.
        val p = payload(114).text(16, 10, "PGM A")
        val r = schedule(p)
        checkHeader(r, 235, p)
        assertEquals(b(0), r.logReason.v)
        assertEquals(u32(2), r.currentLsfrSeed.value)
        assertEquals(u32(6), r.startTimeStamp.value)
        assertEquals(u32(10), r.elapsedTimeSeconds.value)
        assertEquals(b(14), r.currentIndex.v)
        assertEquals(b(15), r.pgmScheduleNum.v)
        assertEquals("PGM A", r.pgmScheduleName)
        assertEquals(u16(26), r.reserved1.v)
        assertEquals(b(28), r.pgmScheduleMode.v)
        assertEquals(b(29), r.numRecords.v)
        assertEquals(12, r.scheduleRecords.size)
        // Slot 0 starts at 30, with its minimum duration 3 bytes in at 33. Slot 11 starts at 30 +
        // 77 = 107, with its maximum at 112.
        assertEquals(b(30), r.scheduleRecords[0].slotInfo.v)
        assertEquals(u16(33), r.scheduleRecords[0].minDurTenSecIncrement.v)
        assertEquals(b(107), r.scheduleRecords[11].slotInfo.v)
        assertEquals(u16(112), r.scheduleRecords[11].maxDurTenSecIncrement.v)

        val s = schedule(payload(113))
        checkHeader(s, 235, payload(113))
        assertNull(s.logReason); assertNull(s.scheduleRecords)
    }

    @Test fun usageRecord_version1_readsTablesAndTimerBlock() {
        // The version 1 layout has 34 bytes of program and channel values, then four 32-byte
        // electrode tables at 34, 66, 98 and 130. Two single bytes follow, then eight 16-bit timer
        // values from 164 to 178, which ends at 180.
        val p = payload(180)
        val r = usage(p, 1)
        checkHeader(r, 232, p)
        assertEquals(b(0), r.programId.v)
        assertEquals(b(1), r.stimulationStatus.v)
        assertEquals(u16(2), r.equivalentCurrent.v)
        assertEquals(u16(4), r.vhMillis.v)
        assertEquals(u16(6), r.channelAmplitudes[0].v)
        assertEquals(u16(28), r.channelPeriods[3].v)
        assertEquals(b(30), r.channelCaseElectrodes[0].v)
        assertEquals(b(34), r.channel1Electrode[0].v)
        assertEquals(b(66), r.channel2Electrode[0].v)
        assertEquals(b(98), r.channel3Electrode[0].v)
        assertEquals(b(161), r.channel4Electrode[31].v)
        assertEquals(b(162), r.logReason.v)
        assertEquals(b(163), r.reservedByte.v)
        assertEquals(u16(164), r.timer0BurstOn.v)
        assertEquals(u16(178), r.timer3BurstOff.v)
    }

    @Test fun usageRecord_otherVersion_stopsAfterElectrodeTables() {
        val p = payload(162)   // one byte of the timer block would be read past the end
        // With version 0 the parser stops after the electrode tables, so the four trailing fields
        // are null. The 162 bytes hold the tables exactly.
        val r = usage(p, 0)
        checkHeader(r, 232, p)
        assertEquals(b(161), r.channel4Electrode[31].v)
        assertNull(r.logReason); assertNull(r.reservedByte)
        assertNull(r.timer0BurstOn); assertNull(r.timer3BurstOff)
    }

    @Test fun ratingRecord_readsFixedFieldsAnd64Ratings() {
        // Four single bytes, a 16-bit reserved word and 64 one-byte ratings make 6 + 64 = 70.
        val p = payload(70)
        val r = rating(p)
        checkHeader(r, 236, p)
        assertEquals(b(0), r.logReason.v)
        assertEquals(b(1), r.pgmSlotNum.v)
        assertEquals(b(2), r.flag.v)
        assertEquals(b(3), r.ratingType.v)
        assertEquals(u16(4), r.reserved.v)
        assertEquals(64, r.ratingData.size)
        assertEquals(b(6), r.ratingData[0].v)
        assertEquals(b(69), r.ratingData[63].v)
    }

    @Test fun systemDataRecord_version7_readsMriAndScheduleBlocks() {
        // Version 7 adds MRI counters and a schedule block after the 34-byte base, ending at 46.
        val p = payload(46)
        val r = sysData(p, 7)
        checkHeader(r, 225, p)
        val d = r.systemData
        assertEquals(u16(0), d.batteryVoltage.v)
        assertEquals(u16(16), d.hibernationStateCount.v)
        assertEquals(u32(18), d.hibernationStateTotalTime.value)
        assertEquals(u32(30), d.fullStateTotalTime.value)
        assertEquals(u16(34), d.totalResetsMRICounter.v)
        assertEquals(u16(36), d.totalEnterMRICounter.v)
        assertEquals(b(38), d.logReason.v)
        // Bytes 39 and 40 are not checked here. The sync flag is at 41 and the 32-bit remaining
        // schedule time is at 42.
        assertEquals(b(41), d.syncIsRequiredFlag.v)
        assertEquals(u32(42), d.prgScheduleTimeRemaining.value)
        // offset is where reading stopped, which is the end of the 46-byte block.
        assertEquals(46, d.offset)
    }

    @Test fun systemDataRecord_otherVersion_stopsAfter34Bytes() {
        val p = payload(34)
        // Any version other than 7, here 5, reads only the 34-byte base.
        val d = sysData(p, 5).systemData
        assertEquals(u32(30), d.fullStateTotalTime.value)
        assertNull(d.totalResetsMRICounter); assertNull(d.logReason); assertNull(d.prgScheduleTimeRemaining)
        assertEquals(34, d.offset)
    }

    @Test fun inputShorterThanHeader_guardedParsersLeaveAllFieldsNull() {
        // Nine bytes are fewer than the 10 bytes of header plus checksum.
        val short = ByteArray(9) { 0x11 }
        val recs = listOf(
            ChargeLogRecord(short, 0, base, id), FaultLogRecord(short, 6, base, id),
            ImpedanceLogRecord(short, 0, base, id), MaintenanceLogRecord(short, 0, base, id),
            MriLogRecord(short, 0, base, id), ProgramScheduleLogRecord(short, 0, base, id),
            SystemDataLogRecord(short, 7, base, id))
        // With input this short even the header fields stay null, not just the body.
        for (r in recs) listOf(r.timeStamp, r.recordTimestamp, r.revision, r.logTypeId, r.logType,
            r.logRecordLength, r.data, r.crc).forEach { assertNull(it) }
        listOf((recs[0] as ChargeLogRecord).thermistorValue, (recs[1] as FaultLogRecord).systemData,
            (recs[2] as ImpedanceLogRecord).impedanceResult, (recs[3] as MaintenanceLogRecord).actionCode,
            (recs[4] as MriLogRecord).batteryLevel, (recs[5] as ProgramScheduleLogRecord).scheduleRecords,
            (recs[6] as SystemDataLogRecord).systemData).forEach { assertNull(it) }
        // Null input gives the same null header as too-short input.
        assertNull(MriLogRecord(null, 0, base, id).timeStamp)
        // toString still renders the record and writes the missing system data as null.
        assertTrue(recs[6].toString().endsWith("\"SystemData\":null}}"))
    }

    @Test fun logHeaderRecord_readsAll30Bytes_nullInputLeavesFieldsNull() {
        // 30 bytes: record count and sizes, revision and type, maximum count, the two record ids,
        // the two timestamps, and the oldest record's revision, type and length.
        val h = LogHeaderRecord(payload(30))
        assertEquals(u16(0), h.numRecs.v)
        assertEquals(u16(4), h.recLen.v)
        assertEquals(u32(10), h.oldestRecId.value)
        assertEquals(u32(14), h.newestRecId.value)
        // toString writes every value as a quoted decimal string in a fixed order.
        assertEquals(
            "{\"NumRecs\":\"${u16(0)}\", \"RecSize\":\"${u16(2)}\", \"RecLen\":\"${u16(4)}\"" +
                ", \"Rev\":\"${b(6)}\", \"TypeId\":\"${b(7)}\", \"MaxRecs\":\"${u16(8)}\"" +
                ", \"OldestRecId\":\"${u32(10)}\", \"NewestRecId\":\"${u32(14)}\"" +
                ", \"OldestTimeStamp\":\"${u32(18)}\", \"NewestTimeStamp\":\"${u32(22)}\"" +
                ", \"OldestRev\":\"${b(26)}\", \"OldestTypeId\":\"${b(27)}\", \"OldestRecLen\":\"${u16(28)}\"}",
            h.toString())

        // Null input leaves every field null.
        val n = LogHeaderRecord(null)
        assertNull(n.numRecs); assertNull(n.recLen); assertNull(n.oldestRecId); assertNull(n.newestRecId)
    }

    /**
     * Wraps one record in a LogArray tagged with a sequence number, so each routed log can be told
     * apart.
     */
    private fun <T : LogRecord> logOf(r: T, seq: Long) = LogArray<T>().apply { add(r); sequence = UInt32(seq) }

    @Test fun logRecordSetBuilder_routesEachTypeCodeToItsGetterAsACopy() {
        val short = ByteArray(9)
        val input = mapOf(
            228 to logOf(ChargeLogRecord(short, 0, base, id), 1),
            226 to logOf(FaultLogRecord(short, 0, base, id), 2),
            234 to logOf(ImpedanceLogRecord(short, 0, base, id), 3),
            233 to logOf(MaintenanceLogRecord(short, 0, base, id), 4),
            240 to logOf(MriLogRecord(short, 0, base, id), 5),
            235 to logOf(ProgramScheduleLogRecord(short, 0, base, id), 6),
            232 to logOf(usage(payload(162), 0), 7),
            236 to logOf(rating(payload(70)), 8),
            225 to logOf(SystemDataLogRecord(short, 0, base, id), 9))
        val builder = LogRecordSet.LogRecordSetBuilder()
        input.forEach { (code, log) -> builder.addRecord(code, log) }
        val set = builder.build()
        val out = mapOf(228 to set.chargeLog, 226 to set.faultLog, 234 to set.impedanceLog,
            233 to set.maintenanceLog, 240 to set.mriLog, 235 to set.programScheduleLog,
            232 to set.programUsageLog, 236 to set.ratingLog, 225 to set.systemDataLog)
        // The builder copies: each getter returns a different LogArray holding the same records
        // and the very same sequence object.
        for ((code, log) in input) {
            val got = out.getValue(code)
            assertNotSame(log, got)
            assertEquals("type $code", log.toList(), got.toList())
            assertSame(log.sequence, got.sequence)
        }
    }

    @Test fun logRecordSetBuilder_ignoresUnknownCode_replacesOnRepeat_keepsEmptyLog() {
        val first = logOf(MriLogRecord(null, 0, base, id), 1)
        val second = logOf(MriLogRecord(null, 0, base, id), 2)
        // addAllLogs returns true when it added records and false when the source was empty.
        assertTrue(LogArray<MriLogRecord>().addAllLogs(first))
        val empty = LogArray<ChargeLogRecord>()
        assertFalse(LogArray<ChargeLogRecord>().addAllLogs(empty))

        // Code 227 has no getter here, the second 240 log takes the place of the first, and the
        // empty charge log is still stored.
        val set = LogRecordSet.LogRecordSetBuilder()
            .addRecord(227, first)
            .addRecord(240, first).addRecord(240, second)
            .addRecord(228, empty)
            .build()
        assertEquals(second.toList(), set.mriLog.toList())
        assertSame(second.sequence, set.mriLog.sequence)
        // The empty charge log is kept, so its getter gives a size-0 list rather than null.
        assertEquals(0, set.chargeLog.size)
        // Codes that were never added leave their getters null.
        listOf(set.faultLog, set.impedanceLog, set.maintenanceLog, set.programScheduleLog,
            set.programUsageLog, set.ratingLog, set.systemDataLog).forEach { assertNull(it) }
    }
}
