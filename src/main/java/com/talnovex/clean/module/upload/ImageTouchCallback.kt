/*
 * ItemTouchHelper callback that edits the shared MutableList directly and then notifies the
 * adapter, so list order and grid stay in step without a rebind.
 */
package com.talnovex.clean.module.upload

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.clean.module.picker.bean.MediaFile as ImageItem

/** Long-press drag of the grid's images to reorder them; the add button stays in place and last. */
class ImageTouchCallback(
    private val items: MutableList<ImageItem>,
    private val adapter: ImageGridAdapter
) : ItemTouchHelper.Callback() {

    /**
     * Out-of-range positions, including NO_POSITION (-1) for a holder being removed, count as the
     * add button, so they are never dragged or used as a drop target.
     */
    private fun isAddButton(position: Int) =
        position < 0 || position >= items.size || items[position].type == ImageItem.ADD_PLACEHOLDER

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        if (isAddButton(viewHolder.bindingAdapterPosition)) return 0
        val drag = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(drag, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        if (isAddButton(from) || isAddButton(to)) return false
        // Removing and then inserting matches what notifyItemMoved expects: for [A, B, C, +] from
        // 0 to 2 the list becomes [B, C, A, +].
        items.add(to, items.removeAt(from))
        adapter.notifyItemMoved(from, to)
        return true
    }

    /**
     * The swipe flags are 0, so this is never called.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun isLongPressDragEnabled(): Boolean = true
}
