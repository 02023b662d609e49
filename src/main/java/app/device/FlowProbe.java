/*
 * Keeps incoming bytes in pending across parseStream calls and splits them into packets by their
 * two-byte headers. A 4-byte status packet sets probeKind and the upside-down flag, and three
 * 16-byte packets fill channelFlags, packetBuilder and packetBuilder2. The 59 95 packet can carry
 * trailing flow and angle fields, which are turned into messages for the manager. getProbeKind,
 * getOrientation and getSampleCount read back the state that parsing leaves, so their results
 * change only after a matching packet has been decoded.
 */
package app.device;

import java.util.ArrayList;

public final class FlowProbe extends BaseDevice {
    public ImageProcessor primaryBuffer;
    public ImageProcessor secondaryBuffer;
    public boolean upsideDown;
    /**
     * Tangent numerators over 16, indexed by the low seven bits of the angle byte; entry 16 (90)
     * gives atan(5.625), about 79.9 degrees.
     */
    public final int[] ANGLE_TABLE = {0, 1, 3, 4, 6, 7, 9, 11, 13, 16, 19, 23, 28, 34, 44, 60, 90, 127};
    /**
     * Raw bytes not yet consumed; the list lives on between parseStream calls, so a packet split
     * across two chunks is completed by a later call.
     */
    public final ArrayList pending = new ArrayList();

    @Override
    public int getSampleCount() {
        // Doubles the unsigned level byte and divides by the divisor for the current orientation,
        // rounding to nearest: level 40 with divisor 16 gives (8 + 80) / 16 = 5.
        int level = (this.packetBuilder2.level & 0xFF) * 2;
        int ori = this.getOrientation();
        int bucketSize = this.profile.table.divisors[ori];
        return (bucketSize / 2 + level) / bucketSize;
    }

    @Override
    public int getProbeKind() {
        // Maps the probeKind left by parseStream to an external code: 1 gives 0, 2 gives 5 or 6
        // depending on whether the iso byte is zero, 3 gives 7, and anything else gives 0.
        int kind = this.probeKind;
        int result = 0;
        switch (kind) {
            case 1:
                return 0;
            case 2:
                return (this.packetBuilder.iso & 0xFF) == 0 ? 5 : 6;
            case 3:
                result = 7;
                return result;
        }
        return result;
    }

