/*
 * Shows a frame in one of two cached viewer panels and turns touch gestures on its image into
 * changes of the shared ScanState window. bindData reads the frame's attribute map and takes one
 * of two branches: a "color_data" branch with a velocity-labelled colour bar and a "power_data"
 * branch with a ramp colour bar and hidden labels. Each branch fills the gain and steer text
 * views. createView inflates the layout and binds every view before it wires touch, because the
 * touch listener and bindData both use those view fields. The touch listener sends handler
 * messages while the device session is not ready, and edits the display window and span in
 * ScanState once it is.
 */
package app.viewer;

import app.device.DeviceManager;
import app.device.ProfileBase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ScanGeometryHolder;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.DefaultViewer;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

import app.frame.FrameContext;
import app.frame.ScanState;

import app.curl.ColorLut;
import app.curl.CurlController;
import app.curl.CurlSettings;
import app.curl.Effect;
import app.curl.PageData;
import app.curl.PageRecord;
import app.curl.PowerData;

public final class ColorViewer extends DefaultViewer {
    /**
     * Viewer cache filled by getInstance under the keys "viewer_left" and "viewer_right", so at
     * most two ColorViewer objects exist at once.
     */
    public static HashMap instances;
    public TextView gainValueText;
    public TextView steerValueText;
    public TextView gainTitleText;
    public TextView colorBarTopLabel;
    public TextView colorBarBottomLabel;
    public ImageView colorBarImage;
    /**
     * Copied into imageView.flipped and passed to CurlController.renderBitmap on each color bind,
     * so a change shows on the next bindData.
     */
    public boolean flipped = false;

    @Override
    public final void updateRecord(PageRecord record) {

    }

