/*
 * Shows a dialog with two lists of remote renderers, each fed by a LiveData and redrawn by
 * building a new RendererListAdapter whenever that LiveData publishes. The fragment is the
 * selection listener for every adapter it creates. When a renderer is picked, an alias that maps
 * to another app's display name opens a download prompt, and any other alias starts a connection
 * attempt that also sets BillingManager.connectionState. The companion flag dialogVisible is
 * shared by all instances and is cleared by every teardown callback.
 */
package app.devices

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData

import com.fentalin.app.ui.utils.FentaLinTextView
import com.fentalin.firetv.R

import analytics2.BillingManager
import analytics2.FirebaseEventLogger
import analytics2.Logger2

import app.cast.DeviceManager
import app.cast.RemoteRenderer

import app.helpmenu.NavClickListener
import app.helpmenu.RefreshClickListener
import app.helpmenu.UpgradeClickListener

import app.home.KindDismissClickListener

import app.ui.adapter.RendererListAdapter

import databinding.DialogBinding

import faq.FaqFragment

import otherapps.OtherAppsRepository

import java.util.Locale

/**
 * The two LiveData sources are kept as given; the fragment observes them and copies each emitted
 * list into its own lists.
 */
class ConnectDialogFragment(
    renderersLiveData: MutableLiveData<ArrayList<RemoteRenderer>>,
    otherRenderersLiveData: MutableLiveData<ArrayList<RemoteRenderer>>,
) : DialogFragment(), RendererListAdapter.RendererSelectListener {
    var renderersLiveData: MutableLiveData<ArrayList<RemoteRenderer>>
    var otherRenderersLiveData: MutableLiveData<ArrayList<RemoteRenderer>>
    @JvmField val TAG: String = "RendererListFragment"
    private lateinit var binding: DialogBinding
    /**
     * The adapters are built over these two lists, which are cleared and refilled in place, so an
     * adapter built earlier shows the latest contents.
     */
    var renderers = arrayListOf<RemoteRenderer>()
    var otherRenderers = arrayListOf<RemoteRenderer>()

    init {
        this.renderersLiveData = renderersLiveData
        this.otherRenderersLiveData = otherRenderersLiveData
        // Observers are registered here only when the shared flag is set, and the flag is cleared
        // first.
        if (dialogVisible) {
            dialogVisible = false
            renderersLiveData?.observe(viewLifecycleOwner) { newRenderers ->
                renderers.clear()
                Log.d(TAG, "renderer list change")
                renderers.addAll(newRenderers as ArrayList<RemoteRenderer>)
                // When the fragment is detached, the list data is still refreshed but no adapter
                // is built; onViewCreated later builds adapters over the same lists.
                if (activity == null) {
                    return@observe
                }
                val rendererListAdapter =
                    RendererListAdapter(renderers)
                binding.rendererList.adapter = rendererListAdapter
                rendererListAdapter.listener = this
            }
            otherRenderersLiveData?.observe(viewLifecycleOwner) { newRenderers ->
                otherRenderers.clear()
                Log.d(TAG, "other renderer list change")
                otherRenderers.addAll(newRenderers as ArrayList<RemoteRenderer>)
                if (activity == null) {
                    return@observe
                }
                Log.d(TAG, "otherRenderers size=${otherRenderersLiveData.value?.size}")
                val rendererListAdapter =
                    RendererListAdapter(otherRenderers)
                binding.otherRendererList.adapter = rendererListAdapter
                rendererListAdapter.listener =this
            }
        }
        // The event is logged only for an empty list: a null value makes the comparison null == 0,
        // which is false, so nothing is logged.
        if (renderersLiveData.value?.size==0){
            FirebaseEventLogger.logEvent(null, 3)
        }
        Log.d(TAG,"renderers count${renderersLiveData.value?.size}other ren count ${otherRenderersLiveData.value?.size}")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The lateinit binding is created here; the adapter setup and the observers in
        // onViewCreated depend on it, and reading it earlier throws
        // UninitializedPropertyAccessException.
        binding = DialogBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogVisible = renderersLiveData == null
        with(binding) {
            whereIsMyTvContainer.setOnClickListener(NavClickListener(2, this@ConnectDialogFragment))
            // Adapters are attached at once so the lists show whatever was collected before the
            // view existed.
            val rendererListAdapter =
                RendererListAdapter(renderers)
            rendererList.adapter = rendererListAdapter
            rendererListAdapter.listener = this@ConnectDialogFragment
            val otherRendererListAdapter =
                RendererListAdapter(otherRenderers)
            otherRendererList.adapter = otherRendererListAdapter
            otherRendererListAdapter.listener = this@ConnectDialogFragment
            // These observers are bound to the view lifecycle, so they stop when the view is
            // destroyed; each emission replaces the adapter instead of notifying the old one.
            renderersLiveData?.observe(viewLifecycleOwner) { newRenderers ->
                renderers.clear()
                renderers.addAll(newRenderers as ArrayList<RemoteRenderer>)
                if (activity == null) {
                    return@observe
                }
                val rendererListAdapter =
                    RendererListAdapter(renderers)
                binding.rendererList.adapter = rendererListAdapter
                rendererListAdapter.listener = this@ConnectDialogFragment
            }
            otherRenderersLiveData?.observe(viewLifecycleOwner) { newRenderers ->
                otherRenderers.clear()
                otherRenderers.addAll(
                    newRenderers as ArrayList<RemoteRenderer>
                )
                if (activity == null) {
                    return@observe
                }
                val rendererListAdapter =
                    RendererListAdapter(otherRenderers)
                binding.otherRendererList.adapter = rendererListAdapter
                rendererListAdapter.listener = this@ConnectDialogFragment
            }
            cancelButton.setOnClickListener(RefreshClickListener(this@ConnectDialogFragment,1))
            refreshButton.setOnClickListener(UpgradeClickListener(this@ConnectDialogFragment,2))
        }
    }

    /**
     * This callback and the cancel, dismiss, destroy and destroy-view callbacks below each set the
     * shared flag to false.
     */
    override fun onStop() {
        dialogVisible = false
        super.onStop()
    }

    override fun onCancel(dialog: DialogInterface) {
        dialogVisible = false
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        dialogVisible = false
        super.onDismiss(dialog)
    }

    override fun onDestroy() {
        dialogVisible = false
        super.onDestroy()
    }

    override fun onDestroyView() {
        dialogVisible = false
        super.onDestroyView()
    }

    override fun onRendererSelected(renderer: RemoteRenderer) {
        // The lowercasing uses the default locale and affects only the log text.
        Logger2.log(TAG, "selected renderer manufacturer ${renderer.manufacturer.lowercase(Locale.getDefault())}")
        val dvcAlias = DeviceManager.mapToDisplayName(renderer.alias)
        // A null mapping and the one excluded display name both go to the connect branch; any
        // other mapped name goes to the download prompt.
        if (dvcAlias != null && dvcAlias != "Mirror for Fire TV") {
            // A renderer served by another app: offer to download that app instead of connecting.
            val context = context ?: return
            Logger2.log(TAG, "onOtherAppsRendererSelected $dvcAlias")
            val titleView = FentaLinTextView(context)
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
            titleView.text = dvcAlias
            titleView.setTextColor(context.getColor(R.color.font_empahsised))
            // Density-independent pixels are converted through the display metrics; at density
            // 2.0, 23dp becomes 46px of top padding and 16dp becomes 32px on each side.
            val topPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23.0f, resources.displayMetrics)
            val horizontalPadding =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, resources.displayMetrics).toInt()
            titleView.setPadding(horizontalPadding, topPadding.toInt(), horizontalPadding, 0)
            // The repository is loaded only when its list is empty; if no app's name matches
            // afterwards, the selection is logged and dropped without a dialog.
            if (OtherAppsRepository.apps.isEmpty()) {
                OtherAppsRepository.load()
            }
            val otherApp = OtherAppsRepository.apps.firstOrNull { it.name == dvcAlias }
            if (otherApp == null) {
                Logger2.log(TAG, "no app found for $dvcAlias")
                return
            }
            val builder = AlertDialog.Builder(context)
            builder.setTitle(dvcAlias)
            // The custom title view replaces the plain title set on the line above.
            builder.setCustomTitle(titleView)
            builder.setMessage(context.getString(R.string.download_other_app, dvcAlias, otherApp.description))
            builder.setPositiveButton(R.string.download, PlayStoreClickListener(this, dvcAlias, otherApp))
            builder.setNegativeButton(R.string.cancel_bold, KindDismissClickListener(1))
            builder.create().show()
            return
        } else {
            val parameters = Bundle()
            val manufactur = renderer.friendlyName
            // Each value is stored under a key equal to itself, so the bundle holds the friendly
            // name and the alias as their own keys.
            parameters.putString(manufactur, manufactur)
            parameters.putString(renderer.alias, renderer.alias)
            FirebaseEventLogger.logEvent(parameters, 4)
            // For an available renderer, the receiver app status is checked through a callback
            // that holds this fragment and the renderer, and connectionState becomes true;
            // otherwise onStart is called and connectionState becomes false.
            if (renderer.isAvailable) {
                renderer.checkReceiverAppStatus(
                    ReceiverAppStatusCallback(
                        this@ConnectDialogFragment,
                        renderer
                    )
                )
                BillingManager.connectionState.value = true
            } else {
                renderer.onStart()
                BillingManager.connectionState.value = false
            }
        }
    }

    fun checkAndPromptReceiverAppInstallation(renderer: RemoteRenderer) {
        Log.d(
            TAG,
            "checkAndPromptReceiverAppInstallation device name =" + renderer.friendlyName
        )
        // The renderer is stored as pending on the DeviceManager instance before the installation
        // page is launched.
        DeviceManager.getInstance().pendingDevice = renderer
        renderer.launchInstallationPage()
    }

    fun showFaqFragment() {
        val faqFragment = FaqFragment()
        // A detached fragment has no activity to host the FAQ, so the call logs and returns.
        if (activity == null) {
            Logger2.log(TAG, "activity null")
            return
        } else {
            val activity = getActivity() as FragmentActivity
            val fragmentManager: FragmentManager = activity.getSupportFragmentManager()
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The FAQ is added over R.id.container under the tag "FAQFragment" and placed on the
            // back stack, so pressing Back removes it.
            fragmentTransaction.add(R.id.container, faqFragment, "FAQFragment")
            fragmentTransaction.addToBackStack("FAQFragment")
            fragmentTransaction.commit()
        }
    }

    companion object {
        /**
         * This flag is shared by every instance, which means one dialog's teardown clears it for
         * all of them.
         */
        @JvmField var dialogVisible: Boolean = false
    }
}
