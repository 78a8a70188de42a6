package app.ui.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import model.PopularContentItem

/** A popular item's click: hands the item to the adapter's listener. */
class ContentClickListener(
    private val holder: RecyclerView.ViewHolder,
    private val adapter: PopularContentsAdapter,
    private val item: PopularContentItem
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The listener is read at click time; with none set the click does nothing.
        adapter.listener?.onContentClick(item)
    }
}
