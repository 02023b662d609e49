package app.device;

public final class FlagPacketParser extends BaseDevice {

	public int flag;

	@Override
	public void onPacket(final byte[] data) {
		super.onPacket(data);
		// header 0x5A 0xA5; bit 6 of the third byte carries the flag
		if ((data.length >= 4) && ((data[0] & 0xFF) == 0x5A) && ((data[1] & 0xFF) == 0xA5)) {
			final int previous = flag;
			// Any value with bit 6 set maps to 1, anything else to 0.
			flag = ((data[2] & 0x40) != 0) ? 1 : 0;
			final int next = flag;
			// The printer and manager are told only when the flag changes, not on every packet.
			if (previous != next) {
				((DefaultProfile) printer).setLevel(next);
				if (manager != null) {
					manager.sendStatus(true);
				}
			}
		}
	}
}
