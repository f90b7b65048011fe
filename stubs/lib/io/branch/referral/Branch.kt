/*
 * Sessions are answered from the launch link alone, so data the vendor's server would add never
 * appears.
 */
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * Stand-in for the deep-link SDK, whose session only its vendor's server can answer. A session
 * hands the app the link of the launch intent as it came: each query parameter of the link
 * becomes a link parameter, beside "+clicked_branch_link" and "~referring_link".
 */
class Branch private constructor(val applicationContext: Context) {

    interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    var latestReferringParams: JSONObject = JSONObject()
        private set

    fun initSession(callback: BranchReferralInitListener, data: Uri?, activity: Activity?): Boolean {
        val params = JSONObject().put("+clicked_branch_link", data != null)
        if (data != null) {
            params.put("~referring_link", data.toString())
            data.queryParameterNames.forEach { params.put(it, data.getQueryParameter(it)) }
        }
        latestReferringParams = params
        // Like the SDK, the answer comes later on the main thread.
        Handler(Looper.getMainLooper()).post { callback.onInitFinished(params, null) }
        // Always true, and the callback never gets an error.
        return true
    }

    companion object {
        private var instance: Branch? = null

        @JvmStatic
        fun getAutoInstance(context: Context): Branch =
            instance ?: Branch(context.applicationContext).also { instance = it }

        @JvmStatic
        fun getInstance(): Branch = instance ?: throw IllegalStateException("Branch is not initialised")
    }
}

class BranchError(val message: String, val errorCode: Int)

/** The SDK's settings: only its network timeout, in milliseconds. */
class PrefHelper private constructor() {
    /**
     * Fixed, with a new object on each getInstance, where the SDK keeps one settable instance.
     */
    val timeout: Int = 5500

    companion object {
        @JvmStatic
        fun getInstance(context: Context): PrefHelper = PrefHelper()
    }
}
