package app.curl;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.nio.ByteBuffer;

/**
 * Maps points between a curled page model and screen space, and crops or pads stored RGBA pixel
 * rows to the current view width.
 */
public final class PageCurl extends Effect {

    // Sine and cosine of the last rotation passed to mapPointWithZoom
    public double rotationSin = Math.sin(0.0);
    public double rotationCos = Math.cos(0.0);
    public final byte[] frontPixels;
    public final int height;
    public final byte[] sidePixels;
    public final float radius;
    public final float curvature;
    public final PointF center;
    public final byte[] backPixels;
    public final int segments;
    public final float arcAngle;
    public final int width;
    public final float scale;
    public float mScaleFactor;
    public float viewWidth;
    public float viewHeight;

    /**
     * The third int is stored as width; the arguments after it set the curl depth and the scale
     * that turns model units into pixel rows.
     */
    public PageCurl(byte[] backPixels, byte[] frontPixels, byte[] sidePixels, int stride, int height, int segments, float curveIntensity, float arcAngle, int pages, float radius) {
        Math.tan(0.0);
        this.backPixels = backPixels;
        this.frontPixels = frontPixels;
        this.sidePixels = sidePixels;
        this.width = stride;
        this.height = height;
        this.segments = segments;
        this.curvature = curveIntensity;
        this.arcAngle = arcAngle;
        this.radius = radius;
        // The depth of the curve is taken at half the arc because the arc is centred on the middle
        // column.
        double halfArc = arcAngle / 2.0D;
        double curveDepth = (1.0D - Math.cos(halfArc)) * curveIntensity;
        double stackDepth = radius * pages;
        double extent;
        // With negative curvature the curve runs the other way, so the extent is measured from the
        // stack depth rather than added to it.
        if (curveIntensity < 0.0F) {
            extent = (1.0D - Math.cos(halfArc)) * (-curveIntensity - stackDepth) + stackDepth;
        } else {
            extent = curveDepth + stackDepth;
        }

        // Model units per pixel row; height must be non-zero, or this becomes infinite.
        this.scale = (float) (extent / (double) height);
        this.center = new PointF(0.0F, 0.0F);
        // Horizontal centre of the pixel grid, for example 3.5 for a stride of 8.
        this.center.x = ((float) stride - 1.0F) / 2.0F;
        this.center.y = (float) ((double) (-curveIntensity) * Math.cos((double) (arcAngle / 2.0F)) / (double) this.scale);
        // With negative curvature the centre ignores the arc and sits at the full curvature
        // distance.
        if (curveIntensity < 0.0F) {
            this.center.y = -curveIntensity / this.scale;
        }
        // Until setScale and setIntensity are called, the view matches the page at a factor of 1.
        this.mScaleFactor = 1.0F;
        this.viewWidth = stride;
        this.viewHeight = height;
    }

    /**
     * Fits raw pixel data to a new row width, keeping each row centered.
     * <p>
     * The input `src` contains pixel data arranged sequentially: each row consists of `srcWidth` pixels,
     * each pixel being 4 bytes (RGBA). The output has each row with exactly `dstWidth` pixels.
     * Wider rows are cropped equally on both sides; narrower rows are placed in the middle
     * of the output row, leaving zeroed bytes on both sides.
     * <p>
     * If `srcWidth` and `dstWidth` are equal, the original byte array is returned unchanged.
     *
     * @param src      The original byte array representing the source image data (RGBA, 4 bytes per pixel).
     * @param height   The number of rows (height) in the source image.
     * @param srcWidth The width (number of pixels per row) in the source image.
     * @param dstWidth The target width (number of pixels per row).
     * @return A byte array containing the image data with width `dstWidth` and height `height`.
     */
    public static byte[] extractCenteredRegion(byte[] src, int height, int srcWidth, int dstWidth) {
        if (srcWidth == dstWidth) {
            return src;
        }

        // Every copied range lies inside src, so this working copy only keeps reads off the
        // caller's array.
        final byte[] input = new byte[src.length];
        System.arraycopy(src, 0, input, 0, src.length);

        final byte[] output = new byte[dstWidth * height * 4]; // 4 bytes per pixel (RGBA)

        // An odd width difference is rounded down, so a crop from 9 to 6 pixels drops one pixel on
        // the left and two on the right.
        if (srcWidth > dstWidth) {
            // Crop from source: copy the central region of each row
            final int offsetPixels = (srcWidth - dstWidth) / 2; // number of pixels to crop from each side
            final int offsetBytes = offsetPixels * 4;           // convert to byte offset

            for (int row = 0; row < height; row++) {
                final int srcPos = row * srcWidth * 4 + offsetBytes; // start position in source row
                final int dstPos = row * dstWidth * 4;               // start position in destination row
                System.arraycopy(input, srcPos, output, dstPos, dstWidth * 4); // copy row segment
            }
        } else {
            // Pad to destination: place source row centered in destination row, leaving blank space on sides
            final int offsetPixels = (dstWidth - srcWidth) / 2; // number of pixels to pad on each side
            final int offsetBytes = offsetPixels * 4;           // convert to byte offset

            for (int row = 0; row < height; row++) {
                final int srcPos = row * srcWidth * 4; // start position in source row
                final int dstPos = row * dstWidth * 4 + offsetBytes; // start position in destination row (center aligned)
                System.arraycopy(input, srcPos, output, dstPos, srcWidth * 4); // copy row
            }
        }

        return output;
    }

