/*
 * Sets up RenderScript when run. After a short pause it creates one RenderScript context and hands
 * it, together with kernels built on it, to the BlurProcessor from getInstance and to that
 * processor's smoothing filter.
 */
package app.device;

import android.content.Context;

import androidx.renderscript.RenderScript;

import app.curl.RenderScriptFilter;
import imaging.blur.BlurProcessor;
import imaging.blur.SmoothingFilter;

public final class RenderScriptInitTask
         implements Runnable {
   public final Context context;

   @Override
   public final void run() {
      try {
         // An interrupt during the 5 ms pause is only printed; setup still continues.
         Thread.sleep( 5L );
      } catch ( InterruptedException e ) {
         e.printStackTrace();
      }

      Context context = this.context;
      RenderScript renderScript = RenderScript.create( context );
      // The context is also stored in a static field, so it outlives this task.
      RenderScriptFilter.appContext = context;
      RenderScriptKernels renderScriptKernels = new RenderScriptKernels( renderScript );
      BlurProcessor blurProcessor = BlurProcessor.getInstance();
      blurProcessor.renderScript = renderScript;
      blurProcessor.script = renderScriptKernels;
      SmoothingFilter smoothingFilter = blurProcessor.tonemapper;
      smoothingFilter.renderScript = renderScript;
      // The kernel is made anew on the same context, so a second run does not mix contexts.
      smoothingFilter.kernel = new SmoothingKernel( renderScript );
   }

   public RenderScriptInitTask( Context context ) {
      this.context = context;
   }
}
