/*
 * Maps tile cells onto a circular arc around center, optionally rotates them, and drives a
 * RenderScript BlurScript through background tasks that share this object's fields and
 * allocations. projectPoint turns a column and a row into an arc point. projectRotated rotates
 * that point by an angle in degrees and caches the sine and cosine between calls. The two blur
 * tasks project the corners of a row and column range, take an integer bounding box, run in-place
 * kernels, pass the clamped box and radii to the script, and copy blurOut into resultBytes.
 * CopyTask runs one in-place RGBA kernel into copyBytes, and ParamsTask hands the arc geometry to
 * the script and runs one kernel over indexParams.
 */
package app.curl;

import android.os.AsyncTask;

import app.util.DrawUtil;
import app.device.BlurScript;
import app.device.ScriptField_DSC_INDEX_TAG;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.Type;

public final class RadialBlur
{
    public ScriptField_DSC_INDEX_TAG indexTags;
    public RenderScript renderScript;
    /**
     * Every task calls this script's numbered kernels and invokable functions, so it and the
     * allocations must be set before any task executes.
     */
    public BlurScript script;
    /**
     * The blur tasks use originX and originY as row values (Coord.posY) and endX and endY as
     * column values (Coord.posX) of the projected corners.
     */
    public int originX;
    public int originY;
    public int endX;
    public int endY;
    /**
     * HorizontalBlurTask rotates by startAngle and VerticalBlurTask by startAngleMirror, in
     * degrees; a nonzero angle also turns on the crop shift.
     */
    public float startAngle;
    public float startAngleMirror;
    /**
     * Image size in pixels; the blur box is clamped to width - 1 - radiusY and height - 1 -
     * radiusY.
     */
    public int width;
    public int height;
    /**
     * projectPoint divides by maxRadius, so a zero value gives infinite or NaN points.
     */
    public double maxRadius;
    public double radiusStep;
    public Allocation alphaMask;
    public Allocation intensityOut;
    public Allocation rgbaIn;
    public Allocation alphaIn;
    /**
     * Before use, intensityIn and alphaIn are checked as I8, maskBlurA and maskBlurB as U8, and
     * rgbaBuffer and blurOut as U8_4; blurOut must match the count and dimensions of the
     * allocation it is filled from.
     */
    public Allocation intensityIn;
    public Allocation rgbaOut;
    public Allocation maskBlurA;
    public Allocation maskBlurB;
    public Allocation rgbaBuffer;
    /**
     * copyBytes receives rgbaBuffer after CopyTask; resultBytes receives blurOut after either blur
     * task, so each blur task overwrites the other's result.
     */
    public byte[] copyBytes;
    public byte[] resultBytes;
    public Allocation blurOut;
    /**
     * Its single allocation is both input and output of ParamsTask's kernel 1.
     */
    public ScriptField_DSC_INDEX_TAG indexParams;
    /**
     * Cache for projectRotated: while only that method writes them, sinAngle and cosAngle hold the
     * sine and cosine of lastAngleDeg, and they start consistent at 0 degrees.
     */
    public float lastAngleDeg = 0.0f;
    public double sinAngle = Math.sin(0.0);
    public double cosAngle = Math.cos(0.0);
    public ParamsTask paramsTask;
    /**
     * offset is added to the scaled row distance; a negative value mirrors the arc, and a value of
     * 99999 or more selects the other rotation mode in projectRotated.
     */
    public double offset;
    /**
     * Total twist in radians spread across the tile's columns, half on each side of the middle
     * column.
     */
    public double spread;
    public double weight;
    /**
     * Number of columns on the arc; projectPoint divides by tileWidth - 1, so a width of 1 makes
     * the twist infinite or NaN.
     */
    public int tileWidth;
    public int tileHeight;
    /**
     * Half of width - cropWidth is the x shift added to projected points when the task angle is
     * nonzero.
     */
    public int cropWidth;
    public int cropHeight;
    public int padding;
    /**
     * Arc center added to every projected point; the reference is final, so its coordinates are
     * changed in place.
     */
    public final Point2 center;

    /**
     * Starts with zero geometry and the center at the origin; tileWidth, maxRadius, radiusStep and
     * spread must be set before projecting, since zero values give NaN or infinite points.
     */
    public RadialBlur() {
        Math.sin(0.0);
        Math.cos(0.0);
        Math.tan(0.0);
        paramsTask = null;
        offset = 0.0d;
        spread = 0.0d;
        weight = 0.0d;
        tileWidth = 0;
        tileHeight = 0;
        cropWidth = 0;
        cropHeight = 0;
        padding = 0;
        center = new Point2();
    }

