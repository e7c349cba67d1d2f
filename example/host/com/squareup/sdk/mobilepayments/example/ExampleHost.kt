package com.squareup.sdk.mobilepayments.example

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Hosts the example app in Robolectric and plays the buyer on the mock reader. It does what the
 * device and the buyer do, and checks nothing. The amount comes from -Dexample.amount (cents).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleHost {
  @Test fun runExample() {
    val amount = System.getProperty("example.amount", "1250").toLong()
    val example = Robolectric.buildActivity(
        ExampleActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra(ExampleActivity.EXTRA_AMOUNT_CENTS, amount))
        .setup()
    ShadowLooper.idleMainLooper()

    // The device opens the payment screen that the SDK started, over the example activity.
    val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    example.pause()
    @Suppress("UNCHECKED_CAST")
    val screen = Robolectric.buildActivity(
        Class.forName(started.component!!.className) as Class<Activity>, started).setup()

    // The buyer opens the floating button's menu, connects the magstripe reader and swipes.
    val content = screen.get().findViewById<ViewGroup>(android.R.id.content)!!
    content.getChildAt(content.childCount - 1).performClick()
    ShadowLooper.idleMainLooper()
    val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.floater_menu_list)!!
    tapRow(menu, R.string.mpsdk_connect_magstripe)
    tapRow(menu, R.string.mpsdk_swipe_card)
    ShadowLooper.idleMainLooper()
    ShadowDialog.getLatestDialog().dismiss()
    screen.pause().stop().destroy()
    example.resume()
  }

  private fun tapRow(menu: RecyclerView, label: Int) {
    menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    menu.layout(0, 0, 1080, 4000)
    val text = menu.context.getString(label)
    (0 until menu.childCount).map { menu.getChildAt(it) }
        .first { (it as? TextView)?.text == text }
        .performClick()
    ShadowLooper.idleMainLooper()
  }
}
