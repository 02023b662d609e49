/*
 * Serializes the public capture fields into a 24-byte or a 16-byte packet with a fixed layout and
 * a trailing balance byte. Callers set the fields and then ready before calling either builder.
 * Either builder clears ready first, so one arming yields one packet, and any further call returns
 * null until ready is set again. When relative is true, both builders write the two targets
 * mirrored against baseValue; otherwise they copy the targets as given.
 */
package app.device;

public final class PacketBuilder {
    /**
     * One-shot arm flag shared by both builders, so building a long packet also disarms the short
     * one.
     */
    public boolean ready;
    public byte mode;
    public byte speed;
    public byte aperture;
    public byte shutter;
    public byte iso;
    public byte exposure;
    public byte flash;
    public byte drive;
    public byte targetLow;
    public byte targetHigh;
    public boolean relative;
    public int baseValue;

    public final byte[] buildLongPacket() {
        if(!this.ready) {
            return null;
        }
        this.ready = false;
        byte[] buf = new byte[24];
        buf[0] = 85;
        buf[1] = -86;
        buf[2] = -1;
        buf[3] = 0;
        buf[4] = 24;
        buf[5] = 0;
        buf[6] = 32;
        buf[7] = 0;
        buf[8] = this.mode;
        buf[9] = this.speed;
        buf[10] = this.aperture;
        buf[11] = this.shutter;
        buf[12] = this.iso;
        buf[13] = this.exposure;
        buf[14] = this.flash;
        buf[15] = this.drive;

        if(this.relative) {
            // targets are mirrored against (baseValue - 1)
            int base = ((byte)(this.baseValue & 255) & 0xFF) - 1;
            // Only the low byte of baseValue counts. For example, baseValue 300 gives 44, so base
            // is 43; targetHigh 10 then gives 33 in byte 16, and targetLow 50 gives 43 - 50 = -7
            // (0xF9) in byte 17, so the mirrored high target comes first.
            byte high = (byte)(base - (((int)this.targetHigh) & 0xFF));
            base -= ((int)this.targetLow) & 255;
            buf[16] = (byte)(high & 0xFF);
            buf[17] = (byte)(((byte)base) & 0xFF);
        }
        else {
            buf[16] = this.targetLow;
            buf[17] = this.targetHigh;
        }

        buf[18] = 0;
        buf[19] = 0;
        buf[20] = 0;
        buf[21] = 0;
        buf[22] = 0;
        buf[23] = 0;
        // buf[5] is still 0 here. Signed bytes leave the same remainder modulo 256 as unsigned
        // ones, so a running total of 300 gives a balance byte of 212, and 300 + 212 = 512.
        int checksum = 0;
        int i = 0;
        while(i < 24) {
            checksum += buf[i];
            ++i;
        }

        // checksum byte makes all packet bytes sum to zero
        buf[5] = (byte)((0 - checksum) & 0xFF);
        return buf;
    }

    public final byte[] buildShortPacket() {
        if(!this.ready) {
            return null;
        }

        this.ready = false;
        byte[] buf = new byte[16];
        buf[0] = 88;
        buf[1] = -123;
        buf[2] = 0;
        buf[3] = 0;
        buf[4] = this.mode;
        buf[5] = this.speed;
        buf[6] = this.aperture;
        buf[7] = this.shutter;
        buf[8] = this.iso;
        buf[9] = this.exposure;
        buf[10] = this.flash;
        buf[11] = this.drive;
        if(this.relative) {
            // targets are mirrored against (baseValue - 1)
            int base = ((byte)(this.baseValue & 255) & 0xFF) - 1;
            // Same mirroring as the long packet; again the mirrored high target lands first, in
            // byte 12, while absolute mode puts targetLow there.
            int high = (byte)(base - (this.targetHigh & 0xFF));
            int low = (byte)(base - (this.targetLow & 0xFF));
            buf[12] = (byte)(((byte)high) & 0xFF);
            buf[13] = (byte)(((byte)low) & 0xFF);
        }
        else {
            buf[12] = this.targetLow;
            buf[13] = this.targetHigh;
        }

        buf[14] = 0;
        buf[15] = 0;
        int sum = 0;
        for(int i = 0; i <= 15; ++i) {
            sum = sum + (buf[i] & 0xFF);
        }
        // checksum byte makes all packet bytes sum to zero
        buf[15] = (byte)((0 - (sum & 0xFF)) & 0xFF);
        StringBuffer dump = new StringBuffer();
        for(int i = 0; i < 16; ++i) {
            dump.append("  " + ((int)buf[i]));
        }
        return buf;
    }
}
