/*
 * Turns each AssigneeInfo in a fixed list into a contact card showing an avatar, name, title,
 * email, phone and a message button. onCreateViewHolder inflates the card layout, and
 * onBindViewHolder passes the position to ViewHolder.bind, which reads the item from contacts.
 * Taps on the email and phone are reported to eventTracker. The message button passes the
 * contact's full name and phone to onMessageClicked.
 */
package app.connect.contacts

import android.text.util.Linkify
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extensions.formatPhoneNumber
import app.extensions.getAllFirstLetters
import app.extensions.inflate
import com.amulyakhare.textdrawable.TextDrawable
import com.elsadex.cadence.R
import com.elsadex.connect.model.AssigneeInfo
import com.elsadex.cadence.util.AvatarColors
import com.elsadex.cadence.util.EventTracker
import kotlinx.android.synthetic.main.layout_contact_info.view.*

internal class ContactAdapter(
    private val contacts: List<AssigneeInfo>,
    private val eventTracker: EventTracker,
    private val onMessageClicked: (name: String, phone: String?) -> Unit ) :
    RecyclerView.Adapter<ContactAdapter.ViewHolder>()
{
    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        return parent.inflate(R.layout.layout_contact_info)
            .let { ViewHolder(it) }
    }

    override fun getItemCount(): Int
    {
        return contacts.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        fun bind(position: Int)
        {
            val assignee = contacts[position]

            // A color of 0 counts as not yet assigned, so one is derived from the id and written
            // back into the shared model object; later binds of the same item reuse it instead of
            // computing it again.
            if (assignee.color == 0)
            {
                assignee.color = AvatarColors.colorFor(itemView.context, assignee.id)
            }

            val fullName = assignee.fullName()

            // The round avatar shows the full name's first letters joined by a space, filled with
            // the color settled above.
            itemView.ivContactAvatar.setImageDrawable(TextDrawable.builder()
                .buildRound(fullName.getAllFirstLetters(" "), assignee.color))

            itemView.tvContactDetailsName.text = fullName
            // A null title shows as empty text, while a null email shows "-".
            itemView.tvContactDetailsTitle.text = assignee.repDesignation ?: ""
            itemView.tvContactDetailsEmail.text = assignee.email ?: "-"

            // Only tracks the tap; returning false lets the view handle the touch itself
            itemView.tvContactDetailsEmail.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_UP ->  {
                        eventTracker.trackEvent("ConnectDetail Email", "Name" to assignee.fullName())
                    }
                }
                false
            }

            val phone = assignee.phone
            // Both branches are needed because views are recycled: without resetting to VISIBLE, a
            // card that last showed a contact with no phone would keep its phone rows hidden.
            if (phone.isNullOrBlank())
            {
                itemView.tvContactDetailsPhoneLabel.visibility = View.GONE
                itemView.tvContactDetailsPhone.visibility = View.GONE
            }
            else
            {
                itemView.tvContactDetailsPhoneLabel.visibility = View.VISIBLE

                itemView.tvContactDetailsPhone.visibility = View.VISIBLE
                // The auto-link mask turns the formatted number into a tappable phone link.
                itemView.tvContactDetailsPhone.autoLinkMask = Linkify.PHONE_NUMBERS

                itemView.tvContactDetailsPhone.text = phone.formatPhoneNumber()
            }

            // Only tracks the tap; returning false lets the view handle the touch itself
            itemView.tvContactDetailsPhone.setOnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_UP ->  {
                        eventTracker.trackEvent("ConnectDetail Call", "Name" to assignee.fullName())
                    }
                }
                false
            }

            val context = itemView.context
            // The label fills a format string with the message word and the first name, using an
            // empty string when the first name is null.
            itemView.btnContactDetailsMessage.text = context.getString(
                R.string.lbl_contact_details_card_message,
                context.getString(R.string.lbl_message),
                assignee.firstName ?: ""
            )

            // A disabled button does not deliver clicks, so the listener below only fires for
            // contacts with a non-blank phone.
            itemView.btnContactDetailsMessage.isEnabled = !assignee.phone.isNullOrBlank()

            itemView.btnContactDetailsMessage.setOnClickListener {
                onMessageClicked(assignee.fullName(), assignee.phone)
            }
        }
    }
}
