/*
 * Moves a battery log across Android parcels through a hand-written Parceler companion, which
 * Parcelize uses in place of generated code. write sends the shared base-log fields through
 * writeBaseLog, then six battery ints. create builds an empty BatteryLog, lets readBaseLog fill
 * its base fields from the same parcel, then reads the six ints back in write's order.
 */
package app.log.model

import model.parcel.util.ParcelHelpers.writeNullableInt
import model.parcel.util.writeNullableInt
import model.parcel.util.ParcelHelpers.writeBaseLog
import model.parcel.util.writeBaseLog
import model.parcel.util.ParcelHelpers.readBaseLog
import model.parcel.util.readBaseLog
import android.os.Parcel
import android.os.Parcelable
import app.log.base.BaseBatteryLog
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class BatteryLog : BaseBatteryLog(), Parcelable {

    // create and write must keep the same field order
    private companion object : Parceler<BatteryLog> {

        override fun create(source: Parcel): BatteryLog = with(source) {
            BatteryLog().apply {
                // The base fields come first on both sides, so this call has to run before any
                // readInt below or each int would land in the wrong field.
                readBaseLog(this, source)
                // Each readInt takes the next int in the parcel, so writeNullableInt must emit
                // exactly one int per field for these six reads to line up; if it wrote two for
                // thermistorValue, chargeCurrent would get the second one.
                thermistorValue = readInt()
                chargeCurrent = readInt()
                batteryVoltage = readInt()
                chargeStatus = readInt()
                chargeMgmtState = readInt()
                reserved = readInt()
            }
        }

        override fun BatteryLog.write(target: Parcel, flags: Int) {
            writeBaseLog(target, this)
            writeNullableInt(target, thermistorValue)
            writeNullableInt(target, chargeCurrent)
            writeNullableInt(target, batteryVoltage)
            writeNullableInt(target, chargeStatus)
            writeNullableInt(target, chargeMgmtState)
            writeNullableInt(target, reserved)
        }
    }
}
