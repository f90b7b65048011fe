/*
 * Lists IPG devices, one row per list entry, with the model name and a details button. The button
 * opens MedicalDeviceActivity with the row position and the device's displayMriCard flag. The
 * holder is an inner class so it can read ipgDevices to find the last row.
 */
package e.d.a.b.e.ipg

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import contacts.adapter.ItemViewHolder
import app.extensions.inflate
import com.elsadex.cadence.R
import com.elsadex.cadence.R.id as ViewIds
import com.elsadex.cadence.activity.MedicalDeviceActivity
import com.elsadex.cadence.model.medical.device.IpgDevice

class IpgDeviceAdapter(private val ipgDevices: List<IpgDevice>) :
    RecyclerView.Adapter<IpgDeviceAdapter.IpgDeviceViewHolder>() {

    override fun onBindViewHolder(holder: IpgDeviceViewHolder, position: Int) {
        holder.bind(ipgDevices[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IpgDeviceViewHolder {
        return IpgDeviceViewHolder(parent.inflate(R.layout.list_item_ipg_device))
    }

    override fun getItemCount() = ipgDevices.size

    inner class IpgDeviceViewHolder(itemView: View) : ItemViewHolder<IpgDevice>(itemView) {
        override fun View.onBind(item: IpgDevice, position: Int) {
            findViewById<TextView>(ViewIds.tvDeviceName).text = item.modelDisplayName
            // position is captured at bind time and passed on as the device's index in ipgDevices.
            findViewById<Button>(ViewIds.btnDeviceDetails).setOnClickListener {
                MedicalDeviceActivity.start(itemView.context, position, item.displayMriCard)
            }

            // The last device in the list has no divider below it
            findViewById<View>(ViewIds.viewDivider).visibility = if (position != ipgDevices.lastIndex) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
