package app.helpmenu

import android.content.Intent
import android.view.View
import com.fentalin.firetv.R

/** type 0: the help menu's recommend row shares the app's store link, as the share shortcut does. */
class RecommendClickListener(private val type: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every type takes this branch, so the owner must be a HelpMenuFragment or the cast throws
        // ClassCastException.
        when (type) {
            else -> {
                val fragment = owner as HelpMenuFragment
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.putExtra(Intent.EXTRA_TEXT, fragment.getString(R.string.play_store_url) + "com.fentalin.firetv")
                sendIntent.type = "text/plain"
                // The chooser makes the user pick the sharing app each time, titled with the share
                // string.
                fragment.startActivity(Intent.createChooser(sendIntent, fragment.getString(R.string.share)))
            }
        }
    }
}
