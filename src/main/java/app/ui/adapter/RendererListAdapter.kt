/*
 * Shows remote renderers as a RecyclerView list of friendly names. Each row gets a
 * ConnectionClickListener that receives the adapter, the holder, the renderer and its position.
 * The adapter keeps the list it was constructed with and exposes it through getItems, which also
 * supplies the item count.
 */
package app.ui.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cast.RemoteRenderer
import com.fentalin.firetv.R
import java.util.ArrayList

class RendererListAdapter(
    mList: ArrayList<RemoteRenderer>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tag = "RendererListAdapter"

    /**
     * The property refers to the same ArrayList passed to the constructor; no copy is made here.
     */
    private var mList: List<RemoteRenderer> = mList

    var listener: RendererSelectListener? = null


    fun getItems(): List<RemoteRenderer> {
        return mList
    }

    override fun getItemCount(): Int {
        return getItems().size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RendererViewHolder).apply {
            val item = getItems()[position]
            val renderer = item
            Log.d(tag, " renderer = ${renderer.friendlyName} alias ${renderer.alias}")

            name.text = item.friendlyName
            // The listener is replaced on each bind, so a recycled row carries its current item
            // and position.
            itemView.setOnClickListener(ConnectionClickListener(this@RendererListAdapter, this, item, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RendererViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.adapter_renderer_list_item,
            parent, false)
        )
    }

    class RendererViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = itemView.findViewById(R.id.renderer_item_name)
    }

    interface RendererSelectListener {
        fun onRendererSelected(renderer: RemoteRenderer)
    }
}
