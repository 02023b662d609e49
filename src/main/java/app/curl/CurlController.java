package app.curl;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.HashMap;

/**
 * Entry point for page-curl coordinate mapping, with one instance per unique key.
 *
 * <p>Each instance stores the view size and passes it to the active effect
 * before forwarding a point transformation to it.
 */
public final class CurlController {

    /**
     * Global cache of {@link CurlController} instances, indexed by unique identifiers.
     */
    public static final HashMap controllers = new HashMap();

    /**
     * View height passed to the effect as its scale.
     */
    public float viewHeight;

    /**
     * View width passed to the effect.
     */
    public float viewWidth;

    /**
     * Page record associated with this controller.
     */
    public PageRecord page;

    public CurlController() {
        androidx.appcompat.app.ScanGeometryHolder.getInstance();
    }

    /**
     * Retrieves or creates a {@code CurlController} instance associated with the given key.
     *
     * @param key A unique identifier used to group curl effect parameters.
     * @return A {@code CurlController} instance associated with the specified key, or null if the key is null.
     */
    public static CurlController getInstance(String key) {
        if (key == null) {
            return null;
        }
        HashMap controllers = CurlController.controllers;
        CurlController instance = (CurlController) controllers.get(key);
        if (instance == null) {
            instance = new CurlController();
            controllers.put(key, instance);
        }
        return instance;
    }

    /**
     * Applies the color lookup tables to the primary bitmap of the active effect
     * (or of the default effect if none is active).
     *
     * @param reverse Selects in which order the two tables are handed to the lookup.
     * @return Corrected bitmap.
     */
    public static Bitmap renderBitmap(final boolean reverse) {
        Effect effect = (Effect) androidx.appcompat.app.ScanGeometryHolder.instance.effect;
        Bitmap currentBitmap = (effect == null ? Effect.defaults : effect).createPrimaryBitmap();
        final int[][] forwardTable2D = ConfigUtil.getInstance().forwardTable;
        final int[][] inverseTable2D = ConfigUtil.getInstance().inverseTable;

        // The flag only swaps which table goes in as forward and which as inverse; the lookup
        // singleton is changed for every later caller.
        if (reverse) {
            final ColorLut lutManager = ColorLut.getInstance();
            lutManager.lutForward = forwardTable2D;
            lutManager.lutInverse = inverseTable2D;
        } else {
            final ColorLut lutManager = ColorLut.getInstance();
            lutManager.lutForward = inverseTable2D;
            lutManager.lutInverse = forwardTable2D;
        }

        return ColorLut.getInstance().applyBipolarLut(currentBitmap);
    }

    /**
     * Returns the palette bitmap of the active effect, or of the default effect if none is active.
     *
     * @return The palette {@link Bitmap}.
     */
    public static Bitmap getBlankBitmap() {
        Effect effect = (Effect) androidx.appcompat.app.ScanGeometryHolder.instance.effect;
        final Bitmap currentBitmap = (effect == null ? Effect.defaults : effect).createPaletteBitmap();
        return currentBitmap;
    }

    /**
     * Retrieves the current scale factor applied to the curl effect.
     *
     * @return A float representing the scale multiplier.
     */
    public static float getScale() {
        return ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).getScale();
    }

    /**
     * Returns the horizontal offset of the current active effect.
     *
     * @return The offset, or {@code 0.2f} if the current effect is null.
     */
    public static float getMinScale() {
        // Returns 0.2 when there is no active effect; otherwise it returns the effect's offset
        // value.
        if ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect == null) {
            return 0.2f;
        }
        return ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).getOffsetX();
    }

    /**
     * Maps a point from page parameter space to a position on the curled page geometry.
     *
     * @param point The coordinate to transform.
     * @return The transformed point as a {@link PointF}.
     */
    public final PointF getPointOnCurl(final PointF point) {
        ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).setIntensity(viewWidth);
        ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).setScale(viewHeight);
        return ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).mapPoint(point);
    }

    /**
     * Converts a point from screen space back into the page's parameter space.
     *
     * @param point The coordinate to invert.
     * @return The inverse-mapped point as a {@link PointF}.
     */
    public final PointF unprojectPoint(final PointF point) {
        ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).setIntensity(viewWidth);
        ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).setScale(viewHeight);
        return ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).mapInversePoint(point);
    }

    /**
     * Projects a point using a specified rotation angle, considering current view width and scale.
     *
     * @param point    The point to project.
     * @param rotation The rotation angle in degrees.
     * @return The rotated and projected point.
     */
    public final PointF projectPoint(final PointF point, final int rotation) {
        ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).setIntensity(viewWidth);
        ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).setScale(viewHeight);
        return ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).mapPointWithZoom(point, rotation);
    }

    /**
     * Maps a point onto the curl and rotates it around the mapped point of its first row.
     *
     * @param point  The point to rotate; its y is set to 0 by the effect.
     * @param radius The rotation angle in degrees.
     * @return The rotated point as a {@link PointF}.
     */
    public final PointF rotatePoint(final PointF point, final int radius) {
        ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).setIntensity(viewWidth);
        ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).setScale(viewHeight);
        return ((Effect) androidx.appcompat.app.ScanGeometryHolder.getInstance().effect).mapPointWithRadius(point, radius);
    }

    /**
     * Sets the view size if both dimensions are positive.
     *
     * @param width  The view width.
     * @param height The view height.
     * @return Whether the size was accepted.
     */
    public final boolean setSize(final int width, final int height) {
        // Zero or negative sizes are rejected and leave the previous size in place.
        if (width > 0 && height > 0) {
            viewWidth = width;
            viewHeight = height;
            return true;
        } else {
            return false;
        }
    }
}
