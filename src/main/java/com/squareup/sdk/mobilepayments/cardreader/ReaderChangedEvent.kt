package com.squareup.sdk.mobilepayments.cardreader

/**
 * Contains details of an event that occurred on a [CardReader]
 *
 * @param change The change on the [CardReader]
 * @param reader The details of the [CardReader] related to this event.
 * @param readerSerialNumber If the [CardReader] is paired, and it will have a serial number, this
 * field will contain that serial number.
 */
class ReaderChangedEvent(
    val change: Change,
    val reader: ReaderInfo,
    val readerSerialNumber: String?
) {
    /**
     * Value equality over change, reader and readerSerialNumber. Any field added to the class must
     * be added here and in hashCode, or equal events could hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // This cast cannot fail, because the javaClass check above has already rejected other
        // types and null.
        other as ReaderChangedEvent

        if (change != other.change) return false
        if (reader != other.reader) return false
        if (readerSerialNumber != other.readerSerialNumber) return false

        return true
    }

    override fun hashCode(): Int {
        var result = change.hashCode()
        result = 31 * result + reader.hashCode()
        // A null serial number contributes 0. This keeps hashing null-safe, and events that differ
        // only in serial number still compare unequal.
        result = 31 * result + (readerSerialNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ReaderChangedEvent(change=$change, reader=$reader, readerSerialNumber=$readerSerialNumber)"
    }

    /** All effects that can occur to a card reader. **/
    enum class Change {
        /** The card reader has been added to a connection list. **/
        ADDED,

        /** The card reader has changed state. **/
        CHANGED_STATE,

        /** The card reader has reached one of its battery percent thresholds. **/
        BATTERY_THRESHOLD,

        /** The card reader has started or stopped charging. **/
        BATTERY_CHARGING,

        /** The card reader is performing a firmware update. **/
        FIRMWARE_PROGRESS,

        /**
         * The card reader has been removed from a connection list and should not be used anymore. It may
         * be from a user forgetting it on their device, from an error occurring, or from normal
         * removal.
         **/
        REMOVED
    }
}
