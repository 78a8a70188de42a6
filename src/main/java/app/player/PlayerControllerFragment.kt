/*
 * Inflates the player controls and fills them once from the current purchaseInfo of the
 * activity-scoped PurchaseViewModel: a text, a Glide-loaded image and whether play/pause and the
 * seek bar are visible. Later BillingManager.mirroringState updates go to a PlayerStateObserver
 * tied to the view lifecycle, and clicks go to listener objects that are given this fragment.
 */
package app.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.fentalin.app.ui.home.PurchaseViewModel
import com.fentalin.firetv.R
import com.bumptech.glide.Glide
import databinding.PlayerControllerBinding
import analytics2.BillingManager

class PlayerControllerFragment : Fragment() {

  /**
   * Assigned in onCreateView; reading it before then throws UninitializedPropertyAccessException.
   */
  lateinit var binding: PlayerControllerBinding

  val viewModel: PurchaseViewModel by activityViewModels()

  override fun onCreateView(
    inflater: LayoutInflater,
    group: ViewGroup?,
    bundle: Bundle?,
  ): View? {
    // Not attached here, because the fragment manager adds the returned root itself.
    binding = PlayerControllerBinding.inflate(layoutInflater, group, false)
    return binding.root
  }

  override fun onViewCreated(
    view: View,
    bundle: Bundle?,
  ) {
    super.onViewCreated(view, bundle)
    // Fragment-scoped view model; created here but not otherwise used
    val playerViewModel = ViewModelProvider(this)[PlayerViewModel::class.java]
    binding.playerControls.visibility = View.VISIBLE
    // Show the current media's title and status
    binding.mediaTitle.text = viewModel.purchaseInfo.value?.b()
    binding.mediaStatus.text = resources.getString(R.string.now_playing)
    // The controls are shown only when c() returns 3; a missing purchaseInfo value makes this
    // comparison false, so they are hidden.
    if(viewModel.purchaseInfo.value?.c() == 3){
      binding.playerPausePlayButton.visibility = View.VISIBLE
      binding.seekBarContainer.visibility = View.VISIBLE
    }else{
      binding.playerPausePlayButton.visibility = View.GONE
      binding.seekBarContainer.visibility = View.GONE
    }

    // Observe state changes for as long as the view lives
    BillingManager.mirroringState.observe(
      viewLifecycleOwner,
      PlayerStateObserver(
        this,
      ),
    )
    // Glide requests are bound to the activity, not to this fragment.
    val context = requireActivity()
    val imageResId = viewModel.purchaseInfo.value?.a()
    Glide.with(context).asDrawable().load(imageResId).centerCrop()
      .into(binding.playerControlImage)

    binding.playerPausePlayButton.setOnClickListener(PlayPauseClickListener(this))

    binding.playerStopButton.setOnClickListener(
      PlayerClickListener(
        0,
        this,
      ),
    )
  }

  companion object {
    const val defaultValue = 0
  }
}
