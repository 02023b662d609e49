/*
 * Sets exposure defaults for a 256 by 256 image with a scale-based lookup table. It creates a
 * session whose decoder takes 128 main blocks in byte mode.
 */
package app.device;

// ===========================================================================
// === WUP プロファイル ===
// ===========================================================================

/**
 * WupProfile
 * 
 * <p>本クラスは WUP 用のプロファイルで、露出テーブルの主要デフォルトと
 * フレーム受信元の生成を定義します。</p>
 * 
 * <p>構成概要:</p>
 * <ul>
 *   <li>尺度初期化: 最大密度と角度の設定</li>
 *   <li>露出: 幅/高さ、密度/閾値レベル、LUT 生成、因子テーブルの初期値</li>
 * </ul>
 */
public final class WupProfile extends PanelLayer {

    // ---- 初期化（構築時）----
    /**
     * WUP 用プロファイル構築時の初期化処理。
     * 露出テーブルの既定パラメータを適用します。
     */
    public WupProfile(String name) {
        super(name);

        setTitle("WUP");

        // スケール初期化（maxDensity / 角度）
        exposure.maxDensity = 100000.0f;
        exposure.angle = DeviceSettings.angleFromSize(180.0f);

        // Exposure パラメータ（露出テーブル）
        exposure.invertFlag = true;
        exposure.width = 256;
        exposure.height = 256;
        exposure.densityLevels[0] = 256;
        exposure.densityLevels[1] = 256;
        exposure.densityLevels[2] = 256;
        exposure.densityLevels[3] = 256;
        exposure.thresholds[0] = 70;
        exposure.thresholds[1] = 100;
        exposure.thresholds[2] = 120;
        exposure.thresholds[3] = 160;
    // Here the table comes from Calibration.scaleLookup with factor 1.0, not from stepLookup.
    exposure.lookup = Calibration.scaleLookup(1.0f); // LUT 生成
        exposure.numerator = 50000000.0f;
        exposure.divisors[0] = 18;
        exposure.divisors[1] = 26;
        exposure.divisors[2] = 32;
        exposure.divisors[3] = 40;
    }

    @Override
    public final ProfileBase createSession() {
        BaseDevice ue = new BaseDevice();
        // 128 blocks of 512 bytes is 65536 bytes, exactly 256 * 256; with no extra blocks,
        // pushData reports only events 1 and 2.
        ue.decoder = new FrameDecoder(128, 0);
        ue.profile = this;
        return ue;
    }
}
