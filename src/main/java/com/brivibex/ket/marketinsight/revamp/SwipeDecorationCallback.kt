/*
 * Draws a red delete background and a delete icon behind a row while it is swiped left, and erases
 * that area when the row is at rest. The constructor loads the color, icon and a clearing paint
 * once, and onChildDraw reuses them on every frame. Left swipe is the only allowed movement and
 * dragging is refused. The class is abstract because onSwiped is left to subclasses, which decide
 * what a completed swipe does.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.brivibex.ket.R

abstract class SwipeDecorationCallback(private var context: Context) :
    ItemTouchHelper.Callback() {
    /**
     * The icon and paints are built once in init because onChildDraw runs on every animation
     * frame.
     */
    private val background: ColorDrawable
    private val backgroundColor: Int
    private val clearPaint: Paint
    private val deleteIcon: Drawable
    private val iconWidth: Int
    private val iconHeight: Int

    init {
        background = ColorDrawable()
        backgroundColor = Color.parseColor("#b80f0a")
        clearPaint = Paint()
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // The non-null assertion throws during construction if the drawable cannot be loaded.
        deleteIcon = ContextCompat.getDrawable(
            context,
            R.drawable.ic_delete_black_24dp
        )!!
        iconWidth = deleteIcon.intrinsicWidth
        iconHeight = deleteIcon.intrinsicHeight
    }


    private fun clearRect(
        canvas: Canvas,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float
    ) {
        canvas.drawRect(left, top, right, bottom, clearPaint)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // The first argument 0 disables drag directions, and only LEFT is allowed for swipes.
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT)
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // A row must be swiped 70% of its width before the swipe counts and onSwiped is called.
        return 0.7f
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val itemView = viewHolder.itemView
        val itemHeight = itemView.height
        // Not swiping: clear the area behind the item instead of drawing the delete background
        if (dX == 0f && !isCurrentlyActive) {
            // The clearing paint erases pixels rather than painting over them, which removes
            // leftover red from earlier frames.
            clearRect(
                c, (itemView.right) + dX, itemView.top.toFloat(),
                itemView.right.toFloat(), itemView.bottom.toFloat()
            )
        } else {
            background.color = backgroundColor
            // dX is negative on a left swipe, so with right=1080 and dX=-300 the red area spans
            // 780 to 1080 and grows as the row moves.
            background.setBounds(
                itemView.right + dX.toInt(),
                itemView.top,
                itemView.right,
                itemView.bottom
            )
            background.draw(c)
            val deleteIconTop = itemView.top + (itemHeight - iconHeight) / 2
            // The side margin equals the vertical gap: with a row height of 120 and an icon of 48,
            // the icon sits 36 in from the top and from the right edge. This position does not
            // depend on dX.
            val deleteIconMargin = (itemHeight - iconHeight) / 2
            val deleteIconLeft = itemView.right - deleteIconMargin - iconWidth
            val deleteIconRight = itemView.right - deleteIconMargin
            val deleteIconBottom = deleteIconTop + iconHeight
            deleteIcon.setBounds(
                deleteIconLeft,
                deleteIconTop,
                deleteIconRight,
                deleteIconBottom
            )
            deleteIcon.draw(c)
        }
        super.onChildDraw(
            c, recyclerView, viewHolder, dX, dY, actionState,
            isCurrentlyActive
        )
    }
}
