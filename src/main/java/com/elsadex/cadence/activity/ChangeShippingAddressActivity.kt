/*
 * Lets the user edit a ShippingAddress passed in by createIntent and returns the saved address to
 * the caller. Editing happens in ChangeShippingAddressFragment, while the activity watches
 * ShippingViewModel; once addressUpdated emits a non-null address, it sets RESULT_OK with that
 * address under the same extra key and finishes.
 */
package com.elsadex.cadence.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.device.orders.ChangeShippingAddressFragment
import app.extensions.getExtra
import app.extensions.switchFragment
import com.elsadex.cadence.R
import com.elsadex.cadence.model.order.patches.ShippingAddress
import com.elsadex.cadence.viewmodel.ShippingViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class ChangeShippingAddressActivity : BaseActivity() {
    companion object ChangeShippingAddressLauncher {
        fun createIntent(context: Context, address: ShippingAddress): Intent {
            val intent = Intent(context, ChangeShippingAddressActivity::class.java)
            intent.putExtra("activity.extra.address", address)
            return intent
        }
    }

    private val viewModel: ShippingViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        // Null emissions are ignored, so the screen stays open until a real updated address
        // arrives.
        viewModel.addressUpdated.observe(this, Observer { address->
            if(address != null) {
                setResult(Activity.RESULT_OK, Intent().putExtra("activity.extra.address", address))
                finish()
            }
        })

        // The address extra from the launch intent is handed to the fragment as its starting
        // value.
        switchFragment(fragment = ChangeShippingAddressFragment.create(this.getExtra<ShippingAddress>("activity.extra.address")), addToBackStack = false)
    }

}
