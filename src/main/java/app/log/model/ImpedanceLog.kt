/*
 * Moves an impedance log across an Android Parcel through a hand-written Parceler, which
 * kotlinx.parcelize uses in place of its generated code. The write and create methods must handle
 * the same fields in the same order, since a Parcel is read back strictly in sequence and the
 * shared base header always comes first.
 */
package app.log.model

import model.parcel.util.writeNullableInt
import model.parcel.util.writeNullableLong
import model.parcel.util.ParcelHelpers.writeBaseLog
import model.parcel.util.writeBaseLog
import model.parcel.util.ParcelHelpers.readBaseLog
import model.parcel.util.readBaseLog
import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class ImpedanceLog : app.log.base.ImpedanceLog(), Parcelable {

    private companion object : Parceler<ImpedanceLog> {

        override fun ImpedanceLog.write(parcel: Parcel, flags: Int) {
            writeBaseLog(parcel, this)
            parcel.writeNullableInt(requesterType)
            parcel.writeNullableInt(currentProgramId)
            parcel.writeNullableLong(electrodeMask)
            parcel.writeList(impedanceResult)
        }

        override fun create(parcel: Parcel): ImpedanceLog {
            return ImpedanceLog().apply {
                readBaseLog(this, parcel)
                requesterType = parcel.readInt()
                currentProgramId = parcel.readInt()
                electrodeMask = parcel.readLong()
                // A new list is made before readList, which adds the parcel's entries into the
                // list it is given rather than returning one.
                impedanceResult = ArrayList()
                parcel.readList(impedanceResult, Int::class.java.classLoader)
            }
        }
    }
}
