/*
 * Keeps the colour-box and PW-gate settings (as the panel comment names them) as packed bytes,
 * turns them into device command packets, and turns decoded frames into page records for the host.
 * Each setter checks or clamps its input, writes encoded bytes into bcState or bdState, marks
 * bcChanged or bdChanged, and copies the plain value into the BaseProfile and to
 * DeviceSettings.listener. buildPacket appends a 32-byte colour-box block and a 16-byte gate block
 * only when that block's flag is set and exposureMode % 10 is 0, then clears the flag.
 * parseResponse reads the same state back to build the mode 5, 6 or 7 payloads. loadJson and
 * onEnabled replay stored values through the setters, so the state bytes and the profile stay in
 * step.
 */
package app.device;

import app.curl.CurlSettings;
import app.curl.PageData;
import app.curl.PageRecord;
import app.curl.PageSnapshot;
import app.curl.PowerData;
import app.curl.CurlPixelSource;
import imaging.blur.BlurProcessor;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.DrawUtil;

/**
 * Extends BaseDevice with two state blocks, and setMode picks which payload parseResponse builds:
 * 5, 6 or 7, or a plain page for 0 and 1.
 */
public class ColorSettings extends BaseDevice {
    // 由 setMode 设置：模式 0/1 为 0，模式 5/6 为 2，模式 7 为 3
    public int modeLevel;
    /**
     * setMode(5) sets this to 0 and setMode(6) sets it to 1, then sends it as the trigger byte
     * through setBcTrigger. Modes 0, 1 and 7 leave it unchanged. tagPacket uses its own local of
     * the same name, not this field.
     */
    public int subMode;
    /**
     * Holds the previous mode-5 frame after median filtering and blending. parseResponse blends
     * the next frame against it and then replaces it. When a frame of a different length arrives,
     * that frame becomes the history unblended.
     */
    public byte[] lastColorData = null;
    /**
     * Same history as lastColorData, but for mode 6 and holding unsigned power values.
     */
    public byte[] lastPowerData = null;
    /**
     * The setters that change packet bytes set these flags. buildPacket clears a flag only when it
     * actually emits that block, so a change waits for an exposureMode with remainder 0.
     */
    public boolean bcChanged;
    public boolean bdChanged;
    public final BcState bcState = new BcState();
    public final BdState bdState = new BdState();

    public final void setBcGain(int val) {
        // Only the low byte goes into the packet, while the profile keeps the full int. For
        // example, 300 sends 44 but stores 300.
        bcState.gain = (byte) (val & 0xFF);
        bcChanged = true;
        ((BaseProfile) profile).bcGain = val;
        // The listener is a static field, so one listener serves every instance. Notification is
        // skipped when it is null.
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", val);
            listener.onSettingChanged("bc_gain", field);
        }
    }

    /**
     * Input that breaks a rule is dropped with no change and no notification: start below 0, end
     * past the last column, or a span end - start + 1 outside 16..64. The span check also rejects
     * end < start. On success the 16 lineData entries become evenly spaced column indices from
     * start to end.
     */
    public void setBcLineRange(int start, int end) {
        if (start < 0) return;
        if (end > profile.exposure.width - 1) return;
        int total = end - start + 1;
        if (total < 16) return;
        if (total > 64) return;

        bcState.lineData[0] = (byte) (start & 0xFF);
        bcState.lineData[15] = (byte) (end & 0xFF);
        // Example: start 0 and end 20 give step 20/15 ≈ 1.333. Entry 1 is (int)(1.333 + 0.5) = 1,
        // entry 2 is (int)(2.667 + 0.5) = 3, entry 14 is (int)(18.667 + 0.5) = 19, and entries 0
        // and 15 are exactly 0 and 20. Because the span is at least 16, step is at least 1, so
        // entries strictly increase while they stay below 256. The interpolation in parseResponse
        // relies on this.
        float step = (end - start) / 15.0f;
        for (int i = 1; i <= 14; i++) {
            bcState.lineData[i] = (byte) ((int) (i * step + start + 0.5) & 0xFF);
        }
        bcChanged = true;

        ((BaseProfile) profile).bcLineStart = start;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", start);
            listener.onSettingChanged("COLOR_BC_LINE_START", field);
        }

        ((BaseProfile) profile).bcLineEnd = end;
        listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", end);
            listener.onSettingChanged("COLOR_BC_LINE_END", field);
        }
    }

    public void setBcSteer(int val) {
        DeviceSettings camera = profile;
        byte steer = 0;
        // Without the exposure table's invertFlag the steer is forced to 0. The stored value is then
        // 0, not the caller's value.
        if (!camera.exposure.invertFlag) val = 0;
        // Maps the value to the steer byte: positive gives 1, zero gives 2, and negative leaves 0.
        // parseResponse turns these back into curvature 7, 0 and -7.
        if (val >= 0) {
            if (val > 0) {
                steer = 1;
            } else {
                steer = 2;
            }
        }
        bcState.steer = steer;
        bcChanged = true;

        ((BaseProfile) camera).bcSteer = val;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", val);
            listener.onSettingChanged("COLOR_BC_STEER", field);
        }
    }

    /**
     * Start is clamped into 20..height-17 before the volume checks. The call is then dropped if
     * vol exceeds height / 3 (rounded down) or if start + vol reaches height - 16. When start has
     * been clamped to height - 17, any vol of 1 or more fails the second check.
     */
    public final void setBcStartVolume(int start, int vol) {
        if (start < 20) {
            start = 20;
        } else if (start >= profile.exposure.height - 16) {
            start = (profile.exposure.height - 16) - 1;
        }

        if (vol > profile.exposure.height / 3) return;
        if (start + vol >= profile.exposure.height - 16) return;

        // Both values are halved and offset so they fit in one byte, and getStartOffset and
        // getEndOffset undo this, rounding down to even. Example: start 101 and vol 61 give codes
        // 48 and 34, which read back as (48 + 2) * 2 = 100 and (34 - 4) * 2 = 60.
        bcState.lineStartCode = (byte) ((start / 2 - 2) & 0xFF);
        bcState.lineEndCode = (byte) ((vol / 2 + 4) & 0xFF);
        bcChanged = true;

        // The focus byte is derived again from the steer-table entry nearest the middle of the
        // range. This overwrites any focus set earlier, and its bc_Focus notification comes before
        // the start and volume notifications. Callers that restore a stored focus must set it
        // after this call.
        setBcFocus(findNearestSteer(start, vol));

        ((BaseProfile) profile).bcStartVolume = start;
        // The profile and the listener get the clamped start, not the caller's value.
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", start);
            listener.onSettingChanged("COLOR_BC_START_POINT", field);
        }

        ((BaseProfile) profile).bcVolume = vol;
        listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", vol);
            listener.onSettingChanged("COLOR_BC_VOLUME", field);
        }
    }

    /**
     * The focus is a steerTable index, and parseResponse looks up steerTable[focus & 0xFF]. Values
     * above 255 therefore wrap.
     */
    public final void setBcFocus(int val) {
        bcState.focus = (byte) (val & 0xFF);
        bcChanged = true;

        ((BaseProfile) profile).bcFocus = val;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", val);
            listener.onSettingChanged("bc_Focus", field);
        }
    }

    /**
     * Unlike the other setters, this one does not mask the value, copy it into the profile or
     * notify the listener. setMode uses it to send subMode.
     */
    public final void setBcTrigger(int val) {
        bcState.trigger = (byte) val;
        bcChanged = true;
    }

    /**
     * Start is clamped into 20..height-17, as for the colour box. The volume, however, is clamped
     * to 16..255 instead of rejected, so this call always updates the state.
     */
    public final void setBdStartVolume(int start, int vol) {
        if (start < 20) {
            start = 20;
        } else if (start > (profile.exposure.height - 1) - 16) {
            start = (profile.exposure.height - 1) - 16;
        }

        if (vol > 255) {
            vol = 255;
        } else if (vol < 16) {
            vol = 16;
        }

        // The start is halved to fit in a byte, so an odd value loses 1. parseResponse doubles it
        // back; for example, 121 is stored as 60 and read as 120.
        bdState.startPoint = (byte) ((start / 2) & 0xFF);
        bdState.volume = (byte) (vol & 0xFF);
        bdChanged = true;

        // getBdVolumeIndex reads the volume byte written just above, so this line must come after
        // it. The focus search therefore receives the volume divided by the channel divisor, not
        // vol itself.
        int idx = findNearestSteer(start, getBdVolumeIndex());
        setBdFocusPos(idx);

        ((BaseProfile) profile).bdStartPoint = start;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", start);
            listener.onSettingChanged("COLOR_BD_START_POINT", field);
        }

        ((BaseProfile) profile).bdVolume = vol;
        listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", vol);
            listener.onSettingChanged("COLOR_BD_VOLUME", field);
        }
    }

    /**
     * Mode 7 in parseResponse reads steerTable at this index as its single weight.
     */
    public final void setBdFocusPos(int val) {
        bdState.focusPos = (byte) (val & 0xFF);
        bdChanged = true;

        ((BaseProfile) profile).bdFocusPos = val;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", val);
            listener.onSettingChanged("COLOR_BD_FOCUS_POS", field);
        }
    }

    /**
     * Notifies no listener and, being private, is called only from loadJson and onEnabled. It
     * passes the value on to BaseProfile.setDynamicRange.
     */
    private void setBdDynamicRange(int val) {
        bdState.dynamicRange = (byte) (val & 0xFF);
        bdChanged = true;

        ((BaseProfile) profile).setDynamicRange(val);
    }

    /**
     * Mode 7 in parseResponse passes the unsigned gain byte on as pwData.segments.
     */
    public final void setBdGain(int val) {
        bdState.gain = (byte) (val & 0xFF);
        bdChanged = true;

        ((BaseProfile) profile).bdGain = val;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", val);
            listener.onSettingChanged("COLOR_BD_GAIN", field);
        }
    }

    /**
     * The angle is kept as a full int and does not set bdChanged, because buildPacket never writes
     * it. parseResponse passes it on as pwData.colors in mode 7.
     */
    public final void setBdAngle(int val) {
        bdState.angle = val;

        ((BaseProfile) profile).bdAngle = val;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", val);
            listener.onSettingChanged("COLOR_BD_ANGLE", field);
        }
    }

    /**
     * Positions outside 0..width-1 are ignored without notification. setGatePosition then copies
     * the old position unchanged.
     */
    public void setBdLinePos(int val) {
        if (val < 0) return;
        if (val >= profile.exposure.width) return;

        bdState.linePos = (byte) (val & 0xFF);
        bdChanged = true;

        ((BaseProfile) profile).bdLinePos = val;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String text = DrawUtil.toText("", val);
            listener.onSettingChanged("COLOR_BD_LINE_POS", text);
        }
    }

    public void setBdSteerIndex(int steerIndex) {
        DeviceSettings camera = profile;
        byte dir = 0;
        // This uses the same mapping as setBcSteer: no invertFlag forces 0, positive gives 1, zero
        // gives 2, negative gives 0.
        if (!camera.exposure.invertFlag) steerIndex = 0;
        if (steerIndex >= 0) {
            if (steerIndex > 0) {
                dir = 1;
            } else {
                dir = 2;
            }
        }
        // bdState gets the mapped code, while the profile stores the index, which is forced to 0
        // when invertFlag is off.
        bdState.steerCode = dir;
        bdChanged = true;

        ((BaseProfile) camera).bdSteerIndex = steerIndex;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            String field = DrawUtil.toText("", steerIndex);
            listener.onSettingChanged("COLOR_BD_STEER_INDEX", field);
        }
    }

    /**
     * Each key is read as a string and parsed as an int, and paired keys are applied only when
     * both are present. A JSONException skips the remaining keys, but super.loadJson still runs. A
     * NumberFormatException from a non-numeric string is not caught here, so super.loadJson does
     * not run in that case.
     */
    @Override
    public final void loadJson(JSONObject json) {
        try {
            if (!json.isNull("bc_gain"))
                setBcGain(Integer.parseInt(json.getString("bc_gain")));

            if (!json.isNull("COLOR_BC_LINE_START") && !json.isNull("COLOR_BC_LINE_END")) {
                int val = Integer.parseInt(json.getString("COLOR_BC_LINE_START"));
                setBcLineRange(val, Integer.parseInt(json.getString("COLOR_BC_LINE_END")));
            }

            if (!json.isNull("COLOR_BC_STEER"))
                setBcSteer(Integer.parseInt(json.getString("COLOR_BC_STEER")));

            if (!json.isNull("COLOR_BC_VOLUME") && !json.isNull("COLOR_BC_START_POINT")) {
                int vol = Integer.parseInt(json.getString("COLOR_BC_VOLUME"));
                // No bc_Focus key is read. After loading, the colour-box focus is whatever
                // setBcStartVolume derived, or unchanged if that call was rejected.
                setBcStartVolume(Integer.parseInt(json.getString("COLOR_BC_START_POINT")), vol);
            }

            if (!json.isNull("COLOR_BD_STEER_INDEX"))
                setBdSteerIndex(Integer.parseInt(json.getString("COLOR_BD_STEER_INDEX")));

            if (!json.isNull("COLOR_BD_START_POINT") && !json.isNull("COLOR_BD_VOLUME")) {
                int start = Integer.parseInt(json.getString("COLOR_BD_START_POINT"));
                setBdStartVolume(start, Integer.parseInt(json.getString("COLOR_BD_VOLUME")));
            }

            if (!json.isNull("COLOR_BD_LINE_POS"))
                setBdLinePos(Integer.parseInt(json.getString("COLOR_BD_LINE_POS")));

            if (!json.isNull("COLOR_BD_GAIN"))
                setBdGain(Integer.parseInt(json.getString("COLOR_BD_GAIN")));

            if (!json.isNull("COLOR_BD_ANGLE"))
                setBdAngle(Integer.parseInt(json.getString("COLOR_BD_ANGLE")));

            if (!json.isNull("COLOR_BD_DYNAMIC_RANGE"))
                setBdDynamicRange(Integer.parseInt(json.getString("COLOR_BD_DYNAMIC_RANGE")));

            // Applied last so that a stored focus position overrides the one setBdStartVolume
            // derived above.
            if (!json.isNull("COLOR_BD_FOCUS_POS"))
                setBdFocusPos(Integer.parseInt(json.getString("COLOR_BD_FOCUS_POS")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.loadJson(json);
    }

    /**
     * When enabled, replays the stored profile values through the setters. This rebuilds both
     * state blocks, raises both dirty flags and notifies the listener again. Disabling only
     * delegates to the base class.
     */
    @Override
    public final void onEnabled(boolean enabled) {
        super.onEnabled(enabled);
        if (!enabled) return;

        // All values are read into locals before any setter runs, because the setters write back
        // into these profile fields. setBcStartVolume overwrites bcFocus through setBcFocus, and
        // setBcSteer can store 0. Focus is replayed last so the stored value wins over the derived
        // one.
        BaseProfile settings = (BaseProfile) this.profile;
        int startVol = settings.bcStartVolume;
        int volume = settings.bcVolume;
        int lineStart = settings.bcLineStart;
        int lineEnd = settings.bcLineEnd;
        int gain = settings.bcGain;
        int steer = settings.bcSteer;
        int focus = settings.bcFocus;
        setBcStartVolume(startVol, volume);
        setBcLineRange(lineStart, lineEnd);
        setBcGain(gain);
        setBcSteer(steer);
        setBcFocus(focus);

        // The gate follows the same read-first order. Otherwise setBdStartVolume would overwrite
        // bdFocusPos, and clamp bdStartPoint and bdVolume, before they are read.
        settings = (BaseProfile) this.profile;
        int bdStart = settings.bdStartPoint;
        int bdVol = settings.bdVolume;
        int bdLine = settings.bdLinePos;
        int bdSteer = settings.bdSteerIndex;
        int bdGain = settings.bdGain;
        int bdAngle = settings.bdAngle;
        int dynamicRange = settings.bdDynamicRange;
        int focusPos = settings.bdFocusPos;
        setBdStartVolume(bdStart, bdVol);
        setBdSteerIndex(bdSteer);
        setBdLinePos(bdLine);
        setBdGain(bdGain);
        setBdAngle(bdAngle);
        setBdDynamicRange(dynamicRange);
        setBdFocusPos(focusPos);
    }

    /**
     * Does nothing, so the state blocks, dirty flags and frame history survive a stop.
     */
    @Override
    public final void onStop() {
    }

    // 查找最近的转向索引
    public final int findNearestSteer(int start, int vol) {
        // Scans the first count steerTable entries for the one nearest the range midpoint start +
        // vol / 2, scaled by 780000 / density. Example: a density of 7800 gives factor 100, so
        // start 100 and vol 60 give target 13000. Ties keep the lower index because the comparison
        // is strict. 0 is returned when count is 0 or every distance is at least 100000.
        int count = ((BaseProfile) profile).fields.count;
        float factor = 780000.0f / profile.exposure.computeDensity(channel);
        float target = (start + vol / 2) * factor;
        float minDist = 100000.0f;
        int nearest = 0;
        for (int i = 0; i < count; i++) {
            float dist = ((BaseProfile) profile).fields.steerTable[i] - target;
            if (dist < 0) dist = -dist;
            if (dist < minDist) {
                minDist = dist;
                nearest = i;
            }
        }
        return nearest;
    }

    // 取样容积按通道除数四舍五入
    public final int getBdVolumeIndex() {
        // Rounds to nearest by adding half the divisor before the integer division. For example,
        // volume 100 with divisor 8 gives (100 + 4) / 8 = 13, and with divisor 10 gives (100 + 5)
        // / 10 = 10. The volume byte is read unsigned, so 200 stays 200.
        return ((bdState.volume & 0xFF) + (profile.exposure.divisors[channel] / 2)) / profile.exposure.divisors[channel];
    }

    @Override
    public final boolean isNormalMode() {
        // Only modes 5, 6 and 7 report false. Every other value, including modes that setMode
        // ignores, counts as normal.
        switch (mode) {
            case 5:
            case 6:
                return false;
            case 7:
                return false;
            default:
                return true;
        }
    }

    /**
     * Raw bytes of the colour-box block as buildPacket sends them. lineData holds 16 column
     * indices, and the two codes hold the range encoded by setBcStartVolume.
     */
    public static final class BcState {
        public final byte lineData[] = new byte[16];
        public byte lineEndCode;
        public byte lineStartCode;
        public byte focus;
        public byte steer;
        public byte trigger;
        public byte gain;
    }

    /**
     * Raw bytes of the gate block. Every field except angle goes into the 16-byte gate packet.
     */
    public static final class BdState {
        public byte linePos;
        public byte steerCode;
        public byte startPoint;
        public byte volume;
        public byte dynamicRange;
        public byte focusPos;
        public int  angle;
        public byte gain;
    }

    @Override
    public final byte[] buildPacket(int exposureMode) {
        // The base packet always comes first. The colour-box and gate blocks are appended only
        // when exposureMode % 10 is 0 and their flag is set. Otherwise bcPacket and bdPacket stay
        // null and are passed to ProfileBase.concat as they are.
        byte[] bePacket = super.buildPacket(exposureMode);
        int groupIdx = exposureMode % 10;

        byte[] bcPacket = null;
        if (groupIdx == 0 && bcChanged) {
            // The flag is cleared as soon as the block is built. A setter that runs later sets it
            // again for the next eligible call.
            bcChanged = false;
            bcPacket = new byte[32];
            bcPacket[0] = 0x58;
            bcPacket[1] = (byte) 0x85;
            BcState state = bcState;
            bcPacket[2] = 0x00;
            bcPacket[3] = 0x00;
            bcPacket[4] = state.lineStartCode;
            bcPacket[5] = state.lineEndCode;
            bcPacket[6] = state.focus;
            bcPacket[7] = state.steer;
            bcPacket[8] = state.trigger;
            bcPacket[9] = state.gain;
            bcPacket[10] = 0x00;
            bcPacket[11] = 0x00;
            bcPacket[12] = 0x00;
            bcPacket[13] = 0x00;
            bcPacket[14] = 0x00;

            // Computes a checksum over the 16 header bytes while byte 15 is still 0, chosen so
            // that all 16 bytes sum to 0 mod 256. Example: with only the marker bytes 0x58 and
            // 0x85 set, the sum is 221 and byte 15 becomes 35. The lineData bytes 16..31 are
            // outside the checksum.
            int sum = 0;
            for (int i = 0; i <= 15; i++) {
                sum += bcPacket[i] & 0xFF;
            }
            bcPacket[15] = (byte) ((0 - (sum & 0xFF)) & 0xFF);

            for (int i = 0; i < 16; i++) {
                bcPacket[i + 16] = state.lineData[i];
            }
        }

        byte[] bdPacket = null;
        if (groupIdx == 0 && bdChanged) {
            bdChanged = false;
            bdPacket = new byte[16];
            bdPacket[0] = 0x59;
            bdPacket[1] = (byte) 0x95;
            BdState s = bdState;
            bdPacket[2] = 0x00;
            bdPacket[3] = 0x00;
            bdPacket[4] = s.linePos;
            bdPacket[5] = s.steerCode;
            bdPacket[6] = s.startPoint;
            bdPacket[7] = s.volume;
            bdPacket[8] = s.dynamicRange;
            bdPacket[9] = s.focusPos;
            bdPacket[10] = s.gain;
            bdPacket[11] = 0x00;
            bdPacket[12] = 0x00;
            bdPacket[13] = 0x00;
            bdPacket[14] = 0x00;

            // Uses the same zero-sum checksum as the colour-box header. The gate block has no
            // trailing data.
            int sum = 0;
            for (int i = 0; i <= 15; i++) {
                sum += bdPacket[i] & 0xFF;
            }
            bdPacket[15] = (byte) ((0 - (sum & 0xFF)) & 0xFF);
        }

        return ProfileBase.concat(ProfileBase.concat(bePacket, bcPacket), bdPacket);
    }

    @Override
    public final byte[] tagPacket(int channelId) {
        byte[] tagged = super.tagPacket(channelId);
        // The base result is returned untouched when it is null or shorter than 4 bytes.
        if (tagged != null && tagged.length >= 4) {
            int subMode = 0;
            switch (mode) {
                case 5:
                case 6:
                    subMode = 2;
                    break;
                case 7:
                    subMode = 3;
                    break;
            }
            // OR only adds bits and never clears bits the base set. Modes 5 and 6 add 2 << 2 =
            // 0x08, mode 7 adds 3 << 2 = 0x0C, and other modes add nothing.
            tagged[2] = (byte) (tagged[2] | (subMode << 2));
        }
        return tagged;
    }

    @Override
    public final void parseResponse(byte[] response) {
        // While paused, frames are dropped before they reach the decoder.
        if (isPaused()) return;

        int parseResult = decoder.pushData(response);
        // Results below 2 return before any image is read. Further on, modes 5, 6 and 7 also stop
        // on a result of 2, and modes 0 and 1 stop on 3, so the two groups go on for different
        // result values.
        if (parseResult < 2) return;

        byte[] mainData = decoder.readMainImage();
        byte[] homography = profile.transformBytes(mainData);
        byte[] backgroundData = decoder.readExtraImage();

        PageRecord record;
        // A mode other than 0, 1, 5, 6 or 7 reaches the mode != 7 check below and returns without
        // building a record.
        if (mode != 0 && mode != 1) {
            if (parseResult == 2) return;

            BcState bc = this.bcState;
            // Mode 5 median-filters the signed extra image over the range rows and blends it with
            // the previous frame. It then expands the 16 sampled lines to every line from the
            // first index to the last.
            if (mode == 5) {
                record = new PageRecord();
                CurlSettings colorData = new CurlSettings();
                // The filter gets the range from getStartOffset to getStartOffset + getEndOffset,
                // for example 100 to 160. The same two fields are set again to the same values
                // below.
                colorData.stride = getStartOffset();
                colorData.segments = getEndOffset() + getStartOffset();
                byte[] medianResult = medianFilter(backgroundData, colorData.stride, colorData.segments);
                // Blending runs only when the history has the same length as the new frame. It
                // walks 16 rows of 512 bytes at even offsets only, so odd offsets in the blended
                // array stay 0.
                if (this.lastColorData != null && this.lastColorData.length == medianResult.length) {
                    byte[] maskWithHistory = new byte[medianResult.length];
                    for (int i = 0; i < 16; i++) {
                        for (int j = 0; j <= 511; j += 2) {
                            int idx = (i * 512) + j;
                            // When both values are positive, the new one wins if it is larger;
                            // otherwise their halves are added, so new 40 and old 60 give 20 + 30
                            // = 50. Two negatives mirror this toward the more negative value. A
                            // new 0 keeps half the old value. Any other mix takes the new value.
                            // Because the halved value is stored as history, an unrefreshed 64
                            // decays to 32, 16 and 8 over later frames.
                            if (medianResult[idx] > 0 && this.lastColorData[idx] > 0) {
                                maskWithHistory[idx] = medianResult[idx] > this.lastColorData[idx] ? medianResult[idx] : (byte) ((medianResult[idx] / 2) + (this.lastColorData[idx] / 2));
                            } else if (medianResult[idx] < 0 && this.lastColorData[idx] < 0) {
                                maskWithHistory[idx] = medianResult[idx] < this.lastColorData[idx] ? medianResult[idx] : (byte) ((medianResult[idx] / 2) + (this.lastColorData[idx] / 2));
                            } else if (medianResult[idx] == 0) {
                                maskWithHistory[idx] = (byte) (this.lastColorData[idx] / 2);
                            } else {
                                maskWithHistory[idx] = medianResult[idx];
                            }
                        }
                    }
                    this.lastColorData = maskWithHistory;
                    medianResult = maskWithHistory;
                } else {
                    this.lastColorData = medianResult;
                }

                BaseProfile.ProfileSettings fields = ((BaseProfile) profile).fields;
                colorData.radius = fields.lineCount;
                colorData.arcSteps = bc.gain & 0xFF;
                colorData.flipCount = 0;
                colorData.colorCount = fields.colorTable[channel];
                // The unsigned focus byte indexes steerTable to give the single weight. pageWidth
                // and pageHeight receive the first and last lineData entries.
                colorData.weights = new float[] { fields.steerTable[bc.focus & 0xFF] };
                colorData.pageWidth = getLineStart();
                colorData.pageHeight = getLineEnd();
                colorData.stride = getStartOffset();
                colorData.segments = getEndOffset() + getStartOffset();
                byte steer = bc.steer;
                // Steer byte 0 maps to -7, 1 maps to 7, and anything else (2 from setBcSteer) maps
                // to 0.
                colorData.curvature = steer != 0 ? (steer != 1 ? 0 : 7) : -7;
                // backPixels receives the raw extra image, not the filtered one.
                colorData.backPixels = backgroundData;
                colorData.enabled = true;

                int[] lineIndices = getLineIndices();
                // Both bounds are already even here, because getStartOffset and getEndOffset
                // return doubled values. The passes below blend even columns from startRow and
                // fill the odd columns between them.
                int startRow = colorData.stride / 2 * 2;
                int endRow = colorData.segments / 2 * 2;
                int firstLine = lineIndices[0];
                int lastLine = lineIndices[15];
                // n counts the lines from the first index to the last. setBcLineRange allows spans
                // of 16 to 64, and 16 means every line was sampled, so the filtered data is used
                // as it is.
                int n = (lastLine - firstLine) + 1;

                if (n <= 16) {
                    colorData.frontPixels = new byte[medianResult.length];
                    System.arraycopy(medianResult, 0, colorData.frontPixels, 0, medianResult.length);
                } else {
                    // Each line is a block of exposure.height bytes in both medianResult and
                    // output. output holds one block for each line from firstLine to lastLine.
                    int blockRows = profile.exposure.height;
                    byte[] lineBuf = new byte[blockRows];
                    byte[] output = new byte[n * blockRows];

                    int startIdx = 0;
                    int endIdx = 1;
                    for (int targetLine = firstLine; targetLine <= lastLine; targetLine++) {
                        int startIdxVal = lineIndices[startIdx];
                        // A sampled line is copied whole. Reaching the next sampled line copies it
                        // and advances the pair, so the pair keeps bracketing targetLine.
                        if (targetLine == startIdxVal) {
                            System.arraycopy(medianResult, startIdx * blockRows, lineBuf, 0, blockRows);
                        } else {
                            int endIdxVal = lineIndices[endIdx];
                            if (targetLine == endIdxVal) {
                                System.arraycopy(medianResult, endIdx * blockRows, lineBuf, 0, blockRows);
                                startIdx++;
                                endIdx++;
                            } else {
                                float endWeight = (float) (endIdxVal - targetLine) / (endIdxVal - startIdxVal);
                                float startWeight = 1.0f - endWeight;
                                for (int col = startRow; col <= endRow; col += 2) {
                                    float startVal = medianResult[(startIdx * blockRows) + col] * endWeight;
                                    float endVal = medianResult[(endIdx * blockRows) + col] * startWeight;
                                    float combined = startVal + endVal;
                                    // Weighted values of the same sign are summed. Otherwise only
                                    // the one with the larger magnitude is kept, so opposite signs
                                    // do not cancel toward 0.
                                    if (startVal > 0.0f && endVal > 0.0f) {
                                        lineBuf[col] = (byte) combined;
                                    } else if (startVal < 0.0f && endVal < 0.0f) {
                                        lineBuf[col] = (byte) combined;
                                    } else if (Math.abs(startVal) > Math.abs(endVal)) {
                                        lineBuf[col] = (byte) startVal;
                                    } else {
                                        lineBuf[col] = (byte) endVal;
                                    }
                                }
                            }
                        }

                        // Odd columns are then filled from their even neighbours with the same
                        // sign rule: 20 and 30 give 25, while 20 and -40 give -40. Because endRow
                        // is even, col + 1 never passes endRow.
                        for (int col = startRow + 1; col <= endRow; col += 2) {
                            byte left = lineBuf[col - 1];
                            byte right = lineBuf[col + 1];
                            if (left > 0 && right > 0) {
                                lineBuf[col] = (byte) ((left + right) / 2);
                            } else if (left < 0 && right < 0) {
                                lineBuf[col] = (byte) ((left + right) / 2);
                            } else if (Math.abs(left) > Math.abs(right)) {
                                lineBuf[col] = left;
                            } else {
                                lineBuf[col] = right;
                            }
                        }

                        System.arraycopy(lineBuf, 0, output, (targetLine - firstLine) * blockRows, blockRows);
                    }
                    colorData.frontPixels = output;
                }

                // The result goes into the record under color_data. The common tail below adds the
                // main image.
                record.attributes.put("color_data", colorData);
            } else if (mode == 6) {
                record = new PageRecord();
                PowerData powerData = new PowerData();
                byte gain = bc.gain;
                powerData.arcSteps = gain & 0xFF;
                powerData.flipCount = 0;
                powerData.colorCount = ((BaseProfile) profile).fields.colorTable[channel];
                powerData.arcSteps = gain & 0xFF;
                float focusSteer = ((BaseProfile) profile).fields.steerTable[bc.focus & 0xFF];
                powerData.pageWidth = getLineStart();
                powerData.pageHeight = getLineEnd();
                powerData.startOffset = getStartOffset();
                powerData.endOffset = getEndOffset() + getStartOffset();
                byte steer = bc.steer;
                powerData.curvature = steer != 0 ? (steer != 1 ? 0 : 7) : -7;

                byte[] medianResult = medianFilterUnsigned(backgroundData, powerData.startOffset, powerData.endOffset);
                // In the unsigned blend, a larger new value wins; otherwise halves are added, so
                // new 10 and old 100 give 5 + 50 = 55. As in mode 5, only even offsets of 16 rows
                // of 512 bytes are written.
                if (this.lastPowerData != null && this.lastPowerData.length == medianResult.length) {
                    byte[] maskWithHistory = new byte[medianResult.length];
                    for (int i = 0; i < 16; i++) {
                        for (int j = 0; j <= 511; j += 2) {
                            int idx = (i * 512) + j;
                            if ((medianResult[idx] & 0xFF) > (this.lastPowerData[idx] & 0xFF)) {
                                maskWithHistory[idx] = medianResult[idx];
                            } else {
                                maskWithHistory[idx] = (byte) (((medianResult[idx] & 0xFF) / 2) + ((this.lastPowerData[idx] & 0xFF) / 2));
                            }
                        }
                    }
                    this.lastPowerData = maskWithHistory;
                    medianResult = maskWithHistory;
                } else {
                    this.lastPowerData = medianResult;
                }

                powerData.enabled = true;

                int[] lineIndices = getLineIndices();
                int startRow = powerData.startOffset / 2 * 2;
                int endRow = powerData.endOffset / 2 * 2;
                int firstLine = lineIndices[0];
                int lastLine = lineIndices[15];
                int rowCount = (lastLine - firstLine) + 1;

                if (rowCount <= 16) {
                    powerData.frontPixels = new byte[medianResult.length];
                    System.arraycopy(medianResult, 0, powerData.frontPixels, 0, medianResult.length);
                } else {
                    int blockRows = profile.exposure.height;
                    byte[] lineBuf2 = new byte[blockRows];
                    byte[] output2 = new byte[rowCount * blockRows];

                    int endIdx = 1;
                    int startIdx = 0;
                    for (int targetLine = firstLine; targetLine <= lastLine; targetLine++) {
                        int startIdxVal = lineIndices[startIdx];
                        if (targetLine == startIdxVal) {
                            System.arraycopy(medianResult, startIdx * blockRows, lineBuf2, 0, blockRows);
                        } else {
                            int endIdxVal = lineIndices[endIdx];
                            if (targetLine == endIdxVal) {
                                System.arraycopy(medianResult, endIdx * blockRows, lineBuf2, 0, blockRows);
                                startIdx++;
                                endIdx++;
                            } else {
                                float endWeight = (float) (endIdxVal - targetLine) / (endIdxVal - startIdxVal);
                                float startWeight = 1.0f - endWeight;
                                for (int col = startRow; col <= endRow; col += 2) {
                                    // A plain weighted sum of the two unsigned values, with the
                                    // same weighting as in mode 5, where the lower line gets
                                    // endWeight.
                                    float startVal = (medianResult[(startIdx * blockRows) + col] & 0xFF) * endWeight;
                                    byte val = medianResult[(endIdx * blockRows) + col];
                                    float endVal = (val & 0xFF) * startWeight;
                                    lineBuf2[col] = (byte) ((int) (endVal + startVal) & 0xFF);
                                }
                            }
                        }

                        for (int col = startRow + 1; col <= endRow; col += 2) {
                            // Odd columns become the truncated average of their neighbours; for
                            // example, 100 and 51 give 75.
                            lineBuf2[col] = (byte) (((lineBuf2[col - 1] & 0xFF) + (lineBuf2[col + 1] & 0xFF)) / 2 & 0xFF);
                        }

                        System.arraycopy(lineBuf2, 0, output2, (targetLine - firstLine) * blockRows, blockRows);
                    }
                    powerData.frontPixels = output2;
                }

                record.attributes.put("power_data", powerData);
            } else {
                // Mode 7 builds a pw_data payload directly from the decoder's extra blocks. These
                // are 512 bytes each and start right after the main blocks in decoder.imageData.
                if (mode != 7) return;

                record = new PageRecord();
                int blockCount = decoder.extraBlocks;
                byte[] rawData = null;
                // rawData stays null when there are no extra blocks. The copies of 4096 and 12288
                // bytes below need at least 16384 bytes, which is 32 blocks.
                if (blockCount > 0) {
                    int size = blockCount * 512;
                    rawData = new byte[size];
                    System.arraycopy(decoder.imageData, decoder.mainBlocks * 512, rawData, 0, size);
                }

                CurlPixelSource pwData = new CurlPixelSource();
                BaseProfile.ProfileSettings fields = ((BaseProfile) profile).fields;
                pwData.scale = fields.lineCount;
                pwData.count = fields.colorTable[channel];
                int line = bdState.focusPos & 0xFF;
                pwData.weights = new float[] { fields.steerTable[line] };

                byte steerCode = bdState.steerCode;
                // Uses the same -7 / 7 / 0 mapping as the colour box, taken from the gate's steer
                // code.
                pwData.startAngle = steerCode != 0 ? (steerCode != 1 ? 0 : 7) : -7;
                pwData.segments = bdState.gain & 0xFF;
                int pageTotal = PageCounter.total;
                byte startPoint = bdState.startPoint;
                // startPoint is stored halved, so doubling it gives back the even start; for
                // example, byte 60 gives 120. stride adds the rounded volume index to that start.
                pwData.height = (startPoint & 0xFF) * 2;
                pwData.stride = getBdVolumeIndex() + ((startPoint & 0xFF) * 2);
                pwData.spine = getBdVolumeIndex() / profile.exposure.computeDensity(channel) * 1560.0f / 2.0f * 1000.0f;
                pwData.width = getBdLinePos();
                pwData.enabled = true;

                pwData.colors = bdState.angle;

                byte[] dmaData = new byte[4096];
                if (rawData != null) System.arraycopy(rawData, 0, dmaData, 0, 4096);
                pwData.frontPixels = null;
                if (rawData != null) {
                    byte[] blockBuf = new byte[4096];
                    System.arraycopy(rawData, 0, blockBuf, 0, 4096);

                    byte[] line3 = new byte[4096];
                    // The first 4096 bytes are read as eight 512-byte blocks. The blocks that are
                    // kept are packed in order, so frontPixels holds count * 512 bytes and is
                    // empty when all eight are skipped.
                    int count = 0;

                    // 跳过 8..23 字节全为 0xFF 的块
                    for (int i = 0; i < 8; i++) {
                        boolean allSame = true;
                        for (int j = 8; j < 24; j++) {
                            if (blockBuf[(i * 512) + j] != -1) {
                                allSame = false;
                                break;
                            }
                        }
                        if (!allSame) {
                            System.arraycopy(blockBuf, i * 512, line3, count * 512, 512);
                            count++;
                        }
                    }

                    byte[] line4 = new byte[count * 512];
                    System.arraycopy(line3, 0, line4, 0, line4.length);
                    pwData.frontPixels = line4;
                }

                // backPixels is always 12288 bytes and stays zero-filled when rawData is null.
                byte[] backPixels = new byte[12288];
                if (rawData != null) System.arraycopy(rawData, 4096, backPixels, 0, 12288);
                pwData.backPixels = backPixels;
                record.attributes.put("pw_data", pwData);
            }
        } else {
            // Modes 0 and 1 send only the main image, in an empty record that the tail fills in.
            if (parseResult == 3) return;
            record = new PageRecord();
        }

        // Common tail for every mode that reaches this point. The transformed main image, together
        // with exposure and timing values from the profile, goes into a PageData.
        record.timestamp = decoder.lastFrameTime;
        record.name = profile.model;
        profile.getModel();
        PageData pageData = new PageData();
        pageData.pixels = homography;
        pageData.dirty = true;
        pageData.frameCount = profile.getWidth();
        pageData.frameSize = profile.exposure.height;
        pageData.curlEnd = profile.exposure.maxDensity;
        pageData.curlStep = profile.exposure.angle;
        pageData.palette = profile.exposure.lookup;
        pageData.columnCount = columns;
        pageData.stride = profile.exposure.densityLevels[channel];
        pageData.rowCount = profile.exposure.thresholds[channel];
        pageData.curlStart = profile.getExposure(channel);
        pageData.pageTotal = PageCounter.total;
        pageData.loaded = isLongExposure();
        // progress takes the high or low timing limit depending on isLongExposure, the same test
        // that sets loaded.
        pageData.progress = isLongExposure() ? ((BaseProfile) profile).timing.highLimit : ((BaseProfile) profile).timing.lowLimit;
        pageData.weights = ((BaseProfile) profile).timing.levelsLow[currentIndex()];
        pageData.pageIndex = pageIndex;

        // Nothing is sent unless width times height equals the length of the transformed image.
        // The blur overlay is computed only for a buffer of exactly that size.
        if (profile.exposure.width > 0 && profile.exposure.height > 0
                && profile.exposure.width * profile.exposure.height == homography.length) {
            BlurProcessor blurProcessor = BlurProcessor.getInstance();
            blurProcessor.setLevel(pageData.pageIndex);
            blurProcessor.setQuality(quality);
            pageData.overlayPixels = blurProcessor.processFrame(
                    profile.exposure.width, profile.exposure.height, homography);

            record.attributes.put("b_data", pageData);
            // Mode 1 sends a snapshot built by PageSnapshot.createSnapshot instead of the record
            // itself. It sends nothing if that call returns null or no host is set.
            if (mode == 1) {
                PageRecord pageRecord = PageSnapshot.createSnapshot(record, index);
                if (pageRecord == null || host == null) return;
                host.sendLoginCode(pageRecord);
                return;
            }

            if (host == null) return;
            host.sendLoginCode(record);
        }
    }

    // The panels' names for the colour box and the PW gate (ScanState).
    @Override
    public void setLines(int start, int end) {
        setBcLineRange(start, end);
    }

    @Override
    public int getStartLine() {
        return getLineStart();
    }

    @Override
    public int getEndLine() {
        return getLineEnd();
    }

    @Override
    public void setOffsetRange(int start, int length) {
        setBcStartVolume(start, length);
    }

    @Override
    public int getOffsetLength() {
        return getEndOffset();
    }

    @Override
    public void setSteerCode(int code) {
        // Writes the raw code to both bcState and imageParams. It skips the invertFlag check and
        // the 0/1/2 mapping of setBcSteer, and does not update the profile or listener.
        bcState.steer = (byte) code;
        imageParams.steerCode = (byte) code;
        bcChanged = true;
    }

    @Override
    public void setGatePosition(int pos) {
        // linePos is read after the setter runs, so a rejected position leaves gateParams with the
        // previous one.
        setBdLinePos(pos);
        gateParams.position = bdState.linePos;
    }

    @Override
    public int getGatePosition() {
        return getBdLinePos();
    }

    @Override
    public void setGateRange(int start, int length) {
        setBdStartVolume(start, length);
        // gateParams gets the encoded bytes, meaning the halved start and the clamped volume. For
        // example, start 121 and length 300 give depth 60 and length 255.
        gateParams.depth = bdState.startPoint;
        gateParams.length = bdState.volume;
    }

    @Override
    public int getScanHeight() {
        // Returns the volume divided by the channel divisor, not the raw volume byte.
        return getBdVolumeIndex();
    }

    @Override
    public void setGateSteerCode(int code) {
        // Like setSteerCode, stores the raw code without mapping it and skips the profile and
        // listener.
        bdState.steerCode = (byte) code;
        gateParams.steerCode = (byte) code;
        bdChanged = true;
    }

    @Override
    public void setSteeringAngle(int angle) {
        setBdAngle(angle);
        gateParams.angle = angle;
    }

    /**
     * Goes through setGatePosition, so gateParams follows the new position too.
     */
    public final void updateLinePos(int pos) {
        setGatePosition(pos);
    }

    /**
     * lineData entries are read unsigned, so indices up to 255 come back positive.
     */
    public int getLineEnd() {
        return bcState.lineData[15] & 0xFF;
    }

    public int getLineStart() {
        return bcState.lineData[0] & 0xFF;
    }

    public int[] getLineIndices() {
        int[] indices = new int[16];
        for (int i = 0; i < 16; i++) {
            indices[i] = bcState.lineData[i] & 0xFF;
        }
        return indices;
    }

    /**
     * Reverses the encoding in setBcStartVolume, and both getters return even values. For example,
     * codes 48 and 34 give 100 and 60.
     */
    public final int getStartOffset() {
        return ((bcState.lineStartCode & 0xFF) + 2) * 2;
    }

    public final int getEndOffset() {
        return ((bcState.lineEndCode & 0xFF) - 4) * 2;
    }

    public int getBdLinePos() {
        return bdState.linePos & 0xFF;
    }

    // 3x3 邻域中值滤波（列步长 2），按负值个数取同号一侧的中值
    public byte[] medianFilter(byte[] data, int from, int to) {
        // Runs two passes, and each pass reads a fresh copy of the previous pass's output, so
        // cells changed in a pass do not feed their neighbours in that same pass. Only the 16 rows
        // of exposure.height bytes, at every second column from `from` to `to`, change; all other
        // bytes are copied from data. data must hold at least 15 * rowSize + to + 1 bytes.
        byte[] result = new byte[data.length];
        byte[] source = new byte[data.length];
        System.arraycopy(data, 0, result, 0, data.length);
        int rowSize = profile.exposure.height;
        for (int pass = 0; pass < 2; pass++) {
            System.arraycopy(result, 0, source, 0, data.length);
            for (int row = 0; row < 16; row++) {
                for (int col = from; col <= to; col += 2) {
                    byte[] neighbours = new byte[49];
                    int count = 0;
                    int negatives = 0;
                    // Gathers up to 9 neighbours, stepping columns by 2 and clipping at rows 0..15
                    // and at `from` and `to`. Cells at a corner use 4 values and cells on an edge
                    // use 6.
                    for (int r = row - 1; r <= row + 1; r++) {
                        if (r >= 0 && r < 16) {
                            for (int c = col - 2; c <= col + 2; c += 2) {
                                if (c >= from && c <= to) {
                                    if ((neighbours[count] = source[r * rowSize + c]) < 0) {
                                        negatives++;
                                    }
                                    count++;
                                }
                            }
                        }
                    }
                    // Bubble sort in ascending order, so the negative values come first.
                    for (int k = 0; k < count - 1; k++) {
                        for (int m = 0; m < count - 1 - k; m++) {
                            byte left = neighbours[m];
                            byte right = neighbours[m + 1];
                            if (left > right) {
                                neighbours[m] = right;
                                neighbours[m + 1] = left;
                            }
                        }
                    }
                    // If at least half the neighbours are negative, the middle of the negative
                    // group is taken; otherwise the middle of the non-negative group is taken.
                    // Example: 9 values with 6 negative give index 6 / 2 = 3. With 2 negative,
                    // they give (9 - 2) / 2 + 2 = 5, the middle of indices 2..8.
                    result[row * rowSize + col] = negatives * 2 >= count
                            ? neighbours[negatives / 2]
                            : neighbours[(count - negatives) / 2 + negatives];
                }
            }
        }
        return result;
    }

    // 3x3 邻域中值滤波（列步长 2），按无符号值处理
    public byte[] medianFilterUnsigned(byte[] data, int from, int to) {
        // Uses the same two-pass layout, clipped neighbourhood and size requirement as
        // medianFilter, but compares values as 0..255.
        byte[] result = new byte[data.length];
        byte[] source = new byte[data.length];
        System.arraycopy(data, 0, result, 0, data.length);
        int rowSize = profile.exposure.height;
        for (int pass = 0; pass < 2; pass++) {
            System.arraycopy(result, 0, source, 0, data.length);
            for (int row = 0; row < 16; row++) {
                for (int col = from; col <= to; col += 2) {
                    int[] neighbours = new int[49];
                    int count = 0;
                    for (int r = row - 1; r <= row + 1; r++) {
                        if (r >= 0 && r < 16) {
                            for (int c = col - 2; c <= col + 2; c += 2) {
                                if (c >= from && c <= to) {
                                    neighbours[count] = source[r * rowSize + c] & 0xFF;
                                    count++;
                                }
                            }
                        }
                    }
                    for (int k = 0; k < count - 1; k++) {
                        for (int m = 0; m < count - 1 - k; m++) {
                            int left = neighbours[m];
                            int right = neighbours[m + 1];
                            if (left > right) {
                                neighbours[m] = right;
                                neighbours[m + 1] = left;
                            }
                        }
                    }
                    // Takes the plain median of the unsigned neighbours. For an even count it
                    // takes the upper middle; for example, 10, 20, 30, 40 give 30.
                    result[row * rowSize + col] = (byte) (neighbours[count / 2] & 0xFF);
                }
            }
        }
        return result;
    }

    @Override
    public final int getMode() {
        return mode;
    }

    @Override
    public void setMode(int newMode) {
        // Modes 0 and 1 only set the mode and level 0, leaving streaming, subMode and the trigger
        // as they were. Modes 5 and 6 stop streaming and send subMode 0 or 1 as the trigger byte,
        // which sets bcChanged. Mode 7 stops streaming but sends no trigger. Any other value is
        // ignored, and the mode stays as it was.
        if (newMode != 0 && newMode != 1) {
            if (newMode == 5) {
                this.mode = newMode;
                modeLevel = 2;
                subMode = 0;
            } else if (newMode == 6) {
                this.mode = newMode;
                modeLevel = 2;
                subMode = 1;
            } else if (newMode == 7) {
                this.mode = newMode;
                modeLevel = 3;
                setStreaming(false);
                return;
            } else {
                return;
            }
            setStreaming(false);
            setBcTrigger(subMode);
        } else {
            this.mode = newMode;
            modeLevel = 0;
        }
    }
}