    @Override
    public final Bitmap createPaletteBitmap() {
        return defaults.createPaletteBitmap();
    }

    @Override
    public final Bitmap getPreviewBitmap() {
        if (sidePixels == null) {
            return null;
        }
        // The stored width is derived from the buffer length, which assumes the buffer holds
        // exactly height rows of RGBA pixels.
        final int storedWidth = sidePixels.length / height / 4;
        // Rounded to the nearest even number so the crop or pad splits evenly, for example 101.3
        // gives 100 and 103.6 gives 104.
        final int targetWidth = (int) ((viewWidth / mScaleFactor) + 0.5) / 2 * 2;
        final byte[] adjustedBuffer = extractCenteredRegion(sidePixels, height, storedWidth, targetWidth);
        return createBitmap(targetWidth, height, adjustedBuffer);
    }

    @Override
    public final Bitmap createRampBitmap() {
        return defaults.createRampBitmap();
    }

    @Override
    public final Bitmap getSecondaryOverlay() {
        if (backPixels == null) {
            return null;
        }
        final int targetWidth = (int) ((viewWidth / mScaleFactor) + 0.5) / 2 * 2;
        // Unlike the other overlays, this buffer is assumed to have the constructor's width rather
        // than a width derived from its length.
        final byte[] adjustedBuffer = extractCenteredRegion(backPixels, height, width, targetWidth);
        return createBitmap(targetWidth, height, adjustedBuffer);
    }

    @Override
    public final Bitmap getOverlayBitmap() {
        if (frontPixels == null || frontPixels.length < 1) {
            return null;
        }
        final int storedWidth = frontPixels.length / height / 4;
        final int targetWidth = (int) ((viewWidth / mScaleFactor) + 0.5) / 2 * 2;
        final byte[] adjustedBuffer = extractCenteredRegion(frontPixels, height, storedWidth, targetWidth);
        return createBitmap(targetWidth, height, adjustedBuffer);
    }

    @Override
    public final Bitmap createPrimaryBitmap() {
        return defaults.createPrimaryBitmap();
    }

    @Override
    public final PointF getDefaultPoint() {
        final PointF defaultPoint = new PointF();
        defaultPoint.x = (float) (viewWidth / 2.0);
        // Only y is scaled here, because viewWidth is already in screen units.
        defaultPoint.y = center.y * mScaleFactor;
        return defaultPoint;
    }

    @Override
    public final PointF mapPoint(PointF src) {
        final PointF outPoint = new PointF();
        double column = (double) src.x;
        double distance = (double) src.y * (double) radius + (double) curvature;
        if (curvature < 0.0F) {
            distance = -distance;
        }

        // The angle is zero at the middle column and spans arcAngle across all columns; segments
        // must be at least 2, or the division is by zero.
        double angle = (double) arcAngle / (double) (segments - 1) * (column - (double) (segments - 1) / 2.0D);
        double offsetX = distance * Math.sin(angle);
        distance *= Math.cos(angle);
        outPoint.x = (float) (offsetX / (double) scale + (double) center.x);
        outPoint.y = (float) (distance / (double) scale + (double) center.y);
        // With negative curvature the distance was negated above, so y is negated again to keep
        // the page on the other side of the centre.
        if (curvature < 0.0F) {
            outPoint.y = (float) (-distance / (double) scale + (double) center.y);
        }

        return toScreenSpace(outPoint);
    }

