/*
 * Makes a horizontal list look like a wheel. Each horizontal scroll rescales the children, and
 * optionally fades them, by their distance from the centre. When scrolling settles, the largest
 * child counts as the selection. That choice is written into a SlotPickerAdapter reached through
 * the listener, which must be a SlotPickerCallback. The chosen day's first time slot is marked
 * selected, and the time-slot adapter is refilled with that day's slots. With no listener set,
 * settling selects nothing.
 */
package ai.meltabex.android.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.picker.WheelSelectionListener
import app.shared.core.schedule.SlotPickerAdapter
import app.shared.core.schedule.SlotPickerAdapter.SlotPickerCallback
import kotlin.math.abs
import kotlin.math.min

class WheelSpinnerLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private var selectionListener: WheelSelectionListener? = null
    /**
     * The smallest scale is 1 - scaleFactor = 0.4. It is reached once a child is radiusFactor ×
     * half the width from the centre.
     */
    private var scaleFactor = 0.60f
    private var radiusFactor = 0.90f
    private var fadeEnabled = true

    fun setFadeEnabled(fadeAway: Boolean) {
        fadeEnabled = fadeAway
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)

        selectionListener?.let { listener ->

            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                // The child with the largest scale is the one at the centre of the wheel
                var maxYScaleIndex = 0
                var maxYScale = 0f
                for (index in 0 until childCount) {
                    // The strict comparison keeps the first child when several share the largest
                    // scale.
                    if (maxYScale < getChildAt(index)!!.scaleY) {
                        maxYScale = getChildAt(index)!!.scaleY
                        maxYScaleIndex = index
                    }
                }
                var finalView = getChildAt(maxYScaleIndex)
                // From the child's place on screen to its entry in the adapter's list.
                maxYScaleIndex = getPosition(finalView!!)
                val adapter =
                    ((listener as SlotPickerCallback).getAdapter()) as SlotPickerAdapter
                for (slot in adapter.slots[maxYScaleIndex].availableTimeSlot) {
                    slot.isSelected = false
                }
                // Indexing [0] requires the chosen day's availableTimeSlot to be non-empty.
                adapter.slots[maxYScaleIndex].availableTimeSlot[0].isSelected = true
                adapter.selectedSlotString =
                    adapter.slots[maxYScaleIndex].availableTimeSlot[0].slotString
                adapter.selectedTimeStamp = adapter.slots[maxYScaleIndex].timeStamp.toString()
                adapter.timeSlotAdapter.clear()
                adapter.timeSlotAdapter.setSlots(adapter.slots[maxYScaleIndex].availableTimeSlot)
            }
        }
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
    ): Int {
        // In vertical orientation no horizontal scroll is used, so the children keep whatever
        // scale they already have.
        return if (orientation == HORIZONTAL) {
            val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
            val midpoint = width / 2f
            val d1 = radiusFactor * midpoint
            val s0 = 1f
            val s1 = -1f * scaleFactor
            for (i in 0 until childCount) {
                val child = getChildAt(i)!!
                val childMidpoint = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                // Shrink children linearly with their distance from the centre
                val d = min(d1, abs(midpoint - childMidpoint))
                // Take a width of 1000. Then midpoint is 500 and d1 is 450. A child centred at 275
                // gives d = 225 and scale = 225 × -0.6 / 450 + 1 = 0.7. A child 450 or more from
                // the centre gets 0.4.
                val scale = d * s1 / d1 + s0
                child.scaleX = scale
                child.scaleY = scale
                if (fadeEnabled) child.alpha = scale
            }
            scrolled
        } else {
            0
        }
    }

    fun setSelectionListener(selectionListener: WheelSelectionListener?) {
        this.selectionListener = selectionListener
    }
}