    /**
     * Returns a new point; the row sets the radius and the column sets the twist angle measured
     * from the +y direction.
     */
    public final Point2 projectPoint(Coord coord) {
        // Example: posY 10, radiusStep 2, offset 30, maxRadius 50 gives radius (20 + 30) / 50 =
        // 1.0.
        double radius = (coord.posY * this.radiusStep + this.offset) / this.maxRadius;
        if (this.offset < 0.0d) {
            radius = -radius;
        }
        // Example: tileWidth 11 gives steps 10, so column 5 has twist 0 and column 10 has twist
        // spread / 2.
        double steps = this.tileWidth - 1;
        double twist = (coord.posX - steps / 2.0d) * (this.spread / steps);
        // At twist 0 the point lies straight along +y from the center at distance radius.
        double x = Math.sin(twist) * radius;
        double y = Math.cos(twist) * radius;
        Point2 point = new Point2();
        point.posX = x + this.center.posX;
        point.posY = this.center.posY + y;
        // The radius was already negated, so this puts y back at center.posY + cos(twist) times
        // the unnegated radius, while x keeps the negated term and mirrors left to right.
        if (this.offset < 0.0d) {
            point.posY = -y + this.center.posY;
        }
        return point;
    }

    /**
     * Rotates the projected point by angle degrees and returns the point that projectPoint
     * created; in the non-large-offset branch the caller's coord has its posY set to 0.
     */
    public final Point2 projectRotated(Coord coord, float angle) {
        Point2 point2 = projectPoint(coord);
        // Recomputes the cached sine and cosine only when the angle changes, so repeated calls
        // with one angle reuse them.
        if (angle != this.lastAngleDeg) {
            this.lastAngleDeg = angle;
            // Degrees to radians: 90 becomes 1.5707963.
            double radians = angle / 180.0d * 3.141592653589793d;
            this.cosAngle = Math.cos(radians);
            this.sinAngle = Math.sin(radians);
        }
        double newY;
        // This branch recomputes sine and cosine instead of using the cache. It treats y as a
        // vector from y = 0 and rotates only that part: at 90 degrees with y = 10, posX moves left
        // by 10 and y becomes 0, up to rounding.
        if (this.offset >= 99999.0d) {
            double y = point2.posY;
            double radians = angle / 180.0d * 3.141592653589793d;
            point2.posX -= Math.sin(radians) * y;
            newY = Math.cos(radians) * y;
        } else {
            // rotate around the projection of the first row
            coord.posY = 0.0d;
            // The pivot is the same column on row 0, reached by the posY overwrite above.
            Point2 point0 = projectPoint(coord);
            // Example at 90 degrees (cos 0, sin 1): a point dx 3, dy 4 from the pivot ends at
            // pivot + (-4, 3).
            double dx = point2.posX - point0.posX;
            double dy = point2.posY - point0.posY;
            point2.posX = point0.posX + (dx * this.cosAngle - dy * this.sinAngle);
            newY = point0.posY + (dy * this.cosAngle + dx * this.sinAngle);
        }
        point2.posY = newY;
        return point2;
    }

    /**
     * Pixel-space result of a projection.
     */
    public static final class Point2 {
        public double posX;
        public double posY;
    }

    /**
     * Tile cell input: posX is the column and posY the row, both as doubles.
     */
    public static final class Coord {
        public double posX;
        public double posY;
    }

    /**
     * Mask blur pass at startAngleMirror; the arguments are ignored and it returns 0 when no check
     * throws.
     */
    public final class VerticalBlurTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * Both radii are packed for script function 8; radiusY alone also sets the margin from
         * every image edge.
         */
        public int radiusX = 2;
        public int radiusY = 2;

