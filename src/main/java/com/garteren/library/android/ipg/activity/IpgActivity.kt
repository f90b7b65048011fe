/*
 * Runs a step-based remote pairing and upload flow and acts as the FlowHost for its fragments. On
 * creation it asks PairingViewModel whether a remote is already paired, stores the matching
 * StepFlow (quick, default, or recovery for pairing-only launches) in IpgLauncher.flow and
 * restarts the flow. Fragments call back through the FlowHost methods to swap screens, check
 * connectivity and Bluetooth, and finish with a result. Upload progress and error codes arrive
 * later as extras on new intents, and error codes become RemoteError screens. Permission and
 * enable-Bluetooth requests return through the result callbacks, which move the flow on.
 */
package com.garteren.library.android.ipg.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.ipg.IpgLauncher
import app.ipg.R.layout as LayoutIds
import app.ipg.R.string as StringIds
import app.ipg.R.id as ViewIds
import app.ipg.bluetooth.isBluetoothEnabled
import app.ipg.flow.FlowHost
import app.ipg.flow.StepFlow
import app.ipg.intro.BaseFlowFragment
import app.ipg.pairing.PairingViewModel
import app.ui.util.replaceFragment
import com.garteren.library.android.ipg.remote.RemoteDeviceManager
import com.garteren.library.android.ipg.remote.RemoteError
import java.net.InetAddress
import java.net.URL
import java.util.concurrent.FutureTask

internal class IpgActivity : AppCompatActivity(), FlowHost {
    /**
     * Registered in onStart and unregistered in onStop, so it reacts only while the activity is
     * visible; it ignores every action other than a Bluetooth state change.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            when (action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    when (intent.extras?.get(BluetoothAdapter.EXTRA_STATE)) {
                        BluetoothAdapter.STATE_TURNING_ON -> Log.d(TAG, "Bluetooth is turning on")
                        // Turning off cancels any running upload and shows an error whose action
                        // asks the user to turn Bluetooth back on; the other states are only
                        // logged.
                        BluetoothAdapter.STATE_TURNING_OFF -> {
                            Log.d(TAG, "Bluetooth is turning off")
                            startUploadCancelService()
                            showError(RemoteError.BluetoothDisabledError { requestEnableBluetooth() })
                        }
                        BluetoothAdapter.STATE_ON -> Log.d(TAG, "Bluetooth is on")
                        BluetoothAdapter.STATE_OFF -> Log.d(TAG, "Bluetooth is off")
                    }
                }
            }
        }
    }
    /**
     * Lazy because ViewModelProviders needs the activity attached, so the first use must come in
     * onCreate or later.
     */
    private val remoteViewModel by lazy {
        ViewModelProviders.of(this).get(PairingViewModel::class.java)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the location request is handled here; granting it moves past the instructions step
        // that isBluetoothReady interrupted.
        when (requestCode) {
            RC_REQUEST_COARSE_LOCATION ->
                if (grantResults.firstOrNull() == PERMISSION_GRANTED) {
                    moveToAfterInstructions()
                } else {
                    showToast(StringIds.locationPermissionDenied)
                }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Progress takes precedence: an intent carrying both extras reports progress and ignores
        // the error, and an intent with neither does nothing.
        if (intent?.hasExtra(KEY_UPLOAD_PROGRESS) == true) {
            Log.d(TAG, "onNewIntent with progress extra: ${intent.getSerializableExtra(KEY_UPLOAD_PROGRESS) as Pair<Int, Int>}")
            reportUploadProgress(intent.getSerializableExtra(KEY_UPLOAD_PROGRESS) as Pair<Int, Int>)
        } else if (intent?.hasExtra(KEY_ERROR) == true) {
            Log.d(TAG, "onNewIntent with error extra: ${intent.getStringExtra(KEY_ERROR)}")
            val error = intent.getStringExtra(KEY_ERROR)
            // Known codes map one-to-one to an error screen, for example "ff01" shows
            // TimeoutError; only connection loss also cancels the upload service.
            if (error == ERROR_CONNECTION) {
                startUploadCancelService()
                showError(RemoteError.ConnectionLostError)
            } else if (error == ERROR_NO_INTERNET) {
                showError(RemoteError.UploadError)
            } else if (error == ERROR_UNKNOWN) {
                showError(RemoteError.UnknownError)
            } else if (error == ERROR_TIMEOUT) {
                showError(RemoteError.TimeoutError)
            } else if (error == ERROR_DEVICE_SCAN) {
                showError(RemoteError.RemoteNotFoundError)
            } else if (error == ERROR_DEVICE_PAIRING || error == ERROR_DEVICE_BOND) {
                showError(RemoteError.IncorrectPinError)
            } else {
                // Codes from RemoteDeviceManager's retry lists show FirmwareError when they are
                // also base retry codes and LocationDisabledError otherwise; any other code falls
                // back to GeneralError.
                val retryOnlyCodes = RemoteDeviceManager.retryOnlyCodes
                val retryAppCodes = RemoteDeviceManager.retryErrorCodes
                if (retryOnlyCodes.contains(error) || retryAppCodes.contains(error)) {
                    showError(if (RemoteDeviceManager.baseRetryCodes.contains(error)) {
                        RemoteError.FirmwareError
                    } else {
                        RemoteError.LocationDisabledError
                    })
                } else {
                    showError(RemoteError.GeneralError)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.layout_ipg_activity)
        // The flow can only be chosen once the pairing state is known, so null values are skipped.
        remoteViewModel.pairedState().observe(
            this,
            Observer { isPaired ->
                if (isPaired != null) {
                    // Removing the observer after the first non-null value stops later pairing
                    // changes from restarting the flow a second time.
                    remoteViewModel.pairedState().removeObservers(this)
                    // A pairing-only launch with a remote already paired has nothing to do and
                    // finishes with RESULT_OK; otherwise it runs the recovery flow.
                    if (intent.hasExtra(EXTRA_PAIRING_ONLY) && intent.getBooleanExtra(EXTRA_PAIRING_ONLY, false)){
                        if (isPaired) {
                            Log.w(TAG, "RC pairing has been requested, but it was already paired")
                            quit(true)
                        } else {
                            IpgLauncher.flow = StepFlow.getRecoveryFlow()
                            restartFlow()
                        }
                    } else {
                        IpgLauncher.flow =
                            if (isPaired) StepFlow.getQuickFlow() else StepFlow.getDefaultFlow()
                        restartFlow()
                    }
                }
            }
        )
        remoteViewModel.startPairingCheck()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // Reached after the system enable-Bluetooth dialog opened by
                // requestEnableBluetooth; any other request code goes to the default handling.
                moveToRecoveryStep()
            } else {
                showToast(StringIds.bluetoothEnableFailed)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back navigation goes to the current flow step first; default back handling runs only
        // when the container holds no BaseFlowFragment or goBack() yields null.
        val fragment = supportFragmentManager.findFragmentById(ViewIds.fragment_container) as? BaseFlowFragment
        fragment?.goBack() ?: super.onBackPressed()
    }

    override fun setFragment(fragment: BaseFlowFragment, enterAnim: Int, exitAnim: Int) {
        replaceFragment(fragment, enterAnim = enterAnim, exitAnim = exitAnim)
    }

    /**
     * Only the upload progress pair is copied into the result intent; any other keys in extras are
     * dropped.
     */
    override fun quit(finished: Boolean, extras: Map<String, Any?>) {
        val resultCode = if (finished) {
            Activity.RESULT_OK
        } else {
            Activity.RESULT_CANCELED
        }
        val data = Intent()
        if (extras.containsKey(KEY_UPLOAD_PROGRESS)) {
            data.putExtra(KEY_UPLOAD_PROGRESS, extras[KEY_UPLOAD_PROGRESS] as Pair<Int, Int>)
        }
        setResult(resultCode, data)
        finish()
    }

    override fun isOnline(): Boolean {
        // Resolving the backend's host serves as the internet connectivity check; the lookup runs
        // off the main thread, where Android refuses network calls.
        val host = URL(getString(StringIds.base_api_endpoint)).host
        // get() blocks the caller until the lookup thread finishes; any exception, such as an
        // unresolvable host, counts as offline.
        return if (try {
                FutureTask { !InetAddress.getByName(host).equals("") }.also { Thread(it).start() }.get()
            } catch (e: Exception) {
                false
            }) {
            true
        } else {
            // A failed check shows UploadError itself, so callers only need to stop on false.
            showError(RemoteError.UploadError)
            false
        }
    }

    /**
     * Permission is checked before the adapter state, so at most one error is shown per call, and
     * its action requests whatever is missing; the answer returns through
     * onRequestPermissionsResult or onActivityResult.
     */
    override fun isBluetoothReady(): Boolean {
        return if (hasCoarseLocationPermission()) {
            if (isBluetoothEnabled()) {
                true
            } else {
                showError(RemoteError.BluetoothDisabledError { requestEnableBluetooth() })
                false
            }
        } else {
            showError(RemoteError.BluetoothPermissionError { requestCoarseLocationPermission() })
            false
        }
    }

    private fun requestEnableBluetooth() {
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enableBtIntent, RC_REQUEST_ENABLE_BT)
    }

    private fun showToast(resId: Int) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show()
    }

    private fun hasCoarseLocationPermission() = ContextCompat.checkSelfPermission(
        this, Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PERMISSION_GRANTED

    private fun requestCoarseLocationPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            RC_REQUEST_COARSE_LOCATION
        )
    }

