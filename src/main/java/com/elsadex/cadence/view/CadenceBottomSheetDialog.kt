/*
 * Shows a caller's layout inside a shared full-screen bottom-sheet frame that slides in on show
 * and slides out on dismiss. showWithLayout inflates the frame, inflates the caller's layout into
 * its content frame, runs the caller's configuration block, wires the close button and the dismiss
 * area, then shows the dialog. dismiss is overridden to animate the frame out before the real
 * dismissal. Before showWithLayout has run there is no frame, so dismiss closes at once.
 */
package com.elsadex.cadence.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialog
import app.ui.R.id as ViewIds
import com.elsadex.cadence.R

class CadenceBottomSheetDialog(
  context: Context,
  private val showCloseButton: Boolean = true
) : AppCompatDialog(context, R.style.CadenceBottomSheetDialog) {

  /**
   * Set by showWithLayout; whether it is non-null decides if dismiss animates.
   */
  private var dialogView: ViewGroup? = null

  @SuppressLint("PrivateResource")
  override fun dismiss() {
    // The real dismissal waits for onAnimationEnd, so the sheet stays visible until the slide-out
    // finishes.
    dialogView?.let {
      val slideOut = AnimationUtils.loadAnimation(context, R.anim.design_bottom_sheet_slide_out)
      slideOut.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
          // The qualified super call is needed because a plain dismiss() here would start this
          // override and its animation again.
          super@CadenceBottomSheetDialog.dismiss()
        }
        override fun onAnimationRepeat(animation: Animation) {}
      })
      it.startAnimation(slideOut)
    } ?: run {
      super.dismiss()
    }
  }

  @SuppressLint("PrivateResource", "InflateParams")
  fun showWithLayout(@LayoutRes layoutId: Int, layoutConfiguration: ViewGroup.(CadenceBottomSheetDialog) -> Unit) {
    // ADJUST_RESIZE shrinks the window for the soft keyboard, so the sheet's content is not hidden
    // behind it.
    window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

    // Full width and height let the dismiss area catch taps anywhere outside the sheet.
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    // Each call inflates a fresh frame and replaces dialogView, so dismiss animates the frame
    // currently shown.
    dialogView = LayoutInflater
      .from(context)
      .inflate(R.layout.dialog_bottom_sheet, null) as ViewGroup

    // Because attachToRoot is true, inflate returns the content frame itself, so the configuration
    // block receives that frame with the caller's layout as its child.
    dialogView?.let {
      // Inflate the layout passed in into the dialog view
      val view = LayoutInflater
        .from(context)
        .inflate(layoutId, it.findViewById<FrameLayout>(ViewIds.contentFrame), true)

      // Apply custom configuration behaviour to the layout passed in
      layoutConfiguration(view as ViewGroup, this)

      // Hidden with GONE when showCloseButton is false; tapping the dismiss area still closes the
      // sheet, and both paths go through the animated dismiss.
      val buttonClose = it.findViewById<ImageView>(ViewIds.btnClose)
      buttonClose.visibility = if (showCloseButton) View.VISIBLE else View.GONE
      buttonClose.setOnClickListener { dismiss() }

      it.findViewById<View>(ViewIds.dismissArea).setOnClickListener { dismiss() }

      val dialogFrame = it.findViewById<LinearLayout>(ViewIds.llDialogHolder)
      val slideIn = AnimationUtils.loadAnimation(it.context, R.anim.design_bottom_sheet_slide_in)
      // The animation is assigned rather than started, so it plays when the frame is first drawn
      // after show.
      dialogFrame.animation = slideIn

      setContentView(it)
    }

    show()
  }
}
