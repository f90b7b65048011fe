/*
 * Renders a mixed contact list in a RecyclerView, giving each ContactListItem subtype its own row
 * layout and holder. Assigning items replaces the whole list; getItemViewType then picks a code
 * per item, onCreateViewHolder inflates the layout for that code, and onBindViewHolder casts the
 * item back to the subtype its holder expects. Row taps are passed outward, either through the
 * onRegularContactClicked callback or through ContactActions. Email, call and message taps are
 * first logged through an EventTracker taken from the Koin root scope.
 */
package contacts.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getAllFirstLetters
import app.extensions.inflate
import com.amulyakhare.textdrawable.TextDrawable
import com.elsadex.cadence.R
import com.elsadex.cadence.R.id as ViewIds
import com.elsadex.connect.model.AssigneeInfo
import com.elsadex.cadence.util.AvatarColors
import com.elsadex.cadence.util.EventTracker
import com.elsadex.cadence.viewmodel.ContactListItem
import com.elsadex.cadence.viewmodel.PatientEducationContact
import com.elsadex.cadence.viewmodel.PinnedContact
import com.elsadex.cadence.viewmodel.RegularContact
import org.koin.core.KoinComponent

class ContactAdapter(
    private val onRegularContactClicked: (List<AssigneeInfo>, AssigneeInfo) -> Unit,
    private val contactActions: ContactActions
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    private val scope = getKoin().rootScope
    /**
     * Resolved only on first use, so the root scope needs an EventTracker before the first tracked
     * tap, not before the adapter is built.
     */
    private val eventTracker: EventTracker by lazy { scope.get<EventTracker>() }

    /**
     * Every assignment redraws all rows, because notifyDataSetChanged gives RecyclerView no
     * per-item changes to animate.
     */
    var items = listOf<ContactListItem>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    /**
     * Codes are 0 for PinnedContact, 1 for PatientEducationContact and 2 for any other item;
     * onCreateViewHolder must use the same codes.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is PinnedContact -> 0
            is PatientEducationContact -> 1
            else -> 2
        }
    }

    /**
     * Any code other than 0 or 1 falls through to the regular layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> PinnedContactViewHolder(parent.inflate(R.layout.list_item_contact_pinned))
            1 -> EducationContactViewHolder(
                parent.inflate(
                    R.layout.list_item_contact_patient_education
                )
            )
            else -> RegularContactViewHolder(parent.inflate(R.layout.list_item_contact_regular))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contact = items[position]
        // The casts hold only while the type codes stay in step: a type 2 holder receives any item
        // that is neither pinned nor education, so a ContactListItem subtype other than
        // RegularContact would throw ClassCastException here.
        when (holder) {
            is PinnedContactViewHolder -> holder.bind(contact as PinnedContact)
            is EducationContactViewHolder -> holder.bind(contact as PatientEducationContact)
            is RegularContactViewHolder -> holder.bind(contact as RegularContact, position)
        }
    }

    inner class PinnedContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contact: PinnedContact) {
            val view = itemView
            val contactInfo = contact.info
            val name = contactInfo.fullName()
            // A color of 0 counts as unset. The computed color is written back onto the info
            // object, so later binds reuse it instead of computing it again.
            if (contactInfo.color == 0) {
                contactInfo.color = AvatarColors.colorFor(view.context, contactInfo.id)
            }
            // Round text avatar in the contact's color, using the letters getAllFirstLetters
            // returns for the full name.
            view.findViewById<ImageView>(ViewIds.ivAvatarPinned).setImageDrawable(TextDrawable.builder().buildRound(name.getAllFirstLetters(" "), contactInfo.color))
            view.findViewById<TextView>(ViewIds.tvNamePinned).text = name
            view.findViewById<TextView>(ViewIds.tvDesignationPinned).text = contactInfo.repDesignation ?: ""
            view.findViewById<TextView>(ViewIds.tvEmail).apply {
                text = contactInfo.email
                setOnClickListener {
                    // The tap is tracked even when email is null; only the sendEmail call is
                    // skipped.
                    eventTracker.track("ConnectHome Email", "Name" to contactInfo.fullName())
                    contactInfo.email?.let {
                        contactActions.sendEmail(it)
                    }
                }
            }
            view.findViewById<TextView>(ViewIds.tvPhone).apply {
                text = contactInfo.phone
                setOnClickListener {
                    eventTracker.track("ConnectHome Call", "Name" to contactInfo.fullName())
                    contactInfo.phone?.let {
                        contactActions.callPhone(it)
                    }
                }
            }
            view.findViewById<Button>(ViewIds.btnMessage).apply {
                // Hidden for a null phone and for an empty one, since both make the comparison
                // false.
                isVisible = contactInfo.phone?.isNotEmpty() == true
                // A null first name is formatted into the button text as an empty string.
                text = view.context.getString(R.string.message_favorite, contactInfo.firstName ?: "")
                setOnClickListener {
                    eventTracker.track("ConnectHome Message", "Name" to contactInfo.fullName())
                    contactInfo.phone?.let {
                        contactActions.sendMessage(it)
                    }
                }
            }
        }
    }

    inner class EducationContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contact: PatientEducationContact) {
            val view = itemView
            val contactInfo = contact.info
            view.findViewById<TextView>(ViewIds.tvTitle).text = contactInfo.title
            view.findViewById<TextView>(ViewIds.tvSubTitle).text = contactInfo.subtitle
            // Unlike the pinned row, email and phone go straight to ContactActions with no null
            // check, and the tracked Name is the title.
            view.findViewById<TextView>(ViewIds.tvEmail).apply {
                text = contactInfo.email
                setOnClickListener {
                    eventTracker.track("ConnectHome Email", "Name" to contactInfo.title)
                    contactActions.sendEmail(contactInfo.email)
                }
            }
            view.findViewById<TextView>(ViewIds.tvPhone).apply {
                text = contactInfo.phone
                setOnClickListener {
                    eventTracker.track("ConnectHome Call", "Name" to contactInfo.title)
                    contactActions.callPhone(contactInfo.phone)
                }
            }
        }
    }

    inner class RegularContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contact: RegularContact, position: Int) {
            val view = itemView
            val contactInfo = contact.info
            if (contactInfo.color == 0) {
                contactInfo.color = AvatarColors.colorFor(view.context, contactInfo.id)
            }

            // The regular-only list is rebuilt when the row is tapped, not when it is bound, so it
            // follows the items that are current at tap time.
            view.setOnClickListener {
                // get all the contacts grouped by the 'Regular' category
                val regularContacts = items.filterIsInstance<RegularContact>().map { it.info }
                onRegularContactClicked(regularContacts, contactInfo)
            }
            val name = contactInfo.fullName()
            view.findViewById<ImageView>(ViewIds.ivAvatar).setImageDrawable(TextDrawable.builder().buildRound(name.getAllFirstLetters(" "), contactInfo.color))
            view.findViewById<TextView>(ViewIds.tvName).text = name
            view.findViewById<TextView>(ViewIds.tvDesignation).text = contactInfo.repDesignation ?: ""
            // Shown on every row except the last position in items. For example, with 5 items,
            // positions 0 to 3 show it and position 4 hides it. Because the check counts every
            // item type, a regular row followed by another kind of row still shows a divider.
            view.findViewById<View>(ViewIds.vwDivider).isVisible = position < (items.size - 1)
        }
    }

    /**
     * The host implements this to carry out contact taps. Each method receives the raw email or
     * phone string.
     */
    interface ContactActions {
        fun sendEmail(email: String)
        fun callPhone(phone: String)
        fun sendMessage(phone: String)
    }
}
