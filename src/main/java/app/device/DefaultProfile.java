/*
 * Adjustable profile whose sessions parse flagged packets into a frame decoder; getLabel appends
 * the profile's current level to its name.
 */
package app.device;

public class DefaultProfile extends AutoControl {
	public int level = 0;
	
	public DefaultProfile() {
		// empty
	}
	
	public DefaultProfile(String model) {
		super(model);
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	@Override
	public ProfileBase createSession() {
		ProfileBase session = new FlagPacketParser();
		session.display = new FrameDecoder(exposure.width, 0);
		session.profile = this;
		session.setLevel(exposure.width / 2);
		return session;
	}

	@Override
	public final String getLabel() {
		// For name "A" and level 3 this gives "A_3"; level starts at 0 until setLevel is called.
		return name + "_" + level;
	}
}
