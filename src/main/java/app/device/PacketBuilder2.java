/*
 * Builds fixed-layout command packets from the public byte fields: a 24-byte long form or a
 * 16-byte short form, each closed by a one-byte additive checksum. Callers set the fields and
 * raise dirty. The next call to either builder clears dirty, so the other builder then returns
 * null until dirty is raised again.
 */
package app.device;

public final class PacketBuilder2 {

    public byte slot;
    public byte bank;
    public byte channel;
    public byte level;
    public byte offset;
    public byte value;
    public byte speed;
    public byte flags;
    public byte mask;
    public int sequence;
    public boolean reversed;
    /**
     * Slot total used only when reversed is set: with count 8, slot 2 is sent as 8 - 1 - 2 = 5.
     */
    public int count;
    public boolean dirty;

    public byte[] buildLongPacket() {
        if (!this.dirty) {
            return null;
        }
        // Cleared before the bytes are filled, so a repeat call with no new changes returns null
        // instead of a duplicate packet.
        this.dirty = false;
        int n = 24;
        byte[] pkt = new byte[n];
        pkt[0] = 85;
        pkt[1] = -86;
        pkt[2] = -1;
        pkt[3] = 0;
        // Byte 4 carries the packet's own total length, here 24.
        pkt[4] = (byte) n;
        pkt[5] = 0;
        pkt[6] = 48;
        pkt[7] = 0;

        // Mirror the slot index when the order is reversed
        if (reversed) {
            pkt[8] = (byte) ((byte) this.count - 1 - this.slot);
        } else {
            pkt[8] = this.slot;
        }

        pkt[9] = this.bank;
        pkt[10] = this.channel;
        pkt[11] = this.offset;
        pkt[12] = this.value;
        pkt[13] = this.speed;
        pkt[14] = this.flags;
        pkt[15] = this.mask;
        // Bytes 16 to 23 stay zero and lie outside the checksummed range.
        pkt[16] = 0;
        pkt[17] = 0;
        pkt[18] = 0;
        pkt[19] = 0;
        pkt[20] = 0;
        pkt[21] = 0;
        pkt[22] = 0;
        pkt[23] = 0;

        // Checksum byte makes the first 16 bytes sum to zero
        int checksum = 0;
        for (int i = 0; i <= 15; i++) {
            checksum += pkt[i] & 0xFF;
        }
        // pkt[5] is still 0 while the sum runs, so storing the negated low byte closes it: if
        // bytes 0 to 15 add up to 0x1A3, pkt[5] becomes 0x100 - 0xA3 = 0x5D.
        pkt[5] = (byte) ((0 - (checksum & 0xFF)) & 0xFF);

        return pkt;
    }

    public byte[] buildShortPacket() {
        if (!this.dirty) {
            return null;
        }
        this.dirty = false;
        byte[] pkt = new byte[16];
        pkt[0] = 89;
        pkt[1] = -107;
        pkt[2] = 0;
        pkt[3] = 0;

        // Mirror the slot index when the order is reversed
        if (reversed) {
            pkt[4] = (byte) ((byte) this.count - 1 - this.slot);
        } else {
            pkt[4] = this.slot;
        }

        pkt[5] = this.bank;
        pkt[6] = this.channel;
        pkt[7] = this.offset;
        pkt[8] = this.value;
        pkt[9] = this.speed;
        pkt[10] = this.flags;
        pkt[11] = this.mask;
        pkt[12] = 0;
        pkt[13] = 0;
        pkt[14] = 0;
        pkt[15] = 0;

        // Checksum byte makes all 16 bytes sum to zero
        int checksum = 0;
        for (int i = 0; i <= 15; i++) {
            checksum += pkt[i] & 0xFF;
        }
        // The same negation as in the long form, but stored in the last byte, after the payload at
        // bytes 4 to 11.
        pkt[15] = (byte) ((0 - (checksum & 0xFF)) & 0xFF);

        return pkt;
    }

}
