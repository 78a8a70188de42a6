/*
 * Supplies an array of brand names to a list-style AdapterView, one text row per string, with the
 * count taken from the array length.
 */
package app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.fentalin.firetv.R

class TvBrandAdapter(context: Context?, private val tvBrands: Array<String>) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    override fun getCount(): Int {
        return tvBrands.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Every call inflates a fresh row and ignores convertView; the ViewHolder lint warning is
        // suppressed for this.
        @SuppressLint("ViewHolder") val view = inflater.inflate(R.layout.tv_brand_items, null)
        val tv_brand_items_textView = view.findViewById<TextView>(R.id.tv_brand_items_textView)
        tv_brand_items_textView.text = tvBrands[position]
        return view
    }
}
