/*
 * Shows the signed-in contact list, fed by ContactViewModel's LiveData, and opens contact details
 * or the system dial, email and SMS apps. onActivityCreated sets up pull-to-refresh, attaches the
 * adapter, observes loading, contacts and error, and then fetches. onResume fetches again, so the
 * first start issues two fetch calls. Selecting a contact pushes a ContactDetailsFragment, and the
 * ContactActions callbacks build intents started through launchIntentSafely.
 */
package app.connect.contacts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import contacts.adapter.ContactAdapter as ConnectAdapter
import app.extensions.inflate
import app.extensions.launchIntentSafely
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import com.elsadex.connect.model.AssigneeInfo
import com.elsadex.cadence.viewmodel.ContactViewModel
import kotlinx.android.synthetic.main.fragment_connect_authenticated.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ContactsFragment : BaseErrorFragment(), ConnectAdapter.ContactActions {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Any error snackbar still showing is dismissed before the refetch, so an old error does
        // not stay up over new data.
        psrRefresh.setOnRefreshListener {
            dismissErrorSnackbar()
            contactViewModel.fetchContacts()
        }
        rvContacts.adapter = adapter
        eventTracker.trackScreen("Connect Home")

        contactViewModel.apply {
            // Observers are tied to viewLifecycleOwner so they are dropped when the view is
            // destroyed; null emissions are ignored.
            isLoading.observe(viewLifecycleOwner, Observer { loading ->
                loading?.let {
                    psrRefresh.isRefreshing = it
                }
            })
            contacts.observe(viewLifecycleOwner, Observer { contacts ->
                contacts?.let {
                    // Each emission replaces the adapter's whole item list.
                    adapter.items = contacts
                }
            })
            error.observe(viewLifecycleOwner, Observer { error ->
                error?.let {
                    // The error is shown inside coordinatorLayout with a retry action that fetches
                    // again.
                    showError(it, coordinatorLayout) {
                        contactViewModel.fetchContacts()
                    }
                }
            })
            contactViewModel.fetchContacts()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Returns null when there is no container.
        return container?.inflate(R.layout.fragment_connect_authenticated)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        contactViewModel.fetchContacts()
    }

    private fun onAssigneeSelected(assignees: List<AssigneeInfo>, selected: AssigneeInfo) {
        // The details screen is added on top through the parent fragment's parent manager rather
        // than replacing this list, and it goes on the back stack so Back returns here. The four
        // animations are for enter, exit, pop-enter and pop-exit.
        requireParentFragment().parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right)
            .add(R.id.fraLayoutContent, ContactDetailsFragment.newInstance(assignees,
                selected))
            .addToBackStack(null)
            .commit()
    }

    override fun callPhone(phone: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        launchIntentSafely(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)))
    }

    override fun sendEmail(email: String) {
        launchIntentSafely(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)))
    }

    override fun sendMessage(phone: String) {
        launchIntentSafely(Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone, null)))
    }

    /**
     * Koin resolves the view model lazily, on first access.
     */
    private val contactViewModel: ContactViewModel by viewModel()

    /**
     * Created with the fragment and given this as its ContactActions; the selection lambda
     * forwards to onAssigneeSelected.
     */
    private val adapter = ConnectAdapter({ contacts, selected ->
        onAssigneeSelected(contacts, selected)
    }, this)
}