    /**
     * Tells the upload service class set on IpgLauncher to cancel its work; startService returns
     * null when no matching service can be found.
     */
    private fun startUploadCancelService(): ComponentName? {
        val serviceIntent = Intent(this, IpgLauncher.uploadServiceClass).apply {
            action = "action.ipg.upload.canceled"
        }
        return startService(serviceIntent)
    }

    override fun onStart() {
        super.onStart()
        registerReceiver(bluetoothReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onStop() {
        super.onStop()
        // Must stay paired with the registration in onStart, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        unregisterReceiver(bluetoothReceiver)
    }

    private companion object {
        const val TAG = "==> IpgActivity"
        /**
         * Key shared by onNewIntent and quit, so progress sent to this activity can be handed back
         * to the caller in the result.
         */
        const val KEY_UPLOAD_PROGRESS = "key.extra.ipg.upload.progress"
        const val KEY_ERROR = "key.ipg.error.extra"
        const val EXTRA_PAIRING_ONLY = "action.pairing.only"
        const val ERROR_CONNECTION = "DDDB"
        const val ERROR_NO_INTERNET = "error.no_internet"
        const val ERROR_UNKNOWN = "fffc"
        const val ERROR_TIMEOUT = "ff01"
        const val ERROR_DEVICE_SCAN = "ff00"
        const val ERROR_DEVICE_PAIRING = "ff02"
        const val ERROR_DEVICE_BOND = "ff04"
        /**
         * Request codes separate the two system round trips in onRequestPermissionsResult and
         * onActivityResult, so they must stay distinct.
         */
        const val RC_REQUEST_COARSE_LOCATION = 1
        const val RC_REQUEST_ENABLE_BT = 2
    }
}
