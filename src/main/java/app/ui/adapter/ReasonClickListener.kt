package app.ui.adapter

import android.view.View

/** A reason row's click: toggles the reason's selection and tells the adapter's listener. */
class ReasonClickListener(private val adapter: ReasonAdapter, private val item: String, private val position: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // remove returns false when the item was absent, so one call both tests and deselects.
        if (!adapter.selectedReasons.remove(item)) {
            adapter.selectedReasons.add(item)
        }
        adapter.notifyItemChanged(position)
        adapter.listener?.onReasonClick(item)
    }
}
