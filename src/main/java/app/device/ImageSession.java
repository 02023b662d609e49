package app.device;

/**
 * Timing session whose frame source draws from a plain curve of the configured width.
 */
public class ImageSession extends AutoControl {
    public ImageSession(String name) {
        super(name);
    }

    @Override
    public final CameraMode createFrameSource() {
        CameraMode imageFrame = new ImageCameraMode();
        imageFrame.display = new FrameDecoder(settings.width, 0);
        imageFrame.profile = this;
        // The level starts at the middle of the width.
        imageFrame.setLevel(settings.width / 2);
        return imageFrame;
    }
}
