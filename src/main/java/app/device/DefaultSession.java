package app.device;

public class DefaultSession extends DeviceSettings {

    public DefaultSession(String str) {
        super(str);
    }

    @Override
    public final ProfileBase newReader() {
        ProfileBase profileBase = new PacketChannel();
        profileBase.display = new FrameDecoder(this.exposureTable.width, 0);
        profileBase.profile = this;
        profileBase.setHalfWidth(this.exposureTable.width / 2);
        return profileBase;
    }
}
