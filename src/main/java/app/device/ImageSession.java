/*
 * Builds a BaseDevice frame source owned by this profile, whose decoder and level follow
 * exposure.width; width 128 gives level 64.
 */
package app.device;

public class ImageSession extends AutoControl {
    public ImageSession(String name) {
        super(name);
    }

    @Override
    public final BaseDevice createSession() {
        BaseDevice imageFrame = new BaseDevice();
        imageFrame.display = new FrameDecoder(exposure.width, 0);
        imageFrame.profile = this;
        imageFrame.setLevel(exposure.width / 2);
        return imageFrame;
    }
}
