/*
 * Shows a bottom-anchored dialog whose list is filled from the view model's menu item stream.
 * Building the dialog resets the menu and subscribes the list adapter to that stream. The back
 * button first lets the view model step back within the menu, and only then closes the dialog.
 * clear() resets the menu again and ends the subscription, so it should be called when the dialog
 * is finished with.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import androidx.activity.ComponentDialog
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.sdk.mobilepayments.mockreader.ui.R
import io.reactivex.disposables.Disposable

internal class MockReaderMenu(context: Context, private val viewModel: FloatingViewModel) :
    ComponentDialog(context) {
  private val menuList: RecyclerView
  private val adapter = FloatingViewListAdapter(viewModel)
  private val disposable: Disposable

  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.mpsdk_menu)
    // The menu state is reset on every construction, before the item subscription below is made.
    viewModel.resetMenu()
    menuList = requireViewById(R.id.floater_menu_list)
    menuList.layoutManager = LinearLayoutManager(context)
    menuList.adapter = adapter
    window?.let {
      it.setGravity(Gravity.BOTTOM)
      it.attributes.windowAnimations = R.style.SquareSdkMockReaderMenuAnimation
      val screen = context.getScreenSize()
      val max = context.resources.getDimensionPixelSize(R.dimen.mpsdk_max_dialog_width)
      // Cap the dialog width on wide screens, otherwise span the full width.
      it.attributes.width = if (screen.x >= max) max else ViewGroup.LayoutParams.MATCH_PARENT
    }
    // Each emitted item list replaces the adapter's contents; the subscription stays live until
    // clear() disposes it.
    disposable = viewModel.menuItems.subscribe { items -> adapter.setItems(items) }
    onBackPressedDispatcher.addCallback(
        this,
        object : OnBackPressedCallback(true) {
          override fun handleOnBackPressed() {
            // Let the view model navigate back within the menu first; otherwise dismiss normally.
            if (!viewModel.onBackPressed()) {
              // Disabling this callback before dispatching again stops it from catching the same
              // press, so the dialog's default back handling runs.
              isEnabled = false
              onBackPressedDispatcher.onBackPressed()
            }
          }
        })
  }

  /**
   * After this, the adapter gets no more item updates.
   */
  fun clear() {
    viewModel.resetMenu()
    disposable.dispose()
  }
}
