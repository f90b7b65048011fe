/*
 * Wraps fragment transactions and activity launches so they share the slide-in/slide-out
 * animations and one content container, R.id.fraLayoutContent. The launchActivity overloads treat
 * a requestCode of -1 as "no result wanted" and otherwise start for a result. launchPlayer picks a
 * player from the article's video URL. setWatchedVideoResult reports the outcome back to a caller
 * that started the player with a request code.
 */
package app.extensions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.BaseActivity
import com.elsadex.cadence.activity.player.ExoPlayerActivity
import com.elsadex.cadence.activity.player.YoutubePlayerActivity
import com.elsadex.cadence.model.content.Article
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

/**
 * Stacks the fragment over the current one, and the back stack entry lets Back remove it. The zero
 * pop animations mean that leaving it is not animated.
 */
fun BaseActivity.addFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction()
        .setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            0,
            0
        )
        .add(R.id.fraLayoutContent, fragment)
        .addToBackStack(null)
        .commit()
}

fun <T : Parcelable> Activity.getExtra(key: String): T? {
    return intent.getParcelableExtra(key)
}

fun Activity.launchActivity(intent: Intent, requestCode: Int = -1, options: Bundle? = null) {
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

    if (requestCode != -1) {
        startActivityForResult(intent, requestCode, options)
    } else {
        startActivity(intent, options)
    }
}

fun Activity.launchActivity(activity: KClass<*>, requestCode: Int = -1) {
    val intent = Intent(this, activity.java)
    launchActivity(intent, requestCode)
}

/**
 * requestCode has no default here, and -1 still means a plain start. No options Bundle is passed.
 */
fun Fragment.launchActivity(intent: Intent, requestCode: Int) {
    requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

    if (requestCode != -1) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
}

fun Activity.launchPlayer(article: Article, requestCode: Int = -1) {
    article.videoUrl?.let {
        val intent = if (it.contains("youtube")) {
            YoutubePlayerActivity.createIntent(this, it)
        } else {
            ExoPlayerActivity.createIntent(this, article)
        }
        launchActivity(intent, requestCode)
    }
}

/**
 * The comparison is strict, so exactly 1000 ms yields RESULT_CANCELED and 1001 ms yields
 * RESULT_OK.
 */
fun Activity.setWatchedVideoResult(watchedMillis: Long) {
    // greater than 1 second
    if (watchedMillis > TimeUnit.SECONDS.toMillis(1)) {
        setResult(Activity.RESULT_OK)
    } else {
        setResult(Activity.RESULT_CANCELED)
    }
}

fun BaseActivity.switchFragment(
    fragment: Fragment,
    animate: Boolean = true,
    addToBackStack: Boolean = false,
    dismissKeyboard: Boolean = false
) {
    // The keyboard is hidden only when some view currently holds focus.
    if (dismissKeyboard) currentFocus?.hideSoftKeyboard()
    val transaction = supportFragmentManager.beginTransaction()

    // With animate false the swap happens without any transition.
    if (animate) {
        transaction.setCustomAnimations(
            R.anim.slide_in_right,
            R.anim.slide_out_left,
            0,
            0,
        )
    }

    // Unless asked, not added to the back stack, so Back will not restore the replaced fragment.
    transaction.replace(R.id.fraLayoutContent, fragment)
    if (addToBackStack) transaction.addToBackStack(null)
    transaction.commit()
}
