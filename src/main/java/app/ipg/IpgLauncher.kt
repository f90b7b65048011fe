/*
 * Process-wide entry point: init stores the upload service class and sets up IpgServiceLocator.
 * The two factories build IpgActivity intents, one for a log upload with per-type options and one
 * for pairing alone.
 */
package app.ipg

import android.content.Context
import android.content.Intent
import app.ipg.callback.IpgCallback
import app.ipg.flow.StepFlow
import app.device.report.LogTypes
import com.garteren.library.android.ipg.activity.IpgActivity

object IpgLauncher {

    // Set on init
    lateinit var uploadServiceClass: Class<*>

    /**
     * Not assigned by init; it must be set before any FlowHost navigation reads it, or access
     * throws.
     */
    lateinit var flow: StepFlow

    fun init(context: Context, uploadServiceClass: Class<*>, lifecycleCallback: IpgCallback) {
        IpgLauncher.uploadServiceClass = uploadServiceClass
        IpgServiceLocator.init(context, lifecycleCallback)
    }

    fun createLogIntent(context: Context, logOptions: HashMap<Int, Int>): Intent {
        return Intent(context, IpgActivity::class.java).apply {
            putExtra("key.data.type", LogTypes.secondaryOrder)
            putExtra("key.extra.log.options", logOptions)
        }
    }

    fun createPairingIntent(context: Context): Intent {
        return Intent(context, IpgActivity::class.java).apply {
            putExtra("action.pairing.only", true)
        }
    }
}
