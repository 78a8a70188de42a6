/*
 * Checks that loading the alias data sorts a fixed set of renderers. It resets the device manager
 * singleton, adds four renderers, then loads the manufacturer config and the alias table from raw
 * JSON resources. It asserts each renderer's alias, which renderers land in the active and
 * unmatched lists, and the display names mapped from aliases.
 */
package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalin.firetv.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.ViewFinder;

/** The TV list split into supported TVs and TVs of other apps by the app's alias data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AliasClassificationTest {
    /**
     * Sets only the three name fields; the other fields keep their defaults.
     */
    static RemoteRenderer tv(String friendlyName, String manufacturer, String modelName) {
        RemoteRenderer renderer = new RemoteRenderer();
        renderer.friendlyName = friendlyName;
        renderer.manufacturer = manufacturer;
        renderer.modelName = modelName;
        return renderer;
    }

    @Test
    public void aliasDataSplitsTheTvList() {
        // Clearing the singleton makes getInstance build a fresh manager, so devices left by other
        // tests cannot leak into the lists asserted below.
        DeviceManager.instance = null;
        DeviceManager deviceManager = DeviceManager.getInstance();
        RemoteRenderer fireTv = tv("Den", "Amazon", "FentaLin FireTV DLNA DMR");
        RemoteRenderer samsungByMaker = tv("Kitchen", "Samsung Electronics", "MediaRenderer");
        // Same expected alias as the renderer above, but its maker does not match, so this case
        // covers a match on model name alone.
        RemoteRenderer samsungByModel = tv("Bedroom", "Unknown maker", "UE55TU7100");
        // Matches nothing, so it must be in neither list and map to no display name.
        RemoteRenderer unknown = tv("Garage", "Unknown maker", "Unknown model");
        deviceManager.allDevices.addAll(Arrays.asList(fireTv, samsungByMaker, samsungByModel, unknown));

        // The manufacturer config is assigned before loadAliases runs; the trailing 5 is ignored
        // by loadRawJson.
        deviceManager.config = ViewFinder.loadRawJson(RuntimeEnvironment.getApplication(), R.raw.aliasmanufacturer, 5);
        deviceManager.loadAliases(ViewFinder.loadRawJson(RuntimeEnvironment.getApplication(), R.raw.aliases, 5));

        assertEquals("FireTV", fireTv.alias);
        assertEquals("SamsungTV", samsungByMaker.alias);
        assertEquals("SamsungTV", samsungByModel.alias);
        // Only the first renderer ends up active. The unmatched list keeps the order the devices
        // were added in.
        assertEquals(Arrays.asList(fireTv), deviceManager.activeDevices);
        assertEquals(Arrays.asList(samsungByMaker, samsungByModel), deviceManager.unmatchedDevices);
        assertEquals("Screen Mirroring Samsung TV", DeviceManager.mapToDisplayName(samsungByModel.alias));
        assertTrue(DeviceManager.mapToDisplayName(unknown.alias) == null);
    }
}
