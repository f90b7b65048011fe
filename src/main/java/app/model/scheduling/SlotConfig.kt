/*
 * Carries one schedule slot's five integer settings through an Android Parcel. The companion
 * Parceler's write emits them in a fixed order, and create reads them back in that same order, so
 * each value lands in its own property.
 */
package app.model.scheduling

import model.parcel.util.ParcelHelpers.writeNullableInt
import android.os.Parcel
import android.os.Parcelable
import common.model.scheduling.BaseSlotConfig
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@Parcelize
class SlotConfig : BaseSlotConfig(),
    Parcelable {

    private companion object : Parceler<SlotConfig> {
        override fun create(parcel: Parcel): SlotConfig = SlotConfig().apply {
            slotInfo = parcel.readInt()
            reserved = parcel.readInt()
            // Inside apply, flags is the property of the new SlotConfig, since create takes no
            // flags parameter.
            flags = parcel.readInt()
            minDurTenSecIncrement = parcel.readInt()
            maxDurTenSecIncrement = parcel.readInt()
        }

        override fun SlotConfig.write(parcel: Parcel, flags: Int) {
            writeNullableInt(parcel, slotInfo)
            writeNullableInt(parcel, reserved)
            // The property, not the write flags parameter
            writeNullableInt(parcel, this.flags)
            writeNullableInt(parcel, minDurTenSecIncrement)
            writeNullableInt(parcel, maxDurTenSecIncrement)
        }
    }
}
