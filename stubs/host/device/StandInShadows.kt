// Shadows that put the stand-in of the remote and the implant (DeviceStandIn) behind Android's
// Bluetooth under Robolectric: a scan hears it advertise, a bond asks it for its PIN, and a write
// to its command characteristic reaches it.
package device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt

@Implements(BluetoothAdapter::class)
class StandInAdapterShadow : ShadowBluetoothAdapter() {
    @Implementation
    override fun startLeScan(serviceUuids: Array<UUID>?, callback: BluetoothAdapter.LeScanCallback): Boolean =
        super.startLeScan(serviceUuids, callback).also { started ->
            if (started && serviceUuids.orEmpty().contains(DeviceStandIn.SERVICE)) DeviceStandIn.current?.advertise(callback)
        }
}

@Implements(BluetoothDevice::class)
class StandInDeviceShadow : ShadowBluetoothDevice() {
    @Implementation
    override fun createBond(): Boolean {
        DeviceStandIn.current?.bond(this, pin)
        return true
    }
}

@Implements(BluetoothGatt::class)
class StandInGattShadow : ShadowBluetoothGatt() {
    @RealObject
    private lateinit var gatt: BluetoothGatt

    @Implementation
    override fun requestMtu(mtu: Int): Boolean =
        if (DeviceStandIn.current?.mtuRefused == true) true.also { gattCallback.onMtuChanged(gatt, 23, BluetoothGatt.GATT_FAILURE) }
        else super.requestMtu(mtu)

    @Implementation
    override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean =
        super.writeCharacteristic(characteristic).also { DeviceStandIn.current?.onWrite(gatt, characteristic.value) }
}
