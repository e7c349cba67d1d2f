package com.squareup.sdk.mobilepayments.payment

/**
 * A value used to mark parameters that should be hidden from the external API.
 */
private const val HIDE_API = "99999.9"
