/*
 * Carries a bundle of nine log lists across a Parcel with a custom Parceler that kotlinx.parcelize
 * uses in place of generated code. The writer emits the lists in a fixed order, and create reads
 * them back in that same order, each into a new list, so adding, removing or moving a list means
 * changing both methods together.
 */
package app.log.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class LogBundle : app.log.base.LogBundleBase(), Parcelable {

    private companion object : Parceler<LogBundle> {

        override fun LogBundle.write(parcel: Parcel, flags: Int) {
            // writeList records each element's class so readList can rebuild it, which needs a
            // class loader that can see that class on the reading side.
            parcel.writeList(chargeLogs)
            parcel.writeList(faultLogs)
            parcel.writeList(impedanceLogs)
            parcel.writeList(maintenanceLogs)
            parcel.writeList(mriLogs)
            parcel.writeList(programScheduleLogs)
            parcel.writeList(programUsageLogs)
            parcel.writeList(ratingLogs)
            parcel.writeList(systemDataLogs)
        }

        override fun create(parcel: Parcel): LogBundle {
            return LogBundle().apply {
                chargeLogs = ArrayList()
                parcel.readList(chargeLogs, BatteryLog::class.java.classLoader)
                faultLogs = ArrayList()
                parcel.readList(faultLogs, FaultLog::class.java.classLoader)
                impedanceLogs = ArrayList()
                parcel.readList(impedanceLogs, ImpedanceLog::class.java.classLoader)
                maintenanceLogs = ArrayList()
                parcel.readList(maintenanceLogs, MaintenanceLog::class.java.classLoader)
                mriLogs = ArrayList()
                // mriLogs is read with the loader of StimulatorStatusLog, the MRI log subclass
                // defined in this package.
                parcel.readList(mriLogs, StimulatorStatusLog::class.java.classLoader)
                programScheduleLogs = ArrayList()
                parcel.readList(programScheduleLogs, ScheduleLog::class.java.classLoader)
                programUsageLogs = ArrayList()
                parcel.readList(programUsageLogs, ChannelLog::class.java.classLoader)
                ratingLogs = ArrayList()
                parcel.readList(ratingLogs, RatingLog::class.java.classLoader)
                systemDataLogs = ArrayList()
                parcel.readList(systemDataLogs, SystemLog::class.java.classLoader)
            }
        }
    }
}
