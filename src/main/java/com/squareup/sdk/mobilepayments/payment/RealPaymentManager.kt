/*
 * Runs the payment flow behind the payment manager and the offline queue. startPaymentActivity
 * refuses the payment if the SDK is not authorized, if another payment is current, or if an
 * offline-only payment would break the location's offline limits. Otherwise it records an
 * idempotency key for the attempt, makes a RealPaymentHandle current and starts it, which
 * subscribes to reader cards and opens PaymentActivity. The handle moves from WAITING to
 * PROCESSING to ENDED. Reader, keyed or cash input is charged through the payment service and ends
 * as an approved online payment, a payment stored offline or a failure; a decline returns the
 * handle to WAITING. Approved payments that are not autocompleted wait in approvedPayments for
 * completePayment or a scheduled delay action.
 */
package com.squareup.sdk.mobilepayments.payment

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.squareup.paymentservice.PaymentService
import com.squareup.paymentservice.PaymentService.Charge
import com.squareup.cardreaders.ReaderCard
import com.squareup.sdk.mobilepayments.R
import com.squareup.sdk.mobilepayments.authorization.RealAuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.CardEntryMethod
import com.squareup.sdk.mobilepayments.cardreader.RealReaderManager
import com.squareup.sdk.mobilepayments.core.Callback
import com.squareup.sdk.mobilepayments.core.CallbackReference
import com.squareup.sdk.mobilepayments.core.Result
import com.squareup.sdk.mobilepayments.core.failure
import com.squareup.sdk.mobilepayments.core.postToMain
import com.squareup.sdk.mobilepayments.core.runOnMain
import com.squareup.sdk.mobilepayments.payment.PaymentErrorCode.USAGE_ERROR
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.util.Date
import java.util.UUID

/**
 * Takes payments with the payment screen: cards that the readers read, keyed cards and cash,
 * charged through the payment service, or kept on the device when processed offline.
 */
