package app.zalretec.draw;

import android.graphics.Canvas;
import android.graphics.PointF;

/** A single distance held as one measurement (its value goes into the saved image's name). */
public class PointMeasure extends Measurement {
    public final LengthMeasure point = new LengthMeasure();

    @Override
    public void setMarkType(int t) {
        markType = t;
        point.markType = t;
    }

    @Override
    public void setBounds(Bounds r, int row) {
        super.setBounds(r, row);
        point.setBounds(r, row);
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
        point.setScale(scale);
    }

    @Override
    public boolean isSelected() {
        return point.selected;
    }

    @Override
    public Handle getSelectedHandle() {
        return point.getSelectedHandle();
    }

    @Override
    public void addPoint(PointF pos) {
        point.addPoint(pos);
    }

    @Override
    public boolean isComplete() {
        return point.isComplete();
    }

    @Override
    public void finish() {
        point.finish();
    }

    @Override
    public void reset() {
        point.reset();
    }

    @Override
    public void moveSelected(float x, float y) {
        point.moveSelected(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        point.draw(canvas);
    }

    @Override
    public Shape hitTest(PointF pos) {
        return point.hitTest(pos) != null ? this : null;
    }
}
