/*
 * Builds and shows a modal prompt from one inflated layout that holds a header, a message and up
 * to two action labels. Both show methods fill those text views, then displayDialog creates the
 * AlertDialog on its first use, rewires the click listeners and shows it. The layout is inflated
 * lazily on first access and kept, so every later call rewrites the same views. A null title or
 * message falls back to the resource ids given to the constructor, and pressing either action runs
 * its callback before dismissing.
 */
package com.elsadex.cadence.view

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.elsadex.cadence.R.id as ViewIds
import com.elsadex.cadence.R

class CadenceAlertDialog(
  private val context: Context?,
  private val layoutId: Int = R.layout.dialog_prompt,
  private val titleRes: Int? = null,
  private val messageRes: Int? = null
) {

  private var dialog: AlertDialog? = null

  /**
   * Resolves the ids to strings through the context; with a null context both strings are null,
   * and showWithText then falls back to the constructor ids.
   */
  fun showFromResources(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    @StringRes rightActionRes: Int,
    rightActionCallback: () -> Unit = { },
    @StringRes leftActionRes: Int? = null,
    leftActionCallback: (() -> Unit)? = null
  ) {
    showWithText(
      context?.getString(titleRes),
      context?.getString(messageRes),
      rightActionRes,
      rightActionCallback,
      leftActionRes,
      leftActionCallback
    )
  }

  fun showWithText(
    title: String?,
    message: String?,
    @StringRes rightActionRes: Int,
    rightActionCallback: () -> Unit = { },
    @StringRes leftActionRes: Int? = null,
    leftActionCallback: (() -> Unit)? = null
  ) {
    // Explicit text wins: with title null and titleRes set, the header shows the titleRes string;
    // if both are null, the header text is cleared.
    getHeaderView().text = title ?: titleRes?.let { context?.getString(it) }
    getMessageView().text = message ?: messageRes?.let { context?.getString(it) }
    getRightActionView().setText(rightActionRes)
    // GONE rather than INVISIBLE, so a single-action prompt leaves no empty slot for the left
    // label.
    getLeftActionView().visibility = if (leftActionRes != null) {
      View.VISIBLE
    } else {
      View.GONE
    }
    // Without an id, the label keeps its earlier text, but it is hidden by the step above.
    leftActionRes?.let {
      getLeftActionView().setText(it)
    }

    displayDialog(context, rightActionCallback, leftActionCallback)
  }

  /**
   * Does nothing if the dialog was never shown.
   */
  fun dismissDialog() = dialog?.dismiss()

  /**
   * Inflated once, with no parent, because the AlertDialog built in displayDialog becomes its
   * host.
   */
  private val dialogViewLazy by lazy { LayoutInflater.from(context).inflate(layoutId, null) }

  private val headerLazy by lazy { dialogViewLazy.findViewById<TextView>(ViewIds.tvHeader) }
  private val messageLazy by lazy { dialogViewLazy.findViewById<TextView>(ViewIds.tvMessage) }

  private val rightActionLazy by lazy { dialogViewLazy.findViewById<TextView>(ViewIds.tvRightAction) }
  private val leftActionLazy by lazy { dialogViewLazy.findViewById<TextView>(ViewIds.tvLeftAction) }

  private fun getDialogView() = dialogViewLazy
  private fun getHeaderView() = headerLazy
  private fun getMessageView() = messageLazy
  private fun getLeftActionView() = leftActionLazy
  private fun getRightActionView() = rightActionLazy

  private fun displayDialog(
    context: Context?,
    rightActionCallback: () -> Unit,
    leftActionCallback: (() -> Unit)?
  ) {
    // The dialog is built only once and wraps the single inflated view, so repeated shows reuse it
    // instead of giving that view to a second dialog.
    if (dialog == null) {
      dialog = AlertDialog
        .Builder(context)
        .setView(getDialogView())
        .setCancelable(false)
        .create()
    }

    // Listeners are replaced on every show so that only the newest callbacks fire; since the
    // dialog is not cancelable, these actions or dismissDialog are the only ways to close it.
    getRightActionView().setOnClickListener {
      rightActionCallback()
      dismissDialog()
    }

    getLeftActionView().setOnClickListener {
      leftActionCallback?.invoke()
      dismissDialog()
    }

    dialog?.show()
  }
}
