package app.device;

/**
 * A scan type whose settings object is a BaseDevice tied back to this profile.
 */
public class PanelLayer extends DeviceSettings {

    public PanelLayer() {
    }

    public PanelLayer(final String name) {
        super(name);
    }

    @Override
    public ProfileBase createSession() {
        final BaseDevice scanner = new BaseDevice();
        // The decoder width and the level below come from the table width at call time, so the
        // table must be filled first.
        scanner.display = new FrameDecoder(this.exposureTable.width, 0);
        scanner.profile = this;
        // Integer half of the width, for example 128 / 2 = 64.
        scanner.setLevel(this.exposureTable.width / 2);
        return scanner;
    }
}
