package app

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import app.ble.gatt.GattCallback
import app.ble.manager.BleManager
import app.bluetooth.receiver.BondStateReceiver
import app.bluetooth.receiver.PairingRequestReceiver
import app.boston.sync.DeltaManager
import app.device.DeviceController
import app.rf.link.CommandTransport
import app.rf.link.RfCommandSender
import app.util.PreferenceStore
import com.garteren.nm.comm.ble.service.BluetoothService
import com.google.android.gms.common.GoogleApiAvailability
import e.e.b.a.telemetry.device.DeviceCommands
import keystore.AndroidKeyStoreStandIn
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The app as Robolectric runs it (Robolectric takes Test<Name> beside the manifest's application
 * class): the device's part of starting a process is played here. The device has a key store,
 * Bluetooth LE switched on with the app's Bluetooth permissions granted, and binds the app's
 * BluetoothService when asked; each new application object gets what a new process would have:
 * a fresh dependency graph and fresh device-layer singletons.
 */
class TestBaseApplication : BaseApplication() {

    /**
     * Robolectric makes the manifest's receivers between this and onCreate, where a device makes
     * each one on delivery, once the app's graph is up: they get an empty graph here, and onCreate
     * makes them again.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        stopKoin()
        startKoin { }
    }

    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        stopKoin()
        listOf(BleManager::class.java, DeviceController::class.java, CommandTransport::class.java, RfCommandSender::class.java,
            DeviceCommands::class.java, GattCallback::class.java, BondStateReceiver::class.java,
            PairingRequestReceiver::class.java, PreferenceStore::class.java, DeltaManager::class.java)
            .forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(this).setComponentNameAndServiceForBindService(ComponentName(this, BluetoothService::class.java),
            Robolectric.setupService(BluetoothService::class.java).onBind(null))
        // Play services' client library reads the app's meta-data once and keeps it in a static
        // field, which outlives this application object under Robolectric. Read first here, from the
        // live application, it cannot be read first by an analytics thread left from an earlier one.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        super.onCreate()
        val receivers = packageManager.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers.orEmpty().map { it.name }
        shadowOf(this).registeredReceivers.filter { it.broadcastReceiver.javaClass.name in receivers }.forEach {
            unregisterReceiver(it.broadcastReceiver)
            registerReceiver(it.broadcastReceiver.javaClass.getDeclaredConstructor().newInstance(), it.intentFilter, it.flags)
        }
    }
}
