/*
 * Checks the RF command layer byte for byte: command objects build frames, and response classes
 * parse reply frames made by reply(). reply() mirrors the frame layout and appends the Crc
 * checksum low byte first. Parsing checks the checksum and then the status word before the payload
 * is read, so bad frames surface as typed exceptions whose codes and descriptions are asserted.
 * PackedRecord packs a type and a value into three little-endian bytes; both the commands and the
 * candidate list rely on it.
 */
package app.rf.link.command

import app.rf.link.model.PackedRecord
import app.rf.protocol.PackedBits
import app.sdk.device.core.telemetry.response.ShortCommandResponse
import app.sdk.device.core.telemetry.response.StatusResponse
import app.sdk.device.core.telemetry.response.TripleListResponse
import app.util.Crc
import com.garteren.napi.device.telemetry.exception.CommandProtocolErrorCodeException
import com.garteren.napi.device.telemetry.exception.InvalidCrcException
import com.garteren.napi.device.telemetry.exception.RfCommLinkException
import app.rf.link.model.BitField16
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Command frames as the remote's commands build them, and the replies they get back. */
@RunWith(RobolectricTestRunner::class)
class CommandFrameTest {

    /**
     * toByte keeps the low eight bits, so 0xE9 becomes -23 and frames can be written as unsigned
     * hex.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /** A reply frame: header, length, timeout, status, payload, checksum. */
    private fun reply(status: Int, payload: ByteArray): ByteArray {
        // The length counts the six header bytes and the two checksum bytes along with the
        // payload, so a 50-byte payload gives 58. The status word goes in low byte first.
        val body = bytes(0x2E, 8 + payload.size, 0x19, 0x00, status and 0xFF, status shr 8) + payload
        // The checksum covers every byte before it, the header included.
        val crc = Crc.compute(body, body.size)
        return body + bytes(crc and 0xFF, crc shr 8)
    }

    /**
     * Returns the exception only when it is a T; any other throwable propagates, so the test fails
     * with the real error.
     */
    private inline fun <reified T : Throwable> thrownBy(block: () -> Unit): T {
        try {
            block()
        } catch (e: Throwable) {
            if (e is T) return e
            throw e
        }
        fail("expected ${T::class.java.simpleName}")
        // Kotlin sees fail() as returning normally, so this throw is what lets the function end
        // without a T.
        throw AssertionError()
    }

    @Test
    fun selectAddressFrameIsHeaderLengthSpecPayloadAndChecksum() {
        // As the remote selects an ETS: header 5/6, spec 23, address type 4 value 0x12345.
        val command = SetAddressCommand(PackedRecord(4, 0x12345), PackedBits(5, 6))
        // 2E = 5 << 3 | 6; 0B = 8 + 3; 19 00 = wait 25; A8 = type 168; 00 trailer; 45 23 81 =
        // 0x812345 little-endian; E9 0A = CRC-16 0x0AE9 of the nine bytes before it, low first.
        assertArrayEquals(bytes(0x2E, 0x0B, 0x19, 0x00, 0xA8, 0x00, 0x45, 0x23, 0x81, 0xE9, 0x0A), command.build())
        assertEquals(25, command.timeout.value)
    }

    @Test
    fun authFrameHasNoHeaderAndClosesWithMode2() {
        val address = PackedRecord(4, 0x12345)
        assertArrayEquals(bytes(0xF0, 0x09, 0x01, 0x45, 0x23, 0x81, 0x05, 0xA6, 0x49), AuthCommand(address, true).build())
        // Byte 2 carries the mode: 1 when the flag is true and 2 when it is false.
        assertEquals(0x02, AuthCommand(address, false).build()[2].toInt())
    }

    @Test
    fun packedRecordSplitsTypeAndValueAndFlagsUnknownTypes() {
        val record = PackedRecord(0x45.toByte(), 0x23.toByte(), 0x81.toByte())
        assertEquals(4, record.type)
        // Read little-endian the bytes give 0x812345, whose top three bits hold type 4 and whose
        // lower 21 bits hold 0x12345.
        assertEquals(0x12345, record.value)
        // 0x600000 puts 3 in the type bits, and the record reports that type as 0xFF.
        assertEquals(0xFF, PackedRecord(0x00, 0x00, 0x60.toByte()).type)
    }

