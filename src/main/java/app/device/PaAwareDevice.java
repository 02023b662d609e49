/*
 * Extends the USB device with a PA switch. Toggling it rebuilds block sizes, decoders, chart and
 * packet builders from the profile, then takes most of them from a freshly created and activated
 * model. applyConfig drives the switch from the enablePA key of a JSON configuration before the
 * parent applies the rest. buildPacket alters byte 5 of each packet while PA is on. The profile
 * must be a PaoProfile, since every step casts it.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public class PaAwareDevice extends UsbDevice2 {
    public boolean paEnabled;
    public int retryCount;

    public PaAwareDevice() {
        this.paEnabled = false;
        // A retryCount of 1 lets one call that repeats the current state still go through.
        this.retryCount = 1;
    }

    public final void setPaEnabled(boolean enabled) {
        // Runs when the state changes or retries remain, and a repeat of the current state spends
        // one retry. On a new device, setPaEnabled(false) rebuilds and drops retryCount to 0. A
        // second setPaEnabled(false) then does nothing, and setPaEnabled(true) rebuilds without
        // touching the count.
        if (enabled != this.paEnabled || this.retryCount > 0) {
            if (enabled == this.paEnabled) {
                --this.retryCount;
            }

            this.paEnabled = enabled;
            ((PaoProfile)this.profile).setPaoEnabled(enabled);
            this.usbWorker.setBlockCount(((PaoProfile)this.profile).table.width);
            this.primaryBlocks = ((PaoProfile)this.profile).table.width;
            this.secondaryBlocks = 32;
            this.scale = ((PaoProfile)this.profile).createConfig();
            this.chart = (ImageProcessor) ((PaoProfile)this.profile).createFilter();
            this.reorder = new FrameReorder();
            this.display = (FrameDecoder) ((PaoProfile)this.profile).createBuffer();
            this.mirrored = ((PaoProfile)this.profile).isMirrored();
            this.sequenceNumber = ((PaoProfile)this.profile).table.width;
            this.streamCount = ((PaoProfile)this.profile).getStreamCount();
            UsbDevice2 fullInfo = (UsbDevice2)((PaoProfile)this.profile).createModel();

            // Any exception from setActive is discarded, so the copy below runs with whatever
            // fullInfo holds.
            try {
                fullInfo.setActive(true);
            } catch (Exception ignored) {
            }

            // These replace the display, reorder, chart, scale and stream count set above with the
            // activated model's values.
            this.display = fullInfo.display;
            this.reorder = fullInfo.reorder;
            this.chart = fullInfo.chart;
            this.scale = fullInfo.scale;
            this.streamCount = fullInfo.streamCount;
            this.channelFlags = fullInfo.channelFlags;
            this.packetBuilder = fullInfo.packetBuilder;
            this.packetBuilder2 = fullInfo.packetBuilder2;
            fold();
            this.flags.enabled = true;
            this.packet.ready = true;
            this.packet2.dirty = true;
            boolean fix = false;
            BaseProfile base = (BaseProfile)this.profile;
            // Modes 5 and 6 take the settings' enabled flag, mode 7 takes its ready flag, and any
            // other mode counts as true. A false result sends connectionCallback(false) to
            // fullInfo.
            switch (this.mode) {
                case 5:
                case 6:
                    fix = base.profileSettings.enabled;
                    break;
                case 7:
                    fix = base.profileSettings.ready;
                    break;
                default:
                    fix = true;
            }

            if (!fix) {
                fullInfo.connectionCallback(false);
            }
        }
    }

    @Override
    public final void applyConfig(JSONObject config) {
        try {
            // isNull is also true for a missing key, so a config without enablePA leaves the state
            // alone. A value of 0 disables and any other integer enables. A JSONException is only
            // printed, and super.applyConfig still runs after it.
            if (!config.isNull("enablePA")) {
                int state = config.getInt("enablePA");
                if (state == 0) {
                    this.setPaEnabled(false);
                } else {
                    this.setPaEnabled(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.applyConfig(config);
    }

    @Override
    public final byte[] buildPacket(int level) {
        byte[] packet = super.buildPacket(level);
        // Assumes the parent's packet has at least six bytes. With PA on, byte 5 becomes 3
        // whatever level was passed.
        if (this.paEnabled) {
            packet[5] = 3;
        }

        return packet;
    }
}
