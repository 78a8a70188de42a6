/*
 * Wraps one discovered UPnP media renderer, or a Fling install client, and drives screen-mirroring
 * playback and receiver-app checks on it. The UPnP constructor copies the device description into
 * public string fields, picks the AVTransport and DIAL services, derives an alias from vendor
 * fields and config lookups, and sets installStatus. Playback runs playUri, then an optional Stop,
 * then setTransportUri and SetUriCallback, while pollTransportInfo and pollPositionInfo alternate
 * on the background handler to track transportState and elapsedSeconds. DIAL and Fling paths
 * report install or launch results through the nested listener interfaces. Control-point
 * callbacks, HTTP tasks and handler runnables all read and write the same public fields.
 */
package app.cast;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import analytics2.BillingManager;
import analytics2.DeviceUtil;
import analytics2.HttpRequestTask;
import analytics2.Logger2;
import app.playback.AccelerationController;
import installer.FlingClient;
import logging.DebugLog;
import net.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.DeviceType;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteRenderer {
    private static final String TAG = "KRenderer";
    /**
     * Appended directly to appUrl with no separator, so the DIAL install check, the running check
     * and the launch POST all address the same resource under the Application-URL.
     */
    private static final String RECEIVER_APP_ID = "tv.airbeam.mirror";

    public RemoteDevice device;
    /**
     * Stays null unless a service id ends in "AVTransport"; every playback, stop and polling
     * method returns early while it is null.
     */
    public RemoteService avTransportService = null;
    /**
     * Holds the first service whose id contains "dial"; later matching services do not replace it.
     */
    public RemoteService dialService = null;
    public String friendlyName="";
    public String host = "";
    public String modelName = "";
    public String deviceSerial = "";
    public String modelUri = "";
    public String modelNumber = "";
    public String modelDescription = "";
    public String alias = "";
    public String manufacturer = "";
    public String manufacturerUri = "";
    /**
     * Last TrackElapsedSeconds read by pollPositionInfo; a change between two reads is treated as
     * playback progress.
     */
    public long elapsedSeconds;
    /**
     * Compared through sameText, so case does not matter; empty until the first poll, Stop
     * callback or stop failure writes it.
     */
    public String transportState = "";
    /**
     * Set by setTransportUri before the request goes out; play() sends nothing while it is null.
     */
    public String currentUri;
    public HandlerThread backgroundThread;
    /**
     * Runs the delayed polling and trial-playback runnables on backgroundThread's looper.
     */
    public final Handler handler;
    public boolean playRequested;
    /**
     * Base URL from the Application-URL response header of the device descriptor; DIAL checks and
     * launchReceiverApp answer false at once while it is null.
     */
    public String appUrl;
    public URL descriptorUrl;
    /**
     * True only when the device type string equals "dial", ignoring case.
     */
    public boolean dialSupported;
    public boolean ready;
    public FlingClient installService = null;

    // -1 unknown, 0 AVTransport available, 2 receiver app not installed, 3 receiver app installed
    public int installStatus = -1;
    /**
     * Set by stopPlayback and cleared by playUri and setTransportUri; the failure handlers of both
     * polling requests check it to end the loop.
     */
    public boolean stopped=false;

    public RemoteRenderer(RemoteDevice mediarenderer) {
        device=mediarenderer;
        backgroundThread = new HandlerThread("background-thread");
        backgroundThread.start();
        // The looper exists only after start(), so the Handler has to be created after the thread
        // is started.
        handler = new Handler(backgroundThread.getLooper());
        playRequested = false;
        ready = false;

        DeviceDetails deviceDetails = device.getDetails();
        // Without device details every descriptive field keeps its default, installStatus stays -1
        // and alias stays empty.
        if (deviceDetails==null) return;
        ModelDetails md = deviceDetails.getModelDetails();
        if (md != null) {
            modelName = md.getModelName();
            if (md.getModelURI() != null) {
                modelUri = md.getModelURI().toString();
            }else{
                Logger2.log(TAG, "model "+ modelName + "does not have modelUri");
            }
            modelNumber = md.getModelNumber();
            modelDescription = md.getModelDescription();
            Log.d(TAG, "model Description " + modelDescription);
        }

        DeviceType deviceType = device.getType();
        if (deviceType != null)
            dialSupported = sameText(deviceType.getType(), "dial");

        friendlyName=deviceDetails.getFriendlyName();
        descriptorUrl = device.getIdentity().getDescriptorURL();
        // The descriptor host is kept as the fallback id for appendIdSuffixToName when no serial
        // is available.
        host =device.getIdentity().getDescriptorURL().getHost();
        deviceSerial = DeviceManager.getUdnString(device);

        ManufacturerDetails mandetails = deviceDetails.getManufacturerDetails();
        if (mandetails!=null) {
            manufacturer = mandetails.getManufacturer();
            if (manufacturer == null) {
                manufacturer = "";
            }
            URI murl = mandetails.getManufacturerURI();
            if (murl != null) {
                manufacturerUri = murl.toString();
            }
            DebugLog.appendAndLog(new StringBuilder("device "+friendlyName + " has manufacturer " +manufacturer + " manufacturerURL "+ manufacturerUri + " modelName "), modelName, TAG);
        }else{
            Logger2.log(TAG, "device " + friendlyName + " has no manufacturer ");
        }

        //print the name and description for all services:
        if ((friendlyName==null)||(friendlyName=="")) return;
        RemoteService[] services = device.getServices();
        // Service ids are matched on their string form: a suffix test for AVTransport and a
        // substring test for DIAL, so one service could match both.
        for (RemoteService s : services) {
            String name = s.getServiceId().toString();
            Logger2.log(TAG, "device name " + friendlyName +" service name " + name + " uri " + s.getDescriptorURI());
            if (name.endsWith("AVTransport")) {
                avTransportService = s;
            }
            if (name.contains("dial")){
                Logger2.log(TAG, " got a dial service");
                if (dialService==null) {
                    dialService = s;
                }
                if (appUrl==null){
                    // Runs the blocking descriptor request on the constructing thread; it is tried
                    // again for each further DIAL service while appUrl is still null.
                    fetchAppUrl();
                }
            }
        }
        // installStatus becomes 0 when AVTransport exists; otherwise a DIAL device whose model
        // name contains "AFT" starts an asynchronous DIAL check that later writes 3 or 2, and
        // every other device stays at -1.
        if (avTransportService==null){
            Logger2.log(TAG, "device " + friendlyName + " does not have AVTransport");
            if (dialSupported) {
                if (modelName!=null && modelName.toUpperCase().contains("AFT")){
                    //don't know if the receiver was installed and which version,
                    //try to get a dial scan response
                    checkAppInstalledViaDial(new InstallCheckListener() {
                        @Override
                        public void onResult(boolean installed) {
                            // Runs when the DIAL GET returns, possibly after the constructor has
                            // finished, so installStatus can change later.
                            if (installed){
                                installStatus = 3;
                            }else{
                                installStatus = 2;
                            }
                        }
                    });
                }
            }
        }else{
            installStatus = 0;
        }
        // alias is empty at this point, so resolveAlias runs its full derivation; a null result is
        // normalised to an empty string.
        alias = resolveAlias();
        if (alias==null) alias = "";
        DebugLog.appendAndLog(new StringBuilder("device " + friendlyName + " alias " + alias + " modelName"), modelName, TAG);
    }

    /**
     * Builds a renderer with no UPnP device and no background thread; the fixed alias
     * "FireTVFling" routes checkReceiverAppStatus to the Fling check. The install check starts at
     * once and its result only lands in installStatus, because the listener here does nothing.
     */
    public RemoteRenderer(FlingClient installDevice) {
        installService = installDevice;
        friendlyName = installDevice.getName();
        modelName = "amazonFling";
        alias = "FireTVFling";
        manufacturer = "amazon";
        checkReceiverInstallViaFling(new StatusListener() {
            @Override
            public void onStatus(int status) {
            }
        });
        handler = null;
    }

    public RemoteRenderer() {
        backgroundThread = new HandlerThread("background-thread");
        backgroundThread.start();
        handler = new Handler(backgroundThread.getLooper());
    }

    /**
     * attempt is handed to PlayCallback unchanged; nothing is sent until setTransportUri has
     * stored a URI.
     */
    public static void play(RemoteRenderer renderer, int attempt) {
        if (renderer.currentUri != null) {
            Log.d(TAG, "play " + attempt);
            PlayCallback playCallback = new PlayCallback(renderer, renderer.avTransportService, attempt);
            UpnpServiceHolder.instance.upnpService.getControlPoint().execute(playCallback);
        }
    }

    /**
     * POSTs to appUrl plus the receiver id; LaunchResultCallback receives the renderer, listener,
     * attempt and the same URI to report or retry the launch.
     */
    public static void tryLaunchingReceiverApp(RemoteRenderer renderer, LaunchListener listener, int attempt) {
        Logger2.log(TAG, "tryLaunchingReceiverApp" + attempt);
        String uri = renderer.appUrl + RECEIVER_APP_ID;
        LaunchResultCallback launchResultCallback = new LaunchResultCallback(renderer, listener, attempt, uri);
        new HttpRequestTask(launchResultCallback, uri, "POST").execute();
    }

    /**
     * Identity wins first; when both UDN strings are known they decide alone, compared ignoring
     * case.
     */
    public final boolean isSameDevice(RemoteRenderer otherDevice){
        if (otherDevice == this)
            return true;
        if (otherDevice == null)
            return false;
        String otherDeviceId = DeviceManager.getUdnString(otherDevice.device);
        if ((otherDeviceId!=null)&&(deviceSerial!=null)){
            return sameText(deviceSerial, otherDeviceId);
        }
        if ((otherDeviceId == null)&&(deviceSerial == null)){
            if (sameText(otherDevice.friendlyName, friendlyName)){
                return false;
            }
            return sameText(alias, otherDevice.alias);
        }else{
            return true;
        }
    }

    /**
     * Null-safe, case-insensitive equality: two nulls match, a single null never matches, and
     * "ABC" equals "abc".
     */
    public static boolean sameText(String a, String b){
        if ((a==null)&&(b==null)) return true;
        if ((a==null)||(b==null)) return false;
        return  a.equalsIgnoreCase(b);
    }

    // appends the last four characters of the serial (or host) to the friendly name
    public final void appendIdSuffixToName() {
        // Falls back to the descriptor host when the serial is null, and leaves the name untouched
        // if both are null.
        String id = deviceSerial;
        if (id == null) {
            id = host;
            if (id == null) {
                return;
            }
        }
        // For serial "uuid:12-ABCD" the suffix is "ABCD", so "TV" becomes "TVABCD"; an id of four
        // or fewer characters is appended whole, with no separator.
        String suffix = id.length() > 4 ? id.substring(id.length() - 4) : id;
        friendlyName = friendlyName + suffix;
    }

    /**
     * Returns false when this renderer has no alias and true when the other one has none. Equal
     * aliases mean a duplicate unless the other is a ConnectSdkRenderer; differing aliases are
     * settled by the receiver-app alias list from DeviceManager.
     */
    public final boolean isDuplicateOf(RemoteRenderer otherDevice) {
        if ((alias == null) || alias.equalsIgnoreCase("")) return false;
        if ((otherDevice.alias != null) && !otherDevice.alias.equalsIgnoreCase("")) {

            DebugLog.appendAndLog(new StringBuilder("this alias=" + alias + ", otherDevice alias=" + otherDevice.alias + ", friendlyName="), friendlyName, TAG);
            if (alias.equalsIgnoreCase(otherDevice.alias)) {
                // Two renderers with the same alias are not duplicates when the other one is a
                // ConnectSdkRenderer.
                if (otherDevice instanceof ConnectSdkRenderer) {
                    Log.d(TAG, "other device isConnectSDKRenderervice ");
                    return false;
                }
                // Only logs; the result for this case stays true.
                if (this instanceof ConnectSdkRenderer) {
                    Log.d(TAG, "this is ConnectSDKRenderer");
                }
                return true;
            }
            //special case: the Fire TV receiver app aliases decide which device is kept
            DeviceManager dm = DeviceManager.getInstance();
            // List order decides: with list [A, B], this alias B and other alias A, the first
            // entry matches the other renderer and the result is false. When neither alias is
            // listed, the result is true.
            for (String deviceAliasName : dm.getAliasesFor("Mirror for Fire TV")) {
                if (alias.equalsIgnoreCase(deviceAliasName)) {
                    return true;
                }
                if (otherDevice.alias.equalsIgnoreCase(deviceAliasName)) {
                    return false;
                }
            }
            //end of fire special case.
            return true;
        }
        return true;
    }

    public String getTransportState() {
        return transportState;
    }

    /**
     * Sends SetAVTransportURI right away, or only after a Stop, and in both Stop outcomes the new
     * URI still follows once Stop completes.
     */
    public void playUri(String uri) {
        stopped = false;
        DebugLog.appendAndLog(new StringBuilder(" trying to play uri" + uri + " on device " + friendlyName + " alias " + alias + "  state ="), transportState, TAG);
        if (avTransportService == null) {
            Logger2.log(TAG, "avTransportService is null can not play");
            return;
        }
        playRequested = true;

        // Example: state "PLAYING" with alias "LGDLNATV" goes through Stop first, while alias
        // "SonyTV" lowercases to "sonytv" and sets the URI directly in any state.
        if ((sameText(TransportState.STOPPED.getValue(), transportState) && !alias.toLowerCase().contains("samsung")) || alias.toLowerCase().contains("sonytv")) {
            setTransportUri(20, uri);
        } else {
            Stop stop = new Stop(avTransportService) {

                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    Log.d(TAG, " stop before play success");

                    // The local state is set to STOPPED before the URI is sent, so it matches what
                    // the Stop requested.
                    transportState = TransportState.STOPPED.getValue();
                    setTransportUri(20, uri);
                }

                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    Log.d(TAG, "stop before play failure" + defaultMsg);
                    // A failed Stop is treated the same as a successful one, so playback of the
                    // new URI is still attempted.
                    transportState = TransportState.STOPPED.getValue();
                    setTransportUri(20, uri);
                }
            };

            UpnpServiceHolder.instance.upnpService.getControlPoint().execute(stop);
        }
    }

    /**
     * Returns a cached alias first. The vendor rules below have no else between groups, so a later
     * matching rule overwrites an earlier one; config lookups run only when no rule matched.
     */
    public final String resolveAlias(){
        if ((alias!=null)&&(alias!="")) return alias;

        if (sameText(manufacturer, "FentaLin BV")){
            boolean fire = sameText(modelName, "FentaLin FireTV DLNA DMR");
            alias = fire?"FireTV":"OtherReceiverApp";
        }

        if (sameText(modelName, "HisenseRenderer") || sameText(manufacturer, "Hisense") || sameText(manufacturerUri, "http://www.hisense.com") ||
                sameText(modelUri, "http://www.hisense.com") ||sameText(modelName, "Renderer")|| sameText(friendlyName, "Smart TV")
                || sameText(modelName, "TVRenderer")
                ||(sameText(friendlyName, "Living Room TV")&&sameText(modelName, "")&&sameText(modelNumber, "")&&sameText(manufacturer, ""))
        ) {
            alias = "HisenseTV";
        }

        if (sameText(modelName, "TCL Media Renderer") || sameText(manufacturer, "TCL") ||
                sameText(manufacturerUri, "http://www.tcl.com") ||
                sameText(modelUri, "http://www.tcl.com")||
                (sameText(modelName, "NFLC SDK v1.5")&&sameText(manufacturer,"ACCESS CO., LTD." ))||
                sameText(manufacturer, "Novatek")
        ) {
            alias = "TCLTV";
        }

        if (sameText(manufacturer, "ACCESS CO., LTD.") && sameText(manufacturerUri,"http://www.access-company.com/") &&
                sameText(modelUri, "http://www.access-company.com/") && sameText(modelDescription, "IPI Media Renderer") &&
                sameText(modelName,"-")
        ) {
            alias = "ToshibaTV";
        }
        else if(friendlyName != null && friendlyName.toUpperCase().contains("TOSHIBA")){ //else if Toshiba
            alias = "ToshibaTV";
        }
        else if (modelName != null &&  modelName.toUpperCase().contains("TOSHIBA")) { //else if Toshiba
            alias = "ToshibaTV";
        }
        else if (sameText(manufacturer, "TOSHIBA")) { //else if Toshiba
            alias = "ToshibaTV";
        }

        //ARCELIK
        if (!friendlyName.toUpperCase().contains("PHILIPS") && sameText(modelName,"mediaCTRL") && sameText(modelUri,"http://www.awox.com")) {
            alias = "ARCELIK";
        }

        if (sameText(manufacturerUri, "www.mstarsemi.com") && sameText(modelUri, "www.mstarsemi.com")) {  //sharp TV
            alias = "SharpTV";
        }
        if (sameText(manufacturerUri, "http://www.lge.com") || sameText(modelUri, "http://www.lge.com/") || sameText(manufacturer, "LG Electronics")){
            alias = "LGDLNATV";
        }
        if (sameText(manufacturerUri, "http://www.sony.net/") || sameText(manufacturer, "Sony Corporation")) { //sonytv
            alias = "SonyTV";
        }

        // A hit from any rule above is returned and also stays cached in alias.
        if ((alias!=null) && (alias!="")){
            return alias;
        }

        // look up the alias by model and manufacturer, then by model only
        DeviceManager dm = DeviceManager.getInstance();
        String model = modelName;
        String maker = manufacturer;
        String modelKey = DeviceManager.findMatchingPattern(model, dm.config);
        String foundAlias = null;
        lookup: {
            if (modelKey != null) {
                try {
                    JSONObject byManufacturer = dm.config.getJSONObject(modelKey);
                    if (byManufacturer.has(maker)) {
                        foundAlias = byManufacturer.getString(maker);
                    }
                    if (foundAlias != null) {
                        break lookup;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String modelOnlyKey = DeviceManager.findMatchingPattern(model, dm.aliasMap);
            if (modelOnlyKey != null) {
                try {
                    foundAlias = dm.aliasMap.getString(modelOnlyKey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Overwrites alias with the lookup result, which can be null when neither map matched.
        alias = foundAlias;
        if ((alias!=null) && (alias!="")) {
            DebugLog.appendAndLog(new StringBuilder("got alias "+ alias + " for "), friendlyName, TAG);
            return alias;
        }

        // These fallback values are returned without being written to alias; the constructor
        // stores the returned value itself.
        if (manufacturer.toLowerCase().contains("panasonic") || friendlyName.toLowerCase().contains("panasonic")) {
            return "PanasonicTV";
        }else if (manufacturer.toUpperCase().contains("SAMSUNGTV")) {
            return "SamsungTV";
        }else if (manufacturer.toLowerCase().contains("sony")) {
            return "SonyTV";
        }

        // Both tests must hold: the manufacturer text and a model name containing "AFT".
        if (manufacturer.toLowerCase().contains("amazon") && modelName.toUpperCase().contains("AFT")){
            return "FIRETVDIAL"; //unknown state, might be older version
        }

        if ((device != null) &&(device.getType()!=null) &&  device.getType().toString().toLowerCase().contains("urn:roku-com:device:player")) {
            if (sameText("Roku Screen Mirroring + Cast","Mirror for Fire TV")) {
                return "ROKU";
            }
        }

        // Matched against the model description ignoring case.
        if (modelDescription!=null&&modelDescription.equalsIgnoreCase("IPI Media Renderer")){
            return "IPIMediaRenderer";
        }

        // An empty string means no alias could be derived.
        return "";
    }

    /**
     * retryCount is passed to SetUriCallback as given; callers here pass 20. currentUri is set
     * before the request, so play() can later resend it.
     */
    public final void setTransportUri(int retryCount, String uri) {
        Logger2.log(TAG, "setTransportUri retryCount=" + retryCount + " uri=" + uri);
        if (avTransportService == null) {
            Logger2.log(TAG, " no avTransportService on " + device.getDetails().getFriendlyName());
            return;
        }

        // Clearing stopped here keeps the polling failure handlers looping for the new stream.
        currentUri = uri;
        stopped = false;
        // Builds DIDL-Lite metadata with one video item carrying a fixed title, a 23-hour duration
        // and an MPEG transport-stream protocolInfo; the stream URI is placed inside the res
        // element.
        String metaData = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
                "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " +
                "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" " +
                "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">" +
                "<item id=\"fentalin.mediatype.video_mirror://OurScreen\" parentID=\"0\" restricted=\"0\">" +
                "<dc:title>Screen Mirror</dc:title>" +
                "<upnp:author role=\"ServiceType\">Generic</upnp:author>" +
                "<upnp:genre>Unknown</upnp:genre>" +
                "<res duration=\"23:00:00\" protocolInfo=\"http-get:*:video/vnd.dlna.mpeg-tts:*\">" + uri +
                "</res><upnp:class>object.item.videoItem</upnp:class>" +
                "</item></DIDL-Lite>";

        SetUriCallback setAVTransportURI = new SetUriCallback(this, avTransportService, uri, metaData, retryCount, uri);

        UpnpServiceHolder.instance.upnpService.getControlPoint().execute(setAVTransportURI);
    }

    public void onStart() {
    }

    /**
     * Asks the Fling client for the installed receiver version; when installService is null
     * nothing is requested and the listener is never called. The final log line runs before the
     * asynchronous result arrives.
     */
    public final void checkReceiverInstallViaFling(final StatusListener listener) {
        Logger2.log(TAG, "checkReceiverAppInstallationStatusViaFling");
        if (installService!=null) {
            installService.getInstalledVersion().addListener(new FlingClient.FlingCallback<String>() {
                @Override
                public void onComplete(Future<String> future) {
                    Logger2.log(TAG, "remoteInstallService.getInstalledPackageVersion results");
                    try {
                        String version = future.get();
                        // A version whose first character is a digit, such as "1.2", counts as
                        // installed, but sets 3 only when there is no AVTransport; any other text
                        // opens the install page and sets 2.
                        if (version.charAt(0)>='0' && version.charAt(0)<= '9'){
                            Logger2.log(TAG, "installServiceDiscovered with name " + installService.getName() + " has version " + version);
                            if (avTransportService==null){
                                //not yet discovered, so set up the status.
                                installStatus = 3;
                            }
                        }else{
                            launchInstallationPage();
                            Logger2.log(TAG, "receiver app not found via fling for" + friendlyName);
                            installStatus = 2;
                        }
                    } catch (ExecutionException e) {
                        Logger2.log(TAG, "remoteInstallService.getInstalledPackageVersion Execution exception" + e.toString());
                        // An exception sets 2 only while the status is still unknown and no
                        // AVTransport exists, so an earlier result is kept.
                        if ((installStatus==-1)&&(avTransportService==null)) {
                            installStatus = 2;
                        }
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        Logger2.log(TAG, "remoteInstallService.getInstalledPackageVersion InterruptedException");
                        if ((installStatus==-1)&&(avTransportService==null)) {
                            installStatus = 2;
                        }
                        e.printStackTrace();
                    }
                    // Reached after every branch, including both exceptions, so the listener
                    // always gets the current installStatus.
                    listener.onStatus(installStatus);
                }
            });
        }else{
            Logger2.log(TAG, "no remoteInstallService");
        }
        Logger2.log(TAG, "remoteInstallService");
    }

    /**
     * Resolves the receiver status by route: 0 answers at once, the DIAL alias with a known appUrl
     * asks over DIAL, a Fling alias or client asks over Fling, and anything else reports the
     * stored value.
     */
    public void checkReceiverAppStatus(final StatusListener listener){
        DebugLog.appendAndLog(new StringBuilder("checking receiver app status on device"+friendlyName+", alias="), alias, TAG);
        if (installStatus==0){
            listener.onStatus(installStatus);
            return;
        }
        if (sameText(alias, "FIRETVDIAL") && (appUrl != null)) {
            checkAppInstalledViaDial(new InstallCheckListener() {
                @Override
                public void onResult(boolean installed) {
                    Logger2.log(TAG, "onReceiverAppInstallationStatusResult " + installed);
                    installStatus = installed ? 3 : 2;
                    listener.onStatus(installStatus);
                }
            });
        }
        else if (sameText(alias, "FireTVFling") || (installService!=null)) {
            Logger2.log(TAG, "checking the receiver app installation information via fling");
            checkReceiverInstallViaFling(listener);
        }
        else {
            // No check is possible here, so the stored installStatus is reported unchanged, which
            // may still be -1.
            DebugLog.appendAndLog(new StringBuilder("did not check receiver app installation status via fling or dial. Alias = " + alias + " appUrl "), appUrl, TAG);
            listener.onStatus(installStatus);
        }
    }

    /**
     * Always true in this class.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Opens a blocking HTTP connection to the descriptor and reads only the Application-URL
     * header; a missing header keeps the previous appUrl, and IO errors are only printed.
     */
    public final void fetchAppUrl() {
        if (descriptorUrl==null) return;
        try {
            HttpURLConnection conn= (HttpURLConnection) descriptorUrl.openConnection();
            conn.connect();
            String appUrlLocal = conn.getHeaderField("Application-URL");
            if (appUrlLocal!=null) {
                this.appUrl = appUrlLocal;
            }
            Logger2.log(TAG, "appUrl for device "+friendlyName+" with alias " + alias + " is " + this.appUrl + " from descriptorUrl " + descriptorUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets stopped, then sends Stop. With reason "TrialExpired" the trial video is played after
     * the Stop, delayed 4050 ms on the handler for the "IPIMediaRenderer" alias; playUri then
     * clears stopped again.
     */
    public void stopPlayback(final String reason) {
        Logger2.log(TAG, "stopped called on " + friendlyName + ". Reason: " + reason);
        if (avTransportService == null) {
            return;
        }
        stopped = true;
        Stop stop = new Stop(avTransportService) {
            @Override
            public void success(ActionInvocation invocation) {
                super.success(invocation);
                Logger2.log(TAG, "stop success");
                if (reason.equalsIgnoreCase("TrialExpired")) {
                    if (alias.equalsIgnoreCase("IPIMediaRenderer")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playUri(DeviceUtil.getTrialVideoUrl());
                                // Clearing the handler removes every other queued runnable on it,
                                // including a pending poll step.
                                handler.removeCallbacksAndMessages(null);
                            }
                        }, 4050);
                    } else {
                        playUri(DeviceUtil.getTrialVideoUrl());
                    }
                }
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Logger2.log(TAG, "stop failure");
                // A failed Stop is still recorded as STOPPED and pushed to DeviceManager, so the
                // UI shows the stop.
                transportState = "STOPPED";
                DeviceManager.getInstance().updateTransportState();
                if (reason.equalsIgnoreCase("TrialExpired")) {
                    if (alias.equalsIgnoreCase("IPIMediaRenderer")) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // For this alias, a failed Stop leads to a transport poll after
                                // the delay instead of replaying the trial video.
                                pollTransportInfo();
                                handler.removeCallbacksAndMessages(null);
                            }
                        }, 4050);
                    } else {
                        playUri(DeviceUtil.getTrialVideoUrl());
                    }
                }
            }
        };

        UpnpServiceHolder.instance.upnpService.getControlPoint().execute(stop);
    }

    /**
     * First half of the polling loop. A changed state is stored and pushed to DeviceManager; a
     * change into STOPPED ends the loop, and any other result, or a failure while not stopped,
     * continues with pollPositionInfo. Nothing is sent until the UPnP service and control point
     * exist.
     */
    public final void pollTransportInfo() {
        if (avTransportService == null) {
            return;
        }

        GetTransportInfo getTransportInfo = new GetTransportInfo(avTransportService) {

            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                if (!(transportInfo == null || transportInfo.getCurrentTransportState() == null)) {
                    String currentTransportState = transportInfo.getCurrentTransportState().getValue();
                    if (!sameText(currentTransportState, transportState)) {
                        transportState = currentTransportState;
                        Logger2.log(TAG, "transportInfo " + transportState);
                        DeviceManager.getInstance().updateTransportState();
                        // Only a transition into STOPPED ends the loop; if the state was already
                        // STOPPED, the unchanged value falls through and polling continues.
                        if (sameText(transportState, "STOPPED")) {
                            return;
                        }
                    }
                }
                pollPositionInfo();
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Logger2.log(TAG, "getTransportInfo failure" + defaultMsg);
                if (stopped) return;
                pollPositionInfo();
            }
        };

        UpnpServiceHolder instance = UpnpServiceHolder.instance;
        if (instance != null && instance.upnpService != null && instance.upnpService.getControlPoint() != null) {
            UpnpServiceHolder.instance.upnpService.getControlPoint().execute(getTransportInfo);
        }
    }

    /**
     * Second half of the loop: a success schedules pollTransportInfo 250 ms later, and a failure
     * retries this poll 250 ms later unless stopped. The success path does not check stopped, so
     * there the loop ends only through pollTransportInfo.
     */
    public void pollPositionInfo() {
        if (avTransportService == null) {
            return;
        }

        GetPositionInfo getPositionInfo = new GetPositionInfo(avTransportService) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {

                long prevElapsedSeconds = elapsedSeconds;

                // A null position keeps the previous value, so that poll counts as no progress.
                if (positionInfo != null)
                    elapsedSeconds = positionInfo.getTrackElapsedSeconds();

                // Example: a read of 13 after 12 updates acceleration and stamps lastProgressTime
                // with System.nanoTime(); 13 after 13 changes nothing.
                if (elapsedSeconds != prevElapsedSeconds) {
                    // we've started playing or changed trackelapsedseconds from the last time we checked
                    AccelerationController accelerationController = AccelerationController.getInstance(false);
                    accelerationController.updateAcceleration();
                    BillingManager.lastProgressTime = System.nanoTime();
                }

                //sends a signal for a new roundtrip
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollTransportInfo();
                        // Clearing the handler after the request is sent drops any other delayed
                        // runnable still queued, such as a pending trial step.
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 250);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                Logger2.log(TAG, "getPositionInfo failure");
                if (stopped) return;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pollPositionInfo();
                        handler.removeCallbacksAndMessages(null);
                    }
                }, 250);
            }
        };

        UpnpServiceHolder instance = UpnpServiceHolder.instance;
        if (instance != null && instance.upnpService != null && instance.upnpService.getControlPoint() != null) {
            UpnpServiceHolder.instance.upnpService.getControlPoint().execute(getPositionInfo);
        }
    }

    /**
     * Reports false synchronously when appUrl is unknown; otherwise GETs the receiver-app resource
     * and lets DialCheckCallback map the HTTP status.
     */
    public final void checkAppInstalledViaDial(final InstallCheckListener listener) {
        Logger2.log(TAG, "isAppInstalledViaDIAL");
        if (appUrl==null) {
            listener.onResult(false);
            return;
        }
        DialCheckCallback dialCheckCallback = new DialCheckCallback(listener);
        StringBuilder uri = new StringBuilder(appUrl);
        uri.append(RECEIVER_APP_ID);
        new HttpRequestTask(dialCheckCallback, uri.toString(), "GET").execute();
    }

    /**
     * Asks the Fling client to open the receiver install page; InstallationPageCallback only logs
     * the outcome, and without a client only a log entry is written.
     */
    public void launchInstallationPage(){
        Logger2.log(TAG, "launchInstallationPage");
        if (installService!=null) {
            installService.install().addListener(new InstallationPageCallback());
        }else{
            DebugLog.appendAndLog(new StringBuilder("remoteInstallService is null for "), friendlyName, TAG);
        }
    }

    /**
     * Reports false at once without appUrl; otherwise GETs the receiver resource and passes an
     * AppHandle with this renderer and the listener to RunningStatusCallback, which continues the
     * launch chain.
     */
    public void launchReceiverApp(final LaunchListener listener){
        Logger2.log(TAG, "launchReceiverApp");
        if (appUrl==null){
            Logger2.log(TAG, friendlyName + " no appurl yet, can not launch alias "+alias);
            listener.onLaunched(false);
            return;
        }
        final AppHandle launchApp= new AppHandle(this, listener);
        Logger2.log(TAG, "isReceiverAppRunningViaDial ");
        RunningStatusCallback runningStatusCallback = new RunningStatusCallback(launchApp);
        StringBuilder uri = new StringBuilder(appUrl);
        uri.append(RECEIVER_APP_ID);
        new HttpRequestTask(runningStatusCallback, uri.toString(), "GET").execute();
    }

    // What the DIAL launch chain carries from the running check to the launch: the renderer and
    // the listener that hears the result.
    public static final class AppHandle {
        public final RemoteRenderer renderer;
        public final LaunchListener callback;

        public AppHandle(RemoteRenderer renderer, LaunchListener callback) {
            this.renderer = renderer;
            this.callback = callback;
        }
    }

    /**
     * Has no state; it only logs whether the install request failed.
     */
    public static final class InstallationPageCallback implements FlingClient.FlingCallback<Void> {
        @Override
        public void onComplete(Future<Void> future) {
            Logger2.log(TAG, "launchInstallationPage results");
            try {
                // get() surfaces a failed install request as ExecutionException, which is logged
                // and printed, then dropped.
                Void result = future.get();
            } catch (ExecutionException e) {
                Logger2.log(TAG, "installByASIN Execution exception "+ e.toString() + " " + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (InterruptedException e) {
                Logger2.log(TAG, "installByASIN InterruptedException"+ e.toString() + " " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns the DIAL GET status into a yes or no for the install check.
     */
    public static final class DialCheckCallback implements HttpRequestTask.ResponseCallback {
        public final InstallCheckListener listener;
        public DialCheckCallback(InstallCheckListener listener) {
            this.listener = listener;
        }
        @Override
        public void onResponse(HttpResponse response) {
            Logger2.log(TAG, "isAppInstalledViaDIAL check completed");
            boolean installed = false;
            // Any status below 400 counts as installed, so 200 or a 3xx gives true while 404 gives
            // false.
            if (response.statusCode<400){
                installed = true;
            }
            listener.onResult(installed);
        }
    }
    /**
     * onLaunched(false) is also sent when appUrl is unknown and no request was made.
     */
    public static interface LaunchListener {
        void onLaunched(boolean alreadyInstalled);
    }


    /**
     * Receives the installStatus codes documented on that field.
     */
    public static interface StatusListener {
        void onStatus(int status);
    }

    /**
     * Receives true when the DIAL GET answered with a status below 400, and false when it failed
     * that test or appUrl was missing.
     */
    public static interface InstallCheckListener {
        void onResult(boolean installed);
    }
}
