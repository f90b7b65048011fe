// A stand-in for the handheld remote and the implant behind it: it advertises as the remote,
// bonds with its PIN, accepts the GATT connection and answers every command frame the app writes
// with the reply frame the app's protocol classes parse, built from its own state.
package device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.util.Crc
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadow.api.Shadow

class DeviceStandIn(private val context: Context) {

    // The remote
    val address = "00:80:25:4B:1A:07"
    val serialNumber = 1234567L
    val pin = "246810"
    val rcInfo = ByteArray(50) { (it + 1).toByte() }.also { it[0] = 0x15; it[1] = 0x30; it[2] = 0x80.toByte() }

    // The implant: address (type 0 = IPG, serial 0x01E240), product code, device type and flags
    val stimulator = byteArrayOf(0x40, 0xE2.toByte(), 0x01)
    val productCode = 0x69
    val deviceType = 18
    val status = byteArrayOf(85, 0x05, 3, 0x10, 0x27, 0, 0)
    val properties = stimulator + byteArrayOf(2)
    val leadPage = withCrc(le16(40) + le16(3) + byteArrayOf(1) + ByteArray(16) { it.toByte() } +
        byteArrayOf(7, 0x41, 1, 1, 2, 3, 0x18, 0xFC.toByte(), 0xE8.toByte(), 0x03, 0, 0, 0xF4.toByte(), 0x01, 5, 90, 0, 2))
    val staticPage = withCrc(le16(99) + le16(2) + byteArrayOf(1, 5) + ascii("Model-8", 15) + ascii("Eight contact lead", 30) +
        ascii("Maker", 8) + byteArrayOf(0x60, 0x32, 0, 1, 1, 1, 0, 1, 1, 2, 0x2C, 0x01, 0x96.toByte(), 0) + ByteArray(8) + byteArrayOf(0x10, 0, 9))
    // Program sync ids: current program, clinician program 1, patient program 2; schedules 1 and 3.
    val programIds = le16(11) + le16(12) + le16(0x0001) + le16(0x0002) + le16(21) + le16(22) + le16(31) + le16(32)
    val scheduleIds = byteArrayOf(0x05) + le16(41) + le16(43)
    val programParts = mapOf(64 to 11, 60 to 36, 72 to 34, 78 to 134, 68 to 120)
        .mapValues { (_, size) -> ByteArray(size) { (it % 7).toByte() } }

    /** Log records by type, oldest first: record id to the record bytes. */
    val logs: Map<Int, List<Pair<Long, ByteArray>>> = mapOf(225 to 34, 226 to 798, 228 to 8, 232 to 180, 233 to 37,
        234 to 70, 235 to 114, 236 to 70, 240 to 14).mapValues { (type, size) ->
        (0 until 3).map { i -> (100L + i) to record(type, 86400L * (i + 1), ByteArray(size) { (it + i + type).toByte() }) }
    }
    private val fileIds = mapOf(1 to 226, 10 to 232, 11 to 228, 14 to 240, 15 to 233, 17 to 234, 18 to 236, 19 to 235, 9 to 225)

    /** Every frame written to the remote, in order. */
    val written = mutableListOf<ByteArray>()
    /** Replies to fail, by command type byte: the status and the table class byte sent instead. */
    val failures = mutableMapOf<Int, MutableList<Pair<Int, Int>>>()
    /** Command type bytes the remote never answers. */
    val silent = mutableSetOf<Int>()
    /** Whether the remote refuses the app's MTU request, leaving the default MTU. */
    var mtuRefused = false

    private var selected: ByteArray? = null
    private var selectedFile = 0
    private val main = Handler(Looper.getMainLooper())
    private val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val indicate = BluetoothGattCharacteristic(INDICATE, BluetoothGattCharacteristic.PROPERTY_INDICATE, 0)
    private val command = BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

