/*
 * Shows a swipeable pager of contact details that opens on a chosen contact, with a "position of
 * total" label, arrow buttons and an SMS action. newInstance packs the contact list and the
 * selected contact into the arguments, and the lazy contacts property unpacks them on first use.
 * onActivityCreated wires the adapter, registers the page callback, jumps to the selected contact
 * without animation and then attaches the tab indicator. The arrow buttons wrap around at both
 * ends of the list.
 */
package app.connect.contacts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import app.base.BaseErrorFragment
import app.extensions.inflate
import app.extensions.launchIntentSafely
import com.elsadex.cadence.R
import com.elsadex.connect.model.AssigneeInfo
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.fragment_contact_details.*

class ContactDetailsFragment : BaseErrorFragment() {

    // Read from the arguments on first access; each element is cast back from Parcelable, and
    // missing arguments or a missing array throw instead of yielding an empty list.
    private val contacts by lazy {
        arguments?.getParcelableArray(KEY_EXTRA_CONTACTS)
            ?.map { it as AssigneeInfo }
            ?: throw IllegalStateException("No contacts provided")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return container?.inflate(R.layout.fragment_contact_details)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        eventTracker.trackScreen(screenName = "Contact Detail")

        vpContactDetails.adapter = ContactAdapter(
            contacts = contacts,
            eventTracker = eventTracker,
            onMessageClicked = { contactName, contactPhone -> sendMessage(contactName, contactPhone) }
        )

        // Registered before the jump below, so that jump also reaches this callback and sets the
        // label.
        vpContactDetails.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Positions are zero-based, so position 2 of 5 contacts shows 3 and 5.
                tvContactDetailsIndex.text =
                    getString(R.string.indicator_contact_index, position + 1, contacts.size)
            }
        })

        // The selected contact is found by equality against the unpacked list; false makes the
        // first page appear without a scroll animation.
        vpContactDetails.setCurrentItem(
            contacts.indexOf(arguments?.getParcelable<AssigneeInfo>(KEY_EXTRA_SELECTED_CONTACT)),
            false
        )

        // Tabs only act as page indicators, so nothing is configured on them
        TabLayoutMediator(
            tabLayout,
            vpContactDetails
        ) { _, _ -> }.attach()

        toolbar.setNavigationOnClickListener {
            fragmentManager?.popBackStack()
        }

        ivScrollRight.setOnClickListener {
            eventTracker.trackEvent("ConnectDetail HeaderScroll", "direction" to "right")
            showNextPage(vpContactDetails)
        }

        ivScrollLeft.setOnClickListener {
            eventTracker.trackEvent("ConnectDetail HeaderScroll", "direction" to "left")
            showPreviousPage(vpContactDetails)
        }
    }

    private fun showNextPage(pager: ViewPager2) {
        // Wraps forward: with 5 contacts, page 4 leads to page 0.
        pager.setCurrentItem(if (pager.currentItem < contacts.size - 1) pager.currentItem + 1 else 0, true)
    }

    private fun showPreviousPage(pager: ViewPager2) {
        // Wraps backward: with 5 contacts, page 0 leads to page 4.
        pager.setCurrentItem(if (pager.currentItem > 0) pager.currentItem - 1 else contacts.size - 1, true)
    }

    private fun sendMessage(contactName: String, contactPhone: String?) {
        eventTracker.trackEvent("ConnectDetail Message", "Name" to contactName)
        // The phone number becomes an sms: URI, so a messaging app opens addressed to that
        // contact.
        launchIntentSafely(
            Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contactPhone, null))
        )
    }

    companion object {

        private const val KEY_EXTRA_CONTACTS = "extra.contacts"
        private const val KEY_EXTRA_SELECTED_CONTACT = "extra.selected.contact"

        /**
         * The data goes into arguments rather than fields so that it survives when the system
         * recreates the fragment.
         */
        fun newInstance(contacts: List<AssigneeInfo>, selectedContact: AssigneeInfo) =
            ContactDetailsFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArray(KEY_EXTRA_CONTACTS, contacts.toTypedArray())
                    putParcelable(KEY_EXTRA_SELECTED_CONTACT, selectedContact)
                }
            }
    }
}
