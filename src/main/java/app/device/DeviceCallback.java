package app.device;

/**
 * Extends {@link Device2} to provide ability to set and get an incoming call-back .
 */
public interface DeviceCallback extends Device2 {
	
	/**
	 * Set the device callback information
	 * @param cb
	 * 			  - the device callback
	 */
	public void setCallback(app.discovery.DeviceCallback cb);
	
	/**
	 * Get the information you supplied earlier with {@link #setCallback(app.discovery.DeviceCallback)}
	 * @return the device callback information 
	 */
	public app.discovery.DeviceCallback getCallback();
	
	/**
	 * Call this method to release your {@link DeviceCallback}
	 */
	public void release();
}
