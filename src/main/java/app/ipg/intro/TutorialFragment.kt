/*
 * Shows one page of a three-page tutorial, chosen by the page index that newInstance stores in the
 * fragment's arguments. The index picks matching entries from three parallel arrays of image, HTML
 * text and screen name, so the arrays must keep the same length and order. Back, next and skip
 * buttons all route through connectionFlow.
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
import app.ipg.R.drawable as DrawableResources
import app.ipg.R.string as StringIds
import app.ipg.R.id as ViewIds
import app.ipg.bluetooth.connectionFlow
import app.ui.util.inflate
import app.ui.util.withArguments
import com.google.android.material.button.MaterialButton

internal class TutorialFragment : BaseFlowFragment() {

    /**
     * Index i of images, texts and screenNames together describes page i; valid indices are 0 to
     * 2.
     */
    private val images = arrayOf(DrawableResources.tutorialImage1,
            DrawableResources.tutorialImage2,
            DrawableResources.tutorialImage3)
    private val texts = arrayOf(StringIds.tutorialText1,
            StringIds.tutorialText2,
            StringIds.tutorialText3)
    private val screenNames = arrayOf("IPG Tutorial 1",
            "IPG Tutorial 2",
            "IPG Tutorial 3")

    companion object {
        fun newInstance(pageIndex: Int): TutorialFragment {
            return TutorialFragment().withArguments {
                putInt("extra.page_index", pageIndex)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = container?.inflate(R.layout.fragment_ipg_tutorial)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            connectionFlow?.moveToPreviousStep()
        }

        arguments?.apply {
            // A missing key reads as 0, and an index outside 0..2 throws
            // ArrayIndexOutOfBoundsException; with no arguments at all the page keeps the layout's
            // own content.
            val pageIndex = getInt("extra.page_index")
            trackScreen(screenNames[pageIndex])
            view.findViewById<ImageView>(ViewIds.tutorialImageView).setImageResource(images[pageIndex])
            val fromHtml = Html.fromHtml(requireContext().getString(texts[pageIndex]))
            view.findViewById<TextView>(ViewIds.instructionText).text = fromHtml
        }


        // Next jumps to the after-pairing instructions, while skip only advances one step.
        view.findViewById<MaterialButton>(ViewIds.nextButton).setOnClickListener {
            connectionFlow?.moveToAfterPairingInstructions()
        }

        view.findViewById<MaterialButton>(ViewIds.skipButton).setOnClickListener {
            connectionFlow?.moveToNextStep()
        }
    }

    /**
     * Back navigation steps connectionFlow back, the same as the back button does.
     */
    override fun goBack() {
        connectionFlow?.moveToPreviousStep()
    }
}
