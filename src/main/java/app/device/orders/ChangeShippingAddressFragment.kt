/*
 * The form and ShippingViewModel work in both directions. Observers copy the view model's address,
 * alternative address and errors into the views, and the zip watcher, the alternative-address
 * button and Save push the form's trimmed fields back. The view model is shared with the activity,
 * so the address survives re-creation, and the argument address is pushed into it only on first
 * creation.
 */
package app.device.orders

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.elsadex.cadence.R
import com.elsadex.cadence.model.order.patches.ShippingAddress
import com.elsadex.cadence.viewmodel.ShippingViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The shipping address form: a valid zip fills in its city and state, a stored alternative
 * address can take the form's place, and Save hands the form to the view model, which checks it.
 */
class ChangeShippingAddressFragment : Fragment() {

    companion object {
        private const val KEY_ADDRESS = "key_address"

        fun create(address: ShippingAddress?) = ChangeShippingAddressFragment().apply {
            arguments = bundleOf(KEY_ADDRESS to address)
        }
    }

    private val viewModel: ShippingViewModel by sharedViewModel()

    private lateinit var street: EditText
    private lateinit var zip: EditText
    private lateinit var city: EditText
    private lateinit var state: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_change_shipping_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        street = view.findViewById(R.id.etStreet)
        zip = view.findViewById(R.id.etZip)
        city = view.findViewById(R.id.etCity)
        state = view.findViewById(R.id.etState)
        if (savedInstanceState == null) {
            // Skipped on re-creation, so a restored form isn't overwritten by the address it
            // started with.
            requireArguments().getParcelable<ShippingAddress>(KEY_ADDRESS)?.let { viewModel.setShippingAddress(it) }
        }

        viewModel.recipientName.observe(viewLifecycleOwner, Observer {
            view.findViewById<TextView>(R.id.tvRecipientName).text = it
        })
        viewModel.shippingAddress.observe(viewLifecycleOwner, Observer { address ->
            val shown = address ?: ShippingAddress()
            // Fields are written only when they differ, which keeps the cursor in place and stops
            // a loop: setting the zip fires afterTextChanged, but that text then equals the view
            // model's zip, so nothing is sent.
            listOf(street to shown.address1, zip to shown.zip, city to shown.city, state to shown.state).forEach { (field, text) ->
                if (field.text.toString() != text) field.setText(text)
            }
        })
        viewModel.alternativeAddress.observe(viewLifecycleOwner, Observer { address ->
            view.findViewById<TextView>(R.id.btnAlternativeAddress).apply {
                visibility = if (address != null) View.VISIBLE else View.GONE
                // With no alternative address, the text becomes null and the button is hidden.
                text = address?.let { getString(R.string.lbl_use_alternative_address, it.address1, it.city, it.state, it.zip) }
            }
        })
        viewModel.addressErrors.observe(viewLifecycleOwner, Observer { errors ->
            street.error = if (errors.street1) getString(R.string.msg_field_required) else null
            zip.error = if (errors.zip) getString(R.string.msg_zip_invalid) else null
            city.error = if (errors.city) getString(R.string.msg_field_required) else null
            state.error = if (errors.state) getString(R.string.msg_field_required) else null
        })
        viewModel.error.observe(viewLifecycleOwner, Observer {
            // Any value on error is shown as zip-not-found on the zip field, whatever the field
            // holds.
            zip.error = getString(R.string.msg_zip_not_found)
        })

        zip.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val typed = s.toString()
                // Only the patient's typing looks the zip up; the view model's own address does not.
                if (typed != viewModel.shippingAddress.value?.zip) {
                    // The whole form is sent before the lookup, so the view model holds what the
                    // patient has typed in the other fields when the lookup starts.
                    viewModel.setShippingAddress(formAddress())
                    viewModel.prefillCityAndState(typed)
                }
            }
        })
        view.findViewById<View>(R.id.btnAlternativeAddress).setOnClickListener {
            // Likewise the form is stored first, so the swap works on what is on screen rather
            // than on the last address observed.
            viewModel.setShippingAddress(formAddress())
            viewModel.swapAddresses()
        }
        view.findViewById<View>(R.id.btnSaveAddress).setOnClickListener { viewModel.updateShippingAddress(formAddress()) }
    }

    private fun formAddress() = ShippingAddress(
        address1 = street.text.toString().trim(),
        city = city.text.toString().trim(),
        state = state.text.toString().trim(),
        zip = zip.text.toString().trim()
    )
}
