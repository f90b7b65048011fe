/*
 * Moves a stimulator status record, typed as the base MRI log, across a Parcel through a custom
 * Parceler that kotlinx.parcelize uses instead of generated code. The base header goes first, then
 * eight integer fields in a fixed order, and create must read them back in exactly the same
 * sequence.
 */
package app.log.model

import model.parcel.util.writeNullableInt
import model.parcel.util.ParcelHelpers.writeBaseLog
import model.parcel.util.writeBaseLog
import model.parcel.util.ParcelHelpers.readBaseLog
import model.parcel.util.readBaseLog
import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class StimulatorStatusLog : app.log.base.MriLog(), Parcelable {

    private companion object : Parceler<StimulatorStatusLog> {

        override fun StimulatorStatusLog.write(parcel: Parcel, flags: Int) {
            writeBaseLog(parcel, this)
            parcel.writeNullableInt(logSessionId)
            parcel.writeNullableInt(mriStatus)
            parcel.writeNullableInt(batteryLevel)
            parcel.writeNullableInt(temperature)
            parcel.writeNullableInt(chargerStatus)
            parcel.writeNullableInt(vhLevel)
            parcel.writeNullableInt(vdddValue)
            parcel.writeNullableInt(stimEnableReg)
        }

        override fun create(parcel: Parcel): StimulatorStatusLog {
            return StimulatorStatusLog().apply {
                readBaseLog(this, parcel)
                // Each read takes the next value in the parcel, so a skipped or swapped line here
                // would shift every later field, from logSessionId first through stimEnableReg
                // last.
                logSessionId = parcel.readInt()
                mriStatus = parcel.readInt()
                batteryLevel = parcel.readInt()
                temperature = parcel.readInt()
                chargerStatus = parcel.readInt()
                vhLevel = parcel.readInt()
                vdddValue = parcel.readInt()
                stimEnableReg = parcel.readInt()
            }
        }
    }
}
