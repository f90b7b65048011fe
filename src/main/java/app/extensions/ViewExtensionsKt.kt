/*
 * Adds small behaviours to views and fragments without subclassing them. The click helpers wrap
 * the caller's action in a listener that decides on each click whether to run it, either from a
 * LiveData flag or from elapsed uptime. The phone mask adds a length filter and a watcher that
 * rewrites the whole text after each change. Image loading builds a single Glide request whose
 * transition and options depend on the flags passed.
 */
package app.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.elsadex.cadence.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomnavigation.BottomNavigationView

fun View.fadeIn(duration: Long = 400) {
    // Starting from 0 means a hidden or half-faded view always fades from fully transparent. Set
    // before animate(), which takes the start alpha when called.
    alpha = 0f
    animate().alpha(1f)
            .setDuration(duration)
            .withStartAction {
                    // The view becomes visible only when the animation starts, so a GONE view
                    // takes no layout space until then.
                    this@fadeIn.visibility = View.VISIBLE
            }
            .start()
}

fun View.fadeOut(duration: Long = 200) {
    animate().alpha(0f)
        .setDuration(duration)
        .withEndAction {
            this@fadeOut.visibility = View.GONE
            // Restores alpha after hiding, so a later plain visibility change shows the view
            // opaque.
            this@fadeOut.alpha = 1f
        }
        .start()
}

fun View.hideSoftKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Flag 0 hides the keyboard even if it was shown explicitly.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * With attachToRoot false the inflated view itself is returned; this group only supplies layout
 * params.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean = false): View =
        LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

fun Fragment.inflateView(@LayoutRes layoutId: Int, root: ViewGroup?): View
{
    // The root gives layout params, but the view is never attached to it.
    return LayoutInflater.from(context).inflate(layoutId, root,false)
}

fun ImageView.loadImage(imageUrl: String?,
                        @DrawableRes placeholderResId: Int = 0,
                        dontAnimate: Boolean = false,
                        crossFade: Boolean = true) {
    // Crossfade is set on the request builder, while the placeholder and dontAnimate go on
    // RequestOptions; a placeholderResId of 0 means no placeholder.
    Glide.with(context).load(imageUrl)
        .apply {
            if (crossFade)
                transition(DrawableTransitionOptions.withCrossFade())
        }
        .apply(
            RequestOptions()
                .apply {
                    if (placeholderResId != 0)
                        placeholder(placeholderResId)
                    if (dontAnimate)
                        dontAnimate()
                }
        )
        .into(this)
}

fun TextView.onViewTouched(action: () -> Unit) {
    this.setOnTouchListener(View.OnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            this.performClick()
            action()
        }
        // Returning false lets the view's normal touch handling continue after the action.
        return@OnTouchListener false
    })
}

// Ignores clicks while the given LiveData reports an action in progress
fun View.sequentialActionClick(isInProgress: LiveData<Boolean>, action: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            val inProgress = isInProgress.value
            // A null value, meaning the LiveData was never set, counts as not in progress.
            if (inProgress != true) {
                action(view ?: this@sequentialActionClick)
            }
        }
    })
}

fun View.setBackgroundTint(@ColorInt tintColor: Int?) {
    if (tintColor != null) {
        background.run {
            if (isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)) {
                setTintCompat(tintColor)
            } else {
                // Mutating the wrapped drawable keeps the tint from spreading to other users of
                // the same drawable; it is then set back as the background.
                val wrappedDrawable = DrawableCompat.wrap(background).mutate()
                DrawableCompat.setTint(wrappedDrawable, tintColor)
                wrappedDrawable.invalidateSelf()
                background = wrappedDrawable
            }
        }
    } else {
        // A null tint clears any tint on the current background.
        DrawableCompat.setTintList(background, null)
    }
}

fun Drawable.setTintCompat(@ColorInt tintColor: Int) {
    DrawableCompat.setTint(this, tintColor)
}

fun EditText.setupPhoneMask(mask: String = "(###) ###-####") {
    var selfRemovingWatcher: TextWatcher? = null

    // Caps the input at the mask length; the default mask is 14 characters, punctuation included.
    filters = filters + InputFilter.LengthFilter(mask.length)

    // Reformats the text on every change; detaches itself while setting the text to avoid recursion
    selfRemovingWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            removeTextChangedListener(selfRemovingWatcher)
            setTextIsSelectable(false)
            val cursorPosition = selectionStart
            // If the cursor was at the end, it moves to the end of the masked text, which can be
            // longer; otherwise the old index is kept.
            val cursorShouldBeAtTheExpectedEnd = s != null && cursorPosition == s.length
            val phone = s.toString().maskPhone(mask)
            setText(phone)
            // selectionStart can be -1 when there is no selection, hence the clamp to 0.
            val newCursorPosition = Math.max(0, if (cursorShouldBeAtTheExpectedEnd) phone.length else cursorPosition)
            setSelection(newCursorPosition)
            addTextChangedListener(selfRemovingWatcher)
        }
    }

    addTextChangedListener(selfRemovingWatcher)
}

fun View.showSoftKeyboard(showFlag: Int = InputMethodManager.SHOW_IMPLICIT) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, showFlag)
}

fun View.throttleClick(throttleInterval: Long = 1000L, actionHandler: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        // Each call gets its own listener, so this timestamp belongs to one view only.
        private var lastClickTimeMs = 0L

        override fun onClick(v: View?) {
            val nowMillis = SystemClock.uptimeMillis()
            val clickInterval = nowMillis - lastClickTimeMs

            // Only accepted clicks reset the time. With 1000 ms, clicks at 5000 and 5800 run only
            // the first, while one at 6100 runs. Uptime ignores wall-clock changes.
            if (clickInterval > throttleInterval) {
                lastClickTimeMs = nowMillis
                actionHandler(v ?: this@throttleClick)
            }
        }
    })
}

fun BottomNavigationView.showNotificationBadge(@IdRes itemId: Int, showBadge: Boolean) {
    val view = findViewById<View>(itemId)
    // Expects each item view to contain an ImageView with id imgNotificationBadge.
    val bubble = view.findViewById<ImageView>(R.id.imgNotificationBadge)
    bubble.visibility = if (showBadge) View.VISIBLE else View.GONE
}
