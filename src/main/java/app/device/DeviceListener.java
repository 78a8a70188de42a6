/*
 * Contract for receiving onEvent, a notification that carries no arguments.
 */
package app.device;

public interface DeviceListener
{
    public void onEvent();
}