        @Override
        public final Integer doInBackground(Integer... args) {
            // Builds five cells: the four pairings of rows originX and originY with columns endX
            // and endY, plus the column tileWidth / 2 on row originY.
            Coord c0 = new Coord();
            RadialBlur blur = RadialBlur.this;
            double rowStart = c0.posY = blur.originX;
            double colEnd = c0.posX = blur.endY;
            Coord c1 = new Coord();
            double rowEnd = blur.originY;
            c1.posY = rowEnd;
            double colStart = c1.posX = blur.endX;
            Coord c2 = new Coord();
            c2.posY = rowStart;
            c2.posX = colStart;
            Coord c3 = new Coord();
            c3.posY = rowEnd;
            c3.posX = colEnd;
            Coord c4 = new Coord();
            c4.posY = rowEnd;
            c4.posX = blur.tileWidth / 2;

            float angle = blur.startAngleMirror;
            // Example: width 1080 and cropWidth 1000 shift every projected x by 40 when the angle
            // is nonzero, and by 0 otherwise.
            int shiftX = angle != 0.0f ? (blur.width - blur.cropWidth) / 2 : 0;

            // All five calls pass one angle, so only the first can refresh the rotation cache.
            Point2 pt0 = blur.projectRotated(c0, angle);
            double shift = shiftX;
            pt0.posX += shift;
            Point2 pt1 = blur.projectRotated(c1, blur.startAngleMirror);
            pt1.posX += shift;
            Point2 pt2 = blur.projectRotated(c2, blur.startAngleMirror);
            pt2.posX += shift;
            Point2 pt3 = blur.projectRotated(c3, blur.startAngleMirror);
            pt3.posX += shift;
            Point2 pt4 = blur.projectRotated(c4, blur.startAngleMirror);
            pt4.posX += shift;

            // bounding box of the rotated tile
            double minX = pt2.posX;
            // minX comes only from the endX corners, maxX from the endY corners, minY from the
            // originX row and maxY from the originY row; the negated comparison also takes the
            // second value when either is NaN.
            if (!(minX < pt1.posX)) {
                minX = pt1.posX;
            }
            double maxX = pt0.posX;
            if (!(maxX > pt3.posX)) {
                maxX = pt3.posX;
            }
            double minY = pt2.posY;
            if (!(minY < pt0.posY)) {
                minY = pt0.posY;
            }
            double maxY = pt1.posY;
            if (!(maxY > pt3.posY)) {
                maxY = pt3.posY;
            }
            int endX = blur.endX;
            int halfWidth = blur.tileWidth / 2;
            // cos(twist) peaks at the middle column, so on row originY that point can lie below
            // both corners; it counts only when the column lies in endX..endY. Example: tileWidth
            // 11 gives 5, which counts for columns 2..8 but not 6..8.
            if (endX <= halfWidth && blur.endY >= halfWidth) {
                if (!(maxY > pt4.posY)) {
                    maxY = pt4.posY;
                }
            }

            // Adding 0.9999999 before truncating rounds left and top up (12.3 becomes 13, 12.0
            // stays 12), while right and bottom truncate (47.8 becomes 47), so the box keeps whole
            // pixels inside the bounds.
            int left = (int) (minX + 0.9999999);
            int right = (int) maxX;
            int top = (int) (minY + 0.9999999);
            int bottom = (int) maxY;

            // Sends the unclamped row and column range, tileHeight and the mirror angle to the
            // script before any kernel runs.
            blur.script.setBounds(blur.originX, blur.originY, endX, blur.endY, blur.tileHeight, blur.startAngleMirror);

            BlurScript blurScript = blur.script;
            Allocation maskB = blur.maskBlurB;
            Element element = maskB.getType().getElement();
            Element elementU8 = blurScript.elementU8;
            // Kernel 8 runs in place on maskBlurB, so input and output share one U8 allocation;
            // any mismatch throws RSRuntimeException before launch.
            if (!element.isCompatible(elementU8)) {
                throw new RSRuntimeException("Type mismatch with U8!");
            }
            if (!DrawUtil.hasCompatibleElement(maskB, elementU8)) {
                throw new RSRuntimeException("Type mismatch with U8!");
            }
            Type type = maskB.getType();
            Type type1 = maskB.getType();
            if (type.getCount() != type1.getCount() || type.getX() != type1.getX() || type.getY() != type1.getY()
                    || type.getZ() != type1.getZ() || type.hasFaces() != type1.hasFaces()
                    || type.hasMipmaps() != type1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            blurScript.forEach(8, maskB, maskB, null, null);

            BlurScript blurScript1 = blur.script;
            Allocation maskA = blur.maskBlurA;
            Element element1 = maskA.getType().getElement();
            Element elementU8a = blurScript1.elementU8;
            if (!element1.isCompatible(elementU8a)) {
                throw new RSRuntimeException("Type mismatch with U8!");
            }
            if (!DrawUtil.hasCompatibleElement(maskA, elementU8a)) {
                throw new RSRuntimeException("Type mismatch with U8!");
            }
            Type type2 = maskA.getType();
            Type type3 = maskA.getType();
            if (type2.getCount() != type3.getCount() || type2.getX() != type3.getX() || type2.getY() != type3.getY()
                    || type2.getZ() != type3.getZ() || type2.hasFaces() != type3.hasFaces()
                    || type2.hasMipmaps() != type3.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            // Kernel 9 runs in place on maskBlurA, after kernel 8 has finished on maskBlurB.
            blurScript1.forEach(9, maskA, maskA, null, null);

            // Example: width 100 and radiusY 2 limit right to 97; a box reaching column 0 starts
            // at 2.
            int clampedLeft = Math.max(left, radiusY);
            int clampedTop = Math.max(top, radiusY);
            int clampedRight = Math.min(right, blur.width - 1 - radiusY);
            int clampedBottom = Math.min(bottom, blur.height - 1 - radiusY);
            Script script = blur.script;
            int rx = radiusX;
            int ry = radiusY;
            // Six 32-bit ints make 24 bytes, in the order left, right, top, bottom, radiusX,
            // radiusY.
            FieldPacker packer = new FieldPacker(24);
            packer.addI32(clampedLeft);
            packer.addI32(clampedRight);
            packer.addI32(clampedTop);
            packer.addI32(clampedBottom);
            packer.addI32(rx);
            packer.addI32(ry);
            script.invoke(8, packer);

            BlurScript blurScript2 = blur.script;
            Allocation maskIn = blur.maskBlurB;
            Allocation out = blur.blurOut;
            if (!maskIn.getType().getElement().isCompatible(blurScript2.elementU8)) {
                throw new RSRuntimeException("Type mismatch with U8!");
            }
            if (!out.getType().getElement().isCompatible(blurScript2.elementU8x4)) {
                throw new RSRuntimeException("Type mismatch with U8_4!");
            }
            Type type4 = maskIn.getType();
            Type type5 = out.getType();
            if (type4.getCount() != type5.getCount() || type4.getX() != type5.getX() || type4.getY() != type5.getY()
                    || type4.getZ() != type5.getZ() || type4.hasFaces() != type5.hasFaces()
                    || type4.hasMipmaps() != type5.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            // Kernel 12 reads the U8 maskBlurB and writes U8_4 blurOut, which must have the same
            // shape; the copy then overwrites resultBytes.
            blurScript2.forEach(12, maskIn, out, null, null);
            blur.blurOut.copyTo(blur.resultBytes);
            return 0;
        }
    }

    /**
     * Same geometry as VerticalBlurTask but at startAngle. It first calls script function 0, then
     * runs I8 kernels 7 and 6, invokes function 6, and fills blurOut with kernel 11.
     */
    public final class HorizontalBlurTask extends AsyncTask<Integer, Void, Integer> {
        public int radiusX = 2;
        public int radiusY = 2;

        @Override
        public final Integer doInBackground(Integer... args) {
            RadialBlur blur = RadialBlur.this;
            // This parameterless script call runs before the bounds and every kernel of this pass.
            blur.script.invoke(0);
            Coord c0 = new Coord();
            double rowStart = c0.posY = blur.originX;
            double colEnd = c0.posX = blur.endY;
            Coord c1 = new Coord();
            double rowEnd = blur.originY;
            c1.posY = rowEnd;
            double colStart = c1.posX = blur.endX;
            Coord c2 = new Coord();
            c2.posY = rowStart;
            c2.posX = colStart;
            Coord c3 = new Coord();
            c3.posY = rowEnd;
            c3.posX = colEnd;
            Coord c4 = new Coord();
            c4.posY = rowEnd;
            c4.posX = blur.tileWidth / 2;

            float angle = blur.startAngle;
            int shiftX = angle != 0.0f ? (blur.width - blur.cropWidth) / 2 : 0;

            Point2 pt0 = blur.projectRotated(c0, angle);
            double shift = shiftX;
            pt0.posX += shift;
            Point2 pt1 = blur.projectRotated(c1, blur.startAngle);
            pt1.posX += shift;
            Point2 pt2 = blur.projectRotated(c2, blur.startAngle);
            pt2.posX += shift;
            Point2 pt3 = blur.projectRotated(c3, blur.startAngle);
            pt3.posX += shift;
            Point2 pt4 = blur.projectRotated(c4, blur.startAngle);
            pt4.posX += shift;

            // bounding box of the rotated tile
            double minX = pt2.posX;
            if (!(minX < pt1.posX)) {
                minX = pt1.posX;
            }
            double maxX = pt0.posX;
            if (!(maxX > pt3.posX)) {
                maxX = pt3.posX;
            }
            double minY = pt2.posY;
            if (!(minY < pt0.posY)) {
                minY = pt0.posY;
            }
            double maxY = pt1.posY;
            if (!(maxY > pt3.posY)) {
                maxY = pt3.posY;
            }
            int endX = blur.endX;
            int halfWidth = blur.tileWidth / 2;
            if (endX <= halfWidth && blur.endY >= halfWidth) {
                if (!(maxY > pt4.posY)) {
                    maxY = pt4.posY;
                }
            }

            int right = (int) maxX;
            int top = (int) (minY + 0.9999999);
            int bottom = (int) maxY;
            // Left is rounded up and clamped in one step, just as top, right and bottom are below.
            int clampedLeft = Math.max((int) (minX + 0.9999999), radiusY);
            int clampedTop = Math.max(top, radiusY);
            int clampedRight = Math.min(right, blur.width - 1 - radiusY);
            int clampedBottom = Math.min(bottom, blur.height - 1 - radiusY);

            // Unlike VerticalBlurTask, the box is clamped before setBounds, but setBounds still
            // gets the unclamped ranges.
            blur.script.setBounds(blur.originX, blur.originY, blur.endX, blur.endY, blur.tileHeight, blur.startAngle);

            BlurScript blurScript = blur.script;
            Allocation intensity = blur.intensityIn;
            Element element = intensity.getType().getElement();
            Element elementI8 = blurScript.elementI8;
            if (!element.isCompatible(elementI8)) {
                throw new RSRuntimeException("Type mismatch with I8!");
            }
            if (!DrawUtil.hasCompatibleElement(intensity, elementI8)) {
                throw new RSRuntimeException("Type mismatch with I8!");
            }
            Type type = intensity.getType();
            Type type1 = intensity.getType();
            if (type.getCount() != type1.getCount() || type.getX() != type1.getX() || type.getY() != type1.getY()
                    || type.getZ() != type1.getZ() || type.hasFaces() != type1.hasFaces()
                    || type.hasMipmaps() != type1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            // Kernel 7 runs in place on intensityIn, before kernel 6 runs on alphaIn.
            blurScript.forEach(7, intensity, intensity, null, null);

            BlurScript blurScript1 = blur.script;
            Allocation alpha = blur.alphaIn;
            Element element1 = alpha.getType().getElement();
            Element elementI8a = blurScript1.elementI8;
            if (!element1.isCompatible(elementI8a)) {
                throw new RSRuntimeException("Type mismatch with I8!");
            }
            if (!DrawUtil.hasCompatibleElement(alpha, elementI8a)) {
                throw new RSRuntimeException("Type mismatch with I8!");
            }
            Type type2 = alpha.getType();
            Type type3 = alpha.getType();
            if (type2.getCount() != type3.getCount() || type2.getX() != type3.getX() || type2.getY() != type3.getY()
                    || type2.getZ() != type3.getZ() || type2.hasFaces() != type3.hasFaces()
                    || type2.hasMipmaps() != type3.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            blurScript1.forEach(6, alpha, alpha, null, null);

            Script script = blur.script;
            int rx = radiusX;
            int ry = radiusY;
            FieldPacker packer = new FieldPacker(24);
            packer.addI32(clampedLeft);
            packer.addI32(clampedRight);
            packer.addI32(clampedTop);
            packer.addI32(clampedBottom);
            packer.addI32(rx);
            packer.addI32(ry);
            // Same 24-byte layout as the vertical pass, sent to function 6 after both in-place
            // kernels.
            script.invoke(6, packer);

            BlurScript blurScript2 = blur.script;
            Allocation intensityIn = blur.intensityIn;
            Allocation out = blur.blurOut;
            if (!intensityIn.getType().getElement().isCompatible(blurScript2.elementI8)) {
                throw new RSRuntimeException("Type mismatch with I8!");
            }
            if (!out.getType().getElement().isCompatible(blurScript2.elementU8x4)) {
                throw new RSRuntimeException("Type mismatch with U8_4!");
            }
            Type type4 = intensityIn.getType();
            Type type5 = out.getType();
            if (type4.getCount() != type5.getCount() || type4.getX() != type5.getX() || type4.getY() != type5.getY()
                    || type4.getZ() != type5.getZ() || type4.hasFaces() != type5.hasFaces()
                    || type4.hasMipmaps() != type5.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            // Kernel 11 turns the I8 intensityIn into U8_4 blurOut; the copy replaces whatever the
            // vertical pass left in resultBytes.
            blurScript2.forEach(11, intensityIn, out, null, null);
            blur.blurOut.copyTo(blur.resultBytes);
            return 0;
        }
    }

    /**
     * Runs kernel 4 in place over the U8_4 rgbaBuffer and copies the result into copyBytes, which
     * must be big enough for four bytes per cell.
     */
    public final class CopyTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        public final Integer doInBackground(Integer... args) {
            RadialBlur blur = RadialBlur.this;
            BlurScript blurScript = blur.script;
            Allocation rgba = blur.rgbaBuffer;
            Element element = rgba.getType().getElement();
            Element elementU8x4 = blurScript.elementU8x4;
            if (!element.isCompatible(elementU8x4)) {
                throw new RSRuntimeException("Type mismatch with U8_4!");
            }
            if (!DrawUtil.hasCompatibleElement(rgba, elementU8x4)) {
                throw new RSRuntimeException("Type mismatch with U8_4!");
            }
            Type type = rgba.getType();
            Type type1 = rgba.getType();
            if (type.getCount() != type1.getCount() || type.getX() != type1.getX() || type.getY() != type1.getY()
                    || type.getZ() != type1.getZ() || type.hasFaces() != type1.hasFaces()
                    || type.hasMipmaps() != type1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            blurScript.forEach(4, rgba, rgba, null, null);
            blur.rgbaBuffer.copyTo(blur.copyBytes);
            return 0;
        }
    }

    /**
     * Sends the arc geometry that projectPoint reads to script function 1, then runs kernel 1 in
     * place over indexParams.
     */
    public final class ParamsTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        public final Integer doInBackground(Integer... args) {
            RadialBlur blur = RadialBlur.this;
            Script script = blur.script;
            // The tile sizes are widened to long because addU32 takes a long.
            long tileW = blur.tileWidth;
            long tileH = blur.tileHeight;
            float offsetF = (float) blur.offset;
            float spreadF = (float) blur.spread;
            float maxRadiusF = (float) blur.maxRadius;
            float radiusStepF = (float) blur.radiusStep;
            Point2 center = blur.center;
            float centerX = (float) center.posX;
            float centerY = (float) center.posY;
            // Two U32 and six F32 values fill exactly 32 bytes; the doubles are narrowed to float,
            // so very large or very precise values lose precision.
            FieldPacker packer = new FieldPacker(32);
            packer.addU32(tileW);
            packer.addU32(tileH);
            packer.addF32(offsetF);
            packer.addF32(spreadF);
            packer.addF32(maxRadiusF);
            packer.addF32(radiusStepF);
            packer.addF32(centerX);
            packer.addF32(centerY);
            script.invoke(1, packer);

            BlurScript blurScript = blur.script;
            // Input and output are the same allocation, so kernel 1 updates the index records in
            // place after the parameters have been sent.
            Allocation input = blur.indexParams.getAllocation();
            Allocation output = blur.indexParams.getAllocation();
            Element element = input.getType().getElement();
            Element elementIndexTag = blurScript.elementIndexTag;
            if (!element.isCompatible(elementIndexTag)) {
                throw new RSRuntimeException("Type mismatch with ScriptField_DSC_INDEX_TAG!");
            }
            if (!DrawUtil.hasCompatibleElement(output, elementIndexTag)) {
                throw new RSRuntimeException("Type mismatch with ScriptField_DSC_INDEX_TAG!");
            }
            Type type = input.getType();
            Type type1 = output.getType();
            if (type.getCount() != type1.getCount() || type.getX() != type1.getX() || type.getY() != type1.getY()
                    || type.getZ() != type1.getZ() || type.hasFaces() != type1.hasFaces()
                    || type.hasMipmaps() != type1.hasMipmaps()) {
                throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
            }
            blurScript.forEach(1, input, output, null, null);
            return 0;
        }
    }
}
