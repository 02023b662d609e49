package viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.mimero.pvus_android.view.DefaultViewer;

import java.util.ArrayList;
import java.util.HashMap;

import app.curl.CurlController;
import app.curl.PageData;
import app.curl.PageSnapshot;
import app.frame.FrameContext;

/**
 * The M-mode pane: the B image with the M line in the upper part, and below it the M-mode trace,
 * the history of that line (oldest left, up to 100 columns) through the frame's grey map.
 */
public class RawViewer extends DefaultViewer {
    public static HashMap instances;
    public static final float B_PART = 0.55f;

    public RawViewer(Activity activity) {
        super(activity);
    }

    public static synchronized RawViewer getInstance(Activity activity, boolean isFreeze, boolean isPrimaryViewer) {
        if (instances == null) {
            instances = new HashMap();
        }
        String key = "viewer_left";
        if (isFreeze) {
            key = isPrimaryViewer ? "viewer_left" : "viewer_right";
        }
        RawViewer viewer = (RawViewer) instances.get(key);
        if (viewer == null) {
            viewer = new RawViewer(activity);
            instances.put(key, viewer);
        }
        return viewer;
    }

    @Override
    public void bindData(FrameContext ctx) {
        if (imageView == null || imageView.getWidth() == 0 || ctx == null || !(ctx.source instanceof PageSnapshot)) {
            return;
        }
        PageSnapshot snapshot = (PageSnapshot) ctx.source;
        PageData pageData = (PageData) snapshot.attributes.get("b_data");
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        sharedConfig = CurlController.getInstance(viewName);
        overlay = ctx;
        if (pageData == null || !sharedConfig.setSize(width, (int) (height * B_PART))) {
            return;
        }
        imageView.drawFrame(ctx, sharedConfig, flipX, flipY);
        Bitmap out = imageView.bitmap;
        if (out == null) {
            return;
        }
        out = out.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2.0f);
        int shown = pageData.stride > 0 ? Math.min(pageData.stride, pageData.frameSize) : pageData.frameSize;
        PointF top = sharedConfig.getPointOnCurl(new PointF(snapshot.index, 0.0f));
        PointF bottom = sharedConfig.getPointOnCurl(new PointF(snapshot.index, shown - 1));
        canvas.drawLine(top.x, top.y, bottom.x, bottom.y, paint);

        ArrayList<PageSnapshot.Frame> frames = snapshot.timeline == null ? null : snapshot.timeline.frames;
        if (frames != null && !frames.isEmpty() && shown > 0) {
            int[] palette = pageData.palette;
            int columns = 100;
            Bitmap trace = Bitmap.createBitmap(columns, shown, Bitmap.Config.ARGB_8888);
            int first = columns - frames.size();
            for (int i = 0; i < frames.size(); i++) {
                byte[] line = frames.get(i).pixels;
                for (int s = 0; s < shown && s < line.length; s++) {
                    int v = line[s] & 0xFF;
                    int g = palette != null && palette.length == 256 ? Math.max(0, Math.min(255, palette[v])) : v;
                    trace.setPixel(first + i, s, Color.rgb(g, g, g));
                }
            }
            int topY = (int) (height * B_PART);
            canvas.drawRect(0, topY, width, out.getHeight(), blackPaint());
            canvas.drawBitmap(trace, null, new Rect(0, topY + 2, width, out.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
            canvas.drawLine(0, topY, width, topY, paint);
        }
        imageView.bitmap = out;
        imageView.setImageBitmap(out);
        if (timeLabel != null && snapshot.timestamp != null) {
            timeLabel.setText(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(snapshot.timestamp));
        }
        if (gainLabel != null) {
            gainLabel.setText("" + pageData.columnCount);
        }
    }

    private static Paint blackPaint() {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        return p;
    }
}
