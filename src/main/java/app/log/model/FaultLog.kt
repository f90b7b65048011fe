/*
 * Parcels a fault log through a custom Parceler companion instead of generated code. write emits
 * the base-log fields, then the fault count, code, source file and line, a mask list, a nested
 * SystemData parcelable, two register ints and the stack and two chip lists. create rebuilds a
 * FaultLog by reading those same slots back in that sequence.
 */
package app.log.model

import model.parcel.util.ParcelHelpers.writeNullableInt
import model.parcel.util.writeNullableInt
import model.parcel.util.ParcelHelpers.writeNullableLong
import model.parcel.util.writeNullableLong
import model.parcel.util.ParcelHelpers.writeBaseLog
import model.parcel.util.writeBaseLog
import model.parcel.util.ParcelHelpers.readBaseLog
import model.parcel.util.readBaseLog
import android.os.Parcel
import android.os.Parcelable
import app.log.base.BaseFaultLog
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import java.util.ArrayList

@Parcelize
class FaultLog : BaseFaultLog(), Parcelable {

    // create and write must keep the same field order
    private companion object : Parceler<FaultLog> {

        override fun create(source: Parcel): FaultLog = with(source) {
            FaultLog().apply {
                // Base fields lead in both directions, so this must precede every typed read that
                // follows.
                readBaseLog(this, source)
                // totalFaults is the only long, so writeNullableLong and readLong must stay paired
                // at this slot.
                totalFaults = readLong()
                faultCode = readInt()
                sourceFileName = readString()
                lineNumber = readInt()
                // readList fills the list it is given, so each of the four list fields gets a
                // fresh empty ArrayList just before its read.
                faultMask = ArrayList()
                readList(faultMask, Int::class.java.classLoader)
                // The SystemData class loader lets the nested parcelable be found and recreated,
                // matching the writeParcelable call in write.
                systemData = readParcelable(SystemData::class.java.classLoader)
                registerSP = readInt()
                registerSR = readInt()
                stack = ArrayList()
                readList(stack, Int::class.java.classLoader)
                falconChip1 = ArrayList()
                readList(falconChip1, Int::class.java.classLoader)
                falconChip2 = ArrayList()
                readList(falconChip2, Int::class.java.classLoader)
            }
        }

        override fun FaultLog.write(target: Parcel, flags: Int) {
            writeBaseLog(target, this)
            writeNullableLong(target, this.totalFaults)
            writeNullableInt(target, this.faultCode)
            // writeString and readString both carry null, so a missing sourceFileName survives the
            // round trip.
            target.writeString(this.sourceFileName)
            writeNullableInt(target, this.lineNumber)
            target.writeList(this.faultMask)
            // The cast throws if systemData is not a SystemData; a null one is written as null.
            target.writeParcelable(this.systemData as SystemData?, 0)
            writeNullableInt(target, this.registerSP)
            writeNullableInt(target, this.registerSR)
            target.writeList(this.stack)
            target.writeList(this.falconChip1)
            target.writeList(this.falconChip2)
        }
    }
}
