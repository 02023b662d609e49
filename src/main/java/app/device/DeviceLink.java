/*
 * Builds on LinkManager with the given device and also keeps that device as its Callback, so
 * BaseDevice is a Callback type.
 */
package app.device;

public class DeviceLink extends LinkManager
{
    public static interface Callback
    {
        void send(final byte[] data);
        
        void receive(final byte[] data);
        
        void setFlag(boolean value);
        
        byte[] read(final int length);
    }
    
    public final Callback callback;
    
    public DeviceLink(final BaseDevice controller) {
        super(controller);
        this.callback = controller;
    }
}
