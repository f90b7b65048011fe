/*
 * Moves a maintenance log across a Parcel using a custom Parceler that replaces the generated code
 * of kotlinx.parcelize. After the shared base header, write emits six fields and create reads them
 * back in the same order, so any field added to one method must go to the same position in the
 * other.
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
class MaintenanceLog : app.log.base.MaintenanceLog(), Parcelable {

    private companion object : Parceler<MaintenanceLog> {

        override fun MaintenanceLog.write(parcel: Parcel, flags: Int) {
            writeBaseLog(parcel, this)
            parcel.writeNullableInt(actionCode)
            // Strings go through writeString, which also carries null, unlike the int fields that
            // use the nullable helper.
            parcel.writeString(appVersion)
            parcel.writeNullableInt(appBuildNumber)
            parcel.writeString(bootLoaderVersion)
            parcel.writeNullableInt(bootBuildNumber)
            parcel.writeNullableInt(batteryState)
        }

        override fun create(parcel: Parcel): MaintenanceLog {
            return MaintenanceLog().apply {
                readBaseLog(this, parcel)
                actionCode = parcel.readInt()
                appVersion = parcel.readString()
                appBuildNumber = parcel.readInt()
                bootLoaderVersion = parcel.readString()
                bootBuildNumber = parcel.readInt()
                batteryState = parcel.readInt()
            }
        }
    }
}
