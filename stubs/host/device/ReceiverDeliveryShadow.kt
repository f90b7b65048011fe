// Android's delivery of a broadcast to a receiver that the app registered at run time, which
// Robolectric plays otherwise: a receiver registered twice has one dispatcher with two filters, and
// once it is unregistered, deliveries still queued for it are dropped (LoadedApk forgets the
// dispatcher). Robolectric queues a delivery per registration and makes each of them. Installed
// for every test and the start runner in robolectric.properties.
package device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBroadcastReceiver

@Implements(BroadcastReceiver::class)
class ReceiverDeliveryShadow : ShadowBroadcastReceiver() {
    @RealObject
    private lateinit var real: BroadcastReceiver

    override fun onReceive(context: Context, intent: Intent, abort: AtomicBoolean) {
        // Registration is checked when the delivery runs, not when it was queued, so a receiver
        // unregistered in between receives nothing.
        if (shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.any { it.broadcastReceiver === real }) {
            super.onReceive(context, intent, abort)
        }
    }
}
