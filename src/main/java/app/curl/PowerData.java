package app.curl;

/**
 * Power Doppler data of a frame: the colour-data fields (lines pageWidth..pageHeight, gain
 * arcSteps, PRF colorCount, wall filter flipCount, steer curvature, unsigned power in
 * frontPixels) with the sample range in startOffset..endOffset.
 */
public class PowerData extends CurlSettings {
    public int startOffset;
    public int endOffset;
    public int level;
    public int count;
}
