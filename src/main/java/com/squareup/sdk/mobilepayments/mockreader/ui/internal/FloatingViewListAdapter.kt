/*
 * Renders a list of FloatingMenuItem values as rows of four kinds, with every view built in code.
 * setItems replaces the whole list and redraws all rows. getItemViewType maps each item to a kind,
 * and onCreateViewHolder builds the matching view. onBindViewHolder then fills that view and sends
 * taps on anything but headers and dividers to viewModel.onItemSelected.
 */
package com.squareup.sdk.mobilepayments.mockreader.ui.internal

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.sdk.mobilepayments.mockreader.ui.R

/**
 * Shows the menu items: headers in bold, items to tap, selectable items checked when selected,
 * and dividers as thin lines. A tap on an item goes to the view model.
 */
internal class FloatingViewListAdapter(private val viewModel: FloatingViewModel) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private var items: List<FloatingMenuItem> = emptyList()

  fun setItems(items: List<FloatingMenuItem>) {
    this.items = items
    notifyDataSetChanged()
  }

  override fun getItemCount() = items.size

  override fun getItemViewType(position: Int) = when (items[position]) {
    is FloatingMenuItem.Header -> HEADER
    is FloatingMenuItem.SelectableItem -> SELECTABLE
    // Divider is matched by equality, not by type. Any other item falls to ITEM, a plain tappable
    // text row.
    FloatingMenuItem.Divider -> DIVIDER
    else -> ITEM
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val context = parent.context
    val padding = context.resources.getDimensionPixelSize(R.dimen.mpsdk_menu_item_padding)
    val view = when (viewType) {
      // A divider is a plain View two pixels tall, not a TextView, so it gets no padding and no
      // label.
      DIVIDER -> View(context).apply {
        setBackgroundResource(R.color.mpsdk_divider)
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
      }
      SELECTABLE -> CheckedTextView(context).apply {
        setCheckMarkDrawable(android.R.drawable.checkbox_on_background)
      }
      else -> TextView(context).apply {
        if (viewType == HEADER) setTypeface(typeface, Typeface.BOLD)
      }
    }
    if (view is TextView) {
      view.setPadding(padding, padding, padding, padding)
      view.layoutParams = RecyclerView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
    return object : RecyclerView.ViewHolder(view) {}
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item = items[position]
    val view = holder.itemView
    if (view is TextView) view.setText(item.label)
    // The cast holds because only SELECTABLE items get a CheckedTextView, which is also a
    // TextView, so its label was set just above.
    if (view is CheckedTextView) view.isChecked = (item as FloatingMenuItem.SelectableItem).isSelected
    val tappable = item !is FloatingMenuItem.Header && item != FloatingMenuItem.Divider
    // The listener is set or cleared on every bind because a recycled view may still hold one from
    // an earlier item.
    view.setOnClickListener(if (tappable) View.OnClickListener { viewModel.onItemSelected(item) } else null)
    view.isClickable = tappable
  }

  private companion object {
    const val HEADER = 0
    const val ITEM = 1
    const val SELECTABLE = 2
    const val DIVIDER = 3
  }
}
