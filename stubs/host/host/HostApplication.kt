package host

import app.BaseApplication
import keystore.AndroidKeyStoreStandIn
import org.koin.core.context.stopKoin

/**
 * The app as Robolectric runs it: the device's part of starting a process is played here, with
 * the key store the device would have, and a fresh dependency graph for each new application
 * object, as a new process would have.
 */
class HostApplication : BaseApplication() {

    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        stopKoin()
        super.onCreate()
    }
}
