/*
 * Base effect whose point-mapping methods return the origin, whose overlay and preview getters
 * return null, whose scale and offsets read as zero and whose setters do nothing. The three create
 * methods throw a NullPointerException, so a subclass must override them before they are called;
 * defaults holds one shared DefaultEffects.
 */
package app.curl;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class Effect {
    public static final DefaultEffects defaults = new DefaultEffects();

    public PointF mapPoint(PointF pointF) {
        return new PointF(0.0f, 0.0f);
    }

    public PointF mapInversePoint(PointF pointF) {
        return new PointF(0.0f, 0.0f);
    }

    public PointF mapPointWithZoom(PointF pointF, float f) {
        return new PointF(0.0f, 0.0f);
    }

    public PointF mapPointWithRadius(PointF pointF, float f) {
        return new PointF(0.0f, 0.0f);
    }

    public Bitmap createPrimaryBitmap() {
        throw null;
    }

    public Bitmap getOverlayBitmap() {
        return null;
    }

    public Bitmap createPaletteBitmap() {
        throw null;
    }

    public Bitmap getSecondaryOverlay() {
        return null;
    }

    public Bitmap createRampBitmap() {
        throw null;
    }

    public Bitmap getPreviewBitmap() {
        return null;
    }

    public PointF getDefaultPoint() {
        return new PointF(0.0f, 0.0f);
    }

    public float getOffsetX() {
        return 0.0f;
    }

    public float getOffsetY() {
        return 0.0f;
    }

    public float getScale() {
        return 0.0f;
    }

    public void setIntensity(float f) {
    }

    public void setScale(float scale) {
    }
}
