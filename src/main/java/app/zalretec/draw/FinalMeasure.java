package app.zalretec.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

/** Trace measurement: collects the points of a drag until finished, drawn as a path. */
public class FinalMeasure extends Measurement {
    public final ArrayList<PointF> points = new ArrayList<>();
    public boolean finished;

    @Override
    public void addPoint(PointF pos) {
        if (!finished) {
            points.add(new PointF(pos.x, pos.y));
        }
    }

    @Override
    public boolean isComplete() {
        return finished;
    }

    @Override
    public void finish() {
    }

    @Override
    public void reset() {
        selected = false;
        selectedHandle = null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.YELLOW);
        p.setStrokeWidth(2.0f);
        p.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(path, p);
    }

    @Override
    public Shape hitTest(PointF pos) {
        if (hitBounds(pos)) {
            selected = true;
            return this;
        }
        selected = false;
        return null;
    }
}
