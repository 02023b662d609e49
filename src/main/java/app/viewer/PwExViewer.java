/*
 * Shows a spectrum frame with its parameter labels and lets the user place and adjust measurements
 * over it. bindData draws the frame from the record's "b_data" and "pw_data" entries, sizes the
 * shared curl controller, and fills the labels. Dragging on the image moves the transmit line and
 * gate start. handleEvent adds a shape to the mark view, and the listener it installs routes taps
 * and drags between a pending measurement and a selected one. On freeze with flow enabled, a
 * background thread builds a curve, places anchor handles and runs computeRoi, whose angle returns
 * through handler2 to setAngle, which rebinds and rescales the marks. createView must run first,
 * and bindData must have set sharedConfig and overlay before the measurement and angle code reads
 * them.
 */
package app.viewer;

import app.device.BaseProfile;
import app.device.DeviceManager;
import app.device.DeviceSettings;
import app.device.BaseProfile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.icu.text.DecimalFormat;
import android.icu.text.NumberFormat;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.USImageButton;
import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.ndk.util;
import com.mimero.pvus_android.view.BaseView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.frame.AppConfig;
import app.frame.FrameContext;
import app.frame.ScanState;

import app.util.DrawUtil;
import probe.ProbeInfo;
import preset.PresetManager;
import app.probe.ProbeConfig;

import app.zalretec.draw.AnchorMeasure;
import app.zalretec.draw.CaliperPage;
import app.zalretec.draw.CalipersMark;
import app.zalretec.draw.DistanceMark;
import app.zalretec.draw.FinalMeasure;
import app.zalretec.draw.Measurement;
import app.zalretec.draw.MeasureManager;
import app.zalretec.draw.OverlayGroup;
import app.zalretec.draw.SdRatioTool;
import app.zalretec.draw.Shape;
import app.zalretec.draw.ShapeGroup;
import app.zalretec.draw.TextAnnotation;

import org.json.JSONException;
import org.json.JSONObject;

import app.curl.CurlController;
import app.curl.CurlPixelSource;
import app.curl.PageData;
import app.curl.PageRecord;

/**
 * Viewer built by createView and cached per key by getInstance. It is the click listener for the
 * arrow, confirm and clean buttons.
 */
public class PwExViewer extends BaseView implements View.OnClickListener {

    /**
     * Raw map from key string to viewer, created on the first getInstance call. Entries are never
     * removed here, so each key keeps its viewer for the life of the process.
     */
    public static HashMap instances;

    /**
     * Holds the arrow and confirm buttons. setButtonsVisible shows it only while a selected
     * measurement has a selected handle.
     */
    public RelativeLayout fiveButtonsLayout;
    public USImageButton btnUp,btnLeft,btnRight,btnDown,btnOutLeft,btnOutRight;
    public ImageButton btnSure;
    /**
     * Removes the selected measurement or text. The mark-view touch listener moves it next to the
     * selected measurement's bounds.
     */
    public ImageButton cleanButton;

    /**
     * Text labels filled by bindData. The fade in handler2 changes the alpha of all of them except
     * gainLabel and f0Label.
     */
    public TextView timeLabel;
    public TextView gainLabel;
    public TextView enhanceEnhLabel;
    public TextView enhanceDrLabel;
    public TextView enhanceFLabel;
    public TextView pwLabel;
    public TextView pwGainLabel;
    public TextView steerLabel;
    public TextView volumeLabel;
    public TextView angleLabel;
    public TextView f0Label;
    public TextView prfLabel;

    // 10mm 对应的像素数
    public float marginPx;

