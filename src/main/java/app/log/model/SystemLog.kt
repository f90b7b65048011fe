/*
 * Carries a system log entry across an Android Parcel. The shared base log fields go through
 * ParcelHelpers first, and the nested SystemData follows, written as its own Parcelable. Reading
 * must follow the same order.
 */
package app.log.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import model.parcel.util.ParcelHelpers

class SystemLog : app.log.base.SystemDataLog(), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(SystemLogSerializer) { this@SystemLog.write(dest, flags) }
    }

    private object SystemLogSerializer : Parceler<SystemLog> {

        override fun create(source: Parcel): SystemLog {
            return SystemLog().apply {
                ParcelHelpers.readBaseLog(this, source)
                // SystemData's class loader lets the parcel find that class's CREATOR when it
                // rebuilds the nested record.
                systemData = source.readParcelable(SystemData::class.java.classLoader)
            }
        }

        override fun SystemLog.write(dest: Parcel, flags: Int) {
            // The base fields are written first so that create, which reads them before the nested
            // record, stays aligned.
            ParcelHelpers.writeBaseLog(dest, this)
            // The cast requires systemData to be null or an app.log.model.SystemData; anything
            // else throws here.
            dest.writeParcelable(systemData as SystemData?, 0)
        }
    }

    /**
     * Exposed as the static CREATOR below so Android can rebuild SystemLog instances.
     */
    private class SystemLogCreator : Parcelable.Creator<SystemLog> {
        override fun createFromParcel(source: Parcel): SystemLog? {
            return SystemLogSerializer.create(source)
        }
        override fun newArray(size: Int): Array<SystemLog?> { return arrayOfNulls(size) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SystemLog> = SystemLogCreator()
    }
}
