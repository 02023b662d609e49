/*
 * Builds a device profile whose constructor fills the exposure table, engine rows and settings
 * with fixed defaults and lays out the widgets, but only for names with the required prefix.
 * setPaoEnabled switches between two value sets that differ in thresholds, divisors, line count,
 * group gap, pulse widths and sampling times. It then runs layoutWidgets again so the label
 * positions follow the new group gap. createDemodConfig, getMode and the nested PacLimits read
 * paoEnabled when called, while createSession captures the mode and demodulation config once.
 * cloneWithState rebuilds a profile from the name and the PA flag only.
 */
package app.device;

// ===========================================================================
// === PAC プロファイル ===
// ===========================================================================

/**
 * PacProfile
 * 
 * <p>PAC 用のプロファイル。対象ターゲットは PA-3C。
 * 露出テーブル・UI 配置・自動制御・サンプリング・トリガなどの既定値を定義します。</p>
 * 
 * <p>構成概要:</p>
 * <ul>
 *   <li>標準の露出テーブル・UI 配置・計算パラメータを設定</li>
 *   <li>既定の設定（セグメント数、ライン設定、トリガ等）を適用</li>
 *   <li>PA 設定の有効/無効による設定切替に対応</li>
 * </ul>
 */
public final class PacProfile extends PaoProfile {

    // ---- 初期化（構築時）----
    /**
     * PAC 用プロファイル構築時の初期化処理。
     * 露出テーブル・パラメータ既定値・レイアウト順序を設定します。
     * ターゲット名が "PA-3C " で始まる場合のみ初期化を実行します。
     */
    public PacProfile(String name) {
        super(name);
        // The prefix must match including its trailing space; any other name keeps only what the
        // superclass constructor set and skips layout.
        if (!name.startsWith("PA-3C ")) return;
    // The values set from here on equal the non-PA branch of setPaoEnabled; paoEnabled itself is
    // not changed in this constructor.
    setTitle("PAC");
    exposure.maxDensity = 0.0f;                // 最大密度
    exposure.angle = 1.3962634f;               // 角度
    exposure.invertFlag = false;               // 反転フラグ
    exposure.width = 128;                      // 幅
    exposure.height = 512;                     // 高さ
    exposure.densityLevels[0] = 512;         // 密度レベル0
    exposure.densityLevels[1] = 512;         // 密度レベル1
    exposure.densityLevels[2] = 512;         // 密度レベル2
    exposure.densityLevels[3] = 512;         // 密度レベル3
    exposure.thresholds[0] = 90;               // 閾値0
    exposure.thresholds[1] = 160;              // 閾値1
    exposure.thresholds[2] = 200;              // 閾値2
    exposure.thresholds[3] = 240;              // 閾値3
        exposure.lookup = Calibration.stepLookup(4);   // LUT
    exposure.numerator = 40000000.0f;          // 分子（4e7）
    exposure.divisors[0] = 9;                   // 除数0
    exposure.divisors[1] = 16;                  // 除数1
    exposure.divisors[2] = 20;                  // 除数2
    exposure.divisors[3] = 24;                  // 除数3
        engine.modeA = 1;
        engine.modeB = 1;
        engine.rowsA[0][0] = 40.0f;
        engine.rowsA[1][0] = 60.0f;
        engine.rowsA[2][0] = 80.0f;
        engine.rowsA[3][0] = 100.0f;
        engine.rowsB[0][0] = 40.0f;
        engine.rowsB[1][0] = 60.0f;
        engine.rowsB[2][0] = 80.0f;
        engine.rowsB[3][0] = 100.0f;
        engine.count = 1;
        engine.flags[0] = 0;
        engine.scaleMin = 2.2f;
        engine.scaleMax = 3.6f;

    // 設定（parameters）
        settings.segmentCount = 4;
        settings.levelValues[0] = 40.0f;
        settings.levelValues[1] = 60.0f;
        settings.levelValues[2] = 80.0f;
        settings.levelValues[3] = 100.0f;
        settings.lineCount = 10;
        settings.lineWidth = 16;
        settings.lineSpacing = exposure.height / 3; // 170
        settings.groupSize = 16;
        settings.groupGap = 54;
        settings.pulseCount = 4;
        settings.pulseWidths[0] = 1000;
        settings.pulseWidths[1] = 1250;
        settings.pulseWidths[2] = 1600;
        settings.pulseWidths[3] = 2000;
        settings.pulseDelay = 2.5f;
        settings.pulseStep = 16;
        settings.pulseMode = 1;
        settings.pulseOffsets[0] = 0;
        settings.invertFlag = true;
        settings.sampleCount = 4;
        settings.sampleLevels[0] = 40;
        settings.sampleLevels[1] = 60;
        settings.sampleLevels[2] = 80;
        settings.sampleLevels[3] = 100;
        settings.sampleRate = 4;
        settings.sampleTimes[0] = 1600;
        settings.sampleTimes[1] = 2500;
        settings.sampleTimes[2] = 3200;
        settings.sampleTimes[3] = 4000;
        settings.trigger = 8;
        settings.triggerLevel = 2.5f;
        settings.triggerMode = 1;
        settings.triggerOffsets[0] = 0;
        settings.decimation = 3;
        settings.thresholdValues[0] = 255;
        settings.thresholdValues[1] = 128;
        settings.thresholdValues[2] = 64;
    settings.enabledFlag = true;
        // 自身のモニタを一度取得・解放する
        synchronized (this) { }
        // Runs last because the label positions are computed from exposure.width and
        // settings.groupGap set above.
        layoutWidgets();
    }

