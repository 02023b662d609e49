/*
 * Wraps another profile, held in the public delegate field, and answers every profile query or
 * setting it overrides by calling the same method on that profile, so device state read or written
 * through this object lives in the delegate. The delegate must be assigned before any of those
 * calls, because each one dereferences it. createSession is the one method that builds something
 * of its own: a fresh BaseDevice filled from the delegate's session but owned by this wrapper.
 * setState keeps the mode and enabled values locally and never reaches the delegate.
 */
package app.device;

/** Mode that forwards its settings to another mode. */
public class ModemDelegate extends DefaultProfile2 {

    /**
     * Starts null and neither constructor sets it, so any forwarding call or createSession made
     * before a caller assigns this field throws NullPointerException.
     */
    public DefaultProfile2 delegate = null;
    /**
     * mode and enabled are written only by setState in this class, and the delegate never sees
     * them.
     */
    public int mode = 0;
    public boolean enabled = false;

    public ModemDelegate() {
        super();
    }

    /**
     * Hands the code to DefaultProfile2. The delegate is still null afterwards, just as with the
     * no-argument constructor.
     */
    public ModemDelegate(String code) {
        super(code);
    }

    /**
     * Copies the colour, offset, exposure and gain values from the delegate's frame source into
     * new BaseDevice owned by this mode.
     */
    @Override
    public ProfileBase createSession() {
        // A new BaseDevice is built on every call, so each caller gets its own copy of the values
        // rather than a shared session.
        BaseDevice settings = new BaseDevice();
        // The cast assumes the delegate's frame source is a BaseDevice. Any other type throws
        // ClassCastException.
        BaseDevice other = (BaseDevice) delegate.createSession();
        settings.colorMode = other.colorMode;
        settings.offsetX = other.offsetX;
        settings.offsetY = other.offsetY;
        settings.exposureValue = other.exposureValue;
        settings.gainValue = other.gainValue;
        // Setting profile to this wrapper rather than to the delegate means anything that reaches
        // the profile through this session gets the forwarding layer.
        settings.profile = this;
        // The level is half the delegate's camera width, using integer division. A width of 256
        // gives 128, 128 gives 64, and an odd 127 gives 63. This reads the delegate's
        // cameraSettings, not this wrapper's own.
        settings.setLevel(delegate.cameraSettings.width / 2);
        return settings;
    }

    /**
     * Every forwarding override from here on is final, so among the shown methods a subclass can
     * change only createSession and setState. Each override passes its argument unchanged and
     * returns the delegate's result as is.
     */
    @Override
    public final float sampleAt(int offset, int skipping) {
        return delegate.sampleAt(offset, skipping);
    }

    @Override
    public final int getFrameCount() {
        return delegate.getFrameCount();
    }

    @Override
    public final float getRatio() {
        return delegate.getRatio();
    }

    @Override
    public final FrameReorder getRequest() {
        return delegate.getRequest();
    }

    @Override
    public final SignalFilter createConfig() {
        return delegate.createConfig();
    }

    @Override
    public final ImageProcessor createFilter() {
        // If the delegate returns anything other than an ImageProcessor, this cast throws
        // ClassCastException.
        return (ImageProcessor) delegate.createFilter();
    }

    @Override
    public final void setBrightness(int deviceId) {
        delegate.setBrightness(deviceId);
    }

    @Override
    public final FrameDecoder createBuffer() {
        // As with createFilter, the cast throws ClassCastException when the delegate's buffer is
        // not a FrameDecoder.
        return (FrameDecoder) delegate.createBuffer();
    }

    @Override
    public final boolean isPrimary() {
        return delegate.isPrimary();
    }

    @Override
    public final void setContrast(int deviceId) {
        delegate.setContrast(deviceId);
    }

    @Override
    public final void setSaturation(int deviceId) {
        delegate.setSaturation(deviceId);
    }

    @Override
    public final void setInverted(boolean byteArrayToBig) {
        delegate.setInverted(byteArrayToBig);
    }

    @Override
    public final void setHighPass(int deviceId) {
        delegate.setHighPass(deviceId);
    }

    /**
     * Getter and setter pairs such as tilt, pan and zoom both go to the delegate. A value set
     * through this wrapper is read back from the delegate, and a change made directly on the
     * delegate shows here too.
     */
    @Override
    public final int getTilt() {
        return delegate.getTilt();
    }

    @Override
    public final void setTilt(int deviceId) {
        delegate.setTilt(deviceId);
    }

    @Override
    public final int getPan() {
        return delegate.getPan();
    }

    @Override
    public final void setPan(int deviceId) {
        delegate.setPan(deviceId);
    }

    @Override
    public final int getZoomLevel() {
        return delegate.getZoomLevel();
    }

    @Override
    public final void setZoomLevel(int deviceId) {
        delegate.setZoomLevel(deviceId);
    }

    @Override
    public final int getFocus() {
        return delegate.getFocus();
    }

    @Override
    public final void setFocus(int deviceId) {
        delegate.setFocus(deviceId);
    }

    @Override
    public final int getIris() {
        return delegate.getIris();
    }

    @Override
    public final void setIris(int deviceId) {
        delegate.setIris(deviceId);
    }

    @Override
    public final int getShutter() {
        return delegate.getShutter();
    }

