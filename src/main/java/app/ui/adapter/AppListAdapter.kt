/*
 * Shows a list of AppInfo rows, each with a name, an icon and a share icon whose visibility is
 * fixed per adapter by showShareIcon; a click on a row passes that row's AppInfo to the optional
 * listener.
 */
package app.ui.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalin.firetv.R
import com.fentalin.catalog.AppInfo

class AppListAdapter(
  var mList: ArrayList<AppInfo>,
  private val showShareIcon: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private val TAG = "AppListAdapter"
  var listener: OnAppClickListener? = null

  interface OnAppClickListener {
    fun onAppClick(app: AppInfo)
  }

  override fun getItemCount(): Int {
    return mList.size
  }

  override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {
    // The cast holds because onCreateViewHolder only ever creates AppViewHolder.
    val holder = holderMain as AppViewHolder
    val app = mList[position]
    Log.d(TAG, " app = $app")
    holder.nameText.text = app.name
    // The listener captures the AppInfo bound now; a null listener makes the click do nothing.
    holder.itemView.setOnClickListener { listener?.onAppClick(app) }
    holder.iconView.setImageResource(app.icon)
    // Visibility is set in both branches because recycled holders keep the state of their last
    // bind.
    if (showShareIcon) {
      holder.shareIcon.visibility = View.VISIBLE
    } else {
      holder.shareIcon.visibility = View.GONE
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val context = parent.context
    val inflater = LayoutInflater.from(context)
    val itemview = inflater.inflate(R.layout.adapter_apps_list_item, parent, false)
    return AppViewHolder(itemview)
  }

  class AppViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
    val nameText: TextView = itemview.findViewById(R.id.app_name)
    val iconView: ImageView = itemview.findViewById(R.id.app_icon_view)
    val shareIcon: ImageView = itemview.findViewById(R.id.shareIcon)
  }
}
