/*
 * Abstract base for display panes that show an image view plus mode, count and info labels, with
 * static fields shared by every pane (the attached pane and its container, flip flags, auto-update
 * and info-panel visibility). Subclasses build their widgets in createView, which the constructor
 * calls, and receive frames through bindData. attachView swaps a pane into a layout container.
 * refresh either restores the pane at once or starts a RestoreThread that, after 1.5 s, posts
 * message 20003 to messageHandler, which marks the pane restored and calls onRestore(false) when
 * autoUpdate is off.
 */
package com.mimero.pvus_android.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.measure.USMarkView;

import app.curl.CurlController;
import app.zalretec.draw.MeasureManager;
import app.zalretec.draw.Shape;
import app.frame.FrameContext;
import special.SpecialView;

public abstract class BaseView {
    public FrameContext overlay;

    public static CurlController sharedConfig;

    public static BaseView current;
    public static boolean flipY;
    public static boolean flipX;
    public static ViewGroup currentContainer;

    public boolean enabled = true;
    public Activity activity;

    public View rootView;
    public LinearLayout container;
    public ImageView logoView;
    public TextView modeText;
    public TextView countText;
    public TextView labelText;
    public TextView valueText;
    public TextView infoText;
    public TextView statusText;
    public USImageView imageView;
    public USBiopsyView biopsyView;
    public int mode;
    public Handler handler;
    public PrimaryView.Callback primaryCallback;

    public boolean showingPlaceholder;

    public static boolean autoUpdate = true;

    /** Whether the information panel (container) of the panes is shown. */
    public static boolean informationEnabled = true;

    public boolean restored = true;

    public RestoreThread restoreThread = null;

    public USMarkView markView;

    public final String viewName = "GENERAL_VIEW_DSCOR";

    /**
     * createView runs inside the base constructor, before any subclass field initializers, so it
     * must not rely on them, and values it writes to initialized subclass fields are overwritten
     * afterwards.
     */
    public BaseView(Activity mainActivity) {
        if (rootView == null)
            createView(mainActivity);
    }

    public abstract void reset();

    public void handleEvent(Shape paramShape) {
    }

    public CurlController getSharedConfig() {
        return sharedConfig;
    }

    public abstract void createView(Activity paramActivity);

    public void handleState(MeasureManager paramMeasureManager) {
    }

    public boolean isSpecialView() {
        return this instanceof SpecialView;
    }

    public boolean isFrozen() {
        return false;
    }

    public abstract void bindData(FrameContext paramFrame);

    public void setHandler(MainActivity.MainHandler handler) {
        this.handler = handler;
    }

    public void onRestore(boolean isActiveView)
    {

    }

    public void onLayoutChanged(boolean autoUpdate)
    {

    }

    /**
     * Static so one pane at a time owns the shared container; calling again with the same pane and
     * container does nothing, while a new pane clears every child first.
     */
    public static void attachView(LinearLayout container,BaseView paramShapeView) {
        if (container == null)
            return;

        if ((current == paramShapeView) && (currentContainer != null) && (currentContainer == container))
            return;

        currentContainer = container;
        container.removeAllViews();

        // Copies the container's params, then sets height -1 (match parent), width 0 and weight 1
        // so the pane's root fills the container width through its weight.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(container.getLayoutParams());
        localLayoutParams.weight = 1.0F;
        localLayoutParams.height = -1;
        localLayoutParams.width = 0;

        container.addView(paramShapeView.rootView, localLayoutParams);
        current = paramShapeView;

        if (paramShapeView instanceof PrimaryView);

        // Applies the global informationEnabled setting to the newly attached pane's info panel.
        if (current.container != null)
        {
            if (!informationEnabled) {
                current.container.setVisibility(View.GONE);
            } else {
                current.container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The active pane restores immediately; an inactive one restores now only if the last delayed
     * cycle finished, then cancels the pending thread and starts a new one, so rapid calls produce
     * one delayed restore 1.5 s after the last call. Nothing happens when container is null.
     */
    public void refresh(boolean isActiveView)
    {

        if (isActiveView) {
            autoUpdate = true;
        }

        if(container != null) {
            if (isActiveView) {
                onRestore(true);
            } else {
                if (restored) {
                    onRestore(true);
                }

                if (restoreThread != null) {
                    restoreThread.running = false;
                }

                restoreThread = new RestoreThread();
                restoreThread.start();
            }
        }
    }
    public void setInformationVisible(boolean visible) {
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Progress of a running export in percent on the count label; 0 ends it. */
    public void setProgress(int percent) {
        // Zero or negative values leave the label unchanged.
        if (countText != null && percent > 0) {
            countText.setText(percent + "%");
        }
    }

    public void setCounter(int total, int region) {
        if (countText == null)
            return;
        // A negative region means no data; the placeholder is shown only in mode 1 (live),
        // otherwise the label keeps its text.
        if(region < 0) {
            if (mode == 1) {//live mode
                showingPlaceholder = true;
                countText.setText("--/--");
            }
            return;
        }
        showingPlaceholder = false;
        // The first number is capped at region: total 7, region 5 shows "5/5"; total 3, region 5
        // shows "3/5".
        countText.setText(total > region ? region + "/" + region : total + "/" + region);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Any mode other than 1 shows the freeze text; activity and modeText must already be set.
        String str = (mode == 1) ? this.activity.getResources().getString(R.string.live) : this.activity.getString(R.string.freeze);

        this.modeText.setText(str);
        if (this.imageView != null) {
            this.imageView.setMode(mode);
        }
    }

    /**
     * Built during construction with the no-argument Handler, so messages run on the constructing
     * thread's looper.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent only by RestoreThread once its delay ends without cancellation.
                case 20003:
                    BaseView.this.restored = true;
                    if (!autoUpdate) {
                        onRestore(false);
                    }
                    break;
            }
        }
    };

    /**
     * Clears restored while waiting; an interrupted sleep is only printed and the post still
     * happens unless running was cleared.
     */
    public final class RestoreThread extends Thread
    {
        public boolean running = true;

        @Override
        public final void run()
        {
            restored = false;
            try {
                sleep(1500L);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            if (running) {
                Message localMessage = new Message();
                localMessage.what = 20003;
                messageHandler.sendMessage(localMessage);
            }
        }
    }
}
