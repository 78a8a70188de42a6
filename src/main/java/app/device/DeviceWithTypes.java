/*
 * Abstract device that keeps its endpoint in the public description field. The final
 * getDescription returns that field, which stays null until something assigns it.
 * getSupportedTypes returns null unless a subclass overrides it.
 */
package app.device;

import app.discovery.Endpoint;

import java.util.HashMap;

public abstract class DeviceWithTypes extends DeviceBase implements DeviceUpdater {

    public Endpoint description = null;

    public DeviceWithTypes(){
        Class[] supportedTypes = getSupportedTypes();
        HashMap myTypes = new HashMap();
        if (supportedTypes == null || supportedTypes.length == 0) return;//no types so we will not have anything to add
        for (int i=0; i < supportedTypes.length; i++){
            myTypes.put(supportedTypes[i], null);
        }

    }

    public final Endpoint getDescription()
    {
        return description;
    }

    public Class[] getSupportedTypes()
    {
        return null;
    }
}
