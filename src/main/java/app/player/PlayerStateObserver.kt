package app.player

import android.view.View
import androidx.lifecycle.Observer
import analytics2.MirroringState

/** Screen mirroring replaces the content on the TV, so the controller hides while mirroring plays. */
class PlayerStateObserver(private val fragment: PlayerControllerFragment) : Observer<MirroringState> {
    override fun onChanged(state: MirroringState) {
        // Every other state, a stopped mirror included, shows the controls again.
        fragment.binding.playerControls.visibility =
            if (state == MirroringState.MIRRORING_TO_TV_PLAYING) View.GONE else View.VISIBLE
    }
}
