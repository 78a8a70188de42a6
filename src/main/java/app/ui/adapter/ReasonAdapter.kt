/*
 * Lists reason strings and marks those in selectedReasons as selected, inverting the text color
 * for them according to night mode. selectedReasons is public and not changed here, so whoever
 * updates it must rebind rows to show the change; clicks go to a ReasonClickListener given the
 * reason and position.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalin.firetv.R

class ReasonAdapter(val context: Context?, private val mList : ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private val TAG = "PurchaseAdapter"
  var listener : OnReasonClickListener? = null
  var selectedReasons = ArrayList<String>()

  interface OnReasonClickListener {
    fun onReasonClick(reason : String)
  }

  override fun getItemCount() : Int {
    return mList.size
  }

  override fun onBindViewHolder(holderMain : RecyclerView.ViewHolder, position : Int) {
    val holder = holderMain as ReasonViewHolder
    val item = mList[position]

    // If uiMode matches neither night flag no color is set, and the black default applies only
    // when the context chain yields null.
    holder.title.text = item.also { reason ->
      context?.resources?.configuration?.uiMode?.and(android.content.res.Configuration.UI_MODE_NIGHT_MASK)?.let {
        when (it) {
          android.content.res.Configuration.UI_MODE_NIGHT_YES -> {
            holder.title.setTextColor(if (selectedReasons.contains(reason)) Color.BLACK else Color.WHITE) // Dark mode
          }

          android.content.res.Configuration.UI_MODE_NIGHT_NO -> {
            holder.title.setTextColor(if (selectedReasons.contains(reason)) Color.WHITE else Color.BLACK) // Light mode
          }
        }
      } ?: run {
        holder.title.setTextColor(Color.BLACK) // Default color if context is null
      }
    }
    // The selected state mirrors membership in selectedReasons on every bind, so recycled rows do
    // not keep an old selection.
    holder.itemView.isSelected = selectedReasons.contains(item)

    // The position is fixed at bind time.
    holder.itemView.setOnClickListener(ReasonClickListener(this, item, position))

  }

  override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder {
    val context = parent.context
    val inflater = LayoutInflater.from(context)
    val itemView = inflater.inflate(R.layout.adapter_reasonlist, parent, false)
    return ReasonViewHolder(itemView)
  }

  class ReasonViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    val title : TextView = itemView.findViewById(R.id.title)
  }
}
