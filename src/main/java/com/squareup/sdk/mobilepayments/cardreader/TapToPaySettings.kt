package com.squareup.sdk.mobilepayments.cardreader

/**
 * Device settings for Tap to Pay, handed out by [ReaderManager.tapToPaySettings].
 */
class TapToPaySettings internal constructor()
