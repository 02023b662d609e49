/*
 * Switches a device session between the modes of a switchable profile and reports the current mode
 * level in status frames. Incoming 512-byte packets and 0x5A 0xA5 headers carry a mode number.
 * When that number differs from currentMode, sendSupplyCommand builds a fresh session for that
 * mode and copies its display, scaling and packet builders into this handler. setModeLevel queues
 * five status frames, which readReply and appendStatus append to replies until the count runs out.
 * Primary and secondary commands are built only on every fifth phase.
 */
package app.device;

public class ModemHandler extends BaseDevice {
    public int level;            /* 0 or 1 */
    public int pendingCount;     /* status packets queued */
    public int currentMode;

    /**
     * Synchronized, so two mode switches started from onPacket or onHeader cannot interleave on
     * this handler; the builders of the new session are adopted before fold runs.
     */
    public final synchronized void sendSupplyCommand(int mode) {
        currentMode = mode;
        SwitchableProfile s = (SwitchableProfile)profile;
        s.selectProfile(mode);
        BaseDevice other = (BaseDevice) s.createSession();
        other.setEnabled(true);
        display = other.display;
        reorder = other.reorder;
        chart = other.chart;
        scale = other.scale;
        polarity = other.getPolarity();
        channelFlags = other.channelFlags;
        // The iso value of this handler's primary builder carries into the new session's primary
        // builder, while this handler keeps its own primaryBuilder.
        other.primaryBuilder.iso = primaryBuilder.iso;
        packetBuilder = other.packetBuilder;
        primaryBuilder.ready = true;
        packetBuilder2 = other.packetBuilder2;
        fold();
        channelFlags.loaded = true;
        primaryBuilder.ready = true;
        secondaryBuilder.dirty = true;
        BaseProfile p = (BaseProfile)profile;
        // device types 5 to 7 switch the new session off when their setting is off
        boolean enable = switch (deviceType) {
            case 5, 6 -> p.profileSettings.enabled;
            case 7 -> p.profileSettings.ready;
            default -> true;
        };
        if (!enable) other.setActive(false);
    }

    @Override
    public byte[] buildPrimaryCommand(int phase) {
        // Only phases divisible by five produce a packet, so phases 0, 5 and 10 build one while
        // phases 1 to 4 return null.
        if (phase % 5 != 0) return null;
        // With the active profile enabled, its length becomes a relative base value; when it is
        // disabled, an absolute base of 0 is used.
        if (((SwitchableProfile)profile).activeProfile.isEnabled()) {
            int pw = ((SwitchableProfile)profile).activeProfile.getLength();
            primaryBuilder.relative = true;
            primaryBuilder.baseValue = pw;
        } else {
            primaryBuilder.relative = false;
            primaryBuilder.baseValue = 0;
        }
        return this.extended ? primaryBuilder.buildLongPacket() : primaryBuilder.buildShortPacket();
    }

    @Override
    public byte[] buildSecondaryCommand(int phase) {
        // Same five-phase gating as the primary command; fillGate runs on the builder after count
        // and reversed are set.
        if (phase % 5 != 0) return null;
        if (((SwitchableProfile)profile).activeProfile.isEnabled()) {
            int pw = ((SwitchableProfile)profile).activeProfile.getLength();
            secondaryBuilder.reversed = true;
            secondaryBuilder.count = pw;
        } else {
            secondaryBuilder.reversed = false;
            secondaryBuilder.count = 0;
        }
        fillGate(secondaryBuilder);
        return this.extended ? secondaryBuilder.buildLongPacket() : secondaryBuilder.buildShortPacket();
    }

    public final void setModeLevel(int v) {
        // Values other than 0 or 1 are ignored and leave the queued count unchanged.
        if (v < 0 || v > 1) return;
        // Each call resets the queue to five frames, so repeated calls do not add up.
        pendingCount = 5;
        level = v;
    }

    public final byte[] buildStatusFrame() {
        byte[] f = null;
        if (this.extended) {
            // Each frame built takes one off pendingCount; once the count reaches 0, the method
            // returns null.
            if (pendingCount > 0) {
                pendingCount--;
                f = new byte[] {(byte)0x55,(byte)0xAA,(byte)0xFF,(byte)0x00,(byte)12,(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x01,(byte)(level&3),(byte)0x00,(byte)0x00};
                // byte 5 makes the frame bytes sum to zero
                f[5] = 0; int s=0; for(int i=0;i<12;i++) s+=f[i]; f[5]=(byte)((0-s)&0xFF);
            }
        } else {
            if (pendingCount > 0) {
                pendingCount--;
                f = new byte[] {(byte)0x57,(byte)0x75,(byte)0x00,(byte)0x00};
                f[2] = (byte)(level&3);
            }
        }
        return f;
    }

    @Override
    public final byte[] readReply(int n) {
        return ProfileBase.concat(super.readReply(n), buildStatusFrame());
    }
    @Override
    public final byte[] appendStatus(int n) {
        byte[] a = super.appendStatus(n);
        int alen = (a!=null) ? a.length : 0;
        byte[] sf = buildStatusFrame();
        // When both parts are null, the result is an empty array rather than null.
        byte[] r = new byte[(sf!=null) ? alen + sf.length : alen];
        if (a!=null) System.arraycopy(a,0,r,0,a.length);
        if (sf!=null) System.arraycopy(sf,0,r,alen,sf.length);
        return r;
    }

    @Override
    public final void onPacket(byte[] data) {
        if (data.length == 512) {
            // Byte 8 is read unsigned, so any value from 0 to 255 counts as a mode, and a change
            // triggers the switch before the packet is passed on.
            int g = data[8]&0xFF;
            if (currentMode != g) { sendSupplyCommand(g); if (host != null) host.sendStatus(true); }
        }
        super.onPacket(data);
    }
    @Override
    public final void onHeader(byte[] misc) {
        if (misc.length >= 4 && misc[0] == (byte)0x5A && misc[1] == (byte)0xA5) {
            // Bit 0x40 of byte 2 selects mode 1, so 0x45 gives 1 and 0x05 gives 0; shorter or
            // unmarked headers go straight to the superclass.
            int g = (misc[2]&0x40) != 0 ? 1 : 0;
            if (currentMode != g) { sendSupplyCommand(g); if (host != null) host.sendStatus(true); }
        }
        super.onHeader(misc);
    }
}
