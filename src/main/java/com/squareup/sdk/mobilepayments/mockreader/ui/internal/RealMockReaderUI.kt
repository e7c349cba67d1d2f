/*
 * Keeps a floating view on top of whichever activity is in the foreground by listening to
 * application-wide activity lifecycle callbacks. show() and hide() turn the feature on and off.
 * While it is on, each resume adds the view to that activity's content root and each pause removes
 * it. As a result, at most one view exists at a time, and it is tied to the current activity.
 * clear() stops the lifecycle tracking and clears the shared model.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.squareup.sdk.mobilepayments.authorization.AuthorizationManager
import com.squareup.sdk.mobilepayments.cardreader.ReaderManager
import com.squareup.sdk.mobilepayments.mockreader.managers.MockReaderManager

internal class RealMockReaderUI(
    private val application: Application,
    readerManager: ReaderManager,
    val authorizationManager: AuthorizationManager,
    private var viewCreator: ((Activity) -> View)? = null
) : Application.ActivityLifecycleCallbacks {
  private val model =
      FloatingViewModel(
          readerManager,
          authorizationManager,
          MockReaderManager.getContactlessAndChipReaderManager(),
          MockReaderManager.getMagstripeReaderManager())
  /**
   * This is non-null only while the view is attached to currentActivity's root. showFloater checks
   * it so that a second copy is never added.
   */
  private var floatingView: View? = null
  private var currentActivity: Activity? = null
  private var floaterUiEnabled = false

  /**
   * If no creator is supplied, FloatingView is built over the shared model.
   */
  init {
    if (viewCreator == null) {
      viewCreator = { activity -> FloatingView(activity, model) }
    }
    application.registerActivityLifecycleCallbacks(this)
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

  override fun onActivityStarted(activity: Activity) = Unit

  override fun onActivityResumed(activity: Activity) {
    currentActivity = activity
    showFloater()
  }

  /**
   * hideFloater runs before currentActivity is cleared because it needs the activity to find the
   * root to remove from.
   */
  override fun onActivityPaused(activity: Activity) {
    hideFloater()
    currentActivity = null
  }

  override fun onActivityStopped(activity: Activity) = Unit

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

  override fun onActivityDestroyed(activity: Activity) = Unit

  private fun showFloater() {
    // If the feature is disabled, a view is already shown, or no activity is resumed, nothing is
    // added.
    if (!floaterUiEnabled || floatingView != null) return
    val activity = currentActivity ?: return
    floatingView = viewCreator!!.invoke(activity)
    getRoot(activity).addView(floatingView)
  }

  private fun hideFloater() {
    if (!floaterUiEnabled) return
    val activity = currentActivity ?: return
    val view = floatingView ?: return
    getRoot(activity).removeView(view)
    floatingView = null
  }

  fun show() {
    if (floaterUiEnabled) return
    floaterUiEnabled = true
    showFloater()
  }

  fun hide() {
    if (!floaterUiEnabled) return
    // This call comes while the flag is still true, because hideFloater returns early when the
    // feature is disabled.
    hideFloater()
    floaterUiEnabled = false
  }

  fun clear() {
    application.unregisterActivityLifecycleCallbacks(this)
    model.clear()
  }

  private fun getRoot(activity: Activity): ViewGroup {
    // requireViewById throws if the activity has no content frame.
    return activity.requireViewById(android.R.id.content)
  }
}
