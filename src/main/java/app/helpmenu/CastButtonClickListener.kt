package app.helpmenu

import android.view.View
import app.about.AboutFragment
import app.mirror.audio.ScreenMirroringFragment
import com.fentalin.firetv.R

/**
 * type 0: the help menu's about row opens AboutFragment in the menu's sub-container; type 1: the
 * mirroring screen's audio row flips the audio switch and applies it. The owner must match.
 */
class CastButtonClickListener(private val type: Int, private val owner: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> {
                // Throws ClassCastException if owner is not a HelpMenuFragment. Any type other
                // than 0 takes the mirroring branch.
                val fragment = owner as HelpMenuFragment
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.help_menu_sub_container, AboutFragment(), "AboutFragment")
                    .addToBackStack("AboutFragment")
                    .commit()
            }
            else -> {
                val fragment = owner as ScreenMirroringFragment
                // The switch is flipped first so that updateAudioToggle sees the new state.
                fragment.binding.audioToggle.isChecked = !fragment.binding.audioToggle.isChecked
                fragment.updateAudioToggle()
            }
        }
    }
}