    /**
     * Leaves every default to the superclass constructor; no values or layout are set here.
     */
    public PacProfile() { super(); }

    @Override
    public final void setPaoEnabled(boolean enabled) {
        // The flag is stored before any value changes; getMode, createDemodConfig and PacLimits
        // all read it later.
        paoEnabled = enabled;
    // Both branches assign the same list of fields, so switching back and forth gives the same
    // values each time. The exception is sampleTimes entries 4 to 7, which only the PA branch
    // writes and which keep their last values.
    if (!enabled) {
            // 非PA 設定
            exposure.maxDensity = 0.0f;                // 最大密度
            exposure.angle = 1.3962634f;               // 角度
            exposure.invertFlag = false;               // 反転フラグ
            exposure.width = 128;                      // 幅
            exposure.height = 512;                     // 高さ
            exposure.densityLevels[0] = 512;         // 密度レベル0
            exposure.densityLevels[1] = 512;         // 密度レベル1
            exposure.densityLevels[2] = 512;         // 密度レベル2
            exposure.densityLevels[3] = 512;         // 密度レベル3
            exposure.thresholds[0] = 90;               // 閾値0
            exposure.thresholds[1] = 160;              // 閾値1
            exposure.thresholds[2] = 200;              // 閾値2
            exposure.thresholds[3] = 240;              // 閾値3
            exposure.lookup = Calibration.stepLookup(4);   // LUT
            exposure.numerator = 40000000.0f;          // 分子（4e7）
            exposure.divisors[0] = 9;                   // 除数0
            exposure.divisors[1] = 16;                  // 除数1
            exposure.divisors[2] = 20;                  // 除数2
            exposure.divisors[3] = 24;                  // 除数3
            engine.modeA = 1;
            engine.modeB = 1;
            engine.rowsA[0][0] = 40.0f;
            engine.rowsA[1][0] = 60.0f;
            engine.rowsA[2][0] = 80.0f;
            engine.rowsA[3][0] = 100.0f;
            engine.rowsB[0][0] = 40.0f;
            engine.rowsB[1][0] = 60.0f;
            engine.rowsB[2][0] = 80.0f;
            engine.rowsB[3][0] = 100.0f;
            engine.count = 1;
            engine.flags[0] = 0;
            engine.scaleMin = 2.2f;
            engine.scaleMax = 3.6f;
            settings.segmentCount = 4;
            settings.levelValues[0] = 40.0f;
            settings.levelValues[1] = 60.0f;
            settings.levelValues[2] = 80.0f;
            settings.levelValues[3] = 100.0f;
            settings.lineCount = 10;
            settings.lineWidth = 16;
            // 512 / 3 = 170 by integer division.
            settings.lineSpacing = exposure.height / 3;
            settings.groupSize = 16;
            settings.groupGap = 54;
            settings.pulseCount = 4;
            settings.pulseWidths[0] = 1000;
            settings.pulseWidths[1] = 1250;
            settings.pulseWidths[2] = 1600;
            settings.pulseWidths[3] = 2000;
            settings.pulseDelay = 2.5f;
            settings.pulseStep = 16;
            settings.pulseMode = 1;
            settings.pulseOffsets[0] = 0;
            settings.invertFlag = true;
            settings.sampleCount = 4;
            settings.sampleLevels[0] = 40;
            settings.sampleLevels[1] = 60;
            settings.sampleLevels[2] = 80;
            settings.sampleLevels[3] = 100;
            settings.sampleRate = 4;
            settings.sampleTimes[0] = 1600;
            settings.sampleTimes[1] = 2500;
            settings.sampleTimes[2] = 3200;
            settings.sampleTimes[3] = 4000;
            settings.trigger = 8;
            settings.triggerLevel = 2.5f;
            settings.triggerMode = 1;
            settings.triggerOffsets[0] = 0;
            settings.decimation = 3;
            settings.thresholdValues[0] = 255;
            settings.thresholdValues[1] = 128;
            settings.thresholdValues[2] = 64;
        } else {
            // PA 設定
            exposure.maxDensity = 0.0f;                // 最大密度
            exposure.angle = 1.3962634f;               // 角度
            exposure.invertFlag = false;               // 反転フラグ
            exposure.width = 128;                      // 幅
            exposure.height = 512;                     // 高さ
            exposure.densityLevels[0] = 512;         // 密度レベル0
            exposure.densityLevels[1] = 512;         // 密度レベル1
            exposure.densityLevels[2] = 512;         // 密度レベル2
            exposure.densityLevels[3] = 512;         // 密度レベル3
            exposure.thresholds[0] = 90;               // 閾値0
            // The PA thresholds and divisors are lower at indices 1 to 3: thresholds 130, 160, 200
            // against 160, 200, 240, and divisors 13, 16, 20 against 16, 20, 24.
            exposure.thresholds[1] = 130;              // 閾値1
            exposure.thresholds[2] = 160;              // 閾値2
            exposure.thresholds[3] = 200;              // 閾値3
            exposure.lookup = Calibration.stepLookup(4);   // LUT
            exposure.numerator = 40000000.0f;          // 分子（4e7）
            exposure.divisors[0] = 9;                   // 除数0
            exposure.divisors[1] = 13;                  // 除数1
            exposure.divisors[2] = 16;                  // 除数2
            exposure.divisors[3] = 20;                  // 除数3
            engine.modeA = 1;
            engine.modeB = 1;
            engine.rowsA[0][0] = 40.0f;
            engine.rowsA[1][0] = 60.0f;
            engine.rowsA[2][0] = 80.0f;
            engine.rowsA[3][0] = 100.0f;
            engine.rowsB[0][0] = 40.0f;
            engine.rowsB[1][0] = 60.0f;
            engine.rowsB[2][0] = 80.0f;
            engine.rowsB[3][0] = 100.0f;
            engine.count = 1;
            engine.flags[0] = 0;
            engine.scaleMin = 2.2f;
            engine.scaleMax = 3.6f;
            settings.segmentCount = 4;
            settings.levelValues[0] = 40.0f;
            settings.levelValues[1] = 60.0f;
            settings.levelValues[2] = 80.0f;
            settings.levelValues[3] = 100.0f;
            // PA doubles the line count from 10 to 20 and widens the spacing below.
            settings.lineCount = 20;
            settings.lineWidth = 16;
            // The multiplication happens first: 512 * 2 = 1024, then 1024 / 5 = 204; written as
            // height * (2 / 5) it would give 0.
            settings.lineSpacing = exposure.height * 2 / 5; // PA設定
            settings.groupSize = 16;
            // A gap of 48 instead of 54 moves the left and right labels toward the centre in
            // layoutWidgets.
            settings.groupGap = 48;
            settings.pulseCount = 4;
            settings.pulseWidths[0] = 2000;
            settings.pulseWidths[1] = 2500;
            settings.pulseWidths[2] = 3200;
            settings.pulseWidths[3] = 4000;
            settings.pulseDelay = 2.5f;
            settings.pulseStep = 16;
            settings.pulseMode = 1;
            settings.pulseOffsets[0] = 0;
            settings.invertFlag = true;
            settings.sampleCount = 4;
            settings.sampleLevels[0] = 40;
            settings.sampleLevels[1] = 60;
            settings.sampleLevels[2] = 80;
            settings.sampleLevels[3] = 100;
            // Eight sampling entries are written below, so sampleTimes needs at least eight slots.
            // Entries 4 to 7 equal the fixed values PacLimits returns for indices 4 to 7.
            settings.sampleRate = 8;
            settings.sampleTimes[0] = 2000;
            settings.sampleTimes[1] = 2500;
            settings.sampleTimes[2] = 3200;
            settings.sampleTimes[3] = 4000;
            settings.sampleTimes[4] = 6000;
            settings.sampleTimes[5] = 8000;
            settings.sampleTimes[6] = 10000;
            settings.sampleTimes[7] = 20000;
            settings.trigger = 8;
            settings.triggerLevel = 2.5f;
            settings.triggerMode = 1;
            settings.triggerOffsets[0] = 0;
            settings.decimation = 3;
            settings.thresholdValues[0] = 255;
            settings.thresholdValues[1] = 128;
            settings.thresholdValues[2] = 64;
        }
    // Set after either branch, and the layout is then recomputed so the labels follow the group
    // gap just chosen.
    settings.enabledFlag = true;
    layoutWidgets();
    }

