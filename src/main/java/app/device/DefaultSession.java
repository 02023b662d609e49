/*
 * Creates a BaseDevice session tied to these settings, with a FrameDecoder sized to the exposure
 * width and the level set to half of it (128 gives 64).
 */
package app.device;

public class DefaultSession extends DeviceSettings {

    public DefaultSession(String str) {
        super(str);
    }

    @Override
    public final ProfileBase createSession() {
        ProfileBase profileBase = new BaseDevice();
        profileBase.display = new FrameDecoder(this.exposureTable.width, 0);
        profileBase.profile = this;
        profileBase.setLevel(this.exposureTable.width / 2);
        return profileBase;
    }
}
