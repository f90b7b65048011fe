/*
 * Helpers that start activities or swap fragments with the shared enter and exit animations.
 */
package app.ui.util

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.ui.R
import kotlin.reflect.KClass

/**
 * A requestCode of -1 means no result is requested, and startActivity is used instead.
 */
fun Activity.launchActivity(intent: Intent, requestCode: Int = -1) {
    if (requestCode != -1) startActivityForResult(intent, requestCode)
    else startActivity(intent)
    // Applies to the transition just started, so it must follow the start call.
    overridePendingTransition(R.anim.enter_transition, R.anim.exit_transition)
}

fun Activity.launchActivity(activity: KClass<*>, requestCode: Int = -1) {
    launchActivity(Intent(this, activity.java), requestCode)
}

fun AppCompatActivity.replaceFragment(
        fragment: Fragment,
        containerId: Int = R.id.fragment_container,
        enterAnim: Int = R.anim.enter_transition,
        exitAnim: Int = R.anim.exit_transition
) {
    val beginTransaction = supportFragmentManager.beginTransaction()
    // Pop animations are 0, so back-stack pops play no custom animation.
    beginTransaction.setCustomAnimations(enterAnim, exitAnim, 0, 0)
    beginTransaction.replace(containerId, fragment)
    beginTransaction.commit()
}
