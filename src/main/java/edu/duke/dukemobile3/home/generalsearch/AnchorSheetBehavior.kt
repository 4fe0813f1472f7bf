package edu.duke.dukemobile3.home.generalsearch

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The home screen's bottom sheet: material's BottomSheetBehavior with its states (3 expanded, 4 collapsed,
 * 5 hidden, 6 half-expanded, the anchor), always hideable, with the anchor half way up. The
 * AnchorSheetCallback hears the changes a drag starts; states set in code settle without calling back.
 */
class AnchorSheetBehavior<V : View> : BottomSheetBehavior<V> {

    /**
     * True from the start of a drag until the next setState; only while it is true are changes
     * passed on.
     */
    private var dragged = false
    private var callback: BottomSheetCallback? = null

    constructor() : super() {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setUp()
    }

    private fun setUp() {
        isHideable = true
        // Needed for the half-expanded anchor state (6) between collapsed and expanded.
        isFitToContents = false
    }

    override fun setState(state: Int) {
        // Cleared first so the settling this call starts isn't reported to the
        // AnchorSheetCallback.
        dragged = false
        super.setState(state)
    }

    fun setAnchorSheetCallback(anchorSheetCallback: AnchorSheetCallback) {
        // Replaces any earlier callback, so at most one AnchorSheetCallback hears the sheet.
        callback?.let { removeBottomSheetCallback(it) }
        callback = object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == STATE_DRAGGING) dragged = true
                if (dragged) anchorSheetCallback.onStateChanged(bottomSheet, newState)
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                if (dragged) anchorSheetCallback.onSlide(bottomSheet, slideOffset)
            }
        }.also { addBottomSheetCallback(it) }
    }

    /**
     * Turns the sheet's drag handling on or off.
     */
    fun setEnabled(enabled: Boolean) {
        isDraggable = enabled
    }

    abstract class AnchorSheetCallback {
        abstract fun onStateChanged(bottomSheet: View, newState: Int)

        abstract fun onSlide(bottomSheet: View, slideOffset: Float)
    }

    companion object {
        fun <V : View> from(view: V): AnchorSheetBehavior<V> {
            // Throws for a view outside a CoordinatorLayout, or for one whose behavior is another
            // kind, such as a plain BottomSheetBehavior.
            val behavior = (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior
                ?: throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
            @Suppress("UNCHECKED_CAST")
            return behavior as? AnchorSheetBehavior<V>
                ?: throw IllegalArgumentException("The view is not associated with AnchorSheetBehavior")
        }
    }
}
