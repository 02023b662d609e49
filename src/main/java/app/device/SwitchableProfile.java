/*
 * Wraps two profiles and forwards most queries and setters to whichever one is stored in
 * activeProfile. selectProfile picks the primary profile for mode 0 and the secondary one for any
 * other value. It then hands the chosen profile's exposure, auto parameters and settings to
 * useExposure, useAutoParams and useProfileSettings. Sessions are built as a modem handler that
 * copies dimensions and configuration from a session of the active profile and points back at this
 * wrapper. Until selectProfile chooses a non-null profile, every forwarder and createSession
 * dereference a null activeProfile; getName alone checks for null.
 */
package app.device;

public class SwitchableProfile extends BaseProfile {
   /**
    * mode holds the last value passed to selectProfile. Only 0 means primary; any other number
    * means secondary.
    */
   public int mode;
   public BaseProfile primaryProfile;
   public BaseProfile secondaryProfile;
   /**
    * activeProfile is the target of every forwarding call. It stays null until selectProfile runs,
    * and selectProfile can also set it to null when the chosen slot is empty.
    */
   public BaseProfile activeProfile;

   @Override
   public ProfileBase createSession() {
      // A fresh ModemHandler is built instead of calling the parent's createSession. isContinuous
      // is not forwarded, so the wrapper's own inherited answer decides whether a UDP streamer is
      // attached.
      ModemHandler handler = new ModemHandler();
      if (this.isContinuous()) {
         UdpStreamer streamer = new UdpStreamer(handler);
         (streamer.frameAssembler = new FrameBuffer()).callback = streamer;
         handler.attachStreamer(streamer);
      }

      // A session of the active profile is created only so that its label, columns, rows, bit
      // depth and built configuration can be copied. The handler is what gets returned, and its
      // profile is set to this wrapper so that later calls go through the forwarders.
      BaseDevice device = (BaseDevice) this.activeProfile.createSession();
      handler.label = device.label;
      handler.columns = device.columns;
      handler.rows = device.rows;
      handler.bitsPerPixel = device.bitsPerPixel;
      handler.settings = device.buildConfig();
      handler.profile = this;
      // The level uses the active profile's width directly. For example, a 128-wide WmpProfile2
      // gives 64.
      handler.setLevel(this.activeProfile.exposure.width / 2);
      return handler;
   }

   /**
    * The no-argument constructor leaves primaryProfile and secondaryProfile unset; both must be
    * assigned before selectProfile is called.
    */
   public SwitchableProfile() {
   }

   public SwitchableProfile(String model) {
      super(model);
   }

   /**
    * Each forwarder from here on calls the active profile as it stands at the moment of the call.
    * Switching profiles therefore changes what every later call reads or writes.
    */
   @Override
   public final float getScaledValue(int first, int second) {
      return this.activeProfile.getScaledValue(first, second);
   }

   @Override
   public final int getSampleCount() {
      return this.activeProfile.getSampleCount();
   }

   @Override
   public final float getOffset() {
      return this.activeProfile.getOffset();
   }

   @Override
   public final FrameReorder getLayoutParams() {
      return this.activeProfile.getLayoutParams();
   }

   @Override
   public final SignalFilter getChannelConfig() {
      return this.activeProfile.getChannelConfig();
   }

   @Override
   public final ImageProcessor getGraphConfig() {
      return this.activeProfile.getGraphConfig();
   }

   /**
    * Setters change only the active profile. The inactive profile keeps its own values, so
    * switching back restores them rather than carrying changes across.
    */
   @Override
   public final void setLevel(int value) {
      this.activeProfile.setLevel(value);
   }

   @Override
   public final FrameDecoder createFilter() {
      // The cast narrows the active profile's filter to FrameDecoder.
      return (FrameDecoder) this.activeProfile.createFilter();
   }

   /**
    * isEnabled, isActive and createSession are the methods left non-final here, so subclasses may
    * override them; the other forwarders are final.
    */
   @Override
   public boolean isEnabled() {
      return this.activeProfile.isEnabled();
   }

   @Override
   public final void setWidth(int value) {
      this.activeProfile.setWidth(value);
   }

   @Override
   public final void setHeight(int value) {
      this.activeProfile.setHeight(value);
   }

   @Override
   public final void setInverted(boolean value) {
      this.activeProfile.setInverted(value);
   }

   @Override
   public final void setDepth(int value) {
      this.activeProfile.setDepth(value);
   }

   @Override
   public final int getDepth() {
      return this.activeProfile.getDepth();
   }

   @Override
   public final void setOffsetTop(int value) {
      this.activeProfile.setOffsetTop(value);
   }

   @Override
   public final int getOffsetTop() {
      return this.activeProfile.getOffsetTop();
   }

   @Override
   public final void setOffsetBottom(int value) {
      this.activeProfile.setOffsetBottom(value);
   }

   @Override
   public final int getOffsetBottom() {
      return this.activeProfile.getOffsetBottom();
   }

   @Override
   public final void setGain(int value) {
      this.activeProfile.setGain(value);
   }

   @Override
   public final int getGain() {
      return this.activeProfile.getGain();
   }

   @Override
   public final void setThreshold(int value) {
      this.activeProfile.setThreshold(value);
   }

   @Override
   public final int getThreshold() {
      return this.activeProfile.getThreshold();
   }

   @Override
   public final void setSmoothing(int value) {
      this.activeProfile.setSmoothing(value);
   }

   @Override
   public final int getWindowSize() {
      return this.activeProfile.getWindowSize();
   }

   @Override
   public final void setWindow(int value) {
      this.activeProfile.setWindow(value);
   }

   @Override
   public final int getWindow() {
      return this.activeProfile.getWindow();
   }