internal class RealPaymentManager(
  private val application: Application,
  private val service: PaymentService,
  private val authorizationManager: RealAuthorizationManager,
  private val readerManager: RealReaderManager
) : PaymentManager, OfflinePaymentQueue {
  /**
   * Main-looper handler, used only for the delayed complete or cancel of approved payments.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * At most one handle is current; end clears it, and that lets the next startPaymentActivity go
   * ahead.
   */
  private var current: RealPaymentHandle? = null
  /**
   * Approved payments that are not autocompleted, keyed by payment id; completePayment or the
   * delay action removes each one, whichever runs first.
   */
  private val approvedPayments = mutableMapOf<String, Payment.OnlinePayment>()
  /**
   * Payments kept on the device; they count toward the stored-amount limit and are what
   * getPayments lists.
   */
  private val offlinePayments = mutableListOf<Payment.OfflinePayment>()
  /**
   * Keyed by payment attempt id; a LinkedHashMap keeps the first insertion order even when an
   * existing key is written again.
   */
  private val idempotencyKeys = linkedMapOf<String, PaymentManager.IdempotencyKeyData>()

  override fun getCurrentPaymentHandle(): PaymentHandle? = current

  override fun setAvailableCardEntryMethodChangedCallback(
    callback: Callback<Set<CardEntryMethod>>
  ): CallbackReference = readerManager.entryMethodCallbacks.add(callback)

  override fun getAvailableCardEntryMethods(): Set<CardEntryMethod> =
    readerManager.availableCardEntryMethods()

  override fun startPaymentActivity(
    paymentParameters: PaymentParameters,
    promptParameters: PromptParameters,
    callback: Callback<Result<Payment, PaymentErrorCode>>
  ): PaymentHandle {
    // Checks run in this order, so an unauthorized SDK reports NOT_AUTHORIZED even while a payment
    // is in progress. An offline-only payment is checked against the limits up front, using amount
    // plus tip.
    val refusal = when {
      !authorizationManager.getAuthorizationState().isAuthorized ->
        failure<Payment, PaymentErrorCode>(PaymentErrorCode.NOT_AUTHORIZED, "The SDK is not authorized.")
      current != null -> failure(USAGE_ERROR, "Another payment is in progress.")
      paymentParameters.processingMode == ProcessingMode.OFFLINE_ONLY ->
        offlineRefusal(totalOf(paymentParameters))?.let { failure(USAGE_ERROR, it) }
      else -> null
    }
    if (refusal != null) {
      // The refusal arrives through the callback, and the caller gets an ended handle whose cancel
      // reports NO_PAYMENT_IN_PROGRESS.
      runOnMain { callback.onResult(refusal) }
      return endedHandle(paymentParameters)
    }
    // A retry with the same attempt id reuses its earlier key and only refreshes the recorded
    // date; a new id gets a random UUID.
    val key = idempotencyKeys[paymentParameters.paymentAttemptId]?.idempotencyKey
        ?: UUID.randomUUID().toString()
    idempotencyKeys[paymentParameters.paymentAttemptId] =
      PaymentManager.IdempotencyKeyData(Date(), paymentParameters.paymentAttemptId, key)
    // current is set before start, so PaymentActivity, which start launches, finds this handle
    // through getCurrentPaymentHandle.
    return RealPaymentHandle(paymentParameters, promptParameters, callback).also {
      current = it
      it.start()
    }
  }

  override fun completePayment(
    paymentId: String,
    callback: Callback<Result<Payment, PaymentErrorCode>>
  ): PaymentHandle {
    // remove makes completion one-shot: a second call, or a call after the delay action has
    // settled the payment, fails with USAGE_ERROR.
    val payment = approvedPayments.remove(paymentId)
    val result: Result<Payment, PaymentErrorCode> = if (payment == null) {
      failure(USAGE_ERROR, "No approved payment $paymentId to complete.")
    } else {
      Result.Success(settle(payment, DelayAction.COMPLETE))
    }
    runOnMain { callback.onResult(result) }
    // The returned handle is already ended; the outcome comes only through the callback.
    return endedHandle(null)
  }

  override fun getOfflinePaymentQueue(): OfflinePaymentQueue = this

  override fun getIdempotencyKey(paymentAttemptId: String): Result<String, PaymentErrorCode> =
    idempotencyKeys[paymentAttemptId]?.let { Result.Success(it.idempotencyKey) }
        ?: failure(USAGE_ERROR, "No payment attempt $paymentAttemptId was made.")

  override fun getAllIdempotencyKeys(
    callback: Callback<Result<List<PaymentManager.IdempotencyKeyData>, PaymentErrorCode>?>
  ): CallbackReference {
    // The snapshot is taken now but delivered on a later main-thread turn; clearing the returned
    // reference before then stops the delivery.
    var listening = true
    val keys = idempotencyKeys.values.toList()
    postToMain { if (listening) callback.onResult(Result.Success(keys)) }
    return CallbackReference { listening = false }
  }

  override fun getPayments(
    callback: Callback<Result<List<Payment.OfflinePayment>, PaymentErrorCode>>
  ): CallbackReference {
    // Same snapshot-then-post pattern, applied to the offline payments.
    var listening = true
    val payments = offlinePayments.toList()
    postToMain { if (listening) callback.onResult(Result.Success(payments)) }
    return CallbackReference { listening = false }
  }

  override fun getTotalStoredPaymentAmount(): Result<Money, PaymentErrorCode> {
    // The sum of the stored amounts is reported in the authorized location's currency.
    val location = authorizationManager.serviceLocation
        ?: return failure(PaymentErrorCode.NOT_AUTHORIZED, "The SDK is not authorized.")
    return Result.Success(Money(storedTotal(), CurrencyCode.valueOf(location.currency)))
  }

  /**
   * Adds up the totalMoney of each stored payment; the result is 0 when none are stored.
   */
  private fun storedTotal() = offlinePayments.sumOf { it.totalMoney.amount }

  /** Why a payment of this total can't be kept offline, or null if it can. */
  private fun offlineRefusal(total: Money): String? {
    val location = authorizationManager.serviceLocation ?: return "The SDK is not authorized."
    val transactionLimit = location.offlineTransactionAmountLimit
    val storedLimit = location.offlineTotalStoredAmountLimit
    return when {
      !location.offlineProcessingAllowed -> "Offline processing is not allowed at this location."
      // A null limit means no limit of that kind. Example: with a stored limit of 100000 and 60000
      // already stored, a 50000 payment makes 110000 and is refused.
      transactionLimit != null && total.amount > transactionLimit ->
        "The amount is over the offline transaction limit."
      storedLimit != null && storedTotal() + total.amount > storedLimit ->
        "The offline payments would exceed the stored amount limit."
      else -> null
    }
  }

  /**
   * Amount plus tip, in the amount's currency; the app fee is not added. E.g. 1000 plus a tip of
   * 150 gives 1150.
   */
  private fun totalOf(parameters: PaymentParameters) = Money(
      parameters.amountMoney.amount + (parameters.tipMoney?.amount ?: 0L),
      parameters.amountMoney.currencyCode)

  /** Completes or cancels an approved payment: its card is captured or voided. */
  private fun settle(payment: Payment.OnlinePayment, action: DelayAction): Payment.OnlinePayment {
    val complete = action == DelayAction.COMPLETE
    val builder = payment.buildUpon()
        .status(if (complete) Payment.Status.COMPLETED else Payment.Status.CANCELED)
        .updatedAt(Date())
    // Only payments with card details get a card status: completing captures the card and
    // canceling voids it; other payments change only their status.
    payment.cardDetails?.let {
      builder.cardDetails(it.buildUpon()
          .status(if (complete) CardPaymentDetails.Status.CAPTURED else CardPaymentDetails.Status.VOIDED)
          .build())
    }
    return builder.build()
  }

  /**
   * Handle for when nothing is in progress: it has no total and no methods, and cancel reports
   * nothing to cancel.
   */
  private fun endedHandle(parameters: PaymentParameters?) = object : PaymentHandle {
    override val paymentParameters = parameters
    override val totalMoneyWithProposedCardSurcharge: Money? = null
    override val additionalPaymentMethods: List<AdditionalPaymentMethod?> = emptyList()
    override fun findMethod(type: AdditionalPaymentMethod.Type): AdditionalPaymentMethod? = null
    override fun cancel() = PaymentHandle.CancelResult.NO_PAYMENT_IN_PROGRESS
  }

  /** The payment in progress: it waits for a card, processes one, then ends. */
  inner class RealPaymentHandle(
    override val paymentParameters: PaymentParameters,
    promptParameters: PromptParameters,
    private val callback: Callback<Result<Payment, PaymentErrorCode>>
  ) : PaymentHandle {
    /**
     * Starts WAITING. processing() moves it to PROCESSING, a decline returns it to WAITING, and
     * end moves it to ENDED, which is final.
     */
    private var state = State.WAITING
    /**
     * Subscription to cards the readers read; end disposes it.
     */
    private var cards: Disposable? = null

    /** The payment screen while it shows this payment, and what it last has to say. */
    var screen: PaymentActivity? = null
    /**
     * Last decline message, read by a PaymentActivity that is created afterwards.
     */
    var message: String? = null
      private set

    val ended get() = state == State.ENDED

    /** FutureFeatureAccess provides no card surcharge settings, so no surcharge is proposed. */
    override val totalMoneyWithProposedCardSurcharge: Money = totalOf(paymentParameters)

    /**
     * CUSTOM mode uses the caller's list, and any other mode offers every method. Each trigger
     * acts on the screen registered when it is tapped, so it does nothing while no screen is
     * registered.
     */
    override val additionalPaymentMethods: List<AdditionalPaymentMethod?> =
      (if (promptParameters.mode == PromptMode.CUSTOM) promptParameters.additionalPaymentMethods
      else AdditionalPaymentMethod.allPaymentMethods).map { type ->
        when (type) {
          AdditionalPaymentMethod.Type.KEYED ->
            AdditionalPaymentMethod.KeyedMethod(R.string.mpsdk_keyed_method) { screen?.showKeyedEntry() }
          AdditionalPaymentMethod.Type.CASH ->
            AdditionalPaymentMethod.CashMethod(R.string.mpsdk_cash_method) { screen?.showCashEntry() }
        }
      }

    override fun findMethod(type: AdditionalPaymentMethod.Type): AdditionalPaymentMethod? =
      additionalPaymentMethods.firstOrNull { it?.type == type }

    /**
     * Only a waiting payment can be canceled; a charge in flight has to finish first.
     */
    override fun cancel(): PaymentHandle.CancelResult = when (state) {
      State.WAITING -> {
        end(failure(PaymentErrorCode.CANCELED, "The payment was canceled."))
        PaymentHandle.CancelResult.CANCELED
      }
      State.PROCESSING -> PaymentHandle.CancelResult.NOT_CANCELABLE
      State.ENDED -> PaymentHandle.CancelResult.NO_PAYMENT_IN_PROGRESS
    }

    fun start() {
      // Each card that is read is charged through chargeReaderCard; processing() drops cards read
      // while a charge is in flight or after the end.
      cards = readerManager.cardsRead.subscribe { (card, entryMethod) -> chargeReaderCard(card, entryMethod) }
      // Marks a payment as waiting on the reader manager; end sets it back to false.
      readerManager.setPaymentWaiting(true)
      // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK.
      application.startActivity(
          Intent(application, PaymentActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun chargeReaderCard(card: ReaderCard, entryMethod: CardEntryMethod) {
      // An offline payment records this card; an approved charge replaces its brand and last four
      // digits with the service's values.
      val offlineCard = Card.Builder(brandOf(card.brandName), card.lastFourDigits).build()
      // Reader entry methods map to payment entry methods by enum name; valueOf throws for a name
      // the payment enum lacks.
      process(CardPaymentDetails.EntryMethod.valueOf(entryMethod.name), offlineCard) { token, location ->
        service.chargeReaderCard(token, location, card)
      }
    }

    /** A card typed into the payment screen, already checked there. */
    fun chargeKeyedCard(number: String, expirationMonth: Int, expirationYear: Int) {
      // The Card keeps only the last four digits and the expiry; the full number goes only to the
      // service call.
      val offlineCard = Card.Builder(brandOf(PaymentService.brandOf(number)), number.takeLast(4))
          .expirationMonth(expirationMonth).expirationYear(expirationYear).build()
      process(CardPaymentDetails.EntryMethod.KEYED, offlineCard) { token, location ->
        service.chargeKeyedCard(token, location, number)
      }
    }

    /** Cash that the buyer hands over, at least the total due. */
    fun payWithCash(buyerSupplied: Money) = processing {
      val total = totalMoneyWithProposedCardSurcharge
      // An empty token is sent when none is held; a null id from the service ends the payment as
      // NOT_AUTHORIZED.
      val id = service.recordCash(authorizationManager.accessToken.orEmpty(), locationId())
      if (id == null) {
        end(failure(PaymentErrorCode.NOT_AUTHORIZED, "Not authorized for this location."))
      } else {
        // Change is the cash supplied minus the total, e.g. 2000 handed over on a total of 1250
        // gives 750.
        val cash = CashPaymentDetails(buyerSupplied, Money(buyerSupplied.amount - total.amount, total.currencyCode))
        end(Result.Success(onlinePayment(id, Payment.Status.COMPLETED, Payment.SourceType.CASH).cashDetails(cash).build()))
      }
    }

    private fun process(
      entryMethod: CardPaymentDetails.EntryMethod,
      offlineCard: Card,
      charge: (token: String, locationId: String) -> Charge
    ) = processing {
      // OFFLINE_ONLY skips the service entirely.
      val offline = paymentParameters.processingMode == ProcessingMode.OFFLINE_ONLY
      // An IOException counts as no answer, the same as skipping the service.
      val answer = if (offline) null else try {
        charge(authorizationManager.accessToken.orEmpty(), locationId())
      } catch (e: IOException) {
        null
      }
      when {
        answer is Charge.Approved -> approved(answer, entryMethod, offlineCard)
        // A decline reopens the payment for another card and keeps the screen open with the
        // service's message.
        answer is Charge.Declined -> {
          message = answer.message
          state = State.WAITING
          screen?.showMessage(answer.message)
        }
        // With no answer, OFFLINE_ONLY and AUTO_DETECT store the payment offline, and any other
        // mode ends with TIMEOUT.
        offline || paymentParameters.processingMode == ProcessingMode.AUTO_DETECT -> keepOffline(entryMethod, offlineCard)
        else -> end(failure(PaymentErrorCode.TIMEOUT, "The payment service did not answer."))
      }
    }

    /** Runs the work after the current main-thread work; the payment can't be canceled meanwhile. */
    private fun processing(work: () -> Unit) {
      // Allows one charge per waiting period: taps and card reads during PROCESSING or after ENDED
      // are ignored.
      if (state != State.WAITING) return
      state = State.PROCESSING
      // The state changes at once, so cancel returns NOT_CANCELABLE even before the posted work
      // starts.
      postToMain(work)
    }

    private fun approved(answer: Charge.Approved, entryMethod: CardPaymentDetails.EntryMethod, keyed: Card) {
      // With autocomplete the card is captured and the payment completed. Otherwise the card is
      // only authorized and the payment approved, pending completePayment or the delay action.
      val autocomplete = paymentParameters.autocomplete
      val card = keyed.buildUpon().brand(brandOf(answer.brandName)).last4Digits(answer.lastFourDigits).build()
      val details = CardPaymentDetails.OnlineCardPaymentDetails.Builder(
          if (autocomplete) CardPaymentDetails.Status.CAPTURED else CardPaymentDetails.Status.AUTHORIZED,
          entryMethod, card).build()
      val payment = onlinePayment(
          answer.paymentId,
          if (autocomplete) Payment.Status.COMPLETED else Payment.Status.APPROVED,
          Payment.SourceType.CARD).cardDetails(details).build()
      if (!autocomplete) {
        approvedPayments[payment.id] = payment
        val delay = paymentParameters.delayDuration
        val action = paymentParameters.delayAction
        if (delay != null && action != null) {
          // The delay goes to postDelayed in milliseconds. The delayed settle runs only if the
          // payment is still in approvedPayments, so an earlier completePayment turns it into a
          // no-op.
          handler.postDelayed({ approvedPayments.remove(payment.id)?.let { settle(it, action) } }, delay)
        }
      }
      // The callback gets the payment as approved here, even if the delay action settles it later.
      end(Result.Success(payment))
    }

    private fun keepOffline(entryMethod: CardPaymentDetails.EntryMethod, card: Card) {
      // Limits are checked again when the payment is stored, because AUTO_DETECT payments skip the
      // check in startPaymentActivity and the stored total may have grown since.
      offlineRefusal(totalMoneyWithProposedCardSurcharge)?.let { return end(failure(USAGE_ERROR, it)) }
      // The offline payment gets a local random id; its amount is amountMoney, and tip and app fee
      // are set separately below.
      val builder = Payment.OfflinePayment.Builder(
          UUID.randomUUID().toString(), paymentParameters.amountMoney, Payment.OfflineStatus.QUEUED,
          locationId(), Payment.SourceType.CARD)
          .cardDetails(CardPaymentDetails.OfflineCardPaymentDetails(card, entryMethod, null, null))
          .orderId(paymentParameters.orderId)
          .referenceId(paymentParameters.referenceId)
      paymentParameters.tipMoney?.let { builder.tipMoney(it) }
      paymentParameters.appFeeMoney?.let { builder.appFeeMoney(it) }
      val payment = builder.build()
      offlinePayments += payment
      end(Result.Success(payment))
    }

    /**
     * Builder shared by card and cash payments; optional fields are set only when present, and the
     * caller adds the card or cash details and builds.
     */
    private fun onlinePayment(id: String, status: Payment.Status, sourceType: Payment.SourceType) =
      Payment.OnlinePayment.Builder(id, paymentParameters.amountMoney, status, locationId(), sourceType)
          .tipMoney(paymentParameters.tipMoney)
          .appFeeMoney(paymentParameters.appFeeMoney)
          .statementDescription(paymentParameters.statementDescription)
          .teamMemberId(paymentParameters.teamMemberId)
          .also { builder ->
            paymentParameters.orderId?.let { builder.orderId(it) }
            paymentParameters.referenceId?.let { builder.referenceId(it) }
            paymentParameters.customerId?.let { builder.customerId(it) }
            paymentParameters.note?.let { builder.note(it) }
          }

    /**
     * An explicit location id wins, then the authorized location's id, then an empty string.
     */
    private fun locationId() =
      paymentParameters.locationId ?: authorizationManager.getLocation()?.locationId.orEmpty()

    /**
     * The only place that sets ENDED. It stops card reads, clears the waiting flag, frees the
     * manager for the next payment, closes the screen and then posts the result.
     */
    private fun end(result: Result<Payment, PaymentErrorCode>) {
      state = State.ENDED
      cards?.dispose()
      readerManager.setPaymentWaiting(false)
      // The identity check keeps a newer current payment from being cleared.
      if (current === this) current = null
      screen?.finish()
      runOnMain { callback.onResult(result) }
    }
  }

  private enum class State { WAITING, PROCESSING, ENDED }

  /**
   * Brand names with no matching enum entry map to OTHER_BRAND instead of throwing.
   */
  private fun brandOf(name: String) =
    Card.Brand.entries.firstOrNull { it.name == name } ?: Card.Brand.OTHER_BRAND
}
