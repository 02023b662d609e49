package app.viewer;

import android.graphics.PointF;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.mimero.pvus_android.view.BaseView;

import app.frame.ScanState;

/**
 * Image touch of a PW pane: a touch tells the main handler which side of a double view was hit
 * (8196 left, 8197 right); a drag moves the PW gate (line and start) by the drag in scan space.
 */
public final class PwImageTouchListener implements View.OnTouchListener {
    public final BaseView viewer;
    private float x;
    private float y;
    private int startLine;
    private int startSpan;

    public PwImageTouchListener(BaseView viewer) {
        this.viewer = viewer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent evt) {
        float height = viewer.imageView.getHeight() * 0.7f;
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (viewer.handler != null && BaseView.currentContainer != null) {
                    int[] location = new int[2];
                    viewer.rootView.getLocationOnScreen(location);
                    Message msg = new Message();
                    msg.what = location[0] > BaseView.currentContainer.getWidth() / 2 ? 8197 : 8196;
                    viewer.handler.sendMessage(msg);
                }
                startLine = ScanState.getTransmitLine();
                startSpan = ScanState.getGateDepth();
                x = evt.getX();
                y = evt.getY();
                if (BaseView.flipX) x = viewer.imageView.getWidth() - x;
                if (BaseView.flipY) y = height - y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (BaseView.sharedConfig == null) {
                    break;
                }
                float nx = evt.getX();
                float ny = evt.getY();
                if (BaseView.flipX) nx = viewer.imageView.getWidth() - nx;
                if (BaseView.flipY) ny = height - ny;
                PointF on = BaseView.sharedConfig.projectPoint(new PointF(x, y), 0);
                PointF nn = BaseView.sharedConfig.projectPoint(new PointF(nx, ny), 0);
                ScanState.setTransmitLine(startLine + (int) (nn.x - on.x));
                ScanState.setGateStart(startSpan + (int) (nn.y - on.y));
                break;
            }
            default:
                break;
        }
        return false;
    }
}
