package com.mimero.pvus_android.view;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.curl.CurlPixelSource;
import app.curl.CurlSettings;
import app.curl.PageData;
import app.curl.PageRecord;
import app.curl.PageSnapshot;
import app.frame.FrameContext;
import app.viewer.ColorViewer;
import app.viewer.EnhanceViewer;
import app.viewer.PwExViewer;
import app.viewer.PwViewer;
import app.zalretec.draw.MeasureManager;
import app.zalretec.draw.Shape;
import viewer.RawViewer;

/**
 * The double view: two panes side by side. New frames go to the active side (mode 0 left,
 * 1 right), whose pane is the viewer the frame needs; the other side keeps its last image.
 */
public class MultiViewHost extends BaseView {
    public static MultiViewHost instance;

    public LinearLayout layout;
    public FrameLayout leftFrame;
    public FrameLayout rightFrame;
    public BaseView leftView;
    public BaseView rightView;
    public BaseView activeViewer;
    /** Active side: 0 left, 1 right. */
    public int mode;

    public MultiViewHost(Activity activity) {
        super(activity);
    }

    public static synchronized MultiViewHost getInstance(Activity activity) {
        if (instance == null && activity != null) {
            instance = new MultiViewHost(activity);
        }
        return instance;
    }

    @Override
    public void createView(Activity activity) {
        this.activity = activity;
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        leftFrame = new FrameLayout(activity);
        rightFrame = new FrameLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        layout.addView(leftFrame, params);
        layout.addView(rightFrame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        rootView = layout;
        selectView(0);
    }

    /** Makes a side active; its border shows it. */
    public void selectView(int side) {
        mode = side;
        activeViewer = side == 0 ? leftView : rightView;
        if (leftFrame != null) {
            leftFrame.setBackgroundColor(side == 0 ? Color.YELLOW : Color.BLACK);
            rightFrame.setBackgroundColor(side == 1 ? Color.YELLOW : Color.BLACK);
            leftFrame.setPadding(2, 2, 2, 2);
            rightFrame.setPadding(2, 2, 2, 2);
        }
    }

    /** The pane for a frame on a side. */
    public BaseView viewerFor(PageRecord record, int side) {
        boolean left = side == 0;
        if (record instanceof PageSnapshot) {
            return RawViewer.getInstance(activity, true, left);
        }
        Object pw = record.attributes.get("pw_data");
        if (pw instanceof CurlPixelSource) {
            return ((CurlPixelSource) pw).enabled ? PwViewer.getInstance(activity, true, left) : PwExViewer.getInstance(activity, true, left);
        }
        if (record.attributes.get("color_data") instanceof CurlSettings || record.attributes.get("power_data") instanceof CurlSettings) {
            return ColorViewer.getInstance(activity, true, left);
        }
        Object b = record.attributes.get("b_data");
        if (b instanceof PageData && ((PageData) b).loaded) {
            return EnhanceViewer.getInstance(activity, true, left);
        }
        return DefaultViewer.getInstance(activity, true, left);
    }

    @Override
    public void bindData(FrameContext frame) {
        if (frame == null || frame.source == null) {
            return;
        }
        // an empty side gets a pane too, so that a tap on it can make it the active side
        if ((mode == 0 ? rightView : leftView) == null) {
            bindSide(frame, 1 - mode);
        }
        activeViewer = bindSide(frame, mode);
    }

    private BaseView bindSide(FrameContext frame, int side) {
        BaseView viewer = viewerFor(frame.source, side);
        FrameLayout target = side == 0 ? leftFrame : rightFrame;
        BaseView current = side == 0 ? leftView : rightView;
        if (current != viewer) {
            if (viewer.rootView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) viewer.rootView.getParent()).removeView(viewer.rootView);
            }
            target.removeAllViews();
            target.addView(viewer.rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (side == 0) {
                leftView = viewer;
            } else {
                rightView = viewer;
            }
        }
        viewer.handler = handler;
        viewer.bindData(frame);
        return viewer;
    }

    @Override
    public void handleState(MeasureManager manager) {
        if (activeViewer != null) {
            activeViewer.handleState(manager);
        }
    }

    @Override
    public void handleEvent(Shape shape) {
        if (activeViewer != null) {
            activeViewer.handleEvent(shape);
        }
    }

    @Override
    public void setCounter(int total, int region) {
        if (activeViewer != null) {
            activeViewer.setCounter(total, region);
        }
    }

    @Override
    public void setMode(int mode) {
        if (leftView != null) {
            leftView.setMode(mode);
        }
        if (rightView != null) {
            rightView.setMode(mode);
        }
    }

    @Override
    public void reset() {
        if (activeViewer != null) {
            activeViewer.reset();
        }
    }

    @Override
    public boolean isSpecialView() {
        return activeViewer != null && activeViewer.isSpecialView();
    }
}
