/*
 * Holds the shared RemoteDeviceManager, the host callback and the coroutine dispatchers. The
 * lateinit fields are filled only by init, which IpgLauncher.init calls, and reading them earlier
 * throws UninitializedPropertyAccessException.
 */
package app.ipg

import android.content.Context
import app.ipg.callback.IpgCallback
import com.garteren.library.android.ipg.remote.RemoteDeviceManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object IpgServiceLocator {
    lateinit var remoteDeviceManager: RemoteDeviceManager

    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default

    lateinit var lifecycleCallback: IpgCallback
        // Set on init

    internal fun init(context: Context, lifecycleCallback: IpgCallback) {
        this.lifecycleCallback = lifecycleCallback
        remoteDeviceManager = RemoteDeviceManager(context)
    }
}
