/*
 * Lists popular content items and, unless ads are off, interleaves purchase banners among them.
 * showAds is settled once at construction, and getItemCount, getItemViewType and onBindViewHolder
 * all branch on it so the row count, row kinds and item lookup agree. Content rows load their
 * image through Glide and report clicks through ContentClickListener; banner rows get a gradient
 * and open the purchase screen via ClickHandler type 0.
 */
package app.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.fentalin.firetv.R
import com.bumptech.glide.Glide
import model.PopularContentItem
import preferences.AppPreferences

class PopularContentsAdapter(
  var context: Context,
  var mList : ArrayList<PopularContentItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private var showAds: Boolean = true
  private val adViewType = 1

  var listener : OnContentClickListener? = null

  interface OnContentClickListener {
    fun onContentClick(item : PopularContentItem)
  }

  /**
   * Tablets and users with the INAPPPURCHASE flag see no banners; a later change to the flag takes
   * effect only in a new adapter.
   */
  init {
    showAds =
      when {
        context.resources.getBoolean(R.bool.isTablet) -> false
        AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false) -> false
        else -> {
          true
        }
      }
  }


  inner class PopularContentViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    val image : ImageView = itemView.findViewById(R.id.popular_content_image)
    val title : TextView = itemView.findViewById(R.id.popular_content_title)
  }

  inner class PurchaseViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
    var unlockText : TextView = itemView.findViewById(R.id.unlock_for_pro_text)
  }

  /**
   * One banner sits between each pair of items after the second, so 5 items give 5 + 3 = 8 rows.
   */
  override fun getItemCount() : Int {
    val size = mList.size
    return if (showAds) size + maxOf(size - 2, 0)
    else size
  }

  // every even position after the first one shows the purchase banner
  override fun getItemViewType(position : Int) : Int {
    return if (showAds) {
      when {
        position > 0 && position % 2 == 0 -> adViewType
        else -> 0
      }
    } else {
      // The default view type is 0, the same as content rows.
      super.getItemViewType(position)
    }
  }

  override fun onBindViewHolder(holder : RecyclerView.ViewHolder, i : Int) {
    // Maps a row to an item by dropping the banners before it: row 3 gives 3 - 1 = 2, row 7 gives
    // 7 - 3 = 4.
    val position = if (showAds) i - ((i) / 2) else i
    if (showAds) {
      // Banner rows also fetch an item here, row 2 giving item 1, though the banner branch does
      // not use it.
      val item = mList[position]
      when (holder.itemViewType) {
        0 -> {
          bindContent(holder, item)
        }

        else -> {
          val h = holder as PurchaseViewHolder
          // The gradient runs from a fully transparent copy of the primary color at the top to the
          // opaque color at the bottom.
          val startColor = ColorUtils.setAlphaComponent(
            context.resources.getColor(
              R.color.airbeam_primary,
            ),
            0
          )
          val endColor = context.resources.getColor(R.color.airbeam_primary)
          val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(startColor, endColor))
          h.unlockText.background = gradient
          h.itemView.setOnClickListener(ClickHandler(0, this))
        }
      }
    } else {
      bindContent(holder, mList[i])
    }
  }

  private fun bindContent(holder : RecyclerView.ViewHolder, item : PopularContentItem) {
    // Both callers pass a content holder, so the cast holds.
    val h = holder as PopularContentsAdapter.PopularContentViewHolder
    Glide.with(context)
      .load(item.imageRes)
      .centerCrop()
      .into(h.image)
    h.title.text = item.title
    h.itemView.setOnClickListener(ContentClickListener(holder, this, item))
  }

  override fun onCreateViewHolder(parent: ViewGroup, i:Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return when (i) {
      0-> {
        val view = inflater.inflate(R.layout.adapter_popular_content, parent, false)
        PopularContentViewHolder(view)
      }

      else -> {
        val view = inflater.inflate(R.layout.adapter_purchase_content, parent, false)
        PurchaseViewHolder(view)
      }
    }
  }
}
