/*
 * Shows a fixed completion screen after a contact request. The title comes from a string resource,
 * the top navigation image is hidden, and the okay button closes the hosting activity.
 */
package app.onboarding.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.extensions.inflateView
import app.extensions.throttleClick
import app.base.BaseErrorFragment
import com.elsadex.cadence.R
import kotlinx.android.synthetic.main.fragment_contact_rep_complete.*

class ContactRepCompleteFragment : BaseErrorFragment() {

    companion object {
        fun newInstance() = ContactRepCompleteFragment()
    }

    private fun setupContent() {
        tvTitle.text = getString(R.string.lbl_contact_me)
        btnOkay.throttleClick {
            requireActivity().finish()
        }
        // INVISIBLE hides the image but keeps its space in the layout, so the views around it keep
        // their positions.
        imgNavigate.visibility = View.INVISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflateView(R.layout.fragment_contact_rep_complete, container)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContent()
    }
}
