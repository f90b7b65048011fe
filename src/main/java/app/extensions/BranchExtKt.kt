/*
 * Reads Branch's stored network timeout from its preferences as a Long.
 */
package app.extensions

import io.branch.referral.Branch
import io.branch.referral.PrefHelper

fun Branch.getNetworkTimeout(): Long {
    return PrefHelper.getInstance(this.applicationContext).timeout.toLong()
}
