/*
 * A single onboarding tutorial page, built through Factory.newInstance, that shows an image and
 * HTML-formatted text read from its arguments. Only when the page text equals the fourth tutorial
 * message is a legal line made visible. In that line, the terms-of-use and privacy-policy labels
 * act as links. Tapping a link forwards the request to a LicenseViewModel scoped to the host
 * activity, so the activity side can react.
 */
package app.base

import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import app.extensions.clickable
import app.ui.util.getColorCompat
import com.elsadex.cadence.R
import com.elsadex.cadence.viewmodel.LicenseViewModel
import kotlinx.android.synthetic.main.fragment_onboarding_tutorial.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OnboardingTutorialFragment : BaseErrorFragment() {
    /**
     * Activity-scoped through sharedViewModel, so every tutorial page and the host activity
     * observe the same instance.
     */
    private val licenseViewModel: LicenseViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_onboarding_tutorial, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments nothing is bound and the legal text is never set up; newInstance
        // always supplies them.
        arguments?.let { args ->
            ivTutorial.setImageResource(args.getInt(KEY_IMAGE_RES_ID))

            val text = args.getString(KEY_TEXT, "")
            tvTutorial.text = Html.fromHtml(text)
            // The legal links are only shown on the last tutorial page.
            tvLegal.isVisible = (text == getString(R.string.msg_onboarding_tutorial_4))

            // Runs on every page, even when tvLegal stays hidden.
            setupLegalText()
        }
    }

    // Turns the terms-of-use and privacy-policy labels inside the legal text into links.
    private fun setupLegalText() {
        val spannable =  SpannableString(getString(R.string.msg_legal_app_use))

        val termsOfUseClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                licenseViewModel.requestShowTermsOfService()
            }

            // super applies the default link style, then the colour is replaced with greyish;
            // context?.let skips the recolour when the fragment is detached.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                context?.let { ctx -> ds.color = ctx.getColorCompat(R.color.greyish) }
            }
        }
        val privacyPolicyClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                licenseViewModel.requestShowPrivacyPolicy()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                context?.let { ctx -> ds.color = ctx.getColorCompat(R.color.greyish) }
            }
        }

        spannable.clickable(resources.getString(R.string.lbl_terms_of_use), termsOfUseClickableSpan)
        spannable.clickable(resources.getString(R.string.lbl_privacy_policy), privacyPolicyClickableSpan)

        tvLegal.text = spannable
        // Prevents the coloured background the TextView would otherwise draw behind a pressed
        // link.
        tvLegal.highlightColor = Color.TRANSPARENT
        // Without a LinkMovementMethod the spans are drawn but never receive taps, so onClick
        // would not fire.
        tvLegal.movementMethod = LinkMovementMethod.getInstance()
    }

    companion object Factory {
        fun newInstance(@DrawableRes imageResId: Int, text: String) =
                OnboardingTutorialFragment().apply {
                    // A freshly constructed fragment has no arguments bundle, so one is created
                    // before the keys are written.
                    if (arguments == null) {
                        arguments = Bundle()
                    }
                    arguments?.run {
                        putInt(KEY_IMAGE_RES_ID, imageResId)
                        putString(KEY_TEXT, text)
                    }
                }

        /**
         * Private keys: only newInstance writes them and only onViewCreated reads them.
         */
        private const val KEY_IMAGE_RES_ID = "key_image_res_id"
        private const val KEY_TEXT = "key_text"
    }
}
