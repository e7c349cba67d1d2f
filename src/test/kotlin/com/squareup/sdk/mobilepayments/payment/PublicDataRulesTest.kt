/*
 * Checks rules that the public payment data types keep. PaymentParameters.Builder rejects a tip or
 * app fee in a currency other than the amount's, and it rejects an empty attempt id. Money and
 * Card.Brand format as readable text. buildUpon on parameters, Card and OnlinePayment yields an
 * equal object.
 */
package com.squareup.sdk.mobilepayments.payment

import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PublicDataRulesTest {
  private val usd = Money(1_00, CurrencyCode.USD)

  @Test fun paymentParametersRejectMixedCurrenciesAndEmptyAttemptId() {
    val builder = PaymentParameters.Builder(usd, ProcessingMode.ONLINE_ONLY, false, "attempt-1")
    // The same builder is reused in the next check, so that check clears the EUR tip with
    // tipMoney(null); otherwise the tip would make it throw for the wrong reason.
    assertThrows(IllegalArgumentException::class.java) {
      builder.tipMoney(Money(10, CurrencyCode.EUR)).build()
    }
    assertThrows(IllegalArgumentException::class.java) {
      builder.tipMoney(null).appFeeMoney(Money(10, CurrencyCode.GBP)).build()
    }
    assertThrows(IllegalArgumentException::class.java) {
      PaymentParameters.Builder(usd, ProcessingMode.ONLINE_ONLY, false, "").build()
    }
  }

  @Test fun moneyAndBrandText() {
    val locale = Locale.getDefault()
    // Money text follows the default locale, so the test pins it to US and restores the old
    // default in finally for the tests that run after it.
    Locale.setDefault(Locale.US)
    try {
      // USD has two minor digits: 123456 cents is 1,234.56 dollars.
      assertEquals("$1,234.56", Money(123456, CurrencyCode.USD).toString())
      // JPY has no minor unit, so 500 stays ¥500 rather than ¥5.00.
      assertEquals("¥500", Money(500, CurrencyCode.JPY).toString())
    } finally {
      Locale.setDefault(locale)
    }
    assertEquals("Discover Diners", Card.Brand.DISCOVER_DINERS.toString())
    assertEquals("UnionPay International", Card.Brand.CHINA_UNIONPAY.toString())
  }

  @Test fun buildUponRoundTrips() {
    val parameters = PaymentParameters.Builder(usd, ProcessingMode.AUTO_DETECT, true, "attempt-2")
        .tipMoney(Money(20, CurrencyCode.USD)).autocomplete(false).delayAction(DelayAction.COMPLETE)
        .delayDuration(5000).note("note").teamMemberId("tm").customerId("cu").locationId("loc")
        .build()
    // Equality is by value: every field set above must survive the round trip through buildUpon.
    assertEquals(parameters, parameters.buildUpon().build())

    val card = Card.Builder(Card.Brand.VISA, "1111").expirationMonth(12).expirationYear(2030)
        .cardholderName("A B").build()
    assertEquals(card, card.buildUpon().build())

    val payment = Payment.OnlinePayment.Builder(
        "pay-1", usd, Payment.Status.COMPLETED, "loc", Payment.SourceType.CARD)
        .createdAt(Date(1000)).updatedAt(Date(2000)).tipMoney(Money(5, CurrencyCode.USD))
        .cardDetails(CardPaymentDetails.OnlineCardPaymentDetails.Builder(
            CardPaymentDetails.Status.CAPTURED, CardPaymentDetails.EntryMethod.EMV, card).build())
        .note("n").build()
    assertEquals(payment, payment.buildUpon().build())
    // totalMoney adds the tip to the amount: 1_00 + 5 = 1_05 cents.
    assertEquals(Money(1_05, CurrencyCode.USD), payment.totalMoney)
  }
}
