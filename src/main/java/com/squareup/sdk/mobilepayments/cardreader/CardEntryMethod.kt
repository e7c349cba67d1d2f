package com.squareup.sdk.mobilepayments.cardreader

/**
 * Specifies the method used to input card information
 *
 * **See also**
 * - [CardDetails]
 */
enum class CardEntryMethod {
    /// Card information was swiped
    SWIPED,

    /// Card information was entered using a chip and PIN code
    EMV,

    /// Card information entered using a contactless tap
    CONTACTLESS
}
