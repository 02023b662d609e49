/*
 * Runs a RenderScript smoothing kernel over a frame of one byte per pixel. blur checks the size,
 * copies the frame into a new buffer, and starts a BlurTask, waiting for it to finish. The task
 * builds the allocations, hands radius and passes to kernel, and copies the result back.
 * renderScript and kernel must be set before blur is called.
 */
package imaging.blur;

import app.device.SmoothingKernel;

import android.os.AsyncTask;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Type;

public final class SmoothingFilter {
	public RenderScript   renderScript = null;
	public SmoothingKernel       kernel = null;
	public Allocation   inputAlloc;
	public Allocation   outputAlloc;
	
	public int         radius;
	public int         passes;
	public int         width;
	public int         height;
	
	
	
	public byte[] blur(byte[] frame, int width, int height, int radius, int passes) {
		// If the length does not match, the same array is handed back unblurred.
		if (frame.length != width * height) return frame;
		this.radius = radius;
		this.passes = passes;
		
		//setup async
		BlurTask task = new BlurTask();
		task.width  = this.width  = width;
		task.height = this.height = height;
		task.input  = frame;
		task.output = new byte[task.width * task.height];
		// Output starts as a copy so the caller still gets the original pixels if the background
		// step throws.
		System.arraycopy(task.input, 0, task.output, 0, task.output.length);
		
		//execute async
		try {
			task.execute(0);
			// get blocks until doInBackground finishes, and any failure is swallowed.
			task.get();
		}
		catch (Exception e) {}
		return task.output;
	}
	
	public final class BlurTask extends AsyncTask<Integer, Void, Integer> {
		public byte[] input;
		public byte[] output;
		public int width;
		public int height;
		
		@Override
		public final Integer doInBackground(Integer... args) {
			try {
				// The X extent is height and the Y extent is width, in the same order for the type
				// and both copies.
				Type  t = Type.createXY(renderScript, Element.U8(renderScript), this.height, this.width);
				SmoothingFilter.this.inputAlloc  = Allocation.createTyped(renderScript, t);
				SmoothingFilter.this.outputAlloc = Allocation.createTyped(renderScript, t);
				SmoothingFilter.this.inputAlloc .copy2DRangeFrom(0, 0, this.height, this.width, this.input );
				
				kernel.setRadius(radius);
				// The kernel gets one less than the requested count, so passes 3 sends 2.
				kernel.setPasses(passes - 1);
				
				kernel.invoke_blur(SmoothingFilter.this.inputAlloc, SmoothingFilter.this.outputAlloc);
				SmoothingFilter.this.outputAlloc.copy2DRangeTo(0, 0, this.height, this.width, this.output);
			}
			catch (Exception e) {}
			return 0;
		}
	}
}
