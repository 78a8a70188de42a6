package model

import com.fentalin.firetv.R

/** An entry of the home screen's grid (screen mirroring), with its icon and an optional badge. */
data class ElementItem(val title: String, val icon: Int = R.drawable.icon_cast, val adImage: Int? = null)
