/*
 * Configures a switchable profile for specs starting with "DW-X1 ". DrawUtil derives two model
 * names from the spec's first token, tagged "A" and "B", and these build a DwX1aMode primary and a
 * PowerSession secondary, then index 0 is selected. createSession wraps the active profile's
 * session in a PaPacketHandler.
 */
package app.device;

import app.util.DrawUtil;

public final class DwProbe extends SwitchableProfile {
	public DwProbe(String rawSpec) {
		super(rawSpec);
		// Other specs return here, skipping the code and both profiles set up below.
		if (!rawSpec.startsWith("DW-X1 ")) return;
		setCode("DWP");
		int firstSpaceIndex = rawSpec.indexOf(" ");
		StringBuilder first_model_name = new StringBuilder();
		DrawUtil.appendSegment(rawSpec, 0, firstSpaceIndex, first_model_name, "A");
		String firstModelName = DrawUtil.extractSegment(rawSpec, firstSpaceIndex, first_model_name);
		StringBuilder second_model_name = new StringBuilder();
		DrawUtil.appendSegment(rawSpec, 0, firstSpaceIndex, second_model_name, "B");
		String secondModelName = DrawUtil.extractSegment(rawSpec, firstSpaceIndex, second_model_name);
		this.primaryProfile = new DwX1aMode(firstModelName);
		this.secondaryProfile = new PowerSession(secondModelName);
		this.selectProfile(0);
	}

	@Override
	public final ProfileBase createSession() {
		PaPacketHandler handler = new PaPacketHandler();
		BaseDevice device = (BaseDevice)this.activeProfile.createSession();
		handler.frameRate = device.frameRate;
		handler.gainLevel = device.gainLevel;
		handler.offsetLevel = device.offsetLevel;
		handler.pressureLevel = device.pressureLevel;
		handler.span = device.getSpan();
		handler.profile = this;
		// Half the active exposure width, e.g. a width of 256 gives level 128.
		int level = this.activeProfile.exposure.width / 2;
		handler.setLevel(level);
		return handler;
	}

	@Override  
	public final boolean isSupported() {
		return true;
	}

	@Override  
	public final boolean isActive() {
		return true;
	}

	@Override 
	public final BaseProfile copyWithProbe() {
		DwProbe copy = new DwProbe(this.rawSpec);
		copy.mode = this.mode;
		((DwX1aMode)copy.primaryProfile).applyMode(((DwX1aMode)this.primaryProfile).lowLight);
		copy.selectProfile(this.mode);
		return copy;
	}
}
