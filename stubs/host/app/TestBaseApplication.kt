package app

import keystore.AndroidKeyStoreStandIn
import org.koin.core.context.stopKoin

/**
 * The app as Robolectric runs it (Robolectric takes Test<Name> beside the manifest's application
 * class): the device's part of starting a process is played here, with the key store the device
 * would have, and a fresh dependency graph for each new application object, as a new process
 * would have.
 */
class TestBaseApplication : BaseApplication() {

    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        stopKoin()
        super.onCreate()
    }
}
