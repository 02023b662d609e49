/*
 * Extends DefaultProfile2 with a PAO flag that tags the model name, and builds each session as a
 * PaAwareDevice filled from this profile's factory methods, with the profile set to this object.
 */
package app.device;

/**
 * Base mode profile with a switchable PAO state.
 */
public class PaoProfile extends DefaultProfile2 {

    public PaoProfile() {
    }

    public PaoProfile(String type) {
        super(type);
    }

    public boolean paoEnabled;

    @Override
    public boolean isSupported(){
        return true;
    }

    @Override
    public ProfileBase createSession() {
        PaAwareDevice device = new PaAwareDevice();
        // The cast requires createBuffer() to return a FrameDecoder, or a ClassCastException is
        // thrown.
        device.display = (FrameDecoder) createBuffer();
        device.chart = createChart();
        device.config = createConfig();
        device.capture = new FrameReorder();
        device.profile = this;
        device.timing = createTiming();
        return device;
    }

    @Override
    public final String getModelName() {
        String str;
        if(paoEnabled)
            str = "_PAON";
        else str = "_PAOFF";
        // Appends "_PAON" when paoEnabled is true, otherwise "_PAOFF", to label.
        return new StringBuilder().append(label).append(str).toString();
    }

    public void setPaoEnabled(boolean enabled){
        paoEnabled = enabled;
    }
}
