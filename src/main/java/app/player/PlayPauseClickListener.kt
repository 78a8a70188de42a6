package app.player

import android.view.View
import analytics2.Logger2

/** The play/pause button (videos only) flips between its play and pause look. */
class PlayPauseClickListener(private val fragment: PlayerControllerFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Selected means paused, as the log shows; only the button's look changes here.
        v.isSelected = !v.isSelected
        Logger2.log("PlayerController", "paused=" + v.isSelected + " " + fragment.viewModel.purchaseInfo.value?.b())
    }
}