    @Test
    fun statusReplyCarriesTheRemoteInfo() {
        val info = ByteArray(50)
        // The first three bytes, 01 00 20, read little-endian as the telemetry id 0x200001.
        bytes(0x01, 0x00, 0x20).copyInto(info)
        "APP-1234".toByteArray().copyInto(info, 3)
        // In the 50-byte block the part number sits at 3, the build number at 17, the wand part
        // number at 33 and the compatibility byte at 49.
        info[17] = 7
        "WAND-9".toByteArray().copyInto(info, 33)
        info[49] = 3
        // The info is checked through its JSON text, so each field is matched as a quoted key with
        // its value.
        val text = StatusResponse(reply(0, info)).rcDeviceInfo.toString()
        assertEquals(0x200001, StatusResponse(reply(0, info)).rcDeviceInfo.telemetryId.raw)
        assertTrue(text, text.contains("\"ApplicationPartNumber\":\"APP-1234\""))
        assertTrue(text, text.contains("\"ApplicationBuildNumber\":7"))
        assertTrue(text, text.contains("\"WandSeepDataPn\":\"WAND-9\""))
        assertTrue(text, text.contains("\"WandCompatibility\":3"))
    }

    @Test
    fun candidateListReplySplitsIntoAddresses() {
        // The six payload bytes split into two three-byte records. 01 00 00 is type 0 with value
        // 1; the next three give the address used in the select test.
        val triples = TripleListResponse(reply(0, bytes(0x01, 0x00, 0x00, 0x45, 0x23, 0x81))).triples
        assertEquals(listOf(0 to 1, 4 to 0x12345), triples.map { it.type to it.value })
    }

    @Test
    fun replyWithBadChecksumIsRejected() {
        val frame = reply(0, ByteArray(50))
        // Byte 10 lies inside the payload, so the stored checksum no longer matches the frame.
        frame[10] = 1
        val error = thrownBy<InvalidCrcException> { StatusResponse(frame) }
        assertEquals("FFFE", error.formatErrorCode())
        assertEquals("Invalid crc in response", error.description)
        // The last two bytes are zero rather than the checksum of the three before them, so the
        // short reply fails the same check.
        val shortReply = bytes(0xF0, 0x09, 0x00, 0x00, 0x00)
        thrownBy<InvalidCrcException> { ShortCommandResponse(shortReply) }
    }

    @Test
    fun deviceErrorStatusIsLookedUpInTheTableItsClassNames() {
        // 41 stands in both tables; the class byte after the status picks one.
        val telemetry = thrownBy<CommandProtocolErrorCodeException> { StatusResponse(reply(41, bytes(6))) }
        // Status 41 is 0x29, shown as four hex digits.
        assertEquals("0029", telemetry.formatErrorCode())
        assertEquals("Response from IPG/ETS has incorrect transport code", telemetry.description)
        val command = thrownBy<CommandProtocolErrorCodeException> { StatusResponse(reply(41, bytes(0))) }
        assertEquals("Command Error: Unsupported Program number", command.description)

        // This short reply has a correct checksum but status byte 2, so the status check rejects
        // it.
        val body = bytes(0xF0, 0x09, 0x02)
        val crc = Crc.compute(body, 3)
        val refused = thrownBy<CommandProtocolErrorCodeException> { ShortCommandResponse(body + bytes(crc and 0xFF, crc shr 8)) }
        assertEquals("Command Error: invalid CRC", refused.description)
    }

    @Test
    fun onlyLinkFailuresAreRetried() {
        // Codes 0x23 and 0x25 count as link failures and are retried; 0x21 is not.
        assertTrue(RfCommLinkException.isRetryable(BitField16(0x23, 0)))
        assertTrue(RfCommLinkException.isRetryable(BitField16(0x25, 0)))
        assertFalse(RfCommLinkException.isRetryable(BitField16(0x21, 0)))
    }
}
