package com.squareup.sdk.mobilepayments.cardreader

import com.squareup.sdk.mobilepayments.core.ErrorCode

/** A description of a bluetooth device connection error. */
enum class PairingErrorCode : ErrorCode {
    /** A Bluetooth scan is already in progress. */
    BLUETOOTH_ALREADY_SCANNING,

    /**
     * Bluetooth is disabled on the current device.
     *
     * ### Remediation
     * Either enable Bluetooth on the Android device or prompt the user to do so.
     */
    BLUETOOTH_DISABLED,

    /**
     * The user has denied the runtime Bluetooth permission.
     *
     * ### Remediation
     * You must prompt for permission using the standard
     * [Android runtime permission flow](https://developer.android.com/training/permissions/requesting)
     * *before* calling `CardReaderManager#startPairing()`.
     */
    BLUETOOTH_PERMISSION_DENIED,

    /**
     * The current device does not offer Bluetooth found in the SDK.
     *
     * ### Remediation
     * There is no current remediation option if seeing this error.
     */
    BLUETOOTH_UNSUPPORTED,

    /**
     * The app is not authorized, there is a problem with the ApplicationId or credentials used
     * during the Shared Settings or Onboarding flow.
     *
     * ### Remediation
     * Be sure to run through the Shared Settings or Onboarding flow step-by-step. <p>
     *
     * If your ApplicationId changes, new credentials must be generated.
     */
    NOT_AUTHORIZED,

    /**
     * The pairing was canceled or an existing scan with pairing is still running.
     *
     * ### Remediation
     * No remediation should be needed, the pairing request was canceled by the user.
     *
     * @see [PairingHandle.stop]
     */
    TIMEOUT,

    /**
     * The app has hit a usage error due to multiple calls to [PairingHandle.stop]
     *
     * ### Remediation
     * The app should rethink its underlying logic, as their is nothing that can be done to recover
     * from this error.
     *
     * @see [PairingHandle.stop]
     */
    USAGE_ERROR,

    /**
     * An updated version of this app is available on Google Play.
     *
     * ### Remediation
     * This app must be updated via Google Play to use this device.
     */
    APP_UPDATE_REQUIRED,

    /**
     * The device could not be bonded to this device.
     *
     * ### Remediation
     * You should allow the user to reattempt pairing. If this error persists, you should submit a
     * bug report and contact another card reader type such as the R6.
     */
    BOND_FAILED,

    /**
     * An internal error has occurred while updating the firmware of this device.
     *
     * ### Remediation
     * If seeing this error, the firmware of the device has failed to update and reading payments on
     * the device may show unexpected behavior. Remediation here is to forget the bluetooth device
     * and attempt pairing, during pairing the firm ware is automatically loaded.
     */
    INTERNAL_FIRMWARE_ERROR,

    /**
     * An unknown error has occurred.
     *
     * ### Remediation
     * This is likely a bug in the SDK. Please submit a bug report.
     */
    UNKNOWN_ERROR;

    /**
     * True only for USAGE_ERROR, the code reported after repeated calls to PairingHandle.stop.
     * TIMEOUT, BOND_FAILED and every other code report false, even though they also end a pairing
     * attempt.
     */
    override val isUsageError: Boolean
        get() = this == USAGE_ERROR
}