    @Override
    public final PointF mapInversePoint(PointF src) {
        final PointF adjusted = toPageSpace(src);
        final PointF outPoint = new PointF();
        float scaledX = adjusted.x - center.x;
        float scaledY = adjusted.y - center.y;
        final double dx = scaledX * scale;
        final double dy = scaledY * scale;

        // Calculate polar coordinates: radius (magnitude) and angle
        double radius = Math.sqrt(dx * dx + dy * dy);
        double angle = Math.atan2(dy, dx);

        if (curvature < 0) {
            radius = -radius;
            angle = -angle;
        }

        // Normalize the angle relative to the page's curvature geometry
        angle = Math.PI / 2 - angle;

        // Calculate `x` and `y` in the "segment/curve parameter space":
        // radius influences `y` (distance along curve segments),
        // angle influences `x` (angular position along the arc).
        double rowPosition = (radius - curvature) / this.radius;
        double columnPosition = (angle + arcAngle / 2.0D) / (arcAngle / (segments - 1));

        outPoint.x = (float) columnPosition;
        outPoint.y = (float) rowPosition;

        return outPoint;
    }

    @Override
    public final PointF mapPointWithZoom(PointF src, float rotationDegrees) {
        PointF adjustedPoint = toPageSpace(src);
        // Also stores the sine and cosine of this rotation in fields, which later steps read.
        double angleRadians = rotationDegrees / 180.0D * Math.PI;
        rotationSin = Math.sin(angleRadians);
        rotationCos = Math.cos(angleRadians);
        Math.tan(angleRadians);
        PointF outPoint = new PointF();
        double curveVal = curvature;
        // Curvatures above 99999 are treated as flat, so a simple shear replaces the curve
        // geometry.
        if (curveVal > 99999.0D) {
            // Almost flat page: shear only
            double newY = adjustedPoint.y / Math.cos(angleRadians);
            double shiftX = Math.tan(angleRadians) * adjustedPoint.y;
            outPoint.x = (float) (adjustedPoint.x + shiftX);
            outPoint.y = (float) newY;
        } else {
            // General curve transformation with scaling and anchoring
            if (curvature < 0.0F) {
                double pageRadius = (double) -curvature / scale;
                double chord = Math.sin(angleRadians) * pageRadius;
                float deltaX = adjustedPoint.x - center.x;
                float deltaY = adjustedPoint.y - center.y;
                double distance = Math.sqrt(deltaY * deltaY + deltaX * deltaX);

                double turn;
                if (angleRadians > 0.0D) {
                    // The acos argument must be between -1 and 1; points closer to the centre than
                    // the chord give NaN.
                    turn = Math.PI / 2 - angleRadians - Math.acos(chord / distance);
                } else {
                    turn = -(Math.PI / 2 - -angleRadians - Math.acos(-chord / distance));
                }
                outPoint.x = adjustedPoint.x - center.x;
                outPoint.y = adjustedPoint.y - center.y;

                PointF rotated = new PointF();
                rotated.x = (float) (Math.cos(turn) * (double) outPoint.x - Math.sin(turn) * (double) outPoint.y);
                rotated.y = (float) (Math.cos(turn) * (double) outPoint.y + Math.sin(turn) * (double) outPoint.x);

                PointF anchor = new PointF();
                anchor.x = (float) (rotated.x * pageRadius / distance + center.x);
                anchor.y = (float) (rotated.y * pageRadius / distance + center.y);
                outPoint.x = adjustedPoint.x - anchor.x;
                outPoint.y = adjustedPoint.y - anchor.y;
                double negatedSin = -rotationSin;
                rotated.x = (float) (outPoint.x * rotationCos - (double) outPoint.y * negatedSin + anchor.x);
                rotated.y = (float) ((double) outPoint.y * rotationCos + outPoint.x * negatedSin + anchor.y);
                outPoint = rotated;
            } else {
                double pageRadius = curveVal / scale;
                double chord = Math.sin(angleRadians) * pageRadius;
                float deltaX = adjustedPoint.x - center.x;
                float deltaY = adjustedPoint.y - center.y;
                double distance = Math.sqrt(deltaY * deltaY + deltaX * deltaX);

                double turn;
                if (angleRadians >= 0.0D) {
                    // The asin argument must be between -1 and 1 as well, or the turn becomes NaN.
                    turn = angleRadians - Math.asin(chord / distance);
                } else {
                    turn = angleRadians + Math.asin(-chord / distance);
                }
                outPoint.x = adjustedPoint.x - center.x;
                outPoint.y = adjustedPoint.y - center.y;

                PointF rotated = new PointF();
                rotated.x = (float) (Math.cos(-turn) * (double) outPoint.x - Math.sin(-turn) * (double) outPoint.y);
                rotated.y = (float) (Math.cos(-turn) * (double) outPoint.y + Math.sin(-turn) * (double) outPoint.x);

                PointF anchor = new PointF();
                anchor.x = (float) (rotated.x * pageRadius / distance + center.x);
                anchor.y = (float) (rotated.y * pageRadius / distance + center.y);
                outPoint.x = adjustedPoint.x - anchor.x;
                outPoint.y = adjustedPoint.y - anchor.y;
                double negatedSin = -rotationSin;
                rotated.x = (float) (outPoint.x * rotationCos - (double) outPoint.y * negatedSin + anchor.x);
                rotated.y = (float) ((double) outPoint.y * rotationCos + outPoint.x * negatedSin + anchor.y);
                outPoint = rotated;
            }
        }

        // The rotated point is taken back to screen space and then inverted, so the caller gets
        // column and row parameters.
        return mapInversePoint(toScreenSpace(outPoint));
    }

