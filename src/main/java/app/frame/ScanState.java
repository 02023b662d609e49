/*
 * Exposes the scan controls of the active probe as static getters and setters over DeviceManager's
 * current session (a ProfileBase) and current device (DeviceSettings). Each method fetches the
 * manager with getInstance(null), picks a branch from the device's usesLegacyMode, hasDateStamp or
 * isTypeX0 flags or from the session's runtime type, casts, then reads a field or calls a setter
 * on the session. When the disabled flag is set, nearly every method throws a NullPointerException
 * through throw null, while getProbeModel, setZoom and adjustForProbe return quietly instead.
 * Unsupported device kinds give -1, -1.0F, false, "" or, for the preset getters near the end, 0.
 * The orientation and focus setters move the gate or line window across a steer change by rotating
 * and projecting its centre through a CurlController, then clamping it to the image.
 */
package app.frame;

import app.curl.CurlController;
import app.device.AutoControl;
import app.device.BaseDevice;
import app.device.BaseProfile;
import app.device.ColorSettings;
import app.device.ProfileBase;
import app.device.DeviceManager;
import app.device.DeviceSettings;

import android.graphics.PointF;

import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.view.BaseView;

/**
 * Static facade over the current DeviceManager device and profile, dispatching on profile kind:
 * usesLegacyMode() casts to BaseDevice/BaseProfile, hasDateStamp() casts to ColorSettings,
 * isTypeX0() casts to BaseDevice.
 */
public final class ScanState {

    /**
     * Plain public static flags; no method in this class reads or writes them.
     */
    public static boolean saveImageOnFreeze = false;
    public static boolean saveVideoOnFreeze = false;
    public static boolean frozen = false;

    /**
     * Result holder for computeGainFactors: three independent factors, one per depth zone by name,
     * filled into a new instance on every call, so a caller may keep or change it.
     */
    public static final class GainFactors {
        public float nearGain;
        public float midGain;
        public float farGain;
    }

    // Gain factors depend on the probe model, the inversion setting, the selected step and the scan size.
    public static GainFactors computeGainFactors(int selectedStep, boolean isEnhanced, float scanSizeBucket) {
        float nearStep = 0.8f;
        float midStep = 1.0f;
        float farStep = 0.9f;

        // getProbeModel returns "" instead of throwing when disabled or when there is no device,
        // which simply fails the EU-1C test; the isInverted call that follows does throw when
        // disabled.
        String model = ScanState.getProbeModel();
        // Precedence of the chain: an EU-1C model prefix wins over everything, then an inverted
        // device, then a scan-size bucket of 6.0 or more, then the plain case. Inside the last
        // three, step 5 is checked before steps 3 and 4, and isEnhanced only matters for the other
        // steps. Example: model UL-1C, not inverted, bucket 4.0 and step 5 give near 0.8, mid 0.4,
        // far 1.9.
        if (model.startsWith("EU-1C")) {
            nearStep = 0.2f;
            midStep = 0.3f;
            farStep = 0.3f;
        } else if (ScanState.isInverted()) {
            // With inversion, scanSizeBucket is never consulted; for instance step 2 with
            // isEnhanced true yields 0.7, 1.0, 1.0.
            if (selectedStep == 5) {
                nearStep = 0.8f;
                midStep = 0.4f;
                farStep = 1.3f;
            } else if (selectedStep == 3 || selectedStep == 4) {
                nearStep = 0.7f;
                midStep = 0.6f;
                farStep = 0.6f;
            } else if (isEnhanced) {
                nearStep = 0.7f;
                midStep = 1.0f;
                farStep = 1.0f;
            } else {
                nearStep = 0.6f;
                midStep = 0.9f;
                farStep = 0.9f;
            }
        } else if (scanSizeBucket >= 6.0f) {
            if (selectedStep == 5) {
                nearStep = 0.6f;
                midStep = 0.6f;
                farStep = 1.0f;
            } else if (selectedStep == 3 || selectedStep == 4) {
                nearStep = 0.5f;
                midStep = 0.7f;
                farStep = 0.7f;
            } else if (isEnhanced) {
                nearStep = 0.6f;
                midStep = 0.7f;
                farStep = 0.7f;
            } else {
                nearStep = 0.5f;
                midStep = 0.6f;
                farStep = 0.6f;
            }
        } else if (selectedStep == 5) {
            nearStep = 0.8f;
            midStep = 0.4f;
            farStep = 1.9f;
        } else if (selectedStep == 3 || selectedStep == 4) {
            nearStep = 1.0f;
            midStep = 0.5f;
            farStep = 0.5f;
        } else if (isEnhanced) {
            nearStep = 0.9f;
            midStep = 0.5f;
            farStep = 0.5f;
        } else {
            nearStep = 0.8f;
            midStep = 0.4f;
            farStep = 0.4f;
        }

        // Copies the chosen triple into a fresh holder; nothing is cached between calls.
        GainFactors out = new GainFactors();
        out.nearGain = nearStep;
        out.midGain = midStep;
        out.farGain = farStep;
        return out;
    }

    /**
     * Public model-name lists; final fixes only the array references, so any caller can still
     * overwrite individual entries.
     */
    public static final String[] linearProbeModels =
            {"UL-1C", "UL-1H", "US-1H", "UX-8C"};
    public static final String[] phasedProbeModels =
            {"PA-2C", "US-1E", "UL-1E", "US-1C", "SS-5H", "SS-5HS", "SX-1CSA", "SX-1CTA",
             "SX-8CTA", "UX-8CA", "UX-8PA", "PA-3C"};