    /**
     * Curve for the frozen spectrum, copied from util.GenCurve on the freeze thread. It is set to
     * null when the thread starts, when GenCurve returns null, and when setMode switches to
     * anything other than freeze.
     */
    public int[] curve;
    /**
     * The fade now running. onRestore clears its done flag before it starts a replacement, so two
     * fades do not keep writing label colors.
     */
    public FadeThread fadeThread = null;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the viewer, so work
     * posted from FadeThread and the freeze thread runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler2 = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Unknown message codes return without doing anything.
            switch (msg.what) {
                default: return;
                // msg.obj is a fade step from 0 to 10 and becomes an alpha from 0 to 255, e.g.
                // step 4 gives 4*255/10 = 102. prfLabel keeps a beige tint (245,245,220) instead
                // of white.
                case 20004: {
                    int alpha = (Integer)msg.obj;
                    alpha = alpha * 255 / 10;
                    timeLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    enhanceEnhLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    enhanceDrLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    enhanceFLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    pwLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    pwGainLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    steerLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    volumeLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    angleLabel.setTextColor(Color.argb(alpha, 255, 255, 255));
                    prfLabel.setTextColor(Color.argb(alpha, 245, 245, 220));
                    break;
                }
                // Sent by computeRoi after it replaces the anchor's start and end handles, so the
                // redraw runs on the handler's thread.
                case 61001:
                    markView.invalidate();
                    break;
                // Carries the integer degrees from computeRoi. setAngle turns it into the steering
                // angle.
                case 62001:
                    setAngle((int)msg.obj);
                    break;
            }
        }
    };

    /**
     * Angle, in degrees, at which setAngle last rescaled the marks. Rescaling runs again only when
     * the new angle differs from it by at least 1.
     */
    public float lastAngle = 0.0F;

    /**
     * Builds no views. Every view field stays null until createView runs.
     */
    public PwExViewer(Activity activity) {
        super(activity);
    }

    /**
     * Synchronized, so concurrent callers share one map and get one viewer per key. Keys traced:
     * isLeft and isMain gives "viewer_left", isLeft alone gives "viewer_right", and isLeft false
     * gives "viewer_left" whatever isMain is. On a cache hit the activity argument is not used.
     */
    public static synchronized PwExViewer getInstance(Activity activity, boolean isLeft, boolean isMain) {
        if (instances == null) {
            instances = new HashMap();
        }

        String key = "viewer_left";
        if (isLeft) {
            if (isMain) {
                key = "viewer_left";
            } else {
                key = "viewer_right";
            }
        }

        PwExViewer viewer = (PwExViewer)instances.get(key);
        if (viewer == null) {
            if(key.startsWith("BM_VIEW_DOUBLE_DSCOR"))
                viewer = new PwExViewer(activity);
            else
                viewer = new PwExViewer(activity);
            instances.put(key, viewer);
        }

        return viewer;
    }

    /**
     * Inflates the layout, binds every view field, measures marginPx, and only then attaches
     * listeners, because setTouchListener and setListeners dereference the fields bound above.
     */
    @Override
    public void createView(final Activity activity) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(R.layout.pw_ex_viewer, null);
        imageView = rootView.findViewById(R.id.pw_ex_image);
        logoView = rootView.findViewById(R.id.pw_ex_grayBars);
        labelText = rootView.findViewById(R.id.pw_ex_mi_label);
        valueText = rootView.findViewById(R.id.pw_ex_tis_label);
        statusText = rootView.findViewById(R.id.pw_ex_tib_label);
        infoText = rootView.findViewById(R.id.pw_ex_tis);
        timeLabel = rootView.findViewById(R.id.pw_ex_timelabel);
        gainLabel = rootView.findViewById(R.id.pw_ex_gainlabel);
        enhanceEnhLabel = rootView.findViewById(R.id.pw_ex_enhance_enh);
        enhanceDrLabel  = rootView.findViewById(R.id.pw_ex_enhance_dr);
        enhanceFLabel   = rootView.findViewById(R.id.pw_ex_enhance_f);
        pwLabel         = rootView.findViewById(R.id.pw_ex_pwlabel);
        pwGainLabel     = rootView.findViewById(R.id.pw_ex_pwgainlabel);
        steerLabel      = rootView.findViewById(R.id.pw_ex_steer);
        volumeLabel     = rootView.findViewById(R.id.pw_ex_volume);
        angleLabel      = rootView.findViewById(R.id.pw_ex_angle);
        f0Label         = rootView.findViewById(R.id.pw_ex_f0);
        modeText        = rootView.findViewById(R.id.pw_ex_livelabel);
        countText       = rootView.findViewById(R.id.pw_ex_countlabel);
        prfLabel        = rootView.findViewById(R.id.pw_ex_prf);
        container       = rootView.findViewById(R.id.pw_ex_information);
        markView        = rootView.findViewById(R.id.pw_ex_measure);

        fiveButtonsLayout = rootView.findViewById(R.id.pw_ex_fivebuttons_layout);
        btnUp         = rootView.findViewById(R.id.pw_ex_btn_up);
        btnDown       = rootView.findViewById(R.id.pw_ex_btn_down);
        btnLeft       = rootView.findViewById(R.id.pw_ex_btn_left);
        btnRight      = rootView.findViewById(R.id.pw_ex_btn_right);
        btnSure       = rootView.findViewById(R.id.pw_ex_btn_sure);
        btnOutLeft    = rootView.findViewById(R.id.pw_ex_btn_out_left);
        btnOutRight   = rootView.findViewById(R.id.pw_ex_btn_out_right);
        cleanButton   = rootView.findViewById(R.id.pw_ex_clean);

        // COMPLEX_UNIT_MM converts millimetres using the display's xdpi: at 320 dpi, 10 mm is
        // 10*320/25.4 ≈ 126 px, so the 0.7 offset used by the mark touches is about 88 px.
        marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10,
                activity.getResources().getDisplayMetrics());

        setTouchListener();
        setListeners();
    }

    /**
     * Does nothing when the mark view has no manager yet.
     */
    @Override
    public final void reset() {
        MeasureManager manager = markView.manager;
        if (manager != null) {
            manager.clear();
            markView.invalidate();
            // The flag is cleared after clear(), so the next final measurement passed to
            // handleEvent does not search for one to replace.
            markView.manager.hasFinal = false;
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Accepts both the cd_ and pw_ex_ ids, so one method serves either button set. Handle
     * positions are in mark-view pixels, with y growing downward.
     */
    @Override
    public final void onClick(View view) {
        Measurement.Handle handle;
        USMarkView measureView;

        switch (view.getId()){
            case R.id.cd_btn_up:
            case R.id.pw_ex_btn_up:
                if (markView.selected != null){
                    handle = markView.selected.getSelectedHandle();
                    if (null != handle) {
                        // Up subtracts 2 from posY because screen y grows downward. Unlike the
                        // other directions, no edge check comes first.
                        handle.posY -= 2;
                        markView.invalidate();
                    }
                }
                break;
            case R.id.cd_btn_down:
            case R.id.pw_ex_btn_down:
                if (markView.selected != null){
                    // Each nudge moves the handle by 2 px. Moves stop at the bottom edge, at x ≤
                    // 10 and at 200 px from the right edge. These guards are skipped when no
                    // handle is selected.
                    if (markView.selected.getSelectedHandle() != null && markView.selected.getSelectedHandle().posY >= markView.getHeight()) return;
                    handle = markView.selected.getSelectedHandle();
                    if (null != handle) {
                        handle.posY += 2;
                        markView.invalidate();
                    }
                }
                break;
            case R.id.cd_btn_left:
            case R.id.pw_ex_btn_left:
                if (markView.selected != null){
                    if (markView.selected.getSelectedHandle() != null && markView.selected.getSelectedHandle().posX <= 10) return;
                    handle = markView.selected.getSelectedHandle();
                    if (null != handle) {
                        handle.posX -= 2;
                        markView.invalidate();
                    }
                }
                break;
            case R.id.cd_btn_right:
            case R.id.pw_ex_btn_right:
                if (markView.selected != null){
                    if (markView.selected.getSelectedHandle() != null && markView.selected.getSelectedHandle().posX >= markView.getWidth()-200) return;
                    handle = markView.selected.getSelectedHandle();
                    if (null != handle) {
                        handle.posX += 2;
                        markView.invalidate();
                    }
                }
                break;
            // Ends editing of the selected measurement: it is reset and deselected, the arrow pad
            // is hidden, and countText shows again.
            case R.id.cd_btn_sure:
            case R.id.pw_ex_btn_sure:
                if (markView.selected != null){
                    markView.selected.reset();
                    markView.selected = null;
                    setButtonsVisible(false);
                    markView.invalidate();
                }
                break;
            // A selected measurement takes priority over selected text. Removing a measurement
            // also hides the arrow pad, but removing text leaves it as it is.
            case R.id.cd_clean:
            case R.id.pw_ex_clean:
                measureView = markView;
                if (measureView.selected != null) {
                    measureView.manager.remove(measureView.selected);
                    cleanButton.setVisibility(View.INVISIBLE);
                    markView.invalidate();
                    fiveButtonsLayout.setVisibility(View.INVISIBLE);
                } else if (measureView.selectedText != null) {
                    measureView.manager.remove(measureView.selectedText);
                    cleanButton.setVisibility(View.INVISIBLE);
                    markView.invalidate();
                }
                break;
        }
    }

    /**
     * Routes all eight buttons to onClick. createView must have bound them first.
     */
    public final void setListeners() {
        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        btnOutLeft.setOnClickListener(this);
        btnOutRight.setOnClickListener(this);
    }

    /**
     * 图像区域的触摸：按下时通知界面并记录起点，拖动时按位移更新扫描深度和偏移。
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListener() {
        imageView.setClickable(true);
        // The anonymous listener keeps the press state in its own fields from ACTION_DOWN to
        // ACTION_MOVE. It always returns false, so the image view's own touch handling still runs.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            private float x;   // 手指按下时的 X
            private float y;   // 手指按下时的 Y
            private int startLine; // 按下时的起始线序号
            private int startSpan; // 按下时的起始 span 值

            @Override
            public final boolean onTouch(View view, android.view.MotionEvent evt) {
                switch (evt.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                        Message msg = new Message();
                        int[] si = new int[2];
                        gainLabel.getLocationOnScreen(si);
                        // Sends 8197 when gainLabel's screen x lies in the right half of
                        // currentContainer, else 8196. For example, with a container 1080 wide and
                        // the label at x 700, 700 > 540 gives 8197.
                        msg.what = (si[0] > currentContainer.getWidth() / 2) ? 8197 : 8196;
                        handler.sendMessage(msg);

                        // Both start values are captured once per press. ACTION_MOVE adds the
                        // total displacement to them, so moves do not build up from event to
                        // event.
                        startLine = ScanState.getTransmitLine();
                        startSpan = ScanState.getSpanPixels();
                        ScanState.getScanHeight();

                        x = evt.getX(); y = evt.getY(); // 记录按下坐标

                        // The touch coordinates are mirrored to match a flipped display:
                        // horizontally when flipX is set, and vertically within the upper
                        // 70% strip when flipY is set. ACTION_MOVE applies the same flips, so
                        // the two points can be compared.
                        if(flipX) x=imageView.getWidth()-x;
                        if(flipY) y=imageView.getHeight()*0.7f-y;

                        // Only when flow is enabled and the preset is named "VesselFlow": the
                        // first press turns flow off and sets the line index from bd_PRF. This
                        // press therefore runs the branch once, and later presses skip it.
                        final String presetName = PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel());
                        if(PresetManager.getInstance(null).flowEnabled && presetName.equals("VesselFlow")) {
                            PresetManager.getInstance(null).flowEnabled = false;
                            JSONObject config = PresetManager.getInstance(null).getPresetConfig(ScanState.getProbeModel(), presetName);
                            int freq; // prf
                            try {
                                freq = Integer.parseInt(config.getString("bd_PRF"));
                                // The index is capped at 3, so "5" gives 3 and "2" gives 2. A
                                // JSONException also falls back to 3.
                                if(freq>3) freq=3;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                freq = 3;
                            }
                            ScanState.setLineIndex(freq);
                            AppConfig.instance.recordPreset(presetName);
                        }
                        break;

                    // Both the press point and the current point are projected through
                    // projectPoint before subtracting. The deltas are truncated toward zero:
                    // projections of (40.0,100.0) and (43.7,95.2) give dx 3 and dy -4, so the line
                    // becomes startLine+3 and the gate startSpan-4.
                    case android.view.MotionEvent.ACTION_MOVE:
                        // 拖动时按位移更新扫描深度和偏移
                        float nx = evt.getX(), ny = evt.getY();
                        if(flipX) nx=imageView.getWidth()-nx;
                        if(flipY) ny=imageView.getHeight()*0.7f-ny;

                        PointF op = new PointF(x, y);
                        PointF on = sharedConfig.projectPoint(op, 0);
                        PointF ne = new PointF(nx, ny);
                        PointF nn = sharedConfig.projectPoint(ne, 0);
                        int dx = (int)(nn.x - on.x);
                        int dy = (int)(nn.y - on.y);
                        ScanState.setTransmitLine(startLine+dx);
                        ScanState.setGateStart(startSpan+dy);
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public final boolean isSpecialView() {
        return true;
    }

    /** Spectrum baseline position, 0..4. */
    public int getBaseLineMode() {
        return ScanState.sideMode;
    }

    /**
     * sideMode is static on ScanState, so the value is shared by every viewer. The freeze thread
     * reads it to choose its shift, and handleEvent copies it into handleType.
     */
    public void setBaseLineMode(int mode) {
        ScanState.sideMode = mode;
        if (markView != null) {
            markView.invalidate();
        }
    }

    /**
     * Adds a shape to the mark view and takes over its touches. Type 1 is a measurement and type 2
     * a text annotation. A measurement gets scale factors from "pw_data" and starts its placement
     * before the new touch listener is installed.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void handleEvent(Shape shape) {
        if (markView == null) return;
        // A new shape is ignored while a text annotation is being placed or a measurement still
        // takes points.
        if (markView.newText != null || markView.pending != null) return;

        // With 4 or more shapes already present, a toast is shown and the shape is dropped. This
        // check comes before the replacements below, so at the limit even a replacing shape is
        // refused.
        if (shape.getType() == 1 && markView.manager.size() >= 4) {
            Toast.makeText(activity, activity.getString(R.string.measure_max),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (shape.getType() == 1) {
            // Keeps one of each special kind: a new final measurement replaces the existing final
            // one, a DistanceMark replaces the scale, and a CalipersMark replaces the note. Each
            // flag is cleared with its removal.
            if (markView.manager.hasFinal && ((Measurement)shape).isFinal() && markView.manager.findFinal() != null) {
                markView.manager.remove(markView.manager.findFinal());
                markView.manager.hasFinal = false;
            }
            if (markView.manager.hasScale && shape instanceof DistanceMark && markView.manager.findScale() != null) {
                markView.manager.remove(markView.manager.findScale());
                markView.manager.hasScale = false;
            }
            if (markView.manager.hasNote && shape instanceof CalipersMark && markView.manager.findNote() != null) {
                markView.manager.remove(markView.manager.findNote());
                markView.manager.hasNote = false;
            }
        }

        markView.manager.reset();
        markView.manager.add(shape);

        if (shape.getType() == 1) {
            Measurement pwMeasure = (Measurement)shape;
            float zoom = sharedConfig.getMinScale();
            pwMeasure.setScale(zoom);

            PageRecord pageRecord1 = overlay.source;
            CurlPixelSource pwData = (CurlPixelSource) pageRecord1.attributes.get("pw_data");
            // Without "pw_data" the shape stays added, but no listener is installed and no redraw
            // is requested.
            if (pwData == null) return;

            // lineScale = sampleCount*154000 / (1e6*scale*4*cos(colors°)) / (imageHeight*0.3/2).
            // For example, 4000 samples, scale 5, colors 60° (cos 0.5) and height 1000 give
            // 616e6/10e6 = 61.6, then 61.6/150 ≈ 0.41. colors holds the steering angle that
            // setAngle stores.
            int sampleCount = (int) ScanState.adjustForProbe(pwData.count);
            pwMeasure.lineScale = ((float) sampleCount * 154000.0F) /
                    ((1e6F * pwData.scale) * 4.0F * (float) Math.cos((float) (pwData.colors / 180.0F * 3.141592653589793))) /
                    ((float) imageView.getHeight() * 0.3F / 2.0F);

            // Uses the plot width, image width minus 160, divided by blockCount/(count/8). For
            // example, width 1240, blockCount 512 and count 4000 give 1080/(512/500) ≈ 1054.7.
            // Unlike lineScale, this uses the raw count without adjustForProbe.
            pwMeasure.pixelsPerMm = (imageView.getWidth() - 160) / (ProbeConfig.instance.blockCount / (pwData.count / 8.0F));
            pwMeasure.handleType = ScanState.sideMode;

            // A CaliperPage is only rescaled. A final measurement becomes pending under mark mode
            // 4 and is finished. Any other measurement has its own markType mode set off and then
            // on before it is finished.
            if (pwMeasure instanceof CaliperPage) {
                pwMeasure.setScale(zoom);
            } else if (pwMeasure.isFinal()) {
                markView.pending = pwMeasure;
                USMarkView.setMarkMode(4, false);
                USMarkView.setMarkMode(4, false);
                markView.pending.finish();
            } else {
                USMarkView.setMarkMode(pwMeasure.markType, false);
                USMarkView.setMarkMode(pwMeasure.markType, true);
                pwMeasure.finish();
            }

            // Placement starts with nothing selected. pending is cleared for these four types, so
            // in their case the tap-to-select path of the listener below is used.
            markView.selected = null;
            if (pwMeasure instanceof CalipersMark || pwMeasure instanceof DistanceMark ||
                    pwMeasure instanceof SdRatioTool || pwMeasure instanceof AnchorMeasure) {
                markView.pending = null;
            }

        } else if (shape.getType() == 2) {
            markView.newText = (TextAnnotation)shape;
            markView.newText.selected = true;
            markView.selectedText = null;
        }

        markView.invalidate();
        markView.setClickable(true);

        // Each call replaces the previous listener. Returning false hands the event to the view's
        // own onTouchEvent, and Android only delivers MOVE and UP when that view is clickable.
        // That is why clickable is switched on and off below.
        markView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                PointF tap = new PointF(x,y);
                // 新点落在触点左上方 marginPx*0.7 处
                PointF offset = new PointF((float)(x-marginPx*0.7),  (float)(y-marginPx*0.7));

                int actionCode = event.getAction();
                switch (actionCode){
                    case MotionEvent.ACTION_DOWN:
                        y = event.getY();
                        // With nothing pending, or pending complete, a tap only hit-tests and
                        // selects a measurement. Otherwise it adds a point to pending: a final
                        // measurement takes the raw tap anywhere, while the other kinds take the
                        // offset point only inside their band.
                        if(markView.pending==null || markView.pending.isComplete()){
                            markView.manager.reset();
                            markView.selected = null;
                            Shape hitD = markView.manager.findHit(tap);
                            if(hitD==null)
                                markView.selected = null;
                            else if(hitD.getType()==1){
                                markView.selected = (Measurement) hitD;
                            }
                        }else{
                            if(markView.pending.isFinal())
                                markView.pending.addPoint(tap);
                            else if(markView.pending instanceof CaliperPage || markView.pending instanceof DistanceMark){
                                // The upper band is shifted down by 0.7*marginPx, so the offset
                                // point lands in the top 70%. With a root height of 1000 and
                                // marginPx 126, taps are accepted for 88.2 < y < 788.2.
                                if(event.getY() > 0+marginPx*0.7f && event.getY() < rootView.getHeight()*0.7f+marginPx*0.7f){
                                    markView.pending.addPoint(offset);
                                    markView.invalidate();
                                    // Clearing pending once it is complete returns later taps to
                                    // selection and lets handleEvent accept new shapes.
                                    if(markView.pending.isComplete())
                                        markView.pending = null;

                                    // The point just placed is hit-tested, so the measurement
                                    // under it becomes selected and the clean button can be placed
                                    // next to it.
                                    Shape hit = markView.manager.findHit(offset);
                                    if(hit!=null){
                                        if(hit.getType()== 1){
                                            markView.selected = (Measurement) hit;
                                        }
                                    }
                                }
                            }else{
                                // The lower band takes y between 0.7H+0.7m and H+0.7m, for example
                                // 788.2 to 1088.2 with H 1000 and m 126, so the offset point falls
                                // in the bottom 30%.
                                if(event.getY() > rootView.getHeight()*0.7f+marginPx*0.7f && event.getY() < rootView.getHeight()+marginPx*0.7f){
                                    markView.pending.addPoint(offset);
                                    markView.invalidate();
                                    if(markView.pending.isComplete())
                                        markView.pending = null;

                                    Shape hit = markView.manager.findHit(offset);
                                    if(hit!=null){
                                        if(hit.getType()== 1){
                                            markView.selected = (Measurement) hit;
                                        }
                                    }
                                }
                            }
                        }

                        // The clean button sits 40 px inside the right edge and 10 px below the
                        // top of the bounds, e.g. left 300, width 200 and top 50 give (460, 60).
                        // If the selection is not isSelected(), the button keeps its current
                        // visibility.
                        if(markView.selected!=null){
                            if(markView.selected.isSelected()){
                                cleanButton.setX((float)(markView.selected.getBounds().left  + markView.selected.getBounds().width - 40));
                                cleanButton.setY((float)(markView.selected.getBounds().top  + 10));
                                cleanButton.setVisibility(View.VISIBLE);
                            }
                        }else{
                            cleanButton.setVisibility(View.INVISIBLE);
                        }

                        markView.invalidate();
                        // With nothing selected, the view stops being clickable when nothing is
                        // pending or the pending final measurement has finished, so later gestures
                        // go to the views below. With a selection, the arrow pad appears only when
                        // a handle is picked.
                        if(markView.selected==null) {
                            setButtonsVisible(false);
                            if(markView.pending==null) {
                                markView.setClickable(false);
                            }else if(markView.pending.isFinal() && ((FinalMeasure) markView.pending).finished) {
                                markView.setClickable(false);
                            }
                        }else{
                            markView.setClickable(true);
                            if(markView.selected.getSelectedHandle()!=null) {
                                setButtonsVisible(true);
                            }
                        }
                        break;
                    // Drags the selected handle. Each event outside the allowed box returns early
                    // and leaves the handle where it is. The x range is always 0.7m+20 to the root
                    // width, and the y range depends on the type.
                    case MotionEvent.ACTION_MOVE:
                        if(markView.selected!=null) {
                            if (markView.selected.getSelectedHandle() != null) {
                                // An anchor handle may move over the full height, from 0.7m to
                                // H+0.7m-10.
                                if(markView.selected instanceof AnchorMeasure){
                                    if (!(event.getY() > (0 + marginPx * 0.7f))) {
                                        return false;
                                    }
                                    if (!(event.getY() < ((rootView.getHeight()) + marginPx * 0.7f - 10))) {
                                        return false;
                                    }
                                    if (!(event.getX() > (0 + marginPx * 0.7f + 20))) {
                                        return false;
                                    }
                                    if (!(event.getX() < (rootView.getWidth()))) {
                                        return false;
                                    }
                                }else{
                                    // Types other than CaliperPage and DistanceMark are kept in
                                    // the lower band, between 0.7H+0.7m and H+0.7m-10.
                                    if (!(markView.selected instanceof CaliperPage || markView.selected instanceof DistanceMark)) {
                                        if (!(event.getY() > (rootView.getHeight() * 0.7f + marginPx * 0.7f))) {
                                            return false;
                                        }
                                        if (!(event.getY() < ((rootView.getHeight()) + marginPx * 0.7f - 10))) {
                                            return false;
                                        }
                                        if (!(event.getX() > (0 + marginPx * 0.7f + 20))) {
                                            return false;
                                        }
                                        if (!(event.getX() < (rootView.getWidth()))) {
                                            return false;
                                        }
                                    }else{
                                        // CaliperPage and DistanceMark are kept in the upper band,
                                        // between 0.7m and 0.7H+0.7m-10.
                                        if (!(event.getY() > (0 + marginPx * 0.7f))) {
                                            return false;
                                        }
                                        if (!(event.getY() < ((rootView.getHeight() * 0.7f) + marginPx * 0.7f - 10))) {
                                            return false;
                                        }
                                        if (!(event.getX() > (0 + marginPx * 0.7f + 20))) {
                                            return false;
                                        }
                                        if (!(event.getX() < (rootView.getWidth()))) {
                                            return false;
                                        }
                                    }
                                }
                                // These three types follow the finger with the same up-left offset
                                // used when placing points. The others take the offset on x only
                                // and keep the finger's y.
                                if(markView.selected instanceof AnchorMeasure
                                        || markView.selected instanceof CaliperPage || markView.selected instanceof DistanceMark){
                                    markView.selected.getSelectedHandle().posX = (float)(event.getX()-marginPx*0.7);
                                    markView.selected.getSelectedHandle().posY = (float)(event.getY()-marginPx*0.7);
                                }else{
                                    markView.selected.getSelectedHandle().posX = (float)(event.getX()-marginPx*0.7);
                                    markView.selected.getSelectedHandle().posY = event.getY();
                                }
                                markView.invalidate();
                            }
                        }
                        break;
                    // A lift is ignored unless 0.6H+0.7m ≤ y ≤ H+0.7m, e.g. 688.2 to 1088.2 with H
                    // 1000 and m 126. Within that range, a pending final measurement takes the raw
                    // lift point, is marked finished, and stops being pending.
                    case MotionEvent.ACTION_UP:
                        float updown = event.getY();
                        if (updown < (rootView.getHeight() * 0.6f + marginPx * 0.7f) || updown > (rootView.getHeight() + marginPx * 0.7f)) {
                            return false;
                        }
                        if(markView.pending!=null && markView.pending.isFinal()) {
                            PointF offsetUp = new PointF(event.getX(), event.getY());
                            markView.pending.addPoint(offsetUp);
                            ((FinalMeasure) markView.pending).finished = true;
                            markView.pending = null;
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Mode 1 (live) and mode 0 (freeze) set the label and whether the image takes touches. Freeze
     * returns before the final line, so only modes other than 0 clear curve.
     */
    @Override
    public void setMode(int mode) {
        imageView.setMode(mode);
        if (mode == 1) {
            String text = rootView.getResources().getString(R.string.live);
            modeText.setText(text);
            imageView.setClickable(true);
        } else if (mode == 0) {
            String text2 = rootView.getResources().getString(R.string.freeze);
            modeText.setText(text2);
            imageView.setClickable(false);
            if (PresetManager.getInstance(null).flowEnabled) {
                // The curve, peaks and ROI are computed on a new thread. Redraws and the angle
                // update are posted back through handler2.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        curve = null;
                        // Bytes are widened to unsigned ints, e.g. byte -1 becomes 255.
                        byte[] bitmap = overlay.data;
                        int w = bitmap.length;
                        int[] bytes = new int[w];
                        for (int i = 0; i < w; ++i)
                            bytes[i] = bitmap[i] & 0xFF;
                        // 每 128 个采样为一组，前后两半各自倒序
                        int[] gen1 = new int[bytes.length];
                        // Within each group of 128, gen1[0] is bytes[63], gen1[63] is bytes[0],
                        // gen1[64] is bytes[127] and gen1[127] is bytes[64]. Bytes past the last
                        // full group stay 0 in gen1.
                        for (int i = 0; i < bytes.length / 128; i++) {
                            for (int j = 0; j <= 63; j++) {
                                gen1[i * 128 + j] = bytes[i * 128 + 63 - j];
                            }
                            for (int j = 64; j <= 127; j++) {
                                gen1[i * 128 + j] = bytes[127 - (j - 64) + i * 128];
                            }
                        }
                        // The baseline mode selects the rotation: 0 and 4 give 64, 1 gives 96, 3
                        // gives 32, and 2 or any other value gives 0, which skips the rotation.
                        int shift = 0;
                        switch (ScanState.sideMode) {
                            case 0:
                                shift = (int)(128 * 2.0 / 4.0);
                                break;
                            case 1:
                                shift = (int)(128 * 3.0 / 4.0);
                                break;
                            case 3:
                                shift = (int)(128 / 4.0);
                                break;
                            case 4:
                                shift = (int)(128 * 2.0 / 4.0);
                                break;
                        }

                        // Each group of 128 is rotated right by shift: with shift 32, gen2[0..31]
                        // takes gen1[96..127] and gen2[32..127] takes gen1[0..95]. The result is
                        // copied back into gen1.
                        if (shift != 0) {
                            int[] gen2 = new int[bytes.length];
                            for (int i = 0; i < bytes.length / 128; i++) {
                                for (int j = 0; j < shift; j++) {
                                    gen2[i * 128 + j ] = gen1[(i * 128) + 128 - shift + j];
                                }
                                for (int j = 0; j < 128 - shift; j++) {
                                    gen2[i * 128 + j + shift] = gen1[(i * 128) + j];
                                }
                            }
                            System.arraycopy( gen2, 0, gen1, 0, bytes.length);
                        }

                        // The line passed to GenCurve is 32 per mode step: 0, 32, 64, 96, and 128
                        // for mode 4, which is clamped to 127.
                        int line = ScanState.sideMode * 32;
                        if(line == 128) line = 127;
                        int[] pc2 = util.GenCurve(gen1,gen1.length, line);
                        int result = 1;

                        // A null curve sets result to 0, which skips the peak and ROI steps and
                        // leaves curve null.
                        if (pc2 == null) {
                            curve = null;
                            result = 0;
                        } else {
                            // curve gets its own copy of the returned array, and that copy is
                            // handed to the anchor.
                            int[] curveCopy = new int[pc2.length];
                            System.arraycopy(pc2, 0, curveCopy, 0, pc2.length);
                            curve = curveCopy;

                            AnchorMeasure anchor = (AnchorMeasure) markView.manager.findAnchor();
                            if (anchor != null) {
                                if (curve != null) {
                                    anchor.curve = curve;
                                }
                            }
                        }

                        if (result != 0) {
                            AnchorMeasure anchor = (AnchorMeasure) markView.manager.findAnchor();
                            // The peaks and the SD pair are read only after GenCurve has returned
                            // a curve.
                            int[] peaks = util.findPeak();
                            int[] sd = util.findSD();

                            if (anchor != null && sd != null && curve != null) {
                                // The plot area is the image width minus 160 px, and 30% of the
                                // image height. A curve value of 0–127 maps onto that height, and
                                // a sample index maps across the width using the probe's spec
                                // width.
                                float plotWidth = (float)imageView.getWidth() - 160.0F;
                                float plotHeight = (float)imageView.getHeight() * 0.3F;
                                float xScale = plotWidth / ProbeConfig.instance.blockCount;
                                float yScale = plotHeight / 128.0F;
                                // sd[0] and sd[1] are indices into curve. The 0.7*markHeight added
                                // later puts the handles in the lower band: with a height of 1000,
                                // a value of 64 maps to 64*300/128 = 150 and y 850, and index 100
                                // with blockCount 512 and width 1240 maps to x ≈ 210.9.
                                int sdStart = sd[0];
                                float value = (float)curve[sdStart];
                                PointF startPoint = new PointF((float)sdStart * xScale, value *= yScale);
                                int sdEnd = sd[1];
                                value =  (float)curve[sdEnd];
                                PointF endPoint = new PointF((float)sdEnd * xScale, value *= yScale);
                                Measurement.Handle peak1 = new Measurement.
                                        Handle(startPoint.x, startPoint.y + (float)markView.getHeight() * 0.7F, anchor.markType);
                                value = endPoint.y;
                                float baseline =  (float)markView.getHeight() * 0.7F;
                                Measurement.Handle peak2 = new Measurement.Handle(endPoint.x, value + baseline, anchor.markType);
                                anchor.peakHandle1 = peak1;
                                anchor.peakHandle2 = peak2;
                                anchor.peakData = peaks;
                            }

                            // Runs on this same thread after the anchor's peak handles are set.
                            // Its results reach the UI through handler2.
                            computeRoi();
                        }
                    }
                }.start();
            }
            return;
        }
        curve = null;
    }

    /**
     * Sends ten fade steps 100 ms apart, about one second in all. The loop runs while done is
     * true, so setting done to false stops it. increase chooses steps 1 to 10; otherwise it sends
     * 9 down to 0.
     */
    public final class FadeThread extends Thread {
        public boolean increase = false;
        public boolean done = true;

        @Override
        public final void run() {
            int alpha = 0;
            while(done && alpha<10){
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alpha += 1;
                // done is checked again after each sleep, so a fade replaced during its sleep
                // sends no further step.
                if(done) {
                    Message msg = new Message();
                    msg.what = 20004;
                    // At step 3, a rising fade sends 3 (alpha 76) and a falling fade sends 7
                    // (alpha 178).
                    if (increase)
                        msg.obj = alpha;
                    else
                        msg.obj = 10 - alpha;

                    handler2.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Finds the start and end of a region near the spectrum's datum point in the displayed bitmap,
     * using util.setROI. It posts the angle to handler2 for setAngle, or falls back to fixed
     * points, and then moves the anchor's start and end handles. Reads "b_data", "pw_data",
     * sharedConfig and the image bitmap that bindData prepared.
     */
    public final void computeRoi(){

        float zoom = sharedConfig.getMinScale();

        PageRecord pageRecord1 = overlay.source;
        PageData pageData = (PageData) pageRecord1.attributes.get("b_data");
        CurlPixelSource pwData = (CurlPixelSource) pageRecord1.attributes.get("pw_data");

        int rowCount = pageData.frameCount;

        Bitmap bitmap = imageView.bitmap;
        // Copies the whole bitmap once as ARGB ints, in row-major order with the bitmap width as
        // stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels,0,bitmap.getWidth(),0,0,bitmap.getWidth(),bitmap.getHeight());

        // The midpoint of stride and height, e.g. stride 100 and height 300 give 200.
        int leftCenter = (int)((pwData.stride + pwData.height)/2.0);
        PointF l1 = new PointF(pwData.width, 0);
        l1 = sharedConfig.getPointOnCurl(l1);
        PointF l2 = new PointF(pwData.width, leftCenter);
        l2 = sharedConfig.getPointOnCurl(l2);

        // 以 l1 为中心按偏转角旋转 l2
        double angleRad = (float) (pwData.startAngle / 180.0F * 3.141592653589793);
        PointF datum = new PointF();
        // Standard 2D rotation of l2 about l1. With startAngle 0, cos is 1 and sin is 0, so datum
        // equals l2.
        datum.x = (float) (Math.cos(angleRad) * (l2.x - l1.x) - Math.sin(angleRad) * (l2.y - l1.y)) + l1.x;
        datum.y = (float) (Math.cos(angleRad) * (l2.y - l1.y) + Math.sin(angleRad) * (l2.x - l1.x)) + l1.y;

        // Half-size of the box in view pixels, shrinking as zoom grows: zoom 0.5 gives 20 and zoom
        // 3 gives 3.
        int offset = (int)(10/zoom);

        Rect r1 = new Rect();
        PointF p1 = new PointF(datum.x, datum.y-offset);
        // The box is clamped to the mapped data extent. The top may not be above mapped (width,0),
        // the bottom not below mapped (width,500), the left not before mapped (0,leftCenter), and
        // the right not past mapped (rowCount-1,leftCenter).
        r1.top = (int)p1.y;
        PointF p2 = new PointF(pwData.width, 0);
        p2 = sharedConfig.getPointOnCurl(p2);
        int maxp = (int)(p2.y);
        if(r1.top<maxp) r1.top=(int)maxp;

        r1.bottom = (int)(datum.y+offset);
        PointF p3 = new PointF(pwData.width, 500);
        p3 = sharedConfig.getPointOnCurl(p3);
        maxp = (int)(p3.y);
        if(r1.bottom>maxp) r1.bottom=(int)maxp;

        r1.left = (int)(datum.x-offset);
        r1.right = (int)(datum.x+offset);
        p1 = new PointF(0, leftCenter);
        p1 = sharedConfig.getPointOnCurl(p1);
        int minp = (int)(p1.x);
        if(r1.left<minp) r1.left=(int)minp;
        p3 = new PointF(rowCount-1, leftCenter);
        p3 = sharedConfig.getPointOnCurl(p3);
        maxp = (int)(p3.x);
        if(r1.right>maxp) r1.right=(int)maxp;

        // Converts from view pixels to bitmap pixels. Compound assignment truncates back to int,
        // so left 301 at scale 2.0 gives 150.
        r1.left /= sharedConfig.getScale();
        r1.right /= sharedConfig.getScale();
        r1.top /= sharedConfig.getScale();
        r1.bottom /= sharedConfig.getScale();
        datum.x /= sharedConfig.getScale();
        datum.y /= sharedConfig.getScale();

        int width = r1.right-r1.left;
        int height = r1.bottom-r1.top;

        int cx = (int)(datum.x-r1.left);
        int cy = (int)(datum.y-r1.top);

        // Only cx is clamped: cx ≥ width becomes width-2 and a negative cx becomes 1. cy is passed
        // as computed.
        if(cx>=width) cx = width-2;
        if(cx<0) cx = 1;

        int ow = imageView.bitmap.getWidth();
        // The buffer holds one byte per ROI pixel. The cast keeps the low 8 bits of each ARGB int,
        // which is the blue channel.
        byte[] ps = new byte[width*height];
        int p=0;
        // Every pixel advances p, so the buffer keeps the ROI's rows and its dark (zero) pixels.
        for(int i=r1.top;i<r1.bottom;i++) {
            for (int j = r1.left; j < r1.right; j++) {
                int m = pixels[i * ow + j];
                ps[p] = (byte) m;
                p++;
            }
        }
        boolean gotRoi = util.setROI(ps, width, height, cx, cy);
        util.dealloc();

        PointF sc=null;
        PointF ec=null;

        if(gotRoi){
            int sX = util.getStartCenterX();
            int sY = util.getStartCenterY();
            int eX = util.getEndCenterX();
            int eY = util.getEndCenterY();

            // Reverses the conversion at the top: ROI-relative, then whole-bitmap, then view
            // pixels. For example, sX 12 with left 150 at scale 2 gives 324.
            sX += r1.left;
            sY += r1.top;
            eX += r1.left;
            eY += r1.top;

            sX *= sharedConfig.getScale();
            sY *= sharedConfig.getScale();
            eX *= sharedConfig.getScale();
            eY *= sharedConfig.getScale();

            sc = new PointF(sX, sY);
            ec = new PointF(eX, eY);

            double angle = util.getAngle();
            // Radians become degrees, e.g. π/4 gives 45. The message carries the value truncated
            // to int.
            angle = angle/Math.PI*180;

            Message msg = new Message();
            msg.what = 62001;
            msg.obj = (int)angle;
            handler2.sendMessage(msg);
        }else{
            // Without an ROI, two points ld = 2.5/zoom either side of leftCenter, at rows rowCount
            // and rowCount-2, are rotated by startAngle. With zoom 0.5 and leftCenter 200, they
            // sit at 195 and 205.
            float ld = 2.5F/zoom;
            PointF l3 = new PointF(rowCount, leftCenter-ld);
            PointF l4 = new PointF(rowCount-2, leftCenter+ld);

            sc = sharedConfig.rotatePoint(l3, (int)(pwData.startAngle));
            ec = sharedConfig.rotatePoint(l4, (int)(pwData.startAngle));
        }

        // The handles are replaced only if an anchor exists. The redraw is posted because this
        // runs off the handler's thread.
        AnchorMeasure anchor = (AnchorMeasure) markView.manager.findAnchor();
        if (anchor != null) {
            Measurement.Handle startHandle = new Measurement.Handle(sc.x, sc.y, anchor.markType);
            Measurement.Handle endHandle = new Measurement.Handle(ec.x, ec.y, anchor.markType);

            anchor.startHandle = startHandle;
            anchor.endHandle = endHandle;

            Message msg = new Message();
            msg.what = 61001;
            handler2.sendMessage(msg);
        }
    }

    /**
     * Recomputes the same scale as handleEvent's lineScale for a new angle, but from the raw
     * count, and applies it to every measurement. It returns without change for a null manager, no
     * measures, an empty list or missing "pw_data".
     */
    public final void applyAngleToMarks(int angle, MeasureManager manager){
        if(manager==null)
            return;
        if(manager.measures!=null){
            ArrayList<Measurement> ml = manager.measures.children;
            if(ml!=null && ml.size()>0){
                //auto adjust lineScale after rotation
                PageRecord pageRecord1 = overlay.source;
                CurlPixelSource pwData = (CurlPixelSource) pageRecord1.attributes.get("pw_data");
                if (pwData == null) return;

                // Only the cosine term depends on the angle: 60° halves the denominator relative
                // to 0°, which doubles the factor.
                float  factor = (pwData.count * 154000.0F) /
                        ((1e6F * pwData.scale) * 4.0F *
                                (float) Math.cos((float)(angle / 180.0F * 3.141592653589793))) /
                        ((float) imageView.getHeight() * 0.3F / 2.0F);

                for (int i = 0; i < ml.size(); i++) {
                    // Each measurement is hidden as well as rescaled after an angle change.
                    ml.get(i).visible = false;
                    ml.get(i).lineScale = factor;
                }
                markView.invalidate();
            }
        }
    }

    /**
     * Folds the measured angle into a steering angle between -90 and 90. ai = 180 - dangle +
     * startAngle, then (-ai) % 180 keeps the dividend's sign. For example, dangle 45 and
     * startAngle 10 give ai 145, ar -145, then +180 = 35. dangle 170 with startAngle 0 gives -10.
     */
    public final void setAngle(float dangle){
        float ai = dangle;
        PageRecord pageRecord1 = overlay.source;
        CurlPixelSource pwData = (CurlPixelSource) pageRecord1.attributes.get("pw_data");
        ai = 180-ai;
        ai += pwData.startAngle;
        float amod = 180;
        float ar = (-ai) % amod;
        if(ar<-90) ar=ar+180;
        if(ar>90) ar= ar -180;
        if(ar<-90) ar=-85;
        if(ar>90) ar=85;

        // Returns after the angle is computed but before anything is written when there is no
        // current frame.
        FrameContext item2 = MainActivity.currentItem;
        if(item2==null) return;

        OverlayGroup newManager = new OverlayGroup();
        ShapeGroup newStore = new ShapeGroup();

        // Truncated toward zero, so 35.7 becomes 35. Writing pwData.colors changes the cosine used
        // for lineScale and the value bindData shows in angleLabel.
        int angle = (int)ar;
        pwData.colors = angle;
        ScanState.setSteeringAngle(angle);
        bindData(item2);

        // Rescaling uses the float ar, so changes under one degree leave the marks as they are and
        // lastAngle unchanged.
        if(Math.abs(lastAngle-ar) >= 1){
            applyAngleToMarks(angle, item2.bufferStream);
            lastAngle = ar;
        }
    }

    /**
     * Stores sharedConfig and overlay before any check on "pw_data", so the other methods see the
     * latest frame even when nothing is drawn. It returns before layout, while the width is 0.
     */
    @Override
    public void bindData(FrameContext item2) {
        if (imageView == null) return;
        if (imageView.getWidth() == 0) return;

        sharedConfig = CurlController.getInstance(viewName);
        overlay = item2;
        PageRecord pr = overlay.source;

        if(!pr.attributes.containsKey("pw_data")) return;

        // The controller is sized to the full width and the top 70% of the height. Drawing and
        // labels are updated only when setSize returns true.
        if (sharedConfig.setSize(imageView.getWidth(), (int)(imageView.getHeight()*0.7f))){
            PageData bData = (PageData) pr.attributes.get("b_data");
            CurlPixelSource pwData = (CurlPixelSource) pr.attributes.get("pw_data");
            imageView.drawFrame(item2, sharedConfig, flipX, flipY);
            // The blank bitmap is stretched to logoView's size, e.g. 10×256 into 40×512 scales by
            // 4 and 2. This step is skipped while logoView has no size.
            Bitmap background = sharedConfig.getBlankBitmap();
            float bw = background.getWidth();
            float bh = background.getHeight();
            float lw = logoView.getWidth();
            float lh = logoView.getHeight();
            if(lh>0 && lw>0) {
                Matrix matrix = new Matrix();
                matrix.setScale(lw / bw, lh / bh);
                Bitmap resizedBitmap = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);
                logoView.setImageBitmap(resizedBitmap);
            }

            @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Falls back to the current time when the record has no timestamp.
            if (pr.timestamp != null) {
                timeLabel.setText(df.format(pr.timestamp) + "");
            } else {
                timeLabel.setText(df.format(new Date()) + "");
            }

            DrawUtil.setIntText(new StringBuilder(""), bData.columnCount, gainLabel);
            DrawUtil.setIntText(new StringBuilder(""), bData.pageIndex, enhanceEnhLabel);
            DrawUtil.setIntText(new StringBuilder(""), bData.pageTotal, enhanceDrLabel);

            // The four index labels are filled only when labelText exists. infoText always reads
            // "TIS".
            if(labelText!=null) {
                ScanState.GainFactors gainFactors = ScanState.computeGainFactors(
                        5, bData.loaded, bData.progress);
                DrawUtil.setFloatText(new StringBuilder(""), gainFactors.midGain, labelText);
                infoText.setText("TIS");
                DrawUtil.setFloatText(new StringBuilder(""), gainFactors.farGain, valueText);
                DrawUtil.setFloatText(new StringBuilder(""), gainFactors.nearGain, statusText);
            }
            enhanceFLabel.setText(ProbeInfo.getFrequency(ScanState.getProbeModel(),bData.loaded) + " MHz");

            NumberFormat df2 = new DecimalFormat("0.0");
            float freq = ProbeInfo.getCenterFrequency(ScanState.getProbeModel());
            // A negative center frequency falls back to the device profile's gain in legacy or
            // date-stamp mode. Otherwise the label reads "-1.0MHz".
            if(freq<0) {
                if (ScanState.disabled) {
                    throw null;
                }
                DeviceSettings curDevice = DeviceManager.getInstance(null).currentDevice;
                if (curDevice.usesLegacyMode())
                    freq = ((BaseProfile) curDevice).profileSettings.gain;
                else if (curDevice.hasDateStamp())
                    freq = ((BaseProfile) curDevice).profileSettings.gain;
                else
                    freq = -1.0F;
            }
            f0Label.setText(df2.format(freq) + "MHz");

            DrawUtil.setIntText(new StringBuilder(""), pwData.segments, pwGainLabel);
            DrawUtil.setFloatText(new StringBuilder(""), pwData.startAngle, steerLabel);

            // Adding 0.5 before truncating rounds non-negative values half up, e.g. 12.5 shows
            // "13mm".
            volumeLabel.setText((int)(pwData.spine+0.5) + "mm");

            DrawUtil.setIntText(new StringBuilder(""), pwData.colors, angleLabel);

            // The count is truncated to int before dividing, so 4000 shows "4.0K" and 4250 shows
            // "4.25K".
            float prf = (int)ScanState.adjustForProbe(pwData.count)/1000.0f;
            prfLabel.setText(prf+"K");
        }
    }

    /**
     * Sets the static OverlayGroup.zeroBounds, which is shared with every other user, before
     * handing the manager to the mark view and hiding both button sets. Example: width 1080 at
     * density 2 gives a 360×160 box at (720, 20).
     */
    @Override
    public final void handleState(MeasureManager state2) {
        float width = markView.getWidth();
        float height = markView.getHeight();
        float den = MyApplication.density;
        // The zero-bounds box is anchored to the top-right corner of the mark view, 20 px down.
        // Its size is 180×80 dp, or 120×60 dp when enabled is off.
        float w = 180 * den;
        float h = 80 * den;
        if(!enabled) {
            w = 120 * den;
            h = 60 * den;
        }
        Measurement.Bounds measurementBounds = new Measurement.Bounds(width-w, 20, w, h);
        OverlayGroup.zeroBounds = measurementBounds;
        markView.setManager(state2);
        setButtonsVisible(false);
        cleanButton.setVisibility(View.INVISIBLE);
    }

    /**
     * true fades the labels in and false fades them out. Either way the running fade is told to
     * stop and a new one starts from the first step.
     */
    @Override
    public final void onRestore(boolean on) {
        if(on){
            if (fadeThread != null)
                fadeThread.done = false;
            fadeThread = new FadeThread();
            fadeThread.increase = true;
            fadeThread.start();
        }else{
            if (fadeThread != null)
                fadeThread.done = false;
            fadeThread = new FadeThread();
            fadeThread.increase = false;
            fadeThread.start();
        }
    }

    /**
     * countText is shown opposite to the arrow pad. Hiding also hides the two outer buttons, and
     * showing leaves them as they were.
     */
    public final void setButtonsVisible(boolean show){
        if(show){
            fiveButtonsLayout.setVisibility(View.VISIBLE);
            countText.setVisibility(View.INVISIBLE);
        }else{
            fiveButtonsLayout.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.VISIBLE);
            btnOutLeft.setVisibility(View.INVISIBLE);
            btnOutRight.setVisibility(View.INVISIBLE);
        }
    }
}