    @Override
    public final PointF mapPointWithRadius(PointF src, float rotationDegrees) {
        PointF transformedPoint = mapPoint(src);
        double rotationRadians = rotationDegrees / 180.0D * Math.PI;
        // The input point is moved onto the first row to get the rotation origin
        src.y = 0.0F;
        PointF referencePoint = mapPoint(src);
        double translatedX = transformedPoint.x - referencePoint.x;
        double translatedY = transformedPoint.y - referencePoint.y;
        double rotatedTranslatedX = Math.cos(rotationRadians) * translatedX - Math.sin(rotationRadians) * translatedY;
        double rotatedTranslatedY = Math.sin(rotationRadians) * translatedX + Math.cos(rotationRadians) * translatedY;
        rotatedTranslatedX += referencePoint.x;
        rotatedTranslatedY += referencePoint.y;
        transformedPoint.x = (float) rotatedTranslatedX;
        transformedPoint.y = (float) rotatedTranslatedY;
        return transformedPoint;
    }

    public static Bitmap createBitmap(int width, int height, byte[] pixelBuffer) {
        if (pixelBuffer == null) {
            return null;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixelBuffer));
            return bitmap;
        }
    }

    @Override
    public final void setScale(float scale) {
        // The value passed in is the view height; the zoom factor is that height divided by the
        // page height.
        viewHeight = scale;
        mScaleFactor = viewHeight / (float) height;
    }

    @Override
    public final float getScale() {
        return mScaleFactor;
    }

    @Override
    public final void setIntensity(float value) {
        // The value passed in is the view width, not a strength.
        viewWidth = value;
    }

    @Override
    public final float getOffsetX() {
        return scale / mScaleFactor;
    }

    @Override
    public final float getOffsetY() {
        return radius;
    }

    public final PointF toPageSpace(PointF pointF) {
        final PointF outPoint = new PointF(pointF.x, pointF.y);
        outPoint.y = (float) ((double) (outPoint.y / mScaleFactor) - 0.5D);
        // Subtracts half of the extra width the view has at this zoom compared with the page, so
        // the page stays horizontally centred.
        outPoint.x = (float) ((float) ((double) (outPoint.x / mScaleFactor) - 0.5D) - ((double) (viewWidth / viewHeight * (float) height) - (double) width) / 2.0D);
        return outPoint;
    }

    public final PointF toScreenSpace(PointF pointF) {
        final PointF outPoint = new PointF(pointF.x + 0.5F, pointF.y + 0.5F);
        // The same horizontal centring as toPageSpace, added back before scaling.
        outPoint.x = (float) (((double) (viewWidth / viewHeight * (float) height) - (double) width) / 2.0D + (double) outPoint.x) * mScaleFactor;
        outPoint.y *= mScaleFactor;
        return outPoint;
    }
}