    init {
        current = this
        indicate.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(indicate)
        service.addCharacteristic(command)
        // Every connectGatt to this address is accepted, and no connection ever fails or times
        // out, unlike a real link.
        Shadow.extract<ShadowBluetoothDevice>(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
    }

    /** Advertises to a scan just started: service data 0x045D, filter 8001, then the serial number. */
    fun advertise(callback: BluetoothAdapter.LeScanCallback) {
        val record = ByteArray(31)
        byteArrayOf(0x5D, 0x04, 0x01, 0x80.toByte()).copyInto(record, 23)
        ByteBuffer.wrap(record, 27, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(serialNumber.toInt())
        // Each scan start that asks for the service hears exactly one advertisement, at a fixed
        // RSSI of -60, posted to the main looper.
        main.post { callback.onLeScan(device, -60, record) }
    }

    /** Bonds when the PIN set on the device is the remote's, as the system reports it. */
    fun bond(shadow: ShadowBluetoothDevice, pinSet: ByteArray?) {
        val bonded = pinSet?.let { String(it) } == pin
        main.post {
            bondState(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
            shadow.setBondState(if (bonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE)
            // This replaces Robolectric's bonded set with this one device, so any other bonded
            // device drops out of getBondedDevices, unlike Android, which keeps existing bonds.
            if (bonded) org.robolectric.Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(device))
            bondState(if (bonded) BluetoothDevice.BOND_BONDED else BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING)
        }
    }

    private fun bondState(state: Int, previous: Int) = context.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
        .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous))

    private fun accept(gatt: BluetoothGatt) {
        val shadow = org.robolectric.Shadows.shadowOf(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(indicate)
        // The connected state arrives on the main looper with GATT_SUCCESS, and there is no path
        // to a disconnect or a failure status.
        main.post { shadow.gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
    }

    /** A frame written to the command characteristic: the reply comes back as an indication. */
    fun onWrite(gatt: BluetoothGatt, frame: ByteArray) {
        written += frame
        val reply = answer(frame) ?: return
        indicate.value = reply
        // The reply indication reaches the app's callback synchronously, inside the write call,
        // rather than later from the Bluetooth stack.
        org.robolectric.Shadows.shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, indicate)
    }

    fun count(type: Int) = written.count { it.size > 4 && it[0] != 0xF0.toByte() && (it[4].toInt() and 0xFF) == type }

    private fun answer(frame: ByteArray): ByteArray? {
        if (frame[0] == 0xF0.toByte()) return withCrc(byteArrayOf(frame[0], frame[1], 0))
        val type = frame[4].toInt() and 0xFF
        if (type in silent) return null
        val payload = frame.copyOfRange(6, frame.size - 2)
        failures[type]?.removeFirstOrNull()?.let { (code, table) -> return reply(frame, code, byteArrayOf(table.toByte())) }
        return reply(frame, 0, when (type) {
            162 -> rcInfo
            166 -> stimulator
            168 -> { selected = payload.takeUnless { it.all { b -> b == 0xFF.toByte() } }; ByteArray(0) }
            4 -> byteArrayOf(productCode.toByte())
            80 -> if (frame[5].toInt() == 0) byteArrayOf(deviceType.toByte(), 0) else status
            46 -> properties
            24 -> listOf(programIds, scheduleIds, leadPage, staticPage)[options.indexOf(le16(payload, 1))]
            42 -> ByteArray(0)
            110 -> { selectedFile = fileIds.getValue(payload[0].toInt()); logHeader(selectedFile) }
            112 -> logPage(selectedFile, ByteBuffer.wrap(payload, 3, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong())
            else -> programParts.getValue(type)
        })
    }

    private fun logHeader(type: Int): ByteArray {
        val list = logs.getValue(type)
        return ByteBuffer.allocate(30).order(ByteOrder.LITTLE_ENDIAN).putShort(list.size.toShort()).putShort(0)
            .putShort(list[0].second.size.toShort()).put(1).put(type.toByte()).putShort(100)
            .putInt(list.first().first.toInt()).putInt(list.last().first.toInt()).array()
    }

    /** Records from the given id on, as many as fit in a frame (always at least one). */
    private fun logPage(type: Int, from: Long): ByteArray {
        var page = ByteArray(0)
        for ((id, record) in logs.getValue(type).filter { it.first >= from }) {
            if (page.isNotEmpty() && page.size + 4 + record.size > 200) break
            page += le32(id) + record
        }
        return page
    }

    private fun reply(frame: ByteArray, status: Int, payload: ByteArray) =
        withCrc(byteArrayOf(frame[0], (8 + payload.size).toByte(), frame[2], frame[3]) + le16(status) + payload)

    companion object {
        @JvmStatic var current: DeviceStandIn? = null
        val SERVICE: UUID = UUID.fromString("bb6a9ef0-4a60-469f-853b-717b9b4df301")
        val INDICATE: UUID = UUID.fromString("bb6a9ef0-4a60-469f-853b-717b9b4df302")
        val WRITE: UUID = UUID.fromString("bb6a9ef0-4a60-469f-853b-717b9b4df303")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        // The option values SetOptionCommand sends for program ids, schedule ids, lead page, static page
        private val options = listOf(0x0702, 0x0106, 0x0701, 0x0006)

        fun le16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
        fun le16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)
        fun le32(v: Long) = le16(v.toInt()) + le16((v shr 16).toInt())
        fun ascii(text: String, size: Int) = text.toByteArray().copyOf(size)
        fun withCrc(body: ByteArray) = body + le16(Crc.compute(body, body.size))
        /** A log record: time, revision 1, type, total length, data, checksum. */
        fun record(type: Int, time: Long, data: ByteArray): ByteArray = withCrc(le32(time) + byteArrayOf(1, type.toByte()) + le16(data.size + 10) + data)
    }
}
