package com.squareup.sdk.mobilepayments.cardreader

import com.squareup.sdk.mobilepayments.cardreader.ReaderInfo.Model.CONTACTLESS_AND_CHIP
import kotlin.DeprecationLevel.ERROR
import kotlin.DeprecationLevel.WARNING

/**
 * Information about an available card reader. It doesn't imply that the reader is connected or usable.
 */
public class ReaderInfo(
  /**
   * The readable identifier of the device.
   */
  public val id: String,
  /**
   * The model of the reader.
   */
  public val model: Model,
  /**
   * The current status of the reader hardware.
   */
  public val status: Status,
  /**
   * The serial number of the reader hardware.
   */
  public val serialNumber: String?,
  /**
   * The end user, human readable name of the reader.
   */
  public val name: String,
  /**
   * The type of connection used to communicate with the reader.
   */
  public val connectionType: ConnectionType,
  /**
   * Battery status of the reader, if known.
   */
  public val batteryStatus: BatteryStatus?,
  /**
   * A machine-generated string identifying the current firmware version running on the reader.
   */
  public val firmwareVersion: String?,
  /**
   * An integer percentage denoting how much of a firmware update has been installed on the reader.
   */
  public val firmwarePercent: Int?,
  /**
   * The card entry methods supported by this reader.
   */
  public val supportedCardEntryMethods: Set<CardEntryMethod>,
  /**
   * Whether the reader supports forgetting. Defaults to true for [Model.CONTACTLESS_AND_CHIP] readers.
   */
  public val isForgettable: Boolean = model == CONTACTLESS_AND_CHIP,
  /**
   * Whether the reader supports blinking. Defaults to true for [Model.CONTACTLESS_AND_CHIP] readers.
   */
  public val isBlinkable: Boolean = model == CONTACTLESS_AND_CHIP,
) {
    /**
     * State of reader connection and authorization, if applicable.
     */
    @Deprecated("Use status instead.", level = ERROR)
    public val state: State = State.Disabled

    /**
     * Equality covers every constructor property but not state, which is Disabled on every
     * instance. A property added to the constructor must be added here, in hashCode and in
     * toString together.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other has a null javaClass, so this returns false before the cast below can fail.
        if (javaClass != other?.javaClass) return false

        other as ReaderInfo

        if (id != other.id) return false
        if (model != other.model) return false
        if (status != other.status) return false
        if (serialNumber != other.serialNumber) return false
        if (name != other.name) return false
        if (connectionType != other.connectionType) return false
        if (batteryStatus != other.batteryStatus) return false
        if (firmwareVersion != other.firmwareVersion) return false
        if (firmwarePercent != other.firmwarePercent) return false
        if (supportedCardEntryMethods != other.supportedCardEntryMethods) return false
        if (isForgettable != other.isForgettable) return false
        if (isBlinkable != other.isBlinkable) return false

        return true
    }

    /**
     * Must hash exactly the fields equals compares, so equal instances always get equal hashes.
     * Multiplying by 31 may overflow Int; it wraps silently, which is harmless for a hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + (serialNumber?.hashCode() ?: 0)
        result = 31 * result + name.hashCode()
        result = 31 * result + connectionType.hashCode()
        result = 31 * result + (batteryStatus?.hashCode() ?: 0)
        result = 31 * result + (firmwareVersion?.hashCode() ?: 0)
        // The Int is used as its own hash, so a null firmwarePercent and a zero percent add the
        // same amount. That only raises collisions; equals still tells them apart.
        result = 31 * result + (firmwarePercent ?: 0)
        result = 31 * result + supportedCardEntryMethods.hashCode()
        result = 31 * result + isForgettable.hashCode()
        result = 31 * result + isBlinkable.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReaderInfo(" +
            "id=$id, " +
            "model=$model, " +
            "status=$status, " +
            "serialNumber=$serialNumber, " +
            "name=$name, " +
            "connectionType=$connectionType, " +
            "batteryStatus=$batteryStatus, " +
            "firmwareVersion=$firmwareVersion, " +
            "firmwarePercent=$firmwarePercent, " +
            "supportedCardEntryMethods=$supportedCardEntryMethods, " +
            "isForgettable=$isForgettable, " +
            "isBlinkable=$isBlinkable)"
    }

    /**
     * State of reader connection and authorization, if applicable.
     */
    @Deprecated(
        message = "This class is deprecated and will be removed in a future release.",
        ReplaceWith("Status", "import com.squareup.sdk.mobilepayments.cardreader.ReaderInfo.Status"),
        level = WARNING
    )
    public sealed class State {

        /**
         * The reader is connecting.
         */
        public object Connecting : State()

        /**
         * The reader is updating its firmware.
         */
        public object UpdatingFirmware : State()

        /**
         * The reader is connected and ready.
         */
        public object Ready : State()

        /**
         * The reader failed to connect, with an optional reason.
         */
        public data class FailedToConnect(public val reason: DeniedReason? = null) : State() {
            /**
             * The reason is wrapped in brackets, so a null reason prints as
             * "FailedToConnect(reason = [null])".
             */
            override fun toString(): String {
                return "FailedToConnect(reason = [${reason}])"
            }
        }

        /**
         * The reader is disabled.
         */
        public object Disabled : State()

        /**
         * The reader is disconnected, with an optional error.
         */
        public data class Disconnected(public val error: ConnectionError?) : State() {
            override fun toString(): String {
                return "Disconnected(error=$error)"
            }
        }

        /**
         * Applies to the object states, which print as their bare class name, such as
         * "Connecting". The data subclasses override it. simpleName is null only for anonymous or
         * local classes, so the empty string is a fallback.
         */
        override fun toString(): String {
            return this::class.simpleName ?: ""
        }
    }

    @Deprecated(
        "This class is deprecated as a part of State deprecation and will be removed in a future release.",
        level = WARNING
    )
    /**
     * Sealed, so the error of Disconnected is one of these two cases or null.
     */
    public sealed class ConnectionError {
        public object ConnectedButNotReady : ConnectionError()
        /**
         * The bond error code is nullable, so a bonding failure can be reported without a code.
         */
        public data class BluetoothBondingFailure(public val bondError: Int?) : ConnectionError() {
            override fun toString(): String {
                return "BluetoothBondingFailure(bondError=$bondError)"
            }
        }
    }

    /**
     * The reader battery status.
     */
    public class BatteryStatus(public val percent: Int, public val isCharging: Boolean) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as BatteryStatus

            if (percent != other.percent) return false
            if (isCharging != other.isCharging) return false

            return true
        }

        override fun hashCode(): Int {
            // The percent is used directly as the starting hash. For example, 50 percent and
            // charging gives 50 * 31 + true.hashCode() (1231) = 2781.
            var result = percent
            result = 31 * result + isCharging.hashCode()
            return result
        }

        override fun toString(): String {
            return "BatteryStatus(percent=$percent, isCharging=$isCharging)"
        }
    }

    /**
     * The set of possible connection types among readers.
     */
    public enum class ConnectionType {
        /**
         * This enum is public, so a new entry breaks callers' exhaustive when expressions over
         * connection types.
         */
        USB,
        BLUETOOTH,
        AUDIO,
        EMBEDDED
    }

    /**
     *  Represents the reader models which support card reading.
     */
    public enum class Model {
        /**
         * These readers support only swiped payments.
         */
        MAGSTRIPE,

        /**
         * These readers support contactless and chip payments.
         */
        CONTACTLESS_AND_CHIP,

        /**
         * Tap to Pay.
         */
        TAP_TO_PAY
    }

    @Deprecated("This class is deprecated as a part of State deprecation and will be removed in a future release.", level = WARNING)
    public class DeniedReason(
        public val uxHint: DeniedUxHint,
        public val localizedTitle: String,
        public val localizedDescription: String
    ) {
        /**
         * All three fields take part, so two reasons with the same hint but different localized
         * text are not equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as DeniedReason

            if (uxHint != other.uxHint) return false
            if (localizedTitle != other.localizedTitle) return false
            if (localizedDescription != other.localizedDescription) return false

            return true
        }

        override fun hashCode(): Int {
            var result = uxHint.hashCode()
            result = 31 * result + localizedTitle.hashCode()
            result = 31 * result + localizedDescription.hashCode()
            return result
        }

        /**
         * The text fields are wrapped in single quotes, so an empty title is still visible in logs
         * as ''.
         */
        override fun toString(): String {
            return "DeniedReason(" +
                "uxHint=$uxHint, " +
                "localizedTitle='$localizedTitle', " +
                "localizedDescription='$localizedDescription')"
        }
    }

    @Deprecated(
        "This class is deprecated as a part of State deprecation and will be removed in a future release.",
        level = WARNING
    )
    /**
     * Declaring entries in a new order changes their ordinals, so anything that stores or compares
     * ordinals would shift.
     */
    public enum class DeniedUxHint {
        NO_SUGGESTED_ACTION,
        SUGGEST_RETRY,
        SUGGEST_ACTIVATION,
        SUGGEST_CONTACT_SUPPORT,
        COUNT,
    }

    /**
     * Status of the reader.
     */
    public sealed class Status {

        /**
         * The SDK is connecting to the reader device.
         */
        public data object ConnectingToDevice : Status()

        /**
         * The reader is connecting to Square.
         */
        public data object ConnectingToSquare : Status()

        /**
         * Reader is successfully connected and able to take payments.
         */
        public data object Ready : Status()

        /**
         * Reader cannot accept payments, for the given [reason].
         */
        public data class ReaderUnavailable(val reason: ReaderUnavailableReason) : Status() {
            /**
             * This enum is nested in ReaderUnavailable, so callers refer to it as
             * Status.ReaderUnavailable.ReaderUnavailableReason. Adding an entry breaks exhaustive
             * when expressions in callers that list every reason.
             */
            public enum class ReaderUnavailableReason {
                INTERNAL_ERROR,
                BLUETOOTH_DISABLED,
                BLUETOOTH_FAILURE,
                SECURE_CONNECTION_TO_SQUARE_FAILURE,
                SECURE_CONNECTION_NETWORK_FAILURE,
                OFFLINE_SESSION_EXPIRED,
                READER_UNAVAILABLE_OFFLINE,
                OFFLINE_MODE_DISABLED,
                READER_UPDATE_FAILED,
                BLOCKING_UPDATE,
                MERCHANT_SUSPENDED,
                MERCHANT_INELIGIBLE,
                MERCHANT_NOT_ACTIVATED,
                DEVICE_NOT_SUPPORTED,
                READER_FIRMWARE_UPDATE_REQUIRED,
                READER_NOT_SUPPORTED,
                DEVICE_ROOTED,
                DEVICE_DEVELOPER_MODE,
                DISABLED
            }
        }

        /**
         * Something is wrong with the reader.
         */
        public data object Faulty : Status()
    }
}
