/*
 * Builds a CameraSettings session whose FrameDecoder display spans the exposure width with
 * mirroring and interpolation on, then sets its level to half that width.
 */
package app.device;

public class BasicScanMode extends AutoControl {
    public BasicScanMode(String label) {
        super(label);
    }

    @Override
    public final ProfileBase createSession() {
        ProfileBase profile = new CameraSettings();
        profile.display = new FrameDecoder(exposure.width, 0);
        ((FrameDecoder) profile.display).mirrored = true;
        ((FrameDecoder) profile.display).interpolated = true;
        profile.profile = this;
        profile.setLevel(exposure.width / 2);
        return profile;
    }
}
