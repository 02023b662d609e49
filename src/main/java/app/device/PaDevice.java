/*
 * Adds a PA on/off state to BaseDevice: the state is written into each command packet, can be set
 * from a JSON "enablePA" key, and each accepted change rebuilds the profile-derived decoder,
 * window and filter.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public class PaDevice extends BaseDevice {
    public int paSkipCount = 1;
    public boolean paEnabled;

    @Override
    public final byte[] buildCommand(int index) {
        byte[] packet = super.buildCommand(index);

        if (packet != null) {
            // For short packets the state is bit 0x40 of byte 2; for long packets byte 2 is
            // written back unchanged and the state goes into byte 21.
            int flags = packet[2];

            if (!longPacket) {
                flags = paEnabled ? (flags | 0x40) : (flags & ~0x40);
            } else {
                packet[20] = (byte) 1;
                packet[21] = paEnabled ? (byte) 1 : (byte) 0;
                // Byte 5 is zeroed before summing bytes 0 to 23 and then set to the negated sum,
                // so the 24 bytes add up to 0 modulo 256; a sum of 0x13 stores 0xED.
                packet[5] = (byte) 0;
                int sum = 0;

                for (int i = 0; i < 24; i++)
                    sum += packet[i];

                packet[5] = (byte) (0 - sum);
            }

            packet[2] = (byte) flags;
        }

        return packet;
    }

    public final void setPaEnabled(boolean enabled) {
        // Re-applying the current state is allowed only while paSkipCount lasts
        if (enabled == paEnabled) {
            // paSkipCount starts at 1, so one repeated call with the current state still rebuilds
            // everything; later repeats return at once.
            if (paSkipCount <= 0)
                return;

            paSkipCount--;
        }

        paEnabled = enabled;
        BaseProfile profile = (BaseProfile) this.profile;
        profile.setPaEnabled(enabled);
        display = (FrameDecoder) profile.createBuffer();
        chart = (ImageProcessor) profile.createWindow();
        scale = (SignalFilter) profile.createFilter();
        fold();
        setCenter(profile.exposure.width / 2);
        quality = profile.getDefaultMode();
    }

    @Override
    public final void applySettings(JSONObject settings) {
        try {
            // A missing or null key leaves the state alone; 0 disables, any other integer enables,
            // and super.applySettings runs even after a JSONException.
            if (!settings.isNull("enablePA")) {
                if (settings.getInt("enablePA") == 0) {
                    setPaEnabled(false);
                } else {
                    setPaEnabled(true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.applySettings(settings);
    }
}
