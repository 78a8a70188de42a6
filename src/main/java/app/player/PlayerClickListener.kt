package app.player

import android.view.View
import analytics2.BillingManager
import com.fentalin.firetv.R

/** type 0: the stop button stops the content on the TV, clears it and closes the controller. */
class PlayerClickListener(private val type: Int, private val fragment: PlayerControllerFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // The type is ignored, so every type stops. With no TV the stop call is skipped, but the
        // item still clears.
        BillingManager.currentRenderer.value?.stopPlayback("user stops content")
        fragment.viewModel.purchaseInfo.value = null
        fragment.activity?.findViewById<View>(R.id.player_frame_layout)?.visibility = View.GONE
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commit()
    }
}
