/*
 * Holds an amount in the currency's smallest unit plus its currency, compares and hashes by both
 * fields, and prints the currency symbol followed by the amount.
 */
package com.squareup.sdk.mobilepayments.payment

class Money(val amount: Long, val currencyCode: CurrencyCode) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Money

        if (amount != other.amount) return false
        if (currencyCode != other.currencyCode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = amount.hashCode()
        result = 31 * result + currencyCode.hashCode()
        return result
    }

    /**
     * The monetary amount, formatted with the appropriate currency symbol and fractional representation.
     */
    override fun toString(): String {
        // JPY prints the raw amount; other currencies divide by 100 with two decimals and
        // grouping, so 123456 becomes "1,234.56".
        val amountString = when (currencyCode) {
            CurrencyCode.JPY -> "$amount"
            else -> "%,.2f".format(amount / 100.0)
        }
        return "%c%s".format(currencyCode.symbol, amountString)
    }
}
