/*
 * Fills the shared exposure table, engine rows and settings with fixed defaults for a 160 by 512
 * image, lays out the widgets and then hides them. createFrameDecoder sizes the decoder from
 * exposure.width, so the decoder's main region follows the width set here. createDemodConfig
 * returns a fresh filter on each call, and getMode always reports 0.
 */
package app.device;

// ===========================================================================
// === WEP プロファイル ===
// ===========================================================================

/**
 * WepProfile
 * 
 * <p>本クラスは WEP に関する露出テーブル、推奨パラメータ、自動制御設定、
 * UI 配置などを定義するプロファイルです。</p>
 * 
 * <p>スケール・オフセット・レベル・フィルタなどの初期値がここで決定されます。</p>
 */
public final class WepProfile extends BaseProfile {

    // ---- 初期化（構築時）----
    /**
     * WEP 用プロファイル構築時の初期化処理。
     * 露出テーブル・パラメータ既定値・レイアウト順序を設定します。
     */
    public WepProfile(String name) {
        super(name);

        // ---- 露出テーブル（Exposure）の初期化 ----
        setTitle("WEP");                           // プロファイルタイトル
        exposure.maxDensity = 13.0f;               // 最大密度
        exposure.angle = 1.2217305f;               // 角度
        exposure.invertFlag = false;               // 反転フラグ
        exposure.width = 160;                      // 幅
        exposure.height = 512;                     // 高さ
        exposure.densityLevels[0] = 512;         // 密度レベル0
        exposure.densityLevels[1] = 512;         // 密度レベル1
        exposure.densityLevels[2] = 512;         // 密度レベル2
        exposure.densityLevels[3] = 512;         // 密度レベル3
        exposure.thresholds[0] = 30;               // 閾値0
        exposure.thresholds[1] = 50;               // 閾値1
        exposure.thresholds[2] = 70;               // 閾値2
        exposure.thresholds[3] = 90;               // 閾値3
        exposure.numerator = 40000000.0f;          // 分子（4e7）
        exposure.divisors[0] = 3;                   // 除数0
        exposure.divisors[1] = 5;                   // 除数1
        exposure.divisors[2] = 7;                   // 除数2
        exposure.divisors[3] = 9;                   // 除数3
        // The lookup table is built by Calibration.stepLookup with 4 steps, after the divisors are
        // set.
        exposure.lookup = Calibration.stepLookup(4);   // LUT生成

        // ---- デフォルトパラメータ（プリセット）----
        engine.modeA = 1;
        engine.modeB = 1;
        // Engine rows A and B get the same four values, 12, 20, 30 and 40, which the level values
        // and sample levels below repeat.
        engine.rowsA[0][0] = 12.0f;
        engine.rowsA[1][0] = 20.0f;
        engine.rowsA[2][0] = 30.0f;
        engine.rowsA[3][0] = 40.0f;
        engine.rowsB[0][0] = 12.0f;
        engine.rowsB[1][0] = 20.0f;
        engine.rowsB[2][0] = 30.0f;
        engine.rowsB[3][0] = 40.0f;
        engine.scaleMin = 8.0f;
        engine.scaleMax = 11.0f;
        engine.count = 1;
        engine.flags[0] = 0;

        // ---- パラメータ（Settings）----
        settings.segmentCount = 4;
        settings.levelValues[0] = 12.0f;
        settings.levelValues[1] = 20.0f;
        settings.levelValues[2] = 30.0f;
        settings.levelValues[3] = 40.0f;
        settings.lineCount = 10;
        settings.lineWidth = 16;
        settings.lineSpacing = exposure.height / 3;  // 170
        settings.groupSize = 16;
        settings.groupGap = 64;
        settings.pulseCount = 4;

        settings.pulseWidths[0] = 1250;
        settings.pulseWidths[1] = 2000;
        settings.pulseWidths[2] = 3200;
        settings.pulseWidths[3] = 4000;

        // pulseDelay and triggerLevel are set to the same value.
        settings.pulseDelay = 6.6666665f;
        settings.pulseStep = 16;
        settings.pulseMode = 1;
        settings.pulseOffsets[0] = 0;

        settings.sampleCount = 4;
        settings.sampleLevels[0] = 12;
        settings.sampleLevels[1] = 20;
        settings.sampleLevels[2] = 30;
        settings.sampleLevels[3] = 40;
        settings.sampleRate = 4;
        settings.sampleTimes[0] = 1250;
        settings.sampleTimes[1] = 2000;
        settings.sampleTimes[2] = 3200;
        settings.sampleTimes[3] = 4000;

        settings.trigger = 8;
        settings.triggerLevel = 6.6666665f;
        settings.triggerMode = 1;
        settings.triggerOffsets[0] = 0;

        settings.decimation = 3;
        settings.thresholdValues[0] = 255;
        settings.thresholdValues[1] = 128;
        settings.thresholdValues[2] = 64;

        settings.invertFlag = false;

        // The enabled flag starts false here, and the widgets are hidden once layout has run.
        settings.enabledFlag = false;

        // 自身のモニタを一度取得・解放する
        synchronized (this) { }

        // ---- レイアウト計算・UI 初期化 ----
        layoutWidgets();
        // Margin and visibility are applied after layoutWidgets has run.
        setTopMargin(40);                          // 上部マージン
        setWidgetsVisible(false);                   // ウィジェット非表示
    }

    @Override
    public final FrameDecoder createFrameDecoder() {
        // With width 160 the decoder holds 160 main and 32 extra blocks, so imageData is 512 * 192
        // = 98304 bytes and the input buffer is 491520 bytes. The three-argument constructor turns
        // on nibble mode, so block numbers are 12-bit.
        return new FrameDecoder(exposure.width, 32, /*nibble*/0);
    }

    @Override
    public final SignalFilter createDemodConfig() {
        // A new filter per call with scale 2 and not inverted; its other fields keep
        // SignalFilter's defaults.
        SignalFilter c = new SignalFilter();
        c.scale = 2;
        c.inverted = false;
        return c;
    }

    @Override public final int getMode() { return 0; }
    @Override public final boolean isCompressed() { return false; }
    @Override public final boolean isEnabled() { return true; }
}