    @Override
    public final void setShutter(int deviceId) {
        delegate.setShutter(deviceId);
    }

    @Override
    public final int getAperture() {
        return delegate.getAperture();
    }

    @Override
    public final void setAperture(int deviceId) {
        delegate.setAperture(deviceId);
    }

    @Override
    public final int getWhiteBalance() {
        return delegate.getWhiteBalance();
    }

    @Override
    public final void setWhiteBalance(int deviceId) {
        delegate.setWhiteBalance(deviceId);
    }

    @Override
    public final int getHue() {
        return delegate.getHue();
    }

    /**
     * setTimeout is forwarded like the rest, so a timeout set here changes the delegate, not this
     * wrapper.
     */
    @Override
    public final void setTimeout(int deviceId) {
        delegate.setTimeout(deviceId);
    }

    @Override
    public final int getTint() {
        return delegate.getTint();
    }

    @Override
    public final void setTint(int deviceId) {
        delegate.setTint(deviceId);
    }

    @Override
    public final int getRed() {
        return delegate.getRed();
    }

    @Override
    public final void setRed(int deviceId) {
        delegate.setRed(deviceId);
    }

    @Override
    public final int getGreen() {
        return delegate.getGreen();
    }

    @Override
    public final void setGreen(int deviceId) {
        delegate.setGreen(deviceId);
    }

    @Override
    public final int getBlue() {
        return delegate.getBlue();
    }

    @Override
    public final void setBlue(int deviceId) {
        delegate.setBlue(deviceId);
    }

    @Override
    public final int getMargin() {
        return delegate.getMargin();
    }

    @Override
    public final void setMargin(int deviceId) {
        delegate.setMargin(deviceId);
    }

    @Override
    public final int getPadding() {
        return delegate.getPadding();
    }

    @Override
    public final void setPadding(int deviceId) {
        delegate.setPadding(deviceId);
    }

    @Override
    public final int getBorder() {
        return delegate.getBorder();
    }

    @Override
    public final void setBorder(int deviceId) {
        delegate.setBorder(deviceId);
    }

    @Override
    public final boolean isReversed() {
        return delegate.isReversed();
    }

    @Override
    public final int getDepth() {
        return delegate.getDepth();
    }

    @Override
    public final int getWidthCode() {
        return delegate.getWidthCode();
    }

    /**
     * The byte goes to the delegate untouched, so the bit layout used to pull out the level is the
     * delegate's.
     */
    @Override
    public final int extractLevel(byte deviceId) {
        return delegate.extractLevel(deviceId);
    }

    @Override
    public final int getChannelCount() {
        return delegate.getChannelCount();
    }

    /**
     * Unlike the surrounding methods, this one is neither forwarded nor final. It only overwrites
     * mode and enabled on this wrapper, and calling it twice keeps just the last pair.
     */
    public void setState(int state, boolean enable) {
        mode = state;
        enabled = enable;
    }

    @Override
    public final int getSampleRate() {
        return delegate.getSampleRate();
    }

    @Override
    public final float getScaleFactor() {
        return delegate.getScaleFactor();
    }

    @Override
    public final int getLength() {
        return delegate.getLength();
    }

    @Override
    public final int getOrder() {
        return delegate.getOrder();
    }

    @Override
    public final float getCoefficient(int n) {
        return delegate.getCoefficient(n);
    }

    @Override
    public final int getStride() {
        return delegate.getStride();
    }

    @Override
    public final int getPhase() {
        return delegate.getPhase();
    }

    @Override
    public final int getLimit(int state) {
        return delegate.getLimit(state);
    }

    @Override
    public final int getCount() {
        return delegate.getCount();
    }

    @Override
    public final int getIndex(int state) {
        return delegate.getIndex(state);
    }

    @Override
    public final float getOffset() {
        return delegate.getOffset();
    }

    @Override
    public final int getRate() {
        return delegate.getRate();
    }

    @Override
    public final boolean isLocked() {
        return delegate.isLocked();
    }

    @Override
    public final float getGainValue() {
        return delegate.getGainValue();
    }

    @Override
    public final int getStep() {
        return delegate.getStep();
    }

    @Override
    public final int getMaxValue() {
        return delegate.getMaxValue();
    }

    @Override
    public final int getMinValue() {
        return delegate.getMinValue();
    }

    @Override
    public final float getWeight(int delta) {
        return delegate.getWeight(delta);
    }

    @Override
    public final boolean isSwapped() {
        return delegate.isSwapped();
    }

    @Override
    public final int getBias(int state) {
        return delegate.getBias(state);
    }

    @Override
    public final float getFactor(int c) {
        return delegate.getFactor(c);
    }

    @Override
    public final int getBankCount() {
        return delegate.getBankCount();
    }

    @Override
    public final float getAmplitude() {
        return delegate.getAmplitude();
    }

    @Override
    public final int getChannelIndex(int channelIndex) {
        return delegate.getChannelIndex(channelIndex);
    }

    @Override
    public final int getTotal() {
        return delegate.getTotal();
    }

    @Override
    public final int getStart() {
        return delegate.getStart();
    }

    @Override
    public final int getEnd() {
        return delegate.getEnd();
    }

    /**
     * The level argument reaches the delegate unchanged, and no range check happens in this layer.
     */
    @Override
    public final int getRemaining(int level) {
        return delegate.getRemaining(level);
    }
}
