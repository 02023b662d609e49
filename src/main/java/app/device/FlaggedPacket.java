/*
 * Returns the base packet bytes, with bit 0x10 of byte 2 set when enabled is true.
 */
package app.device;

public final class FlaggedPacket extends BaseDevice {

	public boolean enabled;

	@Override 
	public final byte[] getPacketBytes(int length) {
		byte[] packetBytes = super.getPacketBytes(length);
		if(this.enabled) {
			packetBytes[2] = (byte)(packetBytes[2] | 0x10);
		}
		return packetBytes;
	}
}
