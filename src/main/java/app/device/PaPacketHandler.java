/*
 * Extends the modem handler so that command frames carry a PA flag, which a JSON setting can
 * switch on or off. Every override reaches the active sub-profile by casting this.profile to
 * SwitchableProfile, so profile must be one. applySettings updates paEnabled and reapplies the
 * current mode. applyPaChecksum then writes paEnabled into each frame the base class returns, and
 * the two build methods set PA-mode fields on the shared command objects before delegating.
 */
package app.device;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modem handler that adds PA flag handling to the base command frames.
 */
public final class PaPacketHandler extends ModemHandler {

    // PA enabled state
    public boolean paEnabled;
    
    /**
     * Patches the frame only when the active sub-profile has a secondary motor and the base call
     * returned a frame; otherwise the base result is returned as is.
     */
    @Override
    public final byte[] applyPaChecksum(int command) {
        final DeviceSettings s = ((SwitchableProfile)this.profile).activeProfile;
        byte[] result = super.applyPaChecksum(command);

        if (s.hasSecondaryMotor() && result != null) {
            if (this.longFrame) {
                result[20] = 0x01;
                result[21] = paEnabled ? (byte)0x01 : (byte)0x00;  // PA bit
                
                // Byte 5 is zeroed so its old value stays out of the sum, then set so the first 24
                // bytes total 0 mod 256; for example, other bytes summing to 300 give (byte)-300 =
                // -44.
                result[5] = (byte) 0x00;

                // checksum byte makes the first 24 bytes sum to zero
                int checksum = 0;
                for (int i = 0; i < 24; i++) {
                    checksum += result[i];
                }
                result[5] = (byte) (0 - checksum);
            } else {
                // PA bit in byte 2
                if (paEnabled) {
                    result[2] |= 0x40;  // Set PA bit
                } else {
                    // 0xBF is the complement of 0x40, so only bit 6 is cleared.
                    result[2] &= (byte) 0xBF;  // Clear PA bit
                }
            }
        }
        return result;
    }

    /**
     * Both branches write both fields, so nothing from an earlier profile lingers; a PA-mode width
     * of 128 gives baseValue 128.
     */
    @Override
    public final byte[] buildPrimaryCommand(int level) {
        if (((SwitchableProfile)this.profile).activeProfile.usesPaMode()) {
            int cmd = ((SwitchableProfile)this.profile).activeProfile.getWidth();
            this.primaryCommand.relative = true;
            this.primaryCommand.baseValue = cmd;
        } else {
            this.primaryCommand.relative = false;
            this.primaryCommand.baseValue = 0;
        }
        return super.buildPrimaryCommand(level);
    }

    @Override
    public final byte[] buildSecondaryCommand(int level) {
        if (((SwitchableProfile)this.profile).activeProfile.usesPaMode()) {
            int cmd = ((SwitchableProfile)this.profile).activeProfile.getWidth();
            this.secondaryCommand.reversed = true;
            this.secondaryCommand.count = cmd;
        } else {
            this.secondaryCommand.reversed = false;
            this.secondaryCommand.count = 0;
        }
        return super.buildSecondaryCommand(level);
    }

    @Override
    public final void applySettings(JSONObject settings) {
        try {
            // An absent or null key leaves PA unchanged; a non-integer value throws JSONException,
            // which is caught below.
            if (!settings.isNull("enablePA")) {
                int paValue = settings.getInt("enablePA");
                if (paValue == 0) {
                    // Zero disables PA
                    DeviceSettings s = ((SwitchableProfile)this.profile).activeProfile;
                    if (s.hasSecondaryMotor()) {
                        this.paEnabled = false;
                        ((BaseProfile)s).setPaEnabled(false);
                        this.applyMode(this.currentMode);
                    }
                } else {
                    // Any other value enables PA
                    DeviceSettings s = ((SwitchableProfile)this.profile).activeProfile;
                    if (s.hasSecondaryMotor()) {
                        this.paEnabled = true;
                        ((BaseProfile)s).setPaEnabled(true);
                        this.applyMode(this.currentMode);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the PA handling threw.
        super.applySettings(settings);
    }
}