    @Override
    public final void bindData(FrameContext record) {
        // The superclass binding runs first. The early returns below then skip only this class's
        // colour-bar and text work, for example while the image view has not been laid out and
        // still has width 0.
        super.bindData(record);

        if (this.imageView == null)
            return;
        if (this.imageView.getWidth() == 0)
            return;

        // "color_data" is tested first, so a frame carrying both attribute keys takes this branch.
        // A frame with neither key gets only the superclass binding.
        if (record.source.attributes.containsKey("color_data")) {
            // pageData is only read inside the labelText branch below, to compute gain factors.
            PageData pageData = (PageData) record.source.attributes.get("b_data");
            CurlSettings colorInfo = (CurlSettings) record.source.attributes.get("color_data");

            {
                this.imageView.flipped = this.flipped;
                this.colorBarTopLabel.setVisibility(View.VISIBLE);
                this.colorBarBottomLabel.setVisibility(View.VISIBLE);

                //COLORBAR
                Matrix matrix = new Matrix();
                // Stretches the colour bar bitmap 15 times in width and 1.5 times in height. The
                // filter flag in createBitmap smooths the enlarged pixels.
                matrix.postScale(15, 1.5f);
                Bitmap b = CurlController.renderBitmap(this.flipped);
                Bitmap bm = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                this.colorBarImage.setImageBitmap(bm);

                // velocity range
                CurlSettings b_cur = (CurlSettings) record.source.attributes.get("color_data");
                // colorCount is used as the PRF and radius as the frequency in MHz, since the
                // formula multiplies it by 1000000.
                float PRF = b_cur.colorCount;
                float frequency = b_cur.radius;
                float c1 = 1540.0f * 100.0f; // speed of sound in cm/s
                // 1.0471976f is 60 degrees
                float vRange = PRF * c1 / (frequency * 1000000f * 4.0f * (float) Math.cos(1.0471976f)) / 2.0f;

                DecimalFormat decimalFormat = new DecimalFormat("##0.0");
                // "##0.0" always prints one decimal, so the labels read "30.8" and "-30.8". The
                // range is shown as symmetric about zero.
                this.colorBarTopLabel.setText("" + decimalFormat.format(vRange));
                this.colorBarBottomLabel.setText("" + decimalFormat.format(-vRange));

                if (labelText != null) {
                    // labelText being non-null stands in for all three readouts being bound. Mid
                    // gain goes to labelText, far gain to valueText and near gain to statusText.
                    ScanState.GainFactors gains = ScanState.computeGainFactors(4, pageData.loaded, pageData.progress);
                    StringBuilder stringBuilder = new StringBuilder("");
                    stringBuilder.append(gains.midGain);
                    this.labelText.setText(stringBuilder.toString());
                    infoText.setText("TIS");

                    StringBuilder stringBuilder2 = new StringBuilder("");
                    stringBuilder2.append(gains.farGain);
                    this.valueText.setText(stringBuilder2.toString());


                    StringBuilder stringBuilder3 = new StringBuilder("");
                    stringBuilder3.append(gains.nearGain);
                    this.statusText.setText(stringBuilder3.toString());
                }


                this.gainTitleText.setText("Color GN");

                StringBuilder stringBuilder = new StringBuilder("");
                // The colour branch shows arcSteps as the gain value and curvature as the steer
                // value.
                stringBuilder.append(colorInfo.arcSteps);
                this.gainValueText.setText(stringBuilder.toString());
                StringBuilder stringBuilder2 = new StringBuilder("");
                stringBuilder2.append(colorInfo.curvature);
                this.steerValueText.setText(stringBuilder2.toString());

            }


        } else if (record.source.attributes.containsKey("power_data")) {
            PageData pageData = (PageData) record.source.attributes.get("b_data");
            PowerData power_data = (PowerData) record.source.attributes.get("power_data");

            CurlController.getScale();

            // The power bar has no signed velocity range, so both end labels are hidden here. The
            // color branch makes them visible again.
            this.colorBarTopLabel.setVisibility(View.INVISIBLE);
            this.colorBarBottomLabel.setVisibility(View.INVISIBLE);

            //ColorBar
            Matrix matrix10 = new Matrix();
            matrix10.postScale(15, 1.5f);

            Effect effect = (Effect) ScanGeometryHolder.instance.effect;
            // When no effect is available, Effect.defaults is used so a ramp bitmap is always
            // produced.
            if (effect == null) {
                effect = Effect.defaults;
            }
            // The ramp is passed through the shared ColorLut before scaling, so the bar uses the
            // same colour table as the image. It is scaled by the same 15 x 1.5 factors as the
            // colour branch.
            Bitmap b = effect.createRampBitmap();
            b = ColorLut.getInstance().applyLut(b);
            Bitmap power_b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix10, true);
            this.colorBarImage.setImageBitmap(power_b);
            int c2 = power_data.level;
            // The cast truncates toward zero, so a curvature of 2.9 shows as "2".
            int c = (int) power_data.curvature;
            if (this.labelText != null) {
                // The power branch fills only labelText and valueText. statusText keeps whatever
                // text it had before.
                ScanState.GainFactors gains = ScanState.computeGainFactors(4, pageData.loaded, pageData.progress);
                StringBuilder stringBuilder = new StringBuilder("");
                stringBuilder.append(gains.midGain);
                this.labelText.setText(stringBuilder.toString());
                infoText.setText("TIS");
                StringBuilder stringBuilder2 = new StringBuilder("");
                stringBuilder2.append(gains.farGain);
                this.valueText.setText(stringBuilder2.toString());
            }
            this.gainTitleText.setText("PDI GN");
            StringBuilder stringBuilder = new StringBuilder("");
            stringBuilder.append(power_data.arcSteps);
            this.gainValueText.setText(stringBuilder.toString());
            this.steerValueText.setText("" + c);
        }
    }

    public ColorViewer(Activity activity) {
        super(activity);
    }


    /**
     * Example: isColor false gives "viewer_left"; isColor and isMmode true also give
     * "viewer_left"; isColor true with isMmode false gives "viewer_right". The activity is used
     * only when a key has no viewer yet. A later call with another activity gets back the viewer
     * built for the first one. The method is synchronized so two threads cannot create two viewers
     * for the same key.
     */
    public static synchronized ColorViewer getInstance(Activity activity, boolean isColor, boolean isMmode) {
        if (instances == null) {
            instances = new HashMap();
        }
        String key = "viewer_left";
        if (isColor) {
            if (isMmode) {
                key = "viewer_left";
            } else {
                key = "viewer_right";
            }
        }
        ColorViewer bmodeViewer2 = (ColorViewer) instances.get(key);
        if (bmodeViewer2 != null) {
            return bmodeViewer2;
        }
        bmodeViewer2 = new ColorViewer(activity);
        instances.put(key, bmodeViewer2);
        return bmodeViewer2;
    }

    @Override
    public final void createView(Activity activity) {
        // All fields below come from the inflated color_viewer layout. setupTouch must run after
        // imageView is assigned, because it attaches its listener to that view.
        this.activity = activity;
        LayoutInflater inflate = this.activity.getLayoutInflater();
        this.rootView = inflate.inflate(R.layout.color_viewer, null);
        this.imageView = this.rootView.findViewById(R.id.color_image);
        this.logoView = this.rootView.findViewById(R.id.color_grayBars);
        this.markView = this.rootView.findViewById(R.id.color_mark_view);
        this.labelText = this.rootView.findViewById(R.id.color_mi_label);
        this.valueText = this.rootView.findViewById(R.id.color_tis_label);
        this.statusText = this.rootView.findViewById(R.id.color_tib_label);
        this.infoText = this.rootView.findViewById(R.id.color_tis);
        this.timeLabel = this.rootView.findViewById(R.id.color_timelabel);
        this.gainLabel = this.rootView.findViewById(R.id.color_gainlabel);
        this.enhLabel = this.rootView.findViewById(R.id.color_enh);
        this.drLabel = this.rootView.findViewById(R.id.color_dr);
        this.freqLabel = this.rootView.findViewById(R.id.color_f);
        this.modeText = this.rootView.findViewById(R.id.color_live_label);
        this.countText = this.rootView.findViewById(R.id.color_count_label);
        this.gainValueText = this.rootView.findViewById(R.id.color_gain);
        this.steerValueText = this.rootView.findViewById(R.id.color_steer);
        this.gainTitleText = this.rootView.findViewById(R.id.color_);

        this.container = this.rootView.findViewById(R.id.color_information);
        this.fiveButtonsLayout = this.rootView.findViewById(R.id.color_fivebuttons_layout);
        this.upButton = this.rootView.findViewById(R.id.color_btn_up);
        this.leftButton = this.rootView.findViewById(R.id.color_btn_left);
        this.sureButton = this.rootView.findViewById(R.id.color_btn_sure);
        this.rightButton = this.rootView.findViewById(R.id.color_btn_right);
        this.downButton = this.rootView.findViewById(R.id.color_btn_down);
        this.outLeftButton = this.rootView.findViewById(R.id.color_btn_out_left);
        this.outRightButton = this.rootView.findViewById(R.id.color_btn_out_right);
        this.cleanButton = this.rootView.findViewById(R.id.color_clean);
        this.annotationEditText = this.rootView.findViewById(R.id.color_annote_editext);

        this.colorBarImage = this.rootView.findViewById(R.id.color_colorbar);
        this.colorBarTopLabel = this.rootView.findViewById(R.id.colorbar_top_label);
        this.colorBarBottomLabel = this.rootView.findViewById(R.id.colorbar_bottom_label);

        // 10 mm in pixels
        DefaultViewer.MARK_STEP = TypedValue.applyDimension(5, 10.0f, activity.getResources().getDisplayMetrics());

        initControls();
        setupTouch();
    }

    @Override
    public final boolean isFlipped() {
        return this.flipped;
    }

    @Override
    public final void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    @Override
    public final void setMode(int displayTime) {
        super.setMode(displayTime);
        if (displayTime == 0) {
            this.imageView.setClickable(false);
        } else if (displayTime == 1) {
            this.imageView.setClickable(true);
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public final void setupTouch() {
        // Each call attaches a fresh listener whose fields start empty, so gesture state is never
        // carried from one listener to the next.
        this.imageView.setClickable(true);
        this.imageView.setOnTouchListener(new View.OnTouchListener() {
            // Snapshots of the ScanState window taken at gesture start. Every drag is applied as
            // an offset from these values, not step by step, so moves do not build up rounding
            // error.
            int lastEnd;
            int lastStart;
            int lastLine;
            int lastWdith;
            float x_pageDown;
            float y_pageDown;
            boolean dragTop;
            boolean dragBottom;
            // Number of fingers down in the current gesture. dragWhole allows one-finger panning,
            // and a second finger turns it off.
            int zoomPointerCount = 0;
            boolean dragWhole = false;

            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                if (ScanState.disabled) {
                    throw null;
                }
                // A missing DeviceManager, a missing session, or a session that is not ready all
                // lead to the swipe-and-tap mode below.
                DeviceManager instance = DeviceManager.getInstance(null);
                ProfileBase session;
                boolean ready;
                if (instance != null && (session = instance.session) != null) {
                    ready = session.isReady();
                } else {
                    ready = false;
                }
                if (!ready) {
                    // Raw action 0 is ACTION_DOWN and 1 is ACTION_UP. In this mode every event is
                    // consumed by returning true.
                    switch (motionEvent.getAction()) {
                        case 0:
                            Message message = new Message();
                            int[] location = new int[2];
                            ColorViewer.this.gainLabel.getLocationOnScreen(location);
                            // The message code depends on whether the gain label sits in the right
                            // half of the shared container, that is, which panel this viewer
                            // occupies.
                            if (location[0] > BaseView.currentContainer.getWidth() / 2) {
                                message.what = 8197;
                            } else {
                                message.what = 8196;
                            }
                            ColorViewer.this.handler.sendMessage(message);
                            ColorViewer.this.touchDownX = motionEvent.getX();
                            ColorViewer.this.touchDownY = motionEvent.getY();
                            return true;
                        case 1:
                            float x = motionEvent.getX() - ColorViewer.this.touchDownX;
                            float y = motionEvent.getY() - ColorViewer.this.touchDownY;
                            // Only mostly horizontal swipes send a message. Example: dx 40 and dy
                            // 10 with dx positive sends 8193, and dx -40 sends 8194. A mostly
                            // vertical release sends nothing.
                            if (Math.abs(x) > Math.abs(y)) {
                                if (x > 0.0f) {
                                    Message message2 = new Message();
                                    message2.what = 8193;
                                    ColorViewer.this.handler.sendMessage(message2);
                                } else {
                                    Message message3 = new Message();
                                    message3.what = 8194;
                                    ColorViewer.this.handler.sendMessage(message3);
                                }
                            }
                            ColorViewer.this.touchDownX = 0.0f;
                            ColorViewer.this.touchDownY = 0.0f;
                            return true;
                        default:
                            return true;
                    }
                }
                // Masking strips the pointer index, so secondary pointer events arrive as 5
                // (ACTION_POINTER_DOWN) and 6 (ACTION_POINTER_UP). Move is 2.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case 0:
                        this.lastEnd = ScanState.getEndLine();
                        this.lastStart = ScanState.getStartLine();
                        this.lastLine = ScanState.getLineCount();
                        this.lastWdith = ScanState.getPixelPitch();
                        this.x_pageDown = motionEvent.getX();
                        this.y_pageDown = motionEvent.getY();
                        this.zoomPointerCount = 1;
                        this.dragWhole = true;
                        int transmitMode = ScanState.getTransmitMode();
                        // The hit targets are built from window coordinates rotated into screen
                        // space. dragTop is set when the touch lands within 5 * pointScale of this
                        // rotated point.
                        PointF lb = new PointF((float) this.lastEnd, (float) (this.lastLine + this.lastWdith));
                        lb = BaseView.sharedConfig.rotatePoint(lb, transmitMode);
                        float distX = lb.x - this.x_pageDown;
                        float distY = lb.y - this.y_pageDown;
                        if (Math.sqrt(distY * distY + distX * distX) < 5.0f * MyApplication.pointScale) {
                            this.dragTop = true;
                        } else {
                            this.dragTop = false;
                        }
                        if (ScanState.isInverted()) {
                            // dragBottom can only be set while ScanState is inverted. Its target
                            // is the rotated window midpoint, moved down by 3 * pointScale.
                            PointF rb = new PointF((float) ((this.lastEnd + this.lastStart) / 2), (float) (this.lastLine + this.lastWdith));
                            rb = BaseView.sharedConfig.rotatePoint(rb, transmitMode);
                            if (Math.sqrt(Math.pow((double) (rb.x - this.x_pageDown), 2.0d) + Math.pow((double) ((rb.y + (3.0f * MyApplication.pointScale)) - this.y_pageDown), 2.0d)) < ((double) (5.0f * MyApplication.pointScale))) {
                                this.dragBottom = true;
                            } else {
                                this.dragBottom = false;
                            }
                        } else {
                            this.dragBottom = false;
                        }
                        // The hit tests above use raw coordinates. Only the stored down point is
                        // mirrored, across the width and across 0.7 of the height, so move events
                        // that mirror the same way compare like with like.
                        if (BaseView.flipX) {
                            this.x_pageDown = ((float) ColorViewer.this.imageView.getWidth()) - this.x_pageDown;
                        }
                        if (BaseView.flipY) {
                            this.y_pageDown = (0.7f * ((float) ColorViewer.this.imageView.getHeight())) - this.y_pageDown;
                        }
                        break;

                    case 2:
                        // The three drag modes are checked in priority order, so a touch that hits
                        // the top target never also pans.
                        if (this.dragTop) {
                            float sx = motionEvent.getX();
                            float sy = motionEvent.getY();
                            if (BaseView.flipX) {
                                sx = ColorViewer.this.imageView.getWidth() - sx;
                            }
                            if (BaseView.flipY) {
                                sy = (0.7f * ColorViewer.this.imageView.getHeight()) - sy;
                            }
                            PointF pd = new PointF(this.x_pageDown, this.y_pageDown);
                            pd = BaseView.sharedConfig.unprojectPoint(pd);
                            PointF pm = new PointF(sx, sy);
                            pm = BaseView.sharedConfig.unprojectPoint(pm);
                            int dx = (int) (pm.x - pd.x);
                            int dy = (int) (pm.y - pd.y);
                            // The window end moves by half the drag and the start by minus half,
                            // so a sideways drag widens or narrows the window about its centre.
                            // Example: lastEnd 100, lastStart 200 and dx 10 give
                            // setDisplayWindow(105, 195). Integer division rounds toward zero, so
                            // dx -3 changes each end by 1.
                            ScanState.setDisplayWindow(this.lastEnd + (dx / 2), this.lastStart - (dx / 2));
                            // The span is resized only while the resulting width stays above 20,
                            // which stops a drag from collapsing it.
                            if (this.lastWdith + dy > 20) {
                                ScanState.setWindowSpan(this.lastLine - (dy / 2), this.lastLine + this.lastWdith + (dy / 2));
                            }
                        } else if (this.dragBottom) {
                            float px = motionEvent.getX();
                            float py = motionEvent.getY();
                            if (BaseView.flipX) {
                                px = ColorViewer.this.imageView.getWidth() - px;
                            }
                            if (BaseView.flipY) {
                                py = (0.7f * ColorViewer.this.imageView.getHeight()) - py;
                            }
                            double dx = px - this.x_pageDown;
                            double dy = py - this.y_pageDown;
                            double dd = Math.sqrt(dy * dy + dx * dx);
                            // Only downward drags choose a focus. dd is positive here because dy
                            // is positive.
                            if (dy > 0.0) {
                                double cos = dx / dd;
                                int focusIdx;
                                // Angle bands of the drag direction: up to pi/3 gives -7, strictly
                                // between 2pi/3 and pi gives 7, and every other angle gives 0.
                                // Example: a straight-down drag has cos 0, so the angle is pi/2
                                // and the index is 0. A down-right drag at 45 degrees has an angle
                                // of pi/4 and gives -7.
                                if (0.0 <= Math.acos(cos) && Math.acos(cos) <= Math.PI / 3) {
                                    focusIdx = -7;
                                } else if (Math.PI / 3 <= Math.acos(cos) && Math.acos(cos) <= 2 * Math.PI / 3
                                        || !(2 * Math.PI / 3 <= Math.acos(cos)) || !(Math.acos(cos) < Math.PI))
                                    focusIdx = 0;
                                else
                                    focusIdx = 7;

                                int scale = ScanState.getTransmitMode();
                                int endLine = ScanState.getEndLine();
                                int startLine = ScanState.getStartLine();
                                int num = ScanState.getLineCount();
                                int width = ScanState.getPixelPitch();
                                // The window centre is projected through the chosen focus index.
                                // The window is then rebuilt around the new x, keeping its
                                // half-width (startLine - endLine) / 2 and its pitch. Adding 0.5
                                // before the int cast rounds non-negative values to the nearest
                                // integer.
                                PointF p2 = new PointF((endLine + startLine) / 2f, width / 2f + num);
                                p2 = BaseView.sharedConfig.rotatePoint(p2, scale);
                                p2 = BaseView.sharedConfig.projectPoint(p2, focusIdx);
                                double center = p2.x;
                                double halfSpan = (startLine - endLine) / 2.0;
                                int start = (int) (center - halfSpan + 0.5);
                                int end = (int) (center + halfSpan + 0.5);
                                int pittch = (int) (p2.y - width / 2.0 + 0.5);

                                // Focus index -7 maps to focus point 1, 7 to 2 and 0 to 0.
                                ScanState.setFocusPoint(focusIdx == -7 ? 1 : focusIdx == 7 ? 2 : 0);
                                ScanState.setDisplayWindow(start, end);
                                ScanState.setWindowSpan(pittch, width + pittch);
                            }
                        } else if (this.dragWhole) {
                            float x = motionEvent.getX();
                            float y = motionEvent.getY();
                            if (BaseView.flipX) {
                                x = ColorViewer.this.imageView.getWidth() - x;
                            }
                            if (BaseView.flipY) {
                                y = (0.7f * ColorViewer.this.imageView.getHeight()) - y;
                            }
                            PointF pd = new PointF(this.x_pageDown, this.y_pageDown);
                            pd = BaseView.sharedConfig.unprojectPoint(pd);
                            PointF pm = new PointF(x, y);
                            pm = BaseView.sharedConfig.unprojectPoint(pm);
                            int dx = (int) (pm.x - pd.x);
                            int dy = (int) (pm.y - pd.y);
                            // Panning moves both window ends by dx and both span ends by dy, so
                            // size is kept. Example: lastEnd 100, lastStart 200 and dx 15 give
                            // setDisplayWindow(115, 215).
                            ScanState.setDisplayWindow(this.lastEnd + dx, this.lastStart + dx);
                            ScanState.setWindowSpan(this.lastLine + dy, this.lastLine + this.lastWdith + dy);
                        }
                        break;
                    case 5:
                        this.zoomPointerCount++;
                        // A second finger re-anchors the gesture on pointer 0 and re-reads the
                        // window, so later moves are measured from this moment.
                        this.x_pageDown = motionEvent.getX(0);
                        this.y_pageDown = motionEvent.getY(0);
                        if (BaseView.flipX) {
                            this.x_pageDown = ((float) ColorViewer.this.imageView.getWidth()) - this.x_pageDown;
                        }
                        if (BaseView.flipY) {
                            this.y_pageDown = (0.7f * ((float) ColorViewer.this.imageView.getHeight())) - this.y_pageDown;
                        }
                        this.lastEnd = ScanState.getEndLine();
                        this.lastStart = ScanState.getStartLine();
                        this.lastLine = ScanState.getLineCount();
                        this.lastWdith = ScanState.getPixelPitch();
                        float x0 = motionEvent.getX(0);
                        float y0 = motionEvent.getY(0);
                        float x1 = motionEvent.getX(1);
                        float y1 = motionEvent.getY(1);
                        Date touchTime = new Date();
                        double spread = Math.sqrt(Math.pow((double) (motionEvent.getX(0) - motionEvent.getX(1)), 2.0d) + Math.pow((double) (motionEvent.getY(0) - motionEvent.getY(1)), 2.0d));
                        // With more than one finger down, panning stops. Any dragTop or dragBottom
                        // chosen at the first touch still applies to moves.
                        if (this.zoomPointerCount > 1) {
                            this.dragWhole = false;
                        }
                        break;
                    case 6:
                        // When the count drops back to one, the gesture is re-anchored on pointer
                        // 0 and the window is snapshotted again. The remaining finger's next move
                        // then does not jump by the whole pinch movement.
                        if (--this.zoomPointerCount == 1) {
                            this.x_pageDown = motionEvent.getX(0);
                            this.y_pageDown = motionEvent.getY(0);
                            if (BaseView.flipX) {
                                this.x_pageDown = ((float) ColorViewer.this.imageView.getWidth()) - this.x_pageDown;
                            }
                            if (BaseView.flipY) {
                                this.y_pageDown = (0.7f * ((float) ColorViewer.this.imageView.getHeight())) - this.y_pageDown;
                            }
                            this.lastEnd = ScanState.getEndLine();
                            this.lastStart = ScanState.getStartLine();
                            this.lastLine = ScanState.getLineCount();
                            this.lastWdith = ScanState.getPixelPitch();
                            // Panning resumes after a 100 ms delay on a separate thread, so moves
                            // that arrive just after a finger lifts are not applied as a pan.
                            new Thread() {
                                @Override
                                public final void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    dragWhole = true;
                                }
                            }.start();
                        }
                        break;
                }
                // Returning false in ready mode lets the view's own touch handling also see the
                // event.
                return false;
            }
        });
    }

    @Override
    public final void setAlphaLevel(int level) {
        super.setAlphaLevel(level);
        // The product is formed in integer arithmetic before the float conversion. Example: level
        // 5 gives 1275 / 10 = 127, and level 10 gives 255. The three labels keep the fixed RGB
        // colour (245, 245, 220) and change only in alpha.
        float alpha = level * 255 / 10;
        int i3 = (int) alpha;
        this.gainValueText.setTextColor(Color.argb(i3, 245, 245, 220));
        this.steerValueText.setTextColor(Color.argb(i3, 245, 245, 220));
        this.gainTitleText.setTextColor(Color.argb(i3, 245, 245, 220));
    }

}
