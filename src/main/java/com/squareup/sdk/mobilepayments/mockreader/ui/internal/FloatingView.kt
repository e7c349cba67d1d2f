/*
 * A square text view that stays centred in its frame and is moved only by translation. Its
 * position is kept in the view model as a fraction of half the screen on each axis, from -1 to 1,
 * and restored in onAttachedToWindow, so it survives the view being recreated. While attached, it
 * follows model.isActivated to switch between the active and idle colours, and it disposes that
 * subscription on detach. Touches track a drag; a release with no drag counts as a click, which
 * opens a MockReaderMenu only when the model allows it.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import io.reactivex.disposables.Disposable
import kotlin.math.abs

/**
 * The floating mock reader button. It can be dragged around the activity, keeping its place in
 * the view model, and a tap opens the mock reader menu while the SDK is authorized. Its colour
 * shows whether a payment waits for a card.
 */
@SuppressLint("ViewConstructor")
internal class FloatingView(
    private val activity: Activity,
    private val model: FloatingViewModel
) : TextView(activity) {
  private var subscription: Disposable? = null
  private var downX = 0f
  private var downY = 0f
  private var dragged = false

  init {
    val size = resources.getDimensionPixelSize(R.dimen.mpsdk_floater_size)
    layoutParams = FrameLayout.LayoutParams(size, size, Gravity.CENTER)
    gravity = Gravity.CENTER
    setText(R.string.mpsdk_floater_label)
    setTextColor(resources.getColor(R.color.mpsdk_floater_text, null))
    setBackgroundResource(R.color.mpsdk_floater_idle)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val screen = context.getScreenSize()
    // A fraction times half the screen. For example, x = 0.5 on a 1080-pixel width gives 270
    // pixels right of centre, and x = -1 puts the view's centre on the left edge.
    translationX = model.floaterPosition.x * screen.x / 2
    translationY = model.floaterPosition.y * screen.y / 2
    subscription = model.isActivated.subscribe { activated ->
      setBackgroundResource(if (activated) R.color.mpsdk_floater_active else R.color.mpsdk_floater_idle)
    }
  }

  override fun onDetachedFromWindow() {
    subscription?.dispose()
    super.onDetachedFromWindow()
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // Stores the finger's offset from the current translation, so during a drag the point that
        // was grabbed stays under the finger.
        downX = event.rawX - translationX
        downY = event.rawY - translationY
        dragged = false
      }
      MotionEvent.ACTION_MOVE -> {
        val x = event.rawX - downX
        val y = event.rawY - downY
        // Moving more than one pixel on either axis counts as a drag; smaller jitter still lets
        // the release act as a click.
        if (abs(x - translationX) > 1 || abs(y - translationY) > 1) dragged = true
        val screen = context.getScreenSize()
        // Clamped to the range -1 to 1. For example, x = 700 on a 1080 width gives 2·700/1080 ≈
        // 1.30, clamped to 1, which puts the translation at 540.
        val position = FloatingViewModel.PercentPosition(
            (2 * x / screen.x).coerceIn(-1f, 1f), (2 * y / screen.y).coerceIn(-1f, 1f))
        model.floaterPosition = position
        translationX = position.x * screen.x / 2
        translationY = position.y * screen.y / 2
      }
      // A release after any drag is swallowed, so dragging never opens the menu.
      MotionEvent.ACTION_UP -> if (!dragged) performClick()
    }
    // Consuming every event, ACTION_DOWN included, is what lets the later MOVE and UP events reach
    // this view.
    return true
  }

  override fun performClick(): Boolean {
    super.performClick()
    // When the model refuses, a click does nothing beyond the base performClick.
    if (model.canShowMenu) {
      // A new menu is built for each click, and its clear is called when it is dismissed.
      MockReaderMenu(activity, model).apply { setOnDismissListener { clear() } }.show()
    }
    return true
  }
}

/**
 * The screen's width and height in pixels.
 */
internal fun Context.getScreenSize(): Point =
    resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }
