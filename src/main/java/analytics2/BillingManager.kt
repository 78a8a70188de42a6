package analytics2

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.cast.DeviceManager
import app.cast.RemoteRenderer
import org.jupnp.support.model.TransportState

/**
 * The app-wide state hub (not billing): mirroring state, the stop signal, the TV's last
 * progress time, the connection prompt and the content lists, kept for the whole process.
 */
object BillingManager {
    const val TAG = "DummyMirrorToTVSDK"

    /** Gates the latency analytics event. */
    @JvmField var enabled = false

    @JvmField var isMirroring = false

    /** System.nanoTime of the TV's last progress report; the device-lost check reads it. */
    @JvmField @Volatile var lastProgressTime = 0L

    @JvmField val mirroringState = MutableLiveData(MirroringState.MIRRORING_TO_TV_STOPPED)

    /** Set true when the screen capture stops; HomeActivity's check then ends the session. */
    @JvmField val mirrorStopped = MutableLiveData(false)

    /** The connection outcome on the TV: false asks the user to allow the connection there. */
    @JvmField val connectionState = MutableLiveData<Boolean>()

    /** The receiver app's last status on the TV. */
    @JvmField val receiverStatus = MutableLiveData<Int>()

    @JvmField val itemList: MutableList<Any> = ArrayList()
    @JvmField val mirrorList: MutableList<Any> = ArrayList()
    @JvmField val itemsLiveData = MutableLiveData<List<Any>>()
    @JvmField val mirrorLiveData = MutableLiveData<List<Any>>()

    @JvmStatic
    fun initialize() {
        Logger2.log(TAG, "initialize")
        isMirroring = false
        mirrorStopped.value = false
        mirroringState.value = MirroringState.MIRRORING_TO_TV_STOPPED
    }

    @JvmStatic
    fun stopMirroring(reason: String) {
        Logger2.log(TAG, "stopMirroring $reason")
        mirroringState.value = MirroringState.MIRRORING_TO_TV_STOPPED
    }

    /** A bundled picture picked in the home screen's popular list for the current TV; only logged (no route serves pictures to the TV). */
    @JvmStatic
    fun purchaseContent(imageRes: Int, title: String) {
        Logger2.log(TAG, "purchaseContent $title ($imageRes) for ${currentRenderer.value?.friendlyName}")
    }

    /** The TV the user picked; DeviceManager.currentDevice follows it. */
    @JvmField val currentRenderer = MutableLiveData<RemoteRenderer?>()

    /** The TV list as the picker shows it: supported TVs, and TVs that another app serves. */
    @JvmField val devices = MutableLiveData<ArrayList<RemoteRenderer>>(ArrayList())
    @JvmField val selected = MutableLiveData<ArrayList<RemoteRenderer>>(ArrayList())

    @JvmStatic
    fun setCurrentRenderer(renderer: RemoteRenderer?) {
        publish(currentRenderer, renderer)
        DeviceManager.getInstance().setCurrentDevice(renderer)
    }

    /** DeviceManager's lists changed. */
    @JvmStatic
    fun notifyDevicesChanged() {
        val deviceManager = DeviceManager.getInstance()
        publish(devices, ArrayList(deviceManager.activeDevices.filterIsInstance<RemoteRenderer>()))
        publish(selected, ArrayList(deviceManager.unmatchedDevices.filterIsInstance<RemoteRenderer>()))
    }

    /** The current TV's transport state changed. */
    @JvmStatic
    fun notifyStateChanged() {
        publish(mirroringState, when (DeviceManager.getInstance().transportState) {
            TransportState.PLAYING -> MirroringState.MIRRORING_TO_TV_PLAYING
            TransportState.TRANSITIONING -> MirroringState.MIRRORING_TO_TV_TRANSITIONING
            else -> MirroringState.MIRRORING_TO_TV_STOPPED
        })
    }

    // The renderers report from their own threads.
    private fun <T> publish(data: MutableLiveData<T>, value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = value else data.postValue(value)
    }
}
