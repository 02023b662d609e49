/*
 * Tracks the state a camera device reports and turns queued requests into short command packets.
 * parsePacket pulls the last framed message out of incoming bytes, fills the public fields from
 * it, and tells the manager when the enabled flag or the state code changes. setZoom and
 * requestSend mark a command as pending, and buildPacket emits it, repeating it while sendCount
 * lasts. setEnhance and setDynamicRange force a repeated value through by sending a different one
 * first, and pollPacket replays the requested value after the next packet.
 */
package app.device;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraSettings extends BaseDevice {

    /**
     * Set from bit 7 of frame byte 2 in parsePacket; sendFlag falls back to this value when a
     * burst ends.
     */
    public boolean enabled;
    public int batteryLevel;
    public int mode;
    public boolean harmonic;
    public int gainRaw;
    public int stateCode;
    public boolean sendFlag;
    /**
     * Packets still to be sent with the requested sendFlag; requestSend sets it to 8 and
     * buildPacket counts it down.
     */
    public int sendCount;
    public int zoomLevel;
    /**
     * While false, buildPacket returns null; setZoom and requestSend set it, and buildPacket
     * clears it on the packet built with sendCount already at zero.
     */
    public boolean zoomPending;
    public boolean enhanceOn;
    /**
     * Value and flag that pollPacket replays through setEnhance after a forced toggle.
     */
    public boolean pendingEnhance;
    public boolean enhancePending;
    public int dynamicRange;
    /**
     * Value and flag that pollPacket replays through setDynamicRange after a forced change.
     */
    public int pendingRange;
    public boolean rangePending;
    
    @Override
    public void onTick(final int value) {
    }
    
    @Override
    public boolean isBusy() {
        // Busy while the device reports disabled, or while a request with the flag cleared still
        // has packets left to send.
        return !this.enabled || (!this.sendFlag && this.sendCount > 0);
    }
    
    @Override
    public void setZoom(final int zoomLevel) {
        // Only 0 to 3 is accepted, matching the two-bit mask in buildPacket; other values are
        // ignored.
        if (zoomLevel >= 0 && zoomLevel <= 3) {
            this.zoomLevel = zoomLevel;
            // A command already pending keeps the flag that requestSend set; otherwise the flag
            // mirrors the current enabled state.
            if (!this.zoomPending) {
                this.sendFlag = this.enabled;
            }
            this.zoomPending = true;
        }
    }
    
    @Override
    public void zoomOut() {
        // Steps down from the reported mode, not from the pending zoom level; at mode 0 nothing
        // happens.
        if (this.mode > 0) {
            this.setZoom(this.mode - 1);
        }
    }
    
    @Override
    public void toggleEnabled() {
        this.requestSend(!this.enabled);
    }
    
    @Override
    public void requestSend(final boolean sendFlag) {
        this.sendFlag = sendFlag;
        // Trace: buildPacket sends eight packets with this flag, then a ninth with the flag reset
        // to enabled, then returns null.
        this.sendCount = 8;
        // Queues the current mode as the zoom value, so a packet goes out even when no zoom was
        // requested.
        if (!this.zoomPending) {
            this.zoomLevel = this.mode;
            this.zoomPending = true;
        }
    }
    
    @Override
    public boolean isHarmonic() {
        return this.harmonic;
    }
    
    @Override
    public int getGain() {
        // Rounds down to a multiple of ten by integer division; a raw gain of 57 gives 50.
        return (byte)(this.gainRaw / 10 * 10 & 0xFF);
    }
    
    @Override
    public int getMode() {
        return this.mode;
    }
    
    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
    
    @Override
    public int getBatteryLevel() {
        return this.batteryLevel;
    }
    
    @Override
    public byte[] buildPacket(final int index) {
        if (!this.zoomPending) {
            return null;
        }
        // Reaching zero here means this is the last packet of the burst, so the pending flag is
        // cleared before the packet is built.
        if (this.sendCount <= 0) {
            this.zoomPending = false;
        }
        final byte[] packet = { 90, -91, 0, 0 };
        if (this.sendCount > 0) {
            --this.sendCount;
        }
        else {
            this.sendFlag = this.enabled;
        }
        if (this.sendFlag) {
            final byte[] flagPacket = packet;
            final int flagIndex = 2;
            // Bit 7 of byte 2 carries sendFlag and its low two bits carry the zoom level; a set
            // flag with zoom 2 gives 0x82.
            flagPacket[flagIndex] |= (byte)128;
        }
        final byte[] zoomPacket = packet;
        final int zoomIndex = 2;
        zoomPacket[zoomIndex] |= (byte)(this.zoomLevel & 0x3 & 0xFF);
        final int lastIndex = 3;
        packet[lastIndex] |= 0;
        return packet;
    }
    
    @Override
    public byte[] pollPacket(final int index) {
        final byte[] packet = super.pollPacket(index);
        if (packet != null) {
            if (this.enhancePending) {
                // Runs only after the base class has produced a packet, so the forced value goes
                // out before the requested one is restored.
                this.setEnhance(this.pendingEnhance);
                this.enhancePending = false;
            }
            if (this.rangePending) {
                this.setDynamicRange(this.pendingRange);
                this.rangePending = false;
            }
        }
        return packet;
    }
    
    @Override
    public void setDynamicRange(final int range) {
        if (range != this.dynamicRange) {
            super.setDynamicRange(range);
            this.dynamicRange = range;
        }
        else {
            // same value again: send a different one now and the requested one on the next poll
            this.rangePending = true;
            this.pendingRange = range;
            // With dynamicRange 3, a request for 3 sends 4 and stores 4 with 3 pending; the next
            // poll finds that 3 differs from 4 and sends 3.
            super.setDynamicRange(++this.dynamicRange);
        }
    }
    
    @Override
    public void setEnhance(final boolean on) {
        if (on != this.enhanceOn) {
            super.setEnhance(on);
            this.enhanceOn = on;
        }
        else {
            // same value again: send the opposite now and the requested one on the next poll
            this.enhancePending = true;
            this.pendingEnhance = on;
            // enhanceOn flips before the call, so the replayed value differs from it and takes the
            // first branch.
            super.setEnhance(this.enhanceOn = !this.enhanceOn);
        }
    }
    
    @Override
    public void applySettings(final JSONObject jsonObject) {
        try {
            // Keys are applied in this order; a JSONException prints its trace, and every key
            // after the failing one is skipped.
            if (!jsonObject.isNull("gain")) {
                Integer.parseInt(jsonObject.getString("gain"));
            }
            if (!jsonObject.isNull("harmonic")) {
                final boolean on = Integer.parseInt(jsonObject.getString("harmonic")) == 1;
                // setEnhance runs only when the requested harmonic value differs from the one last
                // parsed from the device.
                if (this.harmonic != on) {
                    this.setEnhance(on);
                }
            }
            if (!jsonObject.isNull("dr")) {
                this.setDynamicRange(Integer.parseInt(jsonObject.getString("dr")));
            }
            if (!jsonObject.isNull("enhance")) {
                this.setEnhanceMode(Integer.parseInt(jsonObject.getString("enhance")));
            }
            if (!jsonObject.isNull("focus")) {
                this.setFocus(Integer.parseInt(jsonObject.getString("focus")));
            }
            if (!jsonObject.isNull("zoom")) {
                this.setZoom(Integer.parseInt(jsonObject.getString("zoom")));
            }
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
    
    @Override
    public void parsePacket(final byte[] data) {
        final boolean wasEnabled = this.enabled;
        final int oldStateCode = this.stateCode;
        boolean found = false;
        byte[] frame = data;
        // Input shorter than 12 bytes leaves every field unchanged, so no notification follows.
        if (data.length >= 12) {
            // Starting at length - 12 means any frame found has at least 12 bytes, and scanning
            // backwards picks the last header in the buffer.
            final int length = data.length;
            // scan backwards for the 0xAB 0xBA frame header
            for (int i = length - 12; i >= 0; --i) {
                if (data[i] == -85) {
                    final byte[] source = frame;
                    final int next = i + 1;
                    final int marker = -70;
                    if (source[next] == (byte)marker) {
                        // The copy runs from the header to the end of the input, so the frame
                        // offsets below count from the header.
                        final byte[] copy = new byte[length - i];
                        for (int j = 0; j < copy.length; ++j) {
                            copy[j] = data[i + j];
                        }
                        frame = copy;
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                if ((frame[2] & 0x80) != 0x0) {
                    this.enabled = true;
                }
                else {
                    this.enabled = false;
                }
                // Maps the low six bits (0 to 63) onto 30 to 105 with rounding: 0 gives 30, 21
                // gives 55, and 63 gives 105.
                this.batteryLevel = (int)(30.0 + (frame[4] & 0x3F) / 63.0 * 75.0 + 0.5);
                // Only the low two bits are kept, so mode stays within 0 to 3, the range setZoom
                // accepts.
                this.mode = (frame[5] & 0x3);
                if (frame[6] != 0) {
                    this.harmonic = true;
                }
                else {
                    this.harmonic = false;
                }
                this.gainRaw = (frame[7] & 0xFF);
                this.stateCode = (frame[3] & 0xFF);
            }
        }
        // Compares with the values saved on entry, and notifies only on a change and only when a
        // manager is attached.
        if (wasEnabled != this.enabled && this.manager != null) {
            this.manager.sendConnectionState(this.enabled);
        }
        final int newStateCode = this.stateCode;
        if (oldStateCode != newStateCode && this.manager != null) {
            // The new state code travels to the main side as arg1.
            final Message message = new Message();
            message.what = 8004;
            message.arg1 = newStateCode;
            this.manager.sendMessageToMain(message);
        }
    }
}
