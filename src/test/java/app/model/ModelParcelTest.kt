/*
 * Writes each model into a fresh Parcel and reads it back through roundTrip, the way a bundle or
 * intent would carry it. Each check builds one model, sets a single field and compares that field
 * after the read. Arrays and nested models left unset must not shift what follows them, and unset
 * nested models must read back as null.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import app.log.model.FaultLog
import app.log.model.SystemLog
import app.model.device.DeviceDetailRecord
import app.model.device.PageRecord
import app.model.lead.TerminalRecord
import app.model.rfid.DeviceInfo
import app.model.rfid.StimulatorConfig
import app.model.scheduling.ScheduleData
import app.model.stimulation.Program
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device and log models written to a parcel and read back, as a bundle or an intent carries them. */
@RunWith(RobolectricTestRunner::class)
class ModelParcelTest {

    /**
     * T is reified so that its own class loader can be passed to readParcelable on the read side.
     */
    private inline fun <reified T : Parcelable> roundTrip(model: T): T {
        val parcel = Parcel.obtain()
        parcel.writeParcelable(model, 0)
        // Writing leaves the position at the end of the data, so it is rewound to 0 before the
        // model is read back.
        parcel.setDataPosition(0)
        // The !! turns a null read into a test failure; the parcel is recycled only after the
        // model has been read out.
        return parcel.readParcelable<T>(T::class.java.classLoader)!!.also { parcel.recycle() }
    }

    @Test
    fun modelsWithUnsetFieldsComeBackFromAParcel() {
        // An unset byte array: the fields written after it keep their values.
        assertEquals(7, roundTrip(DeviceDetailRecord().apply { wiredContactId = 7 }).wiredContactId)
        assertEquals(true, roundTrip(PageRecord().apply { isCrcValid = true }).isCrcValid)
        assertEquals(123, roundTrip(DeviceInfo().apply { serialNumber = 123 }).serialNumber)
        assertEquals(4, roundTrip(ScheduleData().apply { scheduleNumber = 4 }).scheduleNumber)
        // An unset nested model comes back unset.
        assertNull(roundTrip(TerminalRecord().apply { terminalNumber = 3 }).leadRecord)
        // Program has three nested blocks, all left unset, so each must read back as null while
        // the set program number survives.
        roundTrip(Program().apply { programNumber = 2 }).run {
            assertEquals(2, programNumber)
            assertNull(programData); assertNull(electrodeData); assertNull(programHostData)
        }
        assertNull(roundTrip(StimulatorConfig().apply { applicationType = 2 }).stimulatorRfId)
        assertEquals(9, roundTrip(FaultLog().apply { registerSR = 9 }).registerSR)
        assertNull(roundTrip(SystemLog()).systemData)
    }
}
