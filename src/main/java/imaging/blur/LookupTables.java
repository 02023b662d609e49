/*
 * Builds a bank of rotated elliptical Gaussian kernels, each 7×7 and stored as integers with a
 * rounded normalising factor per kernel. init must run first, because it shapes sigmaX and sigmaY
 * along a 0-to-1 curve and sets sixteen angles, scale and normalizer. computeKernel then reads
 * these to write one kernel into kernels and its factor into scales, and the caller must already
 * have sized both arrays.
 */
package imaging.blur;

public final class LookupTables {
	public int   scale;
	public int   normalizer;
	public final double[]  sigmaX  = new double[16];
	public final double[]  sigmaY  = new double[16];
	public final double[]  angles  = new double[16];
	public       int[] kernels;
	public       int[] scales;
	
	
	public static LookupTables instance = null;
	
	/**
	 * Spaces sixteen points from 0 to 1 and maps them through 1/(exp(-2(x-1))+1), which runs from
	 * about 0.12 to 0.5. It then stretches that back to exactly 0 to 1, giving a rising curve that
	 * is flattest at the low end. The array needs at least 16 entries.
	 */
	public static void fillCurve(double[] curve) {
		double min = 0.0;
		double max = 1.0;
		double step = ((max - min) / 15.0);
		curve[0] = 0.0;
		curve[15] = 1.0;
		for (int i = 1; i < 15; i++) curve[i] = min + (i * step);
		for (int i = 0; i < 16; i++) {
			curve[i] = 1.0 / (Math.exp(-2.0 * (curve[i] - 1.0)) + 1);
		}
		double max0 = curve[15];
		double min0 = curve[0];
		double range1 = (max - min);
		double range0 = (max0 - min0);
		for (int i = 0; i < 16; i++) {
			curve[i] = (((curve[i] - min0) * range1) / range0) + min;
		}
	}
	
	public void computeKernel(int whichSigma, int whichAngle, int originOffset) {
		// Slots are sigma × 16 + angle, plus 256 or 512 for originOffset 1 or 2. For example,
		// sigma 2, angle 5 and offset 1 give slot 293, whose kernel starts at 293 × 49 = 14357.
		int kernelIndex = (whichSigma * 16) + whichAngle;
		if (originOffset == 1) kernelIndex += 256;
		else if (originOffset == 2) kernelIndex += 512;
		int offset = kernelIndex * 7 * 7;
		double sigXSq = this.sigmaX[whichSigma] * this.sigmaX[whichSigma];
		double sigYSq = this.sigmaY[whichSigma] * this.sigmaY[whichSigma];
		double rad = this.angles[whichAngle] * -Math.PI / 180.0;
		double[] buffer = new double[49];
		int origin = 3;
		int pointer = 0;
		for (int x = 0; x < 7; x++) {
			for (int y = 0; y < 7; y++) {
				double xp = Math.cos(rad) * (x - origin) + Math.sin(rad) * (y - origin);
				double yp = -Math.sin(rad) * (x - origin) + Math.cos(rad) * (y - origin);
				// With x as the outer loop, cell (x,y) lands at x×7+y. Each point is rotated by
				// the negated angle and weighted by exp(-π(x'²/σx²+y'²/σy²)), so the centre (3,3)
				// gets 1.
				buffer[pointer] = Math.exp(Math.PI * (-((xp * xp / sigXSq) + (yp * yp / sigYSq))));
				pointer += 1;
			}
		}
		double min = buffer[0];
		double max = buffer[0];
		for (int i = 1; i < 49; i++) {
			if (buffer[i] < min) min = buffer[i];
			else if (buffer[i] > max) max = buffer[i];
		}
		if (min < 0.0 && -min > max) max = -min;
		// Dividing by the largest value, the centre's 1, makes the peak equal scale (127 after
		// init) before truncation to int.
		for (int i = 0; i < 49; i++) buffer[i] = (buffer[i] / max) * this.scale;
		for (int i = 0; i < 49; i++) this.kernels[offset + i] = (int) buffer[i];
		double sum = 0.0;
		for (int i = 0; i < 49; i++) sum += buffer[i];
		// The sum uses untruncated values, so the rounded factor satisfies factor × sum ≈
		// normalizer. For example, a sum of 1000 gives 4194.
		int norm_factor = (int) ((this.normalizer / sum) + 0.5);
		this.scales[kernelIndex] = norm_factor;
	}
	
	
	public void init(int kernelDesign) {
		double[] _sigmaX = this.sigmaX;
		LookupTables.fillCurve(_sigmaX);
		double[] _sigmaY = this.sigmaY;
		LookupTables.fillCurve(_sigmaY);
		
		double minSigma;
		// Design 1, 2 or anything else picks a minimum sigma of 4, 3 or 5. With design 1, sigmaX
		// climbs from 4 to 12 while sigmaY falls from 4 to 1, so slot 0 is round and slot 15 is
		// the most elongated.
		if      (kernelDesign == 1) minSigma = 4.0;
		else if (kernelDesign == 2) minSigma = 3.0;
		else                        minSigma = 5.0;
		double maxSigma = 3.0 * minSigma;
		for (int i = 0; i < 16; i++) {
			_sigmaX[i] = minSigma + (maxSigma - minSigma) * _sigmaX[i];
			_sigmaY[i] = minSigma - (minSigma - 1.0) * _sigmaY[i];
		}
		
		double[] _angles = this.angles;
		// Sixteen steps of 11.25° cover 0 to 168.75, which is enough because an ellipse looks the
		// same after a 180° turn.
		for (int i = 0; i < 16; i++) _angles[i] = i * (360.0 / 32.0);
		
		this.scale      = 127;
		this.normalizer = 4194304;
	}
}