    @Override
    public void parseStream(byte[] data) {
        // The base class handles the chunk first; the buffer choice below follows orientationCode,
        // where code 2 selects primaryBuffer and every other code selects secondaryBuffer.
        super.parseStream(data);
        int orientation = this.orientationCode;
        this.currentBuffer = orientation == 2 ? this.primaryBuffer : this.secondaryBuffer;
        ArrayList<Byte> stream = this.pending;
        for (int i = 0; i < data.length; i++) {
            stream.add(Byte.valueOf(data[i]));
        }
        // Each pass copies the whole pending list into p, so p can hold bytes past the current
        // packet; bytes leave the head of the list only once a packet is fully handled.
        while (stream.size() >= 4) {
            byte[] p = new byte[stream.size()];
            for (int i = 0; i < stream.size(); i++) {
                p[i] = ((Byte) stream.get(i)).byteValue();
            }
            // Status packet: bits 2 and 3 of byte 2 give the kind (0x08 gives 2), and bit 7 of
            // byte 3 gives the upside-down flag.
            if ((p[0] & 0xFF) == 0x5A && (p[1] & 0xFF) == 0xA5) {
                int kind = (p[2] & 12) >> 2;
                if (kind == 2) {
                    this.probeKind = 2;
                } else if (kind == 3) {
                    this.probeKind = 3;
                } else {
                    this.probeKind = 0;
                }
                boolean upsideDown = (p[3] & 128) != 0;
                // The manager is told only when the flag changes, not on every status packet.
                if (upsideDown != this.upsideDown) {
                    this.upsideDown = upsideDown;
                    DeviceManager mgr = this.manager;
                    if (mgr != null) {
                        mgr.sendDeviceName(upsideDown ? "{'duman_upsidedown':true}" : "{'duman_upsidedown':false}");
                    }
                }
                removeHead(stream, 4);
            } else if ((p[0] & 0xFF) == 0x5F && (p[1] & 0xFF) == 0xF5) {
                // Channel packet: mode comes from byte 6, the two channels from bytes 8 and 10,
                // and level from byte 11, with dirty set after each group.
                if (stream.size() >= 16) {
                    ChannelFlags bits = this.channelFlags;
                    bits.mode = p[6] & 0xFF;
                    bits.dirty = true;
                    bits.setChannelA((byte) (p[8] & 0xFF));
                    this.channelFlags.setChannelB((byte) (p[10] & 0xFF));
                    ChannelFlags bits2 = this.channelFlags;
                    bits2.level = (byte) (p[11] & 0xFF);
                    bits2.dirty = true;
                    removeHead(stream, 16);
                } else {
                    // Keep the incomplete packet until more data arrives.
                    return;
                }
            } else if ((p[0] & 0xFF) == 0x58 && (p[1] & 0xFF) == 0x85) {
                // Settings packet: bytes 4 to 13 go into packetBuilder in order, with ready set
                // after each one; bytes 2, 3, 14 and 15 are not read.
                if (stream.size() >= 16) {
                    PacketBuilder b = this.packetBuilder;
                    b.mode = (byte) (p[4] & 0xFF);
                    b.ready = true;
                    b.speed = (byte) (p[5] & 0xFF);
                    b.ready = true;
                    b.aperture = (byte) (p[6] & 0xFF);
                    b.ready = true;
                    b.shutter = (byte) (p[7] & 0xFF);
                    b.ready = true;
                    b.iso = (byte) (p[8] & 0xFF);
                    b.ready = true;
                    b.exposure = (byte) (p[9] & 0xFF);
                    b.ready = true;
                    b.flash = (byte) (p[10] & 0xFF);
                    b.ready = true;
                    b.drive = (byte) (p[11] & 0xFF);
                    b.ready = true;
                    b.targetLow = (byte) (p[12] & 0xFF);
                    b.ready = true;
                    b.targetHigh = (byte) (p[13] & 0xFF);
                    b.ready = true;
                    removeHead(stream, 16);
                } else {
                    // An incomplete 16-byte packet ends the call with its bytes still pending.
                    return;
                }
            } else if ((p[0] & 0xFF) == 0x59 && (p[1] & 0xFF) == 0x95) {
                // Bytes 4 to 11 fill packetBuilder2; the level from byte 7 is what getSampleCount
                // reads.
                if (stream.size() >= 16) {
                    PacketBuilder2 b2 = this.packetBuilder2;
                    b2.slot = (byte) (p[4] & 0xFF);
                    b2.dirty = true;
                    b2.bank = (byte) (p[5] & 0xFF);
                    b2.dirty = true;
                    b2.channel = (byte) (p[6] & 0xFF);
                    b2.dirty = true;
                    b2.level = (byte) (p[7] & 0xFF);
                    b2.dirty = true;
                    b2.value = (byte) (p[8] & 0xFF);
                    b2.dirty = true;
                    b2.speed = (byte) (p[9] & 0xFF);
                    b2.dirty = true;
                    b2.offset = (byte) (p[10] & 0xFF);
                    b2.dirty = true;
                    b2.mask = (byte) (p[11] & 0xFF);
                    b2.dirty = true;
                    // The 16 packet bytes are dropped here, but the optional fields at 16 to 23
                    // are read from the snapshot and stay pending, so later passes scan them as
                    // possible headers.
                    removeHead(stream, 16);
                    // Flow block, present when byte 16 is 1: diameter is byte 17 over ten, and
                    // speed and volume are little-endian 16-bit values, with volume also divided
                    // by ten; the bytes 34 12 give a speed of 0x1234 = 4660.
                    if (p.length > 21 && p[16] == 1) {
                        float vesselDiameter = (float) p[17] / 10.0f;
                        byte[] raw = {p[18], p[19], p[20], p[21]};
                        int flowSpeed = (raw[0] & 0xFF) | (((raw[1] & 0xFF) << 8) & 65280);
                        float volumeOfFlow = ((float) ((raw[2] & 0xFF) | (((raw[3] & 0xFF) << 8) & 65280))) / 10.0f;
                        // Flow is reported only when getProbeKind returns 7, which happens only
                        // when probeKind is 3.
                        if (this.getProbeKind() == 7 && this.manager != null) {
                            this.manager.sendDeviceName("{'pw_flow':{'vesssel_diameter':" + vesselDiameter + ",'volume_of_flow':" + volumeOfFlow + ",'flow_speed':" + flowSpeed + "}}");
                        }
                    }
                    // Angle block, present when byte 22 is 1: bit 7 of byte 23 is the sign and the
                    // other seven bits index ANGLE_TABLE.
                    if (p.length > 23 && p[22] == 1) {
                        int signBit = (p[23] & 128) >> 7;
                        int sign = signBit != 0 ? -1 : 1;
                        int index = (p[23] & (-129)) & 255;
                        // Indexes 18 to 127 have no table entry; the call ends here and the
                        // remaining bytes stay pending.
                        if (index >= this.ANGLE_TABLE.length) {
                            return;
                        }
                        double angle = Math.atan(sign * this.ANGLE_TABLE[index] / 16.0d);
                        // Correct by 12 degrees depending on the bank and orientation.
                        if (!this.upsideDown) {
                            // Subtracting the negative constant adds the correction, so bank 1
                            // raises the angle and bank 2 lowers it, and upside down reverses
                            // both; other banks are left unchanged.
                            if (b2.bank == 1) {
                                angle -= -0.20943951023931953d;
                            } else if (b2.bank == 2) {
                                angle += -0.20943951023931953d;
                            }
                        } else if (b2.bank == 1) {
                            angle += -0.20943951023931953d;
                        } else if (b2.bank == 2) {
                            angle -= -0.20943951023931953d;
                        }
                        // Rounds by adding 0.5 and truncating toward zero, then measures from 90:
                        // index 16 with bank 0 gives 79.9 degrees, so 80 and a display angle of
                        // 10; its negative gives -79, then 11, so -11.
                        int degrees = (int) (angle * 180.0d / 3.141592653589793d + 0.5d);
                        int displayAngle;
                        if (degrees >= 0) {
                            displayAngle = 90 - degrees;
                        } else {
                            degrees += 90;
                            displayAngle = -degrees;
                        }
                        // Upside down also flips the sign of the final angle.
                        if (this.upsideDown) {
                            displayAngle = -displayAngle;
                        }
                        // b2.sequence holds the last reported angle; a repeat ends the call
                        // without a message and leaves any later bytes pending for the next call.
                        if (b2.sequence == displayAngle) {
                            return;
                        }
                        b2.sequence = displayAngle;
                        // Angle messages also need quiet to be false.
                        if (this.getProbeKind() == 7 && !this.quiet && this.manager != null) {
                            this.manager.sendDeviceName("{'pw_flow_angle':{'angle':" + displayAngle + "}}");
                        }
                    }
                } else {
                    return;
                }
            } else {
                // No known header at the front: one byte is dropped and the test is repeated,
                // which realigns on the next header.
                if (stream.size() > 0) {
                    removeHead(stream, 1);
                }
            }
        }
        // Fewer than 4 bytes remain here; they stay in the stream, as the start of the next
        // packet.
    }

    /**
     * Removes the first count elements by repeated remove(0); a count of zero or less does
     * nothing, and a count above the size makes ArrayList throw IndexOutOfBoundsException.
     */
    public static void removeHead(ArrayList list, int count) {
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            list.remove(0);
        }
    }

    @Override
    public int getPolarity() {
        // Polarity is 1 exactly when getOrientation returns 0, that is for orientation codes 0, 1
        // and 3.
        return this.getOrientation() == 0 ? 1 : 0;
    }

    @Override
    public int getOrientation() {
        // Codes 1 and 3 fold into 0; other codes pass through unchanged, so 2 stays 2.
        int ori = this.orientationCode;
        return (ori == 1 || ori == 3) ? 0 : ori;
    }

    @Override
    public void setFlipped(boolean flipped) {
        super.setFlipped(flipped);
    }

    @Override
    public void setData(byte[] data) {
        super.setData(data);
    }
}