   @Override
   public final void setRange(int value) {
      this.activeProfile.setRange(value);
   }

   @Override
   public final int getRange() {
      return this.activeProfile.getRange();
   }

   @Override
   public final void setCount(int value) {
      this.activeProfile.setCount(value);
   }

   @Override
   public final int getCount() {
      return this.activeProfile.getCount();
   }

   @Override
   public final void setRate(int value) {
      this.activeProfile.setRate(value);
   }

   @Override
   public final int getRate() {
      return this.activeProfile.getRate();
   }

   @Override
   public final void setPeriod(int value) {
      this.activeProfile.setPeriod(value);
   }

   @Override
   public final int getPeriod() {
      return this.activeProfile.getPeriod();
   }

   @Override
   public final void setPhase(int value) {
      this.activeProfile.setPhase(value);
   }

   @Override
   public final int getPhase() {
      return this.activeProfile.getPhase();
   }

   @Override
   public final void setBias(int value) {
      this.activeProfile.setBias(value);
   }

   @Override
   public final int getBias() {
      return this.activeProfile.getBias();
   }

   @Override
   public final void setScale(int value) {
      this.activeProfile.setScale(value);
   }

   @Override
   public final int getScale() {
      return this.activeProfile.getScale();
   }

   @Override
   public final void setMargin(int value) {
      this.activeProfile.setMargin(value);
   }

   @Override
   public final int getMargin() {
      return this.activeProfile.getMargin();
   }

   @Override
   public final void setLimit(int value) {
      this.activeProfile.setLimit(value);
   }

   @Override
   public final int getLimit() {
      return this.activeProfile.getLimit();
   }

   @Override
   public final void setMinimum(int value) {
      this.activeProfile.setMinimum(value);
   }

   @Override
   public final int getMinimum() {
      return this.activeProfile.getMinimum();
   }

   /**
    * Any nonzero value selects secondaryProfile. For example, selectProfile(2) stores mode 2 and
    * activates the secondary profile.
    */
   public final void selectProfile(int value) {
      this.mode = value;
      this.activeProfile = value == 0 ? this.primaryProfile : this.secondaryProfile;
      BaseProfile selected = this.activeProfile;
      // If the chosen profile is null, the wrapper's tables are not replaced and keep whatever
      // they held before.
      if (selected != null) {
         // Handing over the selected profile's own tables makes the wrapper's exposure, autoParams
         // and profileSettings follow the active choice. Code that reads those fields on the
         // wrapper, instead of calling a forwarder, then sees the active profile's values.
         useExposure(selected.exposure);
         useAutoParams(selected.autoParams);
         useProfileSettings(selected.profileSettings);
      }

   }

   @Override
   public boolean isActive() {
      return this.activeProfile.isActive();
   }

   @Override
   public final int getMaximum() {
      return this.activeProfile.getMaximum();
   }

   @Override
   public final int decodeByte(byte value) {
      return this.activeProfile.decodeByte(value);
   }

   @Override
   public final int getPriority() {
      return this.activeProfile.getPriority();
   }

   @Override
   public final float getRatio() {
      return this.activeProfile.getRatio();
   }

   @Override
   public final int getStride() {
      return this.activeProfile.getStride();
   }

   @Override
   public final float getWeight(int index) {
      return this.activeProfile.getWeight(index);
   }

   @Override
   public final int getAlignment() {
      return this.activeProfile.getAlignment();
   }

   @Override
   public final int getOrder() {
      return this.activeProfile.getOrder();
   }

   @Override
   public final int getIndexOf(int value) {
      return this.activeProfile.getIndexOf(value);
   }

   @Override
   public final int getSlope() {
      return this.activeProfile.getSlope();
   }

   @Override
   public final int getIntercept(int index) {
      return this.activeProfile.getIntercept(index);
   }

   @Override
   public final int getOffsetX() {
      return this.activeProfile.getOffsetX();
   }

   @Override
   public final String getName() {
      DeviceSettings settings;
      // This is the only method that tolerates a null activeProfile; in that case it returns the
      // wrapper's own model string.
      return (settings = this.activeProfile) != null ? settings.getName() : this.model;
   }

   @Override
   public final int getOffsetY() {
      return this.activeProfile.getOffsetY();
   }

   @Override
   public final boolean isReady() {
      return this.activeProfile.isReady();
   }

   @Override
   public final float getFactor() {
      return this.activeProfile.getFactor();
   }

   @Override
   public final int getSize() {
      return this.activeProfile.getSize();
   }

   @Override
   public final int getCapacity() {
      return this.activeProfile.getCapacity();
   }

   @Override
   public final int getTotal() {
      return this.activeProfile.getTotal();
   }

   @Override
   public final float getDelay(int index) {
      return this.activeProfile.getDelay(index);
   }

   @Override
   public final boolean isOpen() {
      return this.activeProfile.isOpen();
   }

   @Override
   public final int getDepthAt(int index) {
      return this.activeProfile.getDepthAt(index);
   }

   @Override
   public final float getLevelAt(int index) {
      return this.activeProfile.getLevelAt(index);
   }

   @Override
   public final int getTimeout() {
      return this.activeProfile.getTimeout();
   }

   @Override
   public final float getBase() {
      return this.activeProfile.getBase();
   }

   @Override
   public final int getSpan(int index) {
      return this.activeProfile.getSpan(index);
   }

   @Override
   public final int getLength() {
      return this.activeProfile.getLength();
   }

   @Override
   public final int getHeight() {
      return this.activeProfile.getHeight();
   }

   @Override
   public final int getWidth() {
      return this.activeProfile.getWidth();
   }

   @Override
   public final int getRepeat(int index) {
      return this.activeProfile.getRepeat(index);
   }
}