    @Override
    public final void layoutWidgets() {
        super.layoutWidgets();
        setTopMargin(40);
        setWidgetsVisible(true);
        PrefStore session = PrefStore.getInstance(null);
        String s0 = leftLabelText();
        // Positions come from half the width and half the group gap: non-PA gives 64 - 27 - 1 =
        // 36, PA gives 64 - 24 - 1 = 39. Each computed value is passed to PrefStore.readInt
        // together with the label text.
        leftLabel = session.readInt(
            ((exposure.width / 2) - (settings.groupGap / 2) - 1), s0);
        String s1 = rightLabelText();
        // Mirror image of the left label: non-PA gives 64 + 27 - 1 = 90, PA gives 64 + 24 - 1 =
        // 87.
        rightLabel = session.readInt(
            ((exposure.width / 2) + (settings.groupGap / 2) - 1), s1);
        String s2 = centerLabelText();
        // Centre column: 128 / 2 = 64 in both modes.
        centerLabel = session.readInt(exposure.width / 2, s2);
    }

    @Override
    public final SignalFilter createDemodConfig() {
        // PA の場合はオフセット3、レベル1、自動ゲイン 0x30 を設定
        if (paoEnabled) {
            // A new filter is built on each call, so later changes to paoEnabled do not alter
            // filters already handed out.
            SignalFilter c = new SignalFilter();
            c.scale = 2;
            c.offset = 3;
            c.level = 1;
            c.setAutoGain(0x30, true);
            return c;
        }
        // 非PA の場合はオフセット2
        SignalFilter c = new SignalFilter();
        c.scale = 2;
        c.offset = 2;
        return c;
    }

