package app.device;

import java.util.List;

import org.apache.thrift.TException;

/**
 * A device that can be given an updated list of devices
 */
public interface DeviceUpdater extends Device2{

	/**
	 * Accepts the list of devices reported by an update and may fail with a Thrift exception.
	 */
	public void updateDevices (List updatedDevices) throws TException;
}
