/*
 * Binds ElementItem rows showing an icon, a title and an optional ad image, and hands clicks to an
 * ElementClickListener built with this adapter and the row's holder.
 */
package app.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalin.firetv.R
import model.ElementItem

class ElementsAdapter(var list: ArrayList<ElementItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  var listener: OnElementClickListener? = null

  interface OnElementClickListener {
    fun onElementClick(position: Int)
  }

  override fun getItemCount(): Int {
    return list.size
  }

  override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
    // The cast holds since onCreateViewHolder creates only ElementViewHolder.
    val holder = holderMain as ElementViewHolder

    val item = list[position]
    holder.image.setImageResource(item.icon)
    // A null adImage leaves the ad view untouched, so it keeps whatever a recycled holder last
    // showed.
    item.adImage?.let { holder.adImage.setImageResource(it) }
    holder.title.text = item.title
    // A new listener is set on every bind, replacing the one from the holder's previous row.
    holder.itemView.setOnClickListener(ElementClickListener(this, holder))
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val context = parent.context
    val inflater = LayoutInflater.from(context)
    val itemView = inflater.inflate(R.layout.adapter_elementslist, parent, false)
    return ElementViewHolder(itemView)
  }

  class ElementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: ImageView = itemView.findViewById(R.id.elements_image)
    val title: TextView = itemView.findViewById(R.id.elements_title)
    val adImage: ImageView = itemView.findViewById(R.id.elements_ad_image)
  }
}
