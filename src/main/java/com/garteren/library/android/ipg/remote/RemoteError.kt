/*
 * Gives each remote error a fixed set of Android resource ids: icon, title, message and button
 * label. Most cases are singleton objects, while the two Bluetooth cases are data classes carrying
 * a callback a screen can run from the button. Some cases share every resource, so code that needs
 * to tell them apart must match on the type, not on the ids.
 */
package com.garteren.library.android.ipg.remote

import app.ipg.R.drawable as DrawableResources
import app.ipg.R.string as StringIds

/**
 * Every id is fixed when a subtype is declared and cannot change afterwards; a subtype that omits
 * buttonRes shows buttonDefault.
 */
sealed class RemoteError(
    val iconRes: Int,
    val titleRes: Int,
    val messageRes: Int,
    val buttonRes: Int = StringIds.buttonDefault,
) {
    object GeneralError : RemoteError(
        iconRes = DrawableResources.iconGeneralError,
        titleRes = StringIds.titleGeneralError,
        messageRes = StringIds.messageGeneralError,
        buttonRes = StringIds.buttonGeneralError,
    )

    /**
     * The callback is part of data-class equality, so two instances built from distinct lambdas
     * are not equal.
     */
    data class BluetoothDisabledError(
        val enableBluetooth: () -> Unit,
    ) : RemoteError(
        iconRes = DrawableResources.iconBluetoothDisabled,
        titleRes = StringIds.titleBluetoothDisabled,
        messageRes = StringIds.messageBluetoothDisabled,
        buttonRes = StringIds.buttonBluetooth,
    )

    /**
     * Shares buttonBluetooth with BluetoothDisabledError, so only the type and the callback differ
     * in how each is handled.
     */
    data class BluetoothPermissionError(
        val requestBluetoothPermission: () -> Unit,
    ) : RemoteError(
        iconRes = DrawableResources.iconBluetoothPermission,
        titleRes = StringIds.titleBluetoothPermission,
        messageRes = StringIds.messageBluetoothPermission,
        buttonRes = StringIds.buttonBluetooth,
    )

    /**
     * Has no callback, unlike the Bluetooth cases, and falls back to the default button.
     */
    object LocationDisabledError : RemoteError(
        iconRes = DrawableResources.iconLocationDisabled,
        titleRes = StringIds.titleLocationDisabled,
        messageRes = StringIds.messageLocationDisabled,
    )

    object FirmwareError : RemoteError(
        iconRes = DrawableResources.iconRemoteError,
        titleRes = StringIds.titleFirmwareError,
        messageRes = StringIds.messageFirmwareError,
        buttonRes = StringIds.buttonErrorAction,
    )

    /**
     * Uses the same icon as ConnectionLostError and TimeoutError but keeps its own title and
     * message.
     */
    object IncorrectPinError : RemoteError(
        iconRes = DrawableResources.iconConnectionError,
        titleRes = StringIds.titleIncorrectPin,
        messageRes = StringIds.messageIncorrectPin,
        buttonRes = StringIds.buttonErrorAction,
    )

    object PairingError : RemoteError(
        iconRes = DrawableResources.iconPairingError,
        titleRes = StringIds.titlePairingError,
        messageRes = StringIds.messagePairingError,
    )

    object UploadError : RemoteError(
        iconRes = DrawableResources.iconUploadError,
        titleRes = StringIds.titleUploadError,
        messageRes = StringIds.messageUploadError,
        buttonRes = StringIds.buttonErrorAction,
    )

    /**
     * Shows exactly the PairingError icon, title and message, plus the default button, so users
     * see no difference between the two.
     */
    object UnknownError : RemoteError(
        iconRes = DrawableResources.iconPairingError,
        titleRes = StringIds.titlePairingError,
        messageRes = StringIds.messagePairingError,
    )

    object ConnectionLostError : RemoteError(
        iconRes = DrawableResources.iconConnectionError,
        titleRes = StringIds.titleConnectionLost,
        messageRes = StringIds.messageConnectionLost,
        buttonRes = StringIds.buttonConnectionLost,
    )

    /**
     * Reuses the ConnectionLostError title and message but keeps the default button, not
     * buttonConnectionLost.
     */
    object TimeoutError : RemoteError(
        iconRes = DrawableResources.iconConnectionError,
        titleRes = StringIds.titleConnectionLost,
        messageRes = StringIds.messageConnectionLost,
    )

    /**
     * Identical in every resource to RetryableRemoteNotFound below.
     */
    object RemoteNotFoundError : RemoteError(
        iconRes = DrawableResources.iconRemoteError,
        titleRes = StringIds.titleRemoteNotFound,
        messageRes = StringIds.messageRemoteNotFound,
    )

    /**
     * Like RemoteNotFoundError, but its button starts the whole flow again.
     */
    object RetryableRemoteNotFound : RemoteError(
        iconRes = DrawableResources.iconRemoteError,
        titleRes = StringIds.titleRemoteNotFound,
        messageRes = StringIds.messageRemoteNotFound,
    )

    /**
     * Shares the connection-error icon with IncorrectPinError.
     */
    object StimulatorNotFound : RemoteError(
        iconRes = DrawableResources.iconConnectionError,
        titleRes = StringIds.titleStimulatorNotFound,
        messageRes = StringIds.messageStimulatorNotFound,
    )

    object StimulatorBatteryLow : RemoteError(
        iconRes = DrawableResources.iconBatteryLow,
        titleRes = StringIds.titleStimulatorBatteryLow,
        messageRes = StringIds.messageStimulatorBatteryLow,
    )

    /**
     * Shares iconBatteryLow with StimulatorBatteryLow; only its title and message differ.
     */
    object EtsBatteryLow : RemoteError(
        iconRes = DrawableResources.iconBatteryLow,
        titleRes = StringIds.titleEtsBatteryLow,
        messageRes = StringIds.messageEtsBatteryLow,
    )
}