    // When set, most accessors fail fast instead of reaching the device.
    public static boolean disabled = false;
    /**
     * Display flags and levels kept as plain static fields; no method here reads them, and
     * displayLevel starts at 2.
     */
    public static boolean needleEnabled = false;
    public static int displayLevel = 2;
    public static boolean midLineShown = false;
    /** Spectrum baseline position of the PW panes, 0..4. */
    public static int sideMode = 0;

    /**
     * Returns the current steer angle. Legacy devices look the angle up in the session profile's
     * steps table using the gate steer index. Date-stamp devices decode steerCode as 0 to -7, 1 to
     * 7 and any other code to 0. Other kinds, or no manager, give -1. currentDevice is
     * dereferenced without a check, so it must be set whenever the manager exists.
     */
    public static int getOrientation() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (dp.usesLegacyMode()) {
                BaseDevice bz = (BaseDevice) d;
                // The index is stored as a byte, so & 0xff reads it unsigned: a stored -1 becomes
                // 255, which must still lie inside steps.
                int step = bz.gateParams.steerIndex & 0xff;
                return ((BaseProfile) bz.profile).profileSettings.steps[step];
            }
            if (dp.hasDateStamp()) {
                byte step = ((ColorSettings) d).bdState.steerCode;
                if (step == 0) return -7;
                if (step == 1) return 7;
                return 0;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the current steer rather than its angle. Legacy devices return the
     * raw gate steer index. Date-stamp devices go from code to angle to index: code 0 is -7 and
     * index 1, code 1 is 7 and index 2, anything else is 0 and index 0, so index 0 means
     * unsteered.
     */
    public static int getOrientationIndex() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (dp.usesLegacyMode()) {
                return ((BaseDevice) d).gateParams.steerIndex & 0xff;
            }
            if (dp.hasDateStamp()) {
                byte step = ((ColorSettings) d).bdState.steerCode;
                int steer = step == 0 ? -7 : step == 1 ? 7 : 0;
                int index = 0;
                if (steer == -7) {
                    index = 1;
                } else if (steer == 7) {
                    index = 2;
                }
                return index;
            }
        }
        return -1;
    }

    /**
     * Delegates to the session's own getAverageCount, only for legacy devices with a live session;
     * otherwise -1.
     */
    public static int getAverageCount() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                BaseDevice bz = (BaseDevice) d;
                return bz.getAverageCount();
            }
        }
        return -1;
    }

    /**
     * Re-steers the gate to a new angle while keeping it over the same spot in the image.
     * orientationStep is read differently per branch: legacy devices treat it as a step index,
     * date-stamp devices as the current angle. A null manager returns quietly, and other device
     * kinds are ignored.
     */
    public static void setOrientation(int orientationStep) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (dp.usesLegacyMode()) {
            BaseProfile ntscProfile = (BaseProfile) dp;
            BaseDevice bz = (BaseDevice) d;
            // The step wraps with the session profile's altMode, so with altMode 3 a step of 4
            // becomes index 1. The target angle then comes from the current device's steps table,
            // while the current angle below comes from the session profile's table.
            int stepIndex = orientationStep % ((BaseProfile) bz.profile).profileSettings.altMode;
            int targetAngle = ntscProfile.profileSettings.steps[stepIndex];
            int currentIndex = bz.gateParams.steerIndex & 0xff;
            int currentAngle = ((BaseProfile) bz.profile).profileSettings.steps[currentIndex];
            // Gate depth is stored halved in a byte; reading it unsigned and doubling gives sample
            // units, so a stored 0x90 is 144 and becomes 288.
            int gateDepth = (bz.gateParams.depth & 0xff) * 2;
            int gateHeight = bz.getScanHeight();
            int gatePosition = bz.gateParams.position & 0xff;
            int width = dp.getWidth();
            int sampleLimit = dp.exposure.height;
            double halfHeight = gateHeight / 2.0;

            // The point rotated is the gate's centre, depth plus half its height, so the rotation
            // pivots the middle of the gate, not its top edge.
            PointF p = new PointF(gatePosition, (float) (gateDepth + halfHeight));
            CurlController curlController = BaseView.current.getSharedConfig();

            // Order matters: the centre is first rotated out of the current steer angle, then
            // projected into the target angle.
            p = curlController.projectPoint(curlController.rotatePoint(p, currentAngle), targetAngle);

            // Adding 0.5 before the int cast rounds positive values to nearest; x is then clamped
            // into 0..width-1, so width 128 and x 140 give 127.
            int x = (int) (p.x + 0.5);
            // Subtracting half the height turns the projected centre back into the gate's top
            // edge.
            int y = (int) (p.y - halfHeight + 0.5);
            if (x < 0) {
                x = 0;
            } else if (x >= width) {
                x = width - 1;
            }
            // Keep the gate inside the sampled depth range.
            int start = 0;
            // A negative top keeps start at 0. Otherwise a gate whose bottom would reach
            // sampleLimit is pulled up to end just inside it: sampleLimit 512, height 64 and y 470
            // give 534, so start becomes 448.
            if (y >= 0) {
                if (y + gateHeight >= sampleLimit) {
                    start = sampleLimit - gateHeight;
                } else {
                    start = y;
                }
            }

            bz.setGateSteerIndex(stepIndex);
            bz.setGateStart(start);
            bz.setGatePosition(x);

        } else if (dp.hasDateStamp()) {
            ColorSettings bdp = (ColorSettings) d;
            // Only acts when the colour session is in mode 7; in any other mode the call does
            // nothing.
            if (bdp.mode == 7) {
                // orientationStep is taken as the current angle, and the new one is the next in
                // the cycle 0 to -7 to 7 to 0: -7 gives 7, 0 gives -7, and 7 or any other value
                // gives 0.
                int steer = 0;
                if (orientationStep != -7) {
                    if (orientationStep == 0) {
                        steer = -7;
                    }
                } else {
                    steer = 7;
                }
                int position = bdp.getGatePosition();
                ColorSettings.BdState gate = bdp.bdState;
                int gateDepth = (gate.startPoint & 0xff) * 2;
                int gateHeight = bdp.getScanHeight();
                // Centre of the gate as in the legacy branch, with the doubled startPoint as
                // depth; gateHeight / 2 is integer halving, so a height of 65 adds 32.
                PointF src1 = new PointF(position, gateHeight / 2 + gateDepth);
                // The projection config is looked up by one of four names, chosen from the screen
                // orientation (2 selects the vertical names) and the full-screen flag.
                CurlController currentConfig = CurlController.getInstance(MainActivity.orientation == 2
                        ? MyApplication.fullScreen ? "BM_VIEW_DSCOR_VERTICAL_FULL" : "BM_VIEW_DSCOR_VERTICAL"
                        : MyApplication.fullScreen ? "BM_VIEW_DSCOR_FULL" : "BM_VIEW_DSCOR");
                PointF dst1 = currentConfig.projectPoint(currentConfig.rotatePoint(src1, orientationStep), steer);
                int dstX = (int) (dst1.x + 0.5);
                int dstStart = (int) (dst1.y - gateHeight / 2.0 + 0.5);
                // The gate keeps its current unsigned volume as its length; only the steer, line
                // and start change.
                int length = gate.volume & 0xff;
                bdp.setBdSteerIndex(steer);
                bdp.setGatePosition(dstX);
                bdp.setGateRange(dstStart, length);
            }
        }
    }

    /**
     * Legacy devices report the profile's highLimit and date-stamp devices a fixed 64; other kinds
     * give -1. The manager is dereferenced directly, so it must exist.
     */
    public static int getScanWidth() {
        if (ScanState.disabled) throw null;
        DeviceSettings dp = DeviceManager.getInstance(null).currentDevice;
        if (dp.usesLegacyMode()) {
            BaseProfile ntscProfile = (BaseProfile) dp;
            return ntscProfile.profileSettings.highLimit;
        }
        if (dp.hasDateStamp()) {
            return 64;
        }
        return -1;
    }

    /**
     * Dispatches on the session's runtime type instead of the device flags. ColorSettings sessions
     * are excluded from the BaseDevice branch so they always take their own, and a null session
     * fails both instanceof tests and yields -1.
     */
    public static int getScanHeight() {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            return ((BaseDevice) d).getScanHeight();
        }
        if (d instanceof ColorSettings) {
            return ((ColorSettings) d).getScanHeight();
        }
        return -1;
    }

    /**
     * Reads the device's exposure invertFlag; with no current device it reports false.
     */
    public static boolean isInverted() {
        if (ScanState.disabled) throw null;
        DeviceSettings dp = DeviceManager.getInstance(null).currentDevice;
        if (dp != null) {
            return dp.exposure.invertFlag;
        }
        return false;
    }

    /**
     * Looks a up in the current profile's offsets table for legacy devices; a must be a valid
     * index there, or the array access throws.
     */
    public static int getLineOffset(int a) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                BaseDevice bd = (BaseDevice) d;
                return ((BaseProfile) dp).profileSettings.offsets[a];
            }
        }
        return -1;
    }

    /**
     * Returns the session's getStartOffset value, dispatched on session type as in getScanHeight;
     * -1 without a matching session.
     */
    public static int getLineCount() {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            return ((BaseDevice) d).getStartOffset();
        }
        if (d instanceof ColorSettings) {
            return ((ColorSettings) d).getStartOffset();
        }
        return -1;
    }

    /**
     * The profile's sampleCount. setLineIndex uses it as its wrap bound, and getLineLevel uses it
     * as the split between its two tables.
     */
    public static int getSweepLength() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                BaseProfile b = (BaseProfile) dp;
                return b.profileSettings.sampleCount;
            }
        }
        return -1;
    }

    /**
     * Returns the device's rawSpec text, or "" without a manager or device; unlike getProbeModel
     * it throws when disabled.
     */
    public static String getProbeName() {
        if (ScanState.disabled) throw null;
        if (DeviceManager.getInstance(null) != null) {
            DeviceSettings dp = DeviceManager.getInstance(null).currentDevice;
            if (dp != null) return dp.rawSpec;
        }
        return "";
    }

    /**
     * The one getter that tolerates the disabled flag, returning "" instead, which lets
     * computeGainFactors test the prefix without a device.
     */
    public static String getProbeModel() {
        if (!ScanState.disabled && DeviceManager.getInstance(null) != null) {
            DeviceSettings dp = DeviceManager.getInstance(null).currentDevice;
            if (dp != null) return dp.getModel();
        }
        return "";
    }

    /**
     * Translates the session's mode into the numbering setMode accepts: 1 to 2, 5 to 3, 6 to 4, 7
     * to 5. Mode 0, any other mode or no session gives 1, which setMode turns back into mode 0.
     */
    public static int getImageMode() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            if (d != null) {
                switch (d.getMode()) {
                    case 1:
                        return 2;
                    case 5:
                        return 3;
                    case 6:
                        return 4;
                    case 7:
                        return 5;
                }
            }
        }
        return 1;
    }

    /**
     * For X0 devices, reads curve point a truncated to int. Indexes outside 0..7 give 0 instead of
     * throwing, while a non-X0 device or a missing session gives -1.
     */
    public static int getCurveValue(int a) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.isTypeX0()) {
                BaseDevice b = (BaseDevice) d;
                return a >= 0 && a < 8 ? (int) b.curveSettings.points[a] : 0;
            }
        }
        return -1;
    }

    /**
     * Passes the line range straight to whichever session type is active; with a null or other
     * session nothing happens.
     */
    public static void setDisplayWindow(int startLine, int endLine) {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            ((BaseDevice) d).setLines(startLine, endLine);
        } else if (d instanceof ColorSettings) {
            ((ColorSettings) d).setLines(startLine, endLine);
        }
    }

    /**
     * True only when the session exists, the device is both X0 and D1, and the session's
     * autoEnabled flag is set, which setAutoEnabled controls.
     */
    public static boolean isEnhanced() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        boolean enhanced = false;
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.isTypeX0() && dp.isTypeD1() && ((BaseDevice) d).autoEnabled) {
                enhanced = true;
            }
        }
        return enhanced;
    }

    /**
     * Unlike most setters it returns quietly when disabled; zoom applies only to devices that are
     * both X0 and B1.
     */
    public static void setZoom(float value, int details, boolean linear) {
        if (ScanState.disabled) return;
        DeviceSettings dp = DeviceManager.getInstance(null).currentDevice;
        if (dp != null && dp.isTypeX0() && dp.isTypeB1()) {
            BaseDevice b = (BaseDevice) DeviceManager.getInstance(null).session;
            b.setZoomParameters(value, details, linear);
        }
    }

    /**
     * Lines are set first, then the offsets, which the session takes as start and length:
     * startOffset 100 and endOffset 300 become (100, 200).
     */
    public static void setScanWindow(int startLine, int endLine, int startOffset, int endOffset) {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            BaseDevice i = (BaseDevice) d;
            i.setLines(startLine, endLine);
            i.setOffsetRange(startOffset, endOffset - startOffset);
        } else if (d instanceof ColorSettings) {
            ColorSettings cs = (ColorSettings) d;
            cs.setLines(startLine, endLine);
            cs.setOffsetRange(startOffset, endOffset - startOffset);
        }
    }

    /**
     * Forwards the depth to the legacy or colour session according to the device flags; a null
     * manager returns quietly.
     */
    public static void setFocusDepth(int depth) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (dp.usesLegacyMode()) {
            ((BaseDevice) d).setFocusDepth(depth);
        } else if (dp.hasDateStamp()) {
            ((ColorSettings) d).setFocusDepth(depth);
        }
    }

    /**
     * Gate depth in sample units, read from gateParams.depth or bdState.startPoint by session
     * type. The stored byte is read unsigned and doubled, so the result is always even.
     */
    public static int getGateDepth() {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            return (((BaseDevice) d).gateParams.depth & 0xff) * 2;
        }
        if (d instanceof ColorSettings) {
            return (((ColorSettings) d).bdState.startPoint & 0xff) * 2;
        }
        return -1;
    }

    /**
     * Scales the scan height by the channel's density from computeDensity and by fixed factors,
     * rounding by adding 0.5 before the cast. Worked case: height 512 and density 40,000,000 give
     * 512 / 4e7 * 780 * 1000 = 9.984, which rounds to 10.
     */
    public static int getDepthMm() {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            BaseDevice l7 = (BaseDevice) d;
            DeviceSettings dp = DeviceManager.getInstance(null).currentDevice;
            return (int) (float) (l7.getScanHeight() / dp.exposure.computeDensity(l7.getChannel()) * 1560.0F / 2.0F * 1000.0F + 0.5);
        }
        if (d instanceof ColorSettings) {
            ColorSettings l7 = (ColorSettings) d;
            // A colour session takes its density from its own profile rather than from
            // currentDevice.
            DeviceSettings dp = (BaseProfile) d.profile;
            return (int) (l7.getScanHeight() / dp.exposure.computeDensity(l7.getChannel()) * 1560.0F / 2.0F * 1000.0F + 0.5F);
        }
        return -1;
    }

    /**
     * Both arguments become an offset range, start and then length end minus start, as in
     * setScanWindow; the session's lines are left alone.
     */
    public static void setWindowSpan(int startLine, int endLine) {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            BaseDevice i = (BaseDevice) d;
            i.setOffsetRange(startLine, endLine - startLine);
        } else if (d instanceof ColorSettings) {
            ((ColorSettings) d).setOffsetRange(startLine, endLine - startLine);
        }
    }

    /**
     * An index at or past getSpanPixels wraps to 0. The inner recheck stops the call when the span
     * is 0, since the wrapped 0 is then still out of range. Non-legacy devices are ignored.
     */
    public static void setFocusIndex(int sampleIndex) {
        if (ScanState.disabled) throw null;
        if (sampleIndex >= getSpanPixels()) {
            sampleIndex = 0;
        }
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            if (dm.currentDevice.usesLegacyMode()) {
                if (sampleIndex >= getSpanPixels()) {
                    return;
                }
                BaseDevice i = (BaseDevice) d;
                i.setFocusIndex(sampleIndex);
            }
        }
    }

    /**
     * The legacy profile's levelCount when a session is live, else -1.
     */
    public static int getSpanPixels() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                return ((BaseProfile) dp).profileSettings.levelCount;
            }
        }
        return -1;
    }

    /**
     * Re-steers the line window to a new angle while keeping its centre line in place. For legacy
     * devices, position is a step index wrapped by the session profile's modeIndex, and its angle
     * comes from the device's offsets table. For date-stamp devices it is an index: 1 is -7, 2 is
     * 7, and anything else is 0.
     */
    public static void setFocusPoint(int position) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (dp.usesLegacyMode()) {
            BaseDevice i = (BaseDevice) d;
            BaseProfile b = (BaseProfile) dp;
            int lineIndex = position % ((BaseProfile) i.profile).profileSettings.modeIndex;
            int orientation = b.profileSettings.offsets[lineIndex];
            int steerAngle = i.getSteerAngle();
            int endLine = i.getEndLine();
            int startLine = i.getStartLine();
            int startOffset = i.getStartOffset();
            int sampleLength = (i.imageParams.sampleLength & 0xff) * 2;
            int imageWidth = dp.getWidth();
            // Window centre: the middle of the line range (the +1 counts both ends) and the middle
            // of the sample range below startOffset, with sampleLength stored halved like gate
            // depth.
            PointF p = new PointF((float) ((endLine + startLine + 1) / 2.0), (float) (sampleLength / 2.0 + startOffset));
            CurlController curlController = BaseView.current.getSharedConfig();
            // Only x is kept after the rotate-then-project step; the window's depth range is not
            // moved in this branch.
            double projectedX = curlController.projectPoint(curlController.rotatePoint(p, steerAngle), orientation).x;
            // The window keeps its width: adjustedX is the new left line and maxStart the right
            // one, both taken from the rounded projected centre.
            int lineSpan = startLine - endLine;
            int adjustedX = (int) (projectedX - (float) (lineSpan + 1) / 2.0 + 0.5);
            int maxStart = adjustedX + lineSpan;
            // The left clamp runs first and the right clamp last, so when the window is wider than
            // the image the right edge wins. Example with width 128 and span 31: projectedX 120
            // gives adjustedX 104 and a right line of 135, which is clamped to 127 with the left
            // line at 96.
            if (adjustedX < 0) {
                maxStart = lineSpan + 0;
                adjustedX = 0;
            }
            if (maxStart >= imageWidth) {
                maxStart = imageWidth - 1;
                adjustedX = maxStart - lineSpan;
            }
            i.setSteerIndex(lineIndex);
            i.setLines(adjustedX, maxStart);
        } else if (dp.hasDateStamp()) {
            ColorSettings bdp = (ColorSettings) d;
            int i1 = bdp.getEndLine();
            int i2 = bdp.getStartLine();
            int j1 = bdp.getStartOffset();
            int j2 = bdp.getOffsetLength();
            int steer;
            if (position == 1) {
                steer = -7;
            } else if (position == 2) {
                steer = 7;
            } else {
                steer = 0;
            }
            // The current angle is decoded from bcState as 0 to -7, 1 to 7 and any other code to
            // 0, matching getTransmitMode.
            byte currentCode = bdp.bcState.steer;
            int currentSteer = currentCode == 0 ? -7 : currentCode == 1 ? 7 : 0;
            CurlController currentConfig = BaseView.current.getSharedConfig();
            // The centre is rotated from the current steer angle and projected into the new
            // steer.
            PointF dst1 = currentConfig.projectPoint(currentConfig.rotatePoint(new PointF((i1 + i2) / 2.0F, j2 / 2.0F + j1), currentSteer), steer);
            double centerX = dst1.x;
            // Half the line width, so the window is rebuilt as centre ± span with rounding; the
            // offset range keeps its length j2, and only its start moves with the projected y.
            double span = (i2 - i1) / 2.0;
            int dstStart = (int) (dst1.y - j2 / 2.0 + 0.5);
            bdp.setBcSteer(steer);
            bdp.setLines((int) (centerX - span + 0.5), (int) (centerX + span + 0.5));
            bdp.setOffsetRange(dstStart, j2);
        }
    }

    /**
     * Asks the session to refresh itself; a missing manager or session does nothing.
     */
    public static void refresh() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            if (d != null) {
                d.refresh();
            }
        }
    }

    /**
     * Wraps to 0 at or past getSweepLength and sets the session's priority level, which
     * getRawDepth reads back. The inner recheck stops the call when the sweep length is 0;
     * setPwPrf writes the same level without this wrap.
     */
    public static void setLineIndex(int sliceIndex) {
        if (ScanState.disabled) throw null;
        if (sliceIndex >= getSweepLength()) {
            sliceIndex = 0;
        }
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                if (sliceIndex >= getSweepLength()) return;
                BaseDevice b = (BaseDevice) d;
                b.setPriorityLevel(sliceIndex);
            }
        }
    }

    public static void setSteeringAngle(int steeringAngle) {
        // Runs before the disabled check. Angles outside -90..89 are all replaced by -90: 95 and
        // -91 both give -90, while 89 and -90 pass unchanged.
        if (steeringAngle >= 90 || steeringAngle < -90) steeringAngle = -90;
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (dp == null) return;
        if (dp.usesLegacyMode()) {
            // Legacy devices write the angle straight into the gate parameters and the session
            // profile's bdAngle, without a setter; getAngle reads gateParams.angle back.
            BaseDevice i = (BaseDevice) d;
            i.gateParams.angle = steeringAngle;
            ((BaseProfile) i.profile).bdAngle = steeringAngle;
        } else if (dp.hasDateStamp()) {
            ColorSettings bdp = (ColorSettings) d;
            bdp.setSteeringAngle(steeringAngle);
        }
    }

    /**
     * Legacy sessions give the doubled unsigned sampleLength, the same value setFocusPoint uses as
     * the window height; colour sessions give their offset length.
     */
    public static int getPixelPitch() {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            return (((BaseDevice) d).imageParams.sampleLength & 0xff) * 2;
        }
        if (d instanceof ColorSettings) {
            return ((ColorSettings) d).getOffsetLength();
        }
        return -1;
    }

    /**
     * Same wrap-to-0 and recheck pattern as setLineIndex, bounded here by getLineTotal.
     */
    public static void setSliceIndex(int sliceIndex) {
        if (ScanState.disabled) throw null;
        if (sliceIndex >= getLineTotal()) {
            sliceIndex = 0;
        }
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                if (sliceIndex >= getLineTotal()) return;
                BaseDevice i = (BaseDevice) d;
                i.setSliceIndex(sliceIndex);
            }
        }
    }

    /**
     * Line-range getters by session type, as in getScanHeight; -1 without a matching session.
     */
    public static int getStartLine() {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            BaseDevice i = (BaseDevice) d;
            return i.getStartLine();
        }
        if (d instanceof ColorSettings) {
            return ((ColorSettings) d).getStartLine();
        }
        return -1;
    }

    public static int getEndLine() {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            BaseDevice i = (BaseDevice) d;
            return i.getEndLine();
        }
        if (d instanceof ColorSettings) {
            return ((ColorSettings) d).getEndLine();
        }
        return -1;
    }

    /**
     * Gate line: the unsigned position byte for legacy sessions and getGatePosition for colour
     * sessions; setTransmitLine writes the same value back.
     */
    public static int getTransmitLine() {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            BaseDevice i = (BaseDevice) d;
            return i.gateParams.position & 0xff;
        }
        if (d instanceof ColorSettings) {
            return ((ColorSettings) d).getGatePosition();
        }
        return -1;
    }

    public static void setTransmitLine(int position) {
        if (ScanState.disabled) throw null;
        ProfileBase d = DeviceManager.getInstance(null).session;
        if (d instanceof BaseDevice && !(d instanceof ColorSettings)) {
            ((BaseDevice) d).setGatePosition(position);
        } else if (d instanceof ColorSettings) {
            ((ColorSettings) d).setGatePosition(position);
        }
    }

    /**
     * Legacy-only pass-through to the session's getReceiveLine; -1 otherwise.
     */
    public static int getReceiveLine() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                BaseDevice i = (BaseDevice) d;
                return i.getReceiveLine();
            }
        }
        return -1;
    }

    /**
     * The unsigned lineSpacing byte of a legacy session; other devices give -1 here.
     */
    public static int getLineSpacing() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                BaseDevice i = (BaseDevice) d;
                return i.imageParams.lineSpacing & 0xff;
            }
        }
        return -1;
    }

    /**
     * Legacy devices wrap a spacing at or past the profile's bandCount to 0. Date-stamp devices
     * turn spacing into a gate length, keeping the current doubled startPoint as the start: 1
     * gives 128, 2 gives 255, and anything else gives 64.
     */
    public static void setLineSpacing(int spacing) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (dp.usesLegacyMode()) {
            BaseDevice i = (BaseDevice) d;
            i.setLineSpacing(spacing >= ((BaseProfile) dp).profileSettings.bandCount ? 0 : spacing);
        } else if (dp.hasDateStamp()) {
            ColorSettings bdp = (ColorSettings) d;
            byte depth = bdp.bdState.startPoint;
            int length = 255;
            int start = (depth & 0xff) * 2;
            if (spacing == 1) {
                length = 128;
            } else if (spacing != 2) {
                length = 64;
            }
            bdp.setGateRange(start, length);
        }
    }

    public static int getLineLength() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                BaseDevice i = (BaseDevice) d;
                return i.imageParams.lineLength & 0xff;
            }
        }
        return -1;
    }

    public static void setLineDensity(int a) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (d == null) return;
        if (dp.usesLegacyMode()) {
            BaseDevice l7 = (BaseDevice) d;
            l7.setLineDensity(a);
        } else if (dp.hasDateStamp()) {
            ColorSettings bdp = (ColorSettings) d;
            bdp.setLineDensity(a);
        }
    }

    /**
     * Reads across two tables as one index space: below sampleCount it reads from shutters, and
     * from there on from shutterTable shifted down. With sampleCount 4, an a of 6 reads
     * shutterTable[2]; a negative a throws.
     */
    public static int getLineLevel(int a) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                BaseProfile b = (BaseProfile) dp;
                return a < b.profileSettings.sampleCount ? b.profileSettings.shutters[a] : b.profileSettings.shutterTable[a - b.profileSettings.sampleCount];
            }
        }
        return -1;
    }

    /**
     * Steer angle of the line window: legacy sessions ask getSteerAngle, and date-stamp devices
     * decode bcState.steer, not the gate's bdState that getOrientation decodes.
     */
    public static int getTransmitMode() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (dp.usesLegacyMode()) {
                BaseDevice l7 = (BaseDevice) d;
                return l7.getSteerAngle();
            }
            if (dp.hasDateStamp()) {
                byte step = ((ColorSettings) d).bcState.steer;
                return step == 0 ? -7 : step == 1 ? 7 : 0;
            }
        }
        return -1;
    }

    /**
     * Index form of getTransmitMode, in the encoding setFocusPoint accepts: 1 for -7, 2 for 7, 0
     * for centre. Legacy devices return imageParams.steerIndex read unsigned.
     */
    public static int getTransmitModeIndex() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (dp.usesLegacyMode()) {
                return ((BaseDevice) d).imageParams.steerIndex & 0xff;
            }
            if (dp.hasDateStamp()) {
                byte step = ((ColorSettings) d).bcState.steer;
                int steer = step == 0 ? -7 : step == 1 ? 7 : 0;
                int index = 0;
                if (steer == -7) {
                    index = 1;
                } else if (steer == 7) {
                    index = 2;
                }
                return index;
            }
        }
        return -1;
    }

    /**
     * Clamps to 0..3 (5 becomes 3, -2 becomes 0) and stores the result as the session channel,
     * which getDepth returns and getDepthMm uses to pick a density. The session is cast to
     * BaseDevice for every device kind.
     */
    public static void setPalette(int paletteIndex) {
        if (ScanState.disabled) throw null;
        if (paletteIndex > 3) paletteIndex = 3;
        if (paletteIndex < 0) paletteIndex = 0;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        if (d == null) return;
        ((BaseDevice) d).setChannel(paletteIndex);
    }

    /**
     * Reports the session's isHarmonic result for X0 devices, and false otherwise.
     */
    public static boolean isSteered() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.isTypeX0()) {
                BaseDevice b = (BaseDevice) d;
                return b.isHarmonic();
            }
        }
        return false;
    }

    /**
     * Values above 4 fall back to 0; negative values pass through to the session unchanged.
     */
    public static void setDynamicRange(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (d != null && dp.isTypeX0()) {
            BaseDevice b = (BaseDevice) d;
            b.setDynamicRange(value > 4 ? 0 : value);
        }
    }

    /**
     * Values above 3 fall back to 0. The device is cast to AutoControl before the session setter
     * runs, so the device must be of that type.
     */
    public static void setSmoothing(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (d != null && dp.isTypeX0()) {
            AutoControl b2 = (AutoControl) dp;
            int level = value > 3 ? 0 : value;
            ((BaseDevice) d).setSmoothing(level);
        }
    }

    /**
     * Writes the flag that isEnhanced checks, for X0 devices only.
     */
    public static void setAutoEnabled(boolean enabled) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (d != null && dp.isTypeX0()) {
            ((BaseDevice) d).setAutoEnabled(enabled);
        }
    }

    /**
     * Writes one curve point that getCurveValue reads back; the index is passed to the session as
     * given.
     */
    public static void setCurveValue(int index, int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (d != null && dp.isTypeX0()) {
            ((BaseDevice) d).setCurveValue(index, value);
        }
    }

    /**
     * Inverse of getImageMode: 1 sets mode 0, 2 mode 1, 3 mode 5, 4 mode 6 and 5 mode 7. The last
     * three apply only to legacy or date-stamp devices, and other values do nothing. Nothing
     * changes when the session is missing or canChangeMode refuses.
     */
    public static void setMode(int imageMode) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (d == null || !d.canChangeMode()) return;
        // The check on 0 comes after the session checks, so 0 only throws when a mode change would
        // otherwise be allowed.
        if (imageMode == 0) throw null;
        switch (imageMode - 1) {
            case 0:
                d.setMode(0);
                break;
            case 1:
                d.setMode(1);
                break;
            case 2:
                if (dp.usesLegacyMode() || dp.hasDateStamp()) d.setMode(5);
                break;
            case 3:
                if (dp.usesLegacyMode() || dp.hasDateStamp()) d.setMode(6);
                break;
            case 4:
                if (dp.usesLegacyMode() || dp.hasDateStamp()) d.setMode(7);
                break;
        }
    }

    public static void setGainLevel(int gain) {
        if (ScanState.disabled) throw null;
        // Gains above 110 are replaced by 40, so 120 gives 40 while 110 passes; getDisplayMode
        // reads the value back through the session's getGain.
        if (gain > 110) {
            gain = 40;
        }
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = DeviceManager.getInstance(null).session;
        DeviceSettings dp = dm.currentDevice;
        if (d != null && dp.isTypeX0()) {
            BaseDevice b = (BaseDevice) d;
            b.setGain(gain);
        }
    }

    public static void setGateStart(int start) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (d == null) return;
        if (dp.usesLegacyMode()) {
            ((BaseDevice) d).setGateStart(start);
        } else if (dp.hasDateStamp()) {
            ColorSettings bdp = (ColorSettings) d;
            // A colour gate keeps its current unsigned volume as the length and only moves its
            // start.
            bdp.setGateRange(start, bdp.bdState.volume & 0xff);
        }
    }

    /**
     * For any live session, returns the device's autoParams.highLimit. The cast to AutoControl
     * happens before the session check, so the device must be of that type even when the result is
     * -1.0F.
     */
    public static float getScale() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            AutoControl ac = (AutoControl) dm.currentDevice;
            if (d != null) {
                return ac.autoParams.highLimit;
            }
        }
        return -1.0F;
    }

    /**
     * Legacy sessions compute the value through getFrequency; date-stamp sessions read the
     * unsigned frequency byte.
     */
    public static int getFrequency() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null) {
                if (dp.usesLegacyMode()) {
                    BaseDevice l7 = (BaseDevice) d;
                    return l7.getFrequency();
                }
                if (dp.hasDateStamp()) {
                    ColorSettings bdp = (ColorSettings) d;
                    return bdp.imageParams.frequency & 0xff;
                }
            }
        }
        return -1;
    }

    /**
     * Legacy quality is the PW gain byte read unsigned and capped at 100, so a stored 200 reads
     * 100; date-stamp devices return their unsigned gate gain uncapped. setPwGain writes the
     * legacy byte.
     */
    public static int getQuality() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null) {
                if (dp.usesLegacyMode()) {
                    int q = ((BaseDevice) d).builder2.gain & 0xff;
                    if (q < 0) q = 0;
                    else if (q > 100) q = 100;
                    return q;
                }
                if (dp.hasDateStamp()) {
                    ColorSettings bdp = (ColorSettings) d;
                    return bdp.bdState.gain & 0xff;
                }
            }
        }
        return -1;
    }

    /**
     * Checks the device, not the session, for null before casting. Legacy devices read
     * gateParams.angle as set by setSteeringAngle, and date-stamp devices read bdState.angle.
     */
    public static int getAngle() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (dp != null) {
                if (dp.usesLegacyMode()) {
                    BaseDevice l7 = (BaseDevice) d;
                    return l7.gateParams.angle;
                }
                if (dp.hasDateStamp()) {
                    ColorSettings bdp = (ColorSettings) d;
                    return bdp.bdState.angle;
                }
            }
        }
        return -1;
    }

    /**
     * valueCount of a legacy profile, the bound that setSliceIndex wraps against.
     */
    public static int getLineTotal() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.usesLegacyMode()) {
                BaseProfile b = (BaseProfile) dp;
                return b.profileSettings.valueCount;
            }
        }
        return -1;
    }

    /**
     * X0-only read of the session's gain, the value setGainLevel writes.
     */
    public static int getDisplayMode() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = DeviceManager.getInstance(null).session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.isTypeX0()) {
                BaseDevice b = (BaseDevice) d;
                return b.getGain();
            }
        }
        return -1;
    }

    /**
     * Returns the session channel that setPalette stores, casting any live session to BaseDevice.
     */
    public static int getDepth() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            if (d != null) {
                return ((BaseDevice) d).getChannel();
            }
        }
        return -1;
    }

    /**
     * Forwards the flag to the session's setEnhance, under the same X0-and-D1 condition as
     * isEnhanced.
     */
    public static void setInvert(boolean b) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm == null) return;
        ProfileBase d = dm.session;
        DeviceSettings dp = dm.currentDevice;
        if (d != null && dp.isTypeX0() && dp.isTypeD1()) {
            BaseDevice b2 = (BaseDevice) d;
            b2.setEnhance(b);
        }
    }

    /**
     * Reads the exposure field of the session's packetBuilder, for X0 devices only.
     */
    public static int getTransmitIndex() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.isTypeX0()) {
                BaseDevice b = (BaseDevice) d;
                return b.packetBuilder.exposure;
            }
        }
        return -1;
    }

    /**
     * Returns the session's smoothing field for X0 devices; -1 otherwise.
     */
    public static int getPhaseIndex() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            DeviceSettings dp = dm.currentDevice;
            if (d != null && dp.isTypeX0()) {
                BaseDevice ms4 = (BaseDevice) d;
                return ms4.smoothing;
            }
        }
        return -1;
    }

    /**
     * Pairs with getScale: returns autoParams.lowLimit, with the same AutoControl cast before the
     * session check.
     */
    public static float getAspectRatio() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            ProfileBase d = dm.session;
            AutoControl b = (AutoControl) dm.currentDevice;
            if (d != null) {
                return b.autoParams.lowLimit;
            }
        }
        return -1.0F;
    }

    /**
     * When disabled, the depth passes through unchanged. For models starting with PA-3C, the
     * session's getAdjustedDepth replaces it outright and ignores the argument; other models keep
     * the argument. Reads the model field directly rather than through getModel.
     */
    public static float adjustForProbe(float depth) {
        if (ScanState.disabled) return depth;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null) {
            DeviceSettings dp = dm.currentDevice;
            ProfileBase d = dm.session;
            if (dp.model.startsWith("PA-3C")) {
                BaseDevice bd = (BaseDevice) d;
                depth = bd.getAdjustedDepth();
            }
        }
        return depth;
    }

    /*
     * Colour and PW gate settings of a preset (MainActivity.applyPreset), written into the
     * session's colour gate (builder) and PW gate (builder2).
     */
    public static void setColorPrf(int value) {
        // The colour and PW setters store the int as a byte, so values above 127 wrap negative.
        // The getters below mask with 0xff, so setColorPrf(200) reads back 200, while 300 keeps
        // only its low byte, 44. Sessions that are not a BaseDevice are left untouched.
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) ((BaseDevice) dm.session).builder.prf = (byte) value;
    }

    public static void setColorWallFilter(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) ((BaseDevice) dm.session).builder.wallFilter = (byte) value;
    }

    public static void setColorRange(int start, int end) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) {
            ((BaseDevice) dm.session).builder.top = (byte) start;
            ((BaseDevice) dm.session).builder.bottom = (byte) end;
        }
    }

    public static void setColorGain(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) ((BaseDevice) dm.session).builder.gain = (byte) value;
    }

    public static void setColorSteer(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) ((BaseDevice) dm.session).builder.steer = (byte) value;
    }

    /**
     * Goes through setPriorityLevel, the same path as setLineIndex but without its wrap;
     * getRawDepth reads the level back.
     */
    public static void setPwPrf(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) ((BaseDevice) dm.session).setPriorityLevel(value);
    }

    public static void setPwSteer(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) ((BaseDevice) dm.session).builder2.angle = (byte) value;
    }

    /**
     * Of these preset setters, only this one also sets packetBuilder2.dirty directly.
     */
    public static void setPwGain(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) {
            ((BaseDevice) dm.session).builder2.gain = (byte) value;
            ((BaseDevice) dm.session).packetBuilder2.dirty = true;
        }
    }

    public static void setPwVolume(int value) {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) ((BaseDevice) dm.session).builder2.gateSize = (byte) value;
    }

    /** The number of PW PRF steps of the probe (4, or 8 where the upper four are the flow steps). */
    public static int getMode() {
        // Any device that is not a BaseProfile, or an echoStep of 0 or less, yields the default of
        // 4.
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.currentDevice instanceof BaseProfile) {
            int steps = ((BaseProfile) dm.currentDevice).profileSettings.echoStep;
            if (steps > 0) return steps;
        }
        return 4;
    }

    /** The current PW PRF step. */
    public static int getRawDepth() {
        // Returns 0 rather than -1 when no BaseDevice session exists, like the colour getters
        // below.
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) return ((BaseDevice) dm.session).priorityLevel;
        return 0;
    }

    /**
     * The colour-gate getters read the stored bytes unsigned, 0..255, and return 0 without a
     * BaseDevice session.
     */
    public static int getColorGain() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) return ((BaseDevice) dm.session).builder.gain & 0xff;
        return 0;
    }

    public static int getColorPrf() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) return ((BaseDevice) dm.session).builder.prf & 0xff;
        return 0;
    }

    public static int getColorSteer() {
        if (ScanState.disabled) throw null;
        DeviceManager dm = DeviceManager.getInstance(null);
        if (dm != null && dm.session instanceof BaseDevice) return ((BaseDevice) dm.session).builder.steer & 0xff;
        return 0;
    }
}
