/*
 * Shows one of two intro pages, chosen by the page index that newInstance stores in the arguments,
 * and sends its button clicks to the hosting flow. Pages 0 and 1 differ in back-arrow colour,
 * image, title, subtitle and the screen name passed to trackScreen. Any other index keeps the
 * layout's defaults and reports no screen. The back, settings and next buttons move the flow to
 * its previous step, to after the pairing instructions and to its next step.
 */
package app.ipg.intro

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ipg.R
import app.ipg.bluetooth.connectionFlow
import app.ui.util.getVectorCompatDrawable
import app.ui.util.inflate
import app.ui.util.withArguments
import com.google.android.material.button.MaterialButton

internal class IntroFragment : BaseFlowFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When container is null this returns null, so no view is created.
        return container?.inflate(R.layout.fragment_intro)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, the back button gets no listener and no page content is set; only the
        // settings and next buttons are wired.
        arguments?.let {
            // getInt returns 0 when the key is absent, so arguments without a page index show page
            // 0.
            val pageIndex = it.getInt(KEY_PAGE_INDEX)
            requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { connectionFlow?.moveToPreviousStep() }
            when (pageIndex) {
                0 -> {
                    requireView().findViewById<ImageView>(R.id.btnBack).setImageDrawable(activity?.getVectorCompatDrawable(R.drawable.ic_back_arrow_white))
                    requireView().findViewById<ImageView>(R.id.placeImage).setImageResource(R.drawable.intro1_transparent)
                    requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.intro_title_1)
                    // The subtitle string is parsed as HTML so its markup shows as styled text.
                    requireView().findViewById<TextView>(R.id.tvSubtitle).text = Html.fromHtml(getString(R.string.intro_subtitle_1))
                    trackScreen("IPG Intro 1")
                }
                1 -> {
                    requireView().findViewById<ImageView>(R.id.btnBack).setImageDrawable(activity?.getVectorCompatDrawable(R.drawable.ic_back_arrow_black))
                    requireView().findViewById<ImageView>(R.id.placeImage).setImageResource(R.drawable.intro2_transparent)
                    requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.intro_title_2)
                    requireView().findViewById<TextView>(R.id.tvSubtitle).text = Html.fromHtml(getString(R.string.intro_subtitle_2))
                    trackScreen("IPG Intro 2")
                }
            }
        }
        requireView().findViewById<MaterialButton>(R.id.goToSettingsBtn).setOnClickListener {
            connectionFlow?.moveToAfterPairingInstructions()
        }
        requireView().findViewById<MaterialButton>(R.id.next).setOnClickListener {
            connectionFlow?.moveToNextStep()
        }
    }

    override fun goBack() {
        connectionFlow?.moveToPreviousStep()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val KEY_PAGE_INDEX = "extra.page_index"
        /**
         * Creates a new instance of [IntroFragment] with page index
         * showing specific items for such page
         */
        fun newInstance(
            pageIndex: Int
        ) = IntroFragment().withArguments {
            // Read back in onViewCreated under the same key; values other than 0 and 1 show no
            // page-specific content.
            putInt(KEY_PAGE_INDEX, pageIndex)
        }
    }
}