    @Override public final ImageProcessor createOverlay() { return null; }
    /**
     * PA mode reports 0 and non-PA reports 1; createSession copies this value once.
     */
    @Override public final int getMode() { return paoEnabled ? 0 : 1; }
    @Override public final boolean isCompressed() { return false; }
    @Override public final boolean isEnabled() { return true; }
    /**
     * Indices 0 and 1 give 0x42 (66) and every other index gives 0x7d (125); the flag argument
     * does not affect the result.
     */
    @Override public final int defaultLimit(int i, boolean flag) { return (i == 0 || i == 1) ? 0x42 : 0x7d; }

    @Override
    public final BaseProfile cloneWithState() {
        // The constructor applies the non-PA defaults, then setPaoEnabled applies the set matching
        // the copied flag; no other state of this profile is carried over.
        PacProfile copy = new PacProfile(name);
        copy.setPaoEnabled(paoEnabled);
        return copy;
    }

    // PA 有効時はインデックス 4〜7 に固定の上限値を返す
    public static final class PacLimits extends PaAwareDevice {
        /**
         * Casts profile to PacProfile, so profile must be set before this is called, as
         * createSession does. In PA mode, indices 4 to 7 return the same values the PA branch
         * writes to sampleTimes[4..7]. Any other index, or any index outside PA mode, falls
         * through to getDepthAt.
         */
        @Override public final int getLimitValue() {
            PacProfile pf = (PacProfile) profile;
            int idx = currentIndex();
            if (pf.paoEnabled) {
                if (idx == 4) return 6000;
                if (idx == 5) return 8000;
                if (idx == 6) return 10000;
                if (idx == 7) return 20000;
            }
            return pf.getDepthAt(idx);
        }
    }

    @Override
    public final ProfileBase createSession() {
        PacLimits ad = new PacLimits();
        // Only for an AspModem instance, a UdpStreamer wraps the limits object. Its FrameBuffer
        // gets the streamer as callback, and the streamer is then attached as the session.
        if ((Object) this instanceof AspModem) {
            UdpStreamer ue = new UdpStreamer(ad);
            ue.frameAssembler = new FrameBuffer();
            ue.frameAssembler.callback = ue;
            ad.attachSession(ue);
        }
        // The decoder comes from createFrameDecoder, which this class does not override.
        ad.decoder = createFrameDecoder();
        ad.overlay = null;
        // The demodulation config and mode are captured here; toggling paoEnabled later does not
        // update this session, except through PacLimits, which reads the flag on each call.
        ad.demodConfig = createDemodConfig();
        ad.request = new FrameReorder();
        // Set before the object is returned so getLimitValue can cast it.
        ad.profile = this;
        ad.mode = getMode();
        return ad;
    }
}
