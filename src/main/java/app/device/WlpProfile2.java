/*
 * Sets the shared exposure table, two-column engine rows, settings and label positions for a 128
 * by 512 image, and supplies an overlay built from the current level values. The constructor
 * applies all values, runs layoutWidgets and shows the widgets before it computes the three label
 * positions. Those positions therefore replace any that the layout assigned. createOverlay reads
 * levelAt on every call, and isCompressed reports true.
 */
package app.device;

import app.util.DrawUtil;

// ===========================================================================
// === WLP プロファイル ===
// ===========================================================================

/**
 * WlpProfile
 * 
 * <p>本クラスは WLP 用のプロファイルで、露出テーブル・表示オーバーレイ・
 * 自動制御・サンプリング/トリガなどの主要設定を定義します。</p>
 * 
 * <p>構成概要:</p>
 * <ul>
 *   <li>尺度初期化: 最大密度と角度の設定</li>
 *   <li>露出: 幅/高さ、密度/閾値レベル、LUT 生成、因子テーブル(2,4,6,10)</li>
 *   <li>自動制御: Mode-B=2 のガイド線とスケール帯域</li>
 *   <li>設定: セグメント、UIレイアウト、パルス/サンプリング/トリガ等</li>
 * </ul>
 */
public final class WlpProfile2 extends BaseProfile {

    // ---- 初期化（コンストラクタ）----
    /**
     * WLP 用プロファイル構築時の初期化処理。
     * 露出テーブル・UIレイアウト・自動制御の既定パラメータ等を設定します。
     */
    public WlpProfile2(String name) {
        super(name);
        {

            setTitle("WLP");

            // スケール初期化
            exposure.maxDensity = 100000.0f;
            // The angle comes from DeviceSettings.angleFromSize instead of a fixed constant.
            exposure.angle = DeviceSettings.angleFromSize(38.4f);      // 角度

            // 露出テーブル（Exposure）
            exposure.invertFlag = true;
            exposure.width = 128;
            exposure.height = 512;
            exposure.densityLevels[0] = 502;
            exposure.densityLevels[1] = 502;
            exposure.densityLevels[2] = 502;
            exposure.densityLevels[3] = 502;
            exposure.thresholds[0] = 20;
            exposure.thresholds[1] = 40;
            exposure.thresholds[2] = 60;
            exposure.thresholds[3] = 100;
            exposure.lookup = Calibration.stepLookup(4);
            exposure.numerator = 40000000.0f;
            exposure.divisors[0] = 2;
            exposure.divisors[1] = 4;
            exposure.divisors[2] = 6;
            exposure.divisors[3] = 10;

            // 自動設定初期化（Mode-B=2 のガイドライン）
            engine.modeB = 2;
            engine.rowsA[0][0] = 6.0f;  engine.rowsA[0][1] = 15.0f;
            engine.rowsA[1][0] = 9.0f;  engine.rowsA[1][1] = 20.0f;
            engine.rowsA[2][0] = 12.0f; engine.rowsA[2][1] = 25.0f;
            engine.rowsA[3][0] = 15.0f; engine.rowsA[3][1] = 30.0f;
            engine.rowsB[0][0] = 4.0f;  engine.rowsB[0][1] = 9.0f;
            engine.rowsB[1][0] = 9.0f;  engine.rowsB[1][1] = 15.0f;
            engine.rowsB[2][0] = 9.0f;  engine.rowsB[2][1] = 20.0f;
            engine.rowsB[3][0] = 12.0f; engine.rowsB[3][1] = 25.0f;
            engine.scaleMin = 7.5f;
            engine.scaleMax = 10.0f;

            // パラメータ（Settings）群
            settings.segmentCount = 4;
            settings.levelValues[0] = 6.0f;
            settings.levelValues[1] = 12.0f;
            settings.levelValues[2] = 20.0f;
            settings.levelValues[3] = 25.0f;

            settings.lineCount = 10;
            settings.lineWidth = 16;
            settings.lineSpacing = exposure.height / 2; // 256

            settings.pulseCount = 4;
            settings.pulseWidths[0] = 1250;
            settings.pulseWidths[1] = 2000;
            settings.pulseWidths[2] = 3200;
            settings.pulseWidths[3] = 4000;
            settings.pulseDelay = 6.6666665f;
            settings.pulseStep = 16;
            // pulseMode 5 is paired with five offsets, 0, 7, 12, -7 and -12, so pulseOffsets needs
            // at least five slots.
            settings.pulseMode = 5;
            settings.pulseOffsets[0] = 0;
            settings.pulseOffsets[1] = 7;
            settings.pulseOffsets[2] = 12;
            settings.pulseOffsets[3] = -7;
            settings.pulseOffsets[4] = -12;

            exposure.invertFlag = true;

            settings.sampleCount = 4;
            settings.sampleLevels[0] = 6;
            settings.sampleLevels[1] = 12;
            settings.sampleLevels[2] = 20;
            settings.sampleLevels[3] = 25;
            settings.sampleRate = 4;
            settings.sampleTimes[0] = 1250;
            settings.sampleTimes[1] = 2000;
            settings.sampleTimes[2] = 3200;
            settings.sampleTimes[3] = 4000;

            settings.trigger = 8;
            settings.triggerLevel = 6.6666665f;
            // The trigger offsets repeat the five pulse offsets, and triggerMode is also 5.
            settings.triggerMode = 5;
            settings.triggerOffsets[0] = 0;
            settings.triggerOffsets[1] = 7;
            settings.triggerOffsets[2] = 12;
            settings.triggerOffsets[3] = -7;
            settings.triggerOffsets[4] = -12;

            settings.decimation = 3;
            settings.thresholdValues[0] = 255;
            settings.thresholdValues[1] = 128;
            settings.thresholdValues[2] = 64;

            settings.enabledFlag = true;

            // 自身のモニタを一度取得・解放する
            synchronized (this) { }

            layoutWidgets();
            setTopMargin(40);
            setWidgetsVisible(true);

            // ---- 文字UI（leftLabel / rightLabel / centerLabel）----------------------
            {
                PrefStore cfg = PrefStore.getInstance(null);
                // The left and right labels come from DrawUtil.offsetLabel with offsets -30 and 30
                // around the same width and factor 2; the centre label uses column 128 / 2 = 64.
                leftLabel = DrawUtil.offsetLabel(
                    exposure.width, 2, -30, cfg, leftLabelText());
                rightLabel = DrawUtil.offsetLabel(
                    exposure.width, 2,  30, cfg, rightLabelText());
                centerLabel = cfg.readInt(
                    exposure.width / 2, centerLabelText());
            }
        }
    }

    @Override
    public final SignalFilter createDemodConfig() {
        SignalFilter c = new SignalFilter();
        // A new filter per call with scale 2 and not inverted.
        c.inverted = false;
        c.scale = 2;
        return c;
    }

    // 各レベル値からオーバーレイを生成
    @Override
    public final ImageProcessor createOverlay() {
        // Levels are read again on each call, so the overlay follows the current level values.
        // 0.3f, width 128 and height 512 are passed to DrawUtil.buildOverlay.
        float[] levels = new float[4];
        for (int i = 0; i < 4; i++) levels[i] = levelAt(i);
    return DrawUtil.buildOverlay(
            0.3f, exposure.width, exposure.height, levels);
    }

    @Override public final boolean isEnabled() { return true; }

    // 圧縮を有効化
    @Override public final boolean isCompressed() { return true; }
}
