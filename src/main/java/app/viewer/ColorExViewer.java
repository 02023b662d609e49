/*
 * Displays a viewer per screen slot whose image carries a color bar and text labels for frequency,
 * gain, steer, pulse repetition rate and wall filter, filled from whichever of the "color_data" or
 * "power_data" attributes a frame's page holds. getInstance3 caches viewers by slot key, and
 * createView inflates the layout and binds every widget. bindData depends on that binding and
 * returns early until the image view has a width. The touch listener works against the shared
 * ScanState: while the device session reports ready, touches near one of four corner points resize
 * the scan window and other drags move it, and otherwise horizontal swipes post handler messages.
 * The orientation set by setFlipped and the alpha set by setAlphaLevel act on the same labels and
 * image.
 */
package app.viewer;

import app.device.DeviceManager;
import app.device.DeviceSettings;
import app.device.BaseProfile;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ScanGeometryHolder;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.USImageButton;
import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.USImageView;
import com.mimero.pvus_android.view.DefaultViewer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;

import probe.ProbeInfo;
import app.frame.FrameContext;
import app.frame.ScanState;

import app.curl.ColorLut;
import app.curl.CurlSettings;
import app.curl.Effect;
import app.curl.PageData;
import app.curl.PageRecord;
import app.curl.PowerData;

/**
 * Every override here is final; the class fills the widgets inherited from EnhanceViewer as well
 * as its own color-bar and parameter labels.
 */
public final class ColorExViewer extends EnhanceViewer {

    // Label showing the center frequency in MHz.
    public TextView frequencyLabel;
    // Label showing the current gain value.
    public TextView gainLabel;
    // Label showing the current steer value.
    public TextView steerLabel;
    // Caption naming the active gain ("Color GN" or "PDI GN").
    public TextView colorTitleLabel;
    // Label showing the pulse repetition frequency in kHz.
    public TextView prfLabel;
    // Label showing the wall-filter value.
    public TextView wfLabel;
    // Top label of the color bar (positive velocity limit).
    public TextView colorbarTopLabel;
    // Bottom label of the color bar (negative velocity limit).
    public TextView colorbarBottomLabel;
    // Image view showing the color map strip.
    public ImageView colorbarImage;

    // Orientation state passed to the image view and the color bar.
    public boolean flipped = false;

    /**
     * Raw static map from "viewer_left" or "viewer_right" to a viewer, shared by all callers;
     * values are cast back to ColorExViewer on read, and getInstance3 builds and reads it under
     * the class lock.
     */
    public static HashMap viewers;

    // Create a new viewer and attach it to the supplied host activity.
    public ColorExViewer(Activity activity) {
        super(activity);
    }

    /**
     * Return the cached viewer for the left or right slot, creating it when missing.
     */
    public synchronized static ColorExViewer getInstance3(Activity activity, boolean twoLiveViewers, boolean asMain) {
        // Created lazily on the first call, so the map is null until some caller asks for a
        // viewer.
        if (viewers == null) {
            viewers = new HashMap();
        }

        // Only a two-viewer layout uses the right slot.
        String key = "viewer_left";
        // With twoLiveViewers false the left slot is used whatever asMain says; with it true,
        // asMain=false selects "viewer_right". So (false, false) and (true, true) both return the
        // same left viewer.
        if (twoLiveViewers) {
            key = asMain ? "viewer_left" : "viewer_right";
        }
        ColorExViewer viewer = (ColorExViewer) viewers.get(key);
        // The activity argument is used only when the slot is empty; a cached viewer keeps the
        // activity it was first built with.
        if (viewer == null) {
            viewer = new ColorExViewer(activity);
            viewers.put(key, viewer);
        }
        return viewer;
    }

    @Override
    public final void bindData(FrameContext frame) {
        // The base class binds its own data first; the guard below then skips all view-specific
        // work before createView has run or before layout has given the image a width.
        super.bindData(frame);
        if (imageView == null || imageView.getWidth()==0) {
            return;
        }

        // Read typed frame attributes before updating view-specific data.
        PageRecord page = frame.source;
        // A page holding both keys is shown as color data, because this branch is tested first.
        if (page.attributes.containsKey("color_data")) {
            // bData is read only for the gain factors further down, so a page reaching that step
            // with a non-null labelText is expected to carry "b_data".
            PageData bData= (PageData) page.attributes.get("b_data");

            CurlSettings cd = (CurlSettings) page.attributes.get("color_data");
            // Orientation is copied into the image view on every bind, which is where a value
            // stored by setFlipped takes effect.
            imageView.flipped=flipped;
            colorbarTopLabel.setVisibility(View.VISIBLE);
            colorbarBottomLabel.setVisibility(View.VISIBLE);
            Matrix matrix = new Matrix();
            // The strip is stretched 15 times in width and 1.5 times in height before display;
            // createBitmap is called with filtering on.
            matrix.postScale(15f, 1.5f);
            // The color strip is rendered by the shared config for the current orientation, so it
            // flips together with the image.
            Bitmap bitmap = BaseView.sharedConfig.renderBitmap(flipped);
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            colorbarImage.setImageBitmap(resizeBmp);

            CurlSettings curlSettings = (CurlSettings) page.attributes.get("color_data");
            // colorCount is treated as the repetition rate in Hz here and divided by 1000 further
            // down for the kHz label.
            float prfHz = curlSettings.colorCount;
            // Despite its name, this holds the frequency in Hz: curlSettings.radius is
            // multiplied by one million, so 2.5 becomes 2,500,000.
            float centerMHz = 1000000 * curlSettings.radius;
            // Halving applies only when the probe model starts with "PA-2C" and the current device
            // is in legacy mode with mode 1; when ScanState.disabled is set, dev is null, twoprobe
            // stays -1 and no halving happens.
            if (ScanState.getProbeModel().startsWith("PA-2C")) {
                DeviceSettings dev= ScanState.disabled ? null : DeviceManager.getInstance(null).currentDevice;
                int twoprobe=(dev!=null&&dev.usesLegacyMode())? ((BaseProfile) dev).mode:-1;
                if (twoprobe == 1) {
                    prfHz /= 2;
                }
            }
            // cos(PI/3) is 0.5, so this reduces to prfHz * 154000 / (2 * centerMHz) / 2. Example:
            // colorCount 4000 and radius 2.5 give 616,000,000 / 5,000,000 = 123.2, then / 2 =
            // 61.6, shown as "61.6" on top and "-61.6" at the bottom.
            float limit = prfHz * 154000.0f / (centerMHz * 4.0f * (float) Math.cos((float) Math.PI / 3.0f)) / 2.0f;
            // The pattern "##0.0" always prints one decimal and at least one integer digit, so
            // 0.04 shows as "0.0".
            NumberFormat format = new DecimalFormat("##0.0");
            colorbarTopLabel.setText("" + format.format(limit));
            colorbarBottomLabel.setText("" + format.format(-limit));

            int gate = cd.rows;
            // The float curvature is truncated toward zero for the steer label, so 7.9 shows as
            // "7".
            int steer = (int) cd.curvature;

            // Refresh the MI / TIS / TIB labels.
            if (labelText != null) {
                // The first argument selects the factor set: the color branch passes 3 and fills
                // the MI, TIS and TIB labels, while the power branch passes 4.
                ScanState.GainFactors factors = ScanState.computeGainFactors(3, bData.loaded, bData.progress);
                labelText.setText("" + factors.midGain);
                infoText.setText("TIS");
                valueText.setText("" + factors.farGain);
                statusText.setText("" + factors.nearGain);
            }

            android.icu.text.DecimalFormat freqFmt = new android.icu.text.DecimalFormat("0.0");
            float frequency = ProbeInfo.getCenterFrequency(ScanState.getProbeModel());
            // A negative probe frequency means no table value, so the frame's own radius is shown
            // instead, e.g. 3.5 shows as "3.5MHz".
            frequency = (frequency < 0) ? cd.radius : frequency;
            frequencyLabel.setText(freqFmt.format(frequency) + "MHz");
            colorTitleLabel.setText("Color GN");
            // The gain label shows arcSteps as a plain integer string.
            gainLabel.setText("" + cd.arcSteps);
            steerLabel.setText("" + steer);

            // Example: colorCount 4000 gives 4.0, or 2.0 once the same "PA-2C" mode-1 halving as
            // above applies.
            float prfKhz = cd.colorCount / 1000.0f;
            if (ScanState.getProbeModel().startsWith("PA-2C")) {
              DeviceSettings dev=  ScanState.disabled ? null : DeviceManager.getInstance(null).currentDevice;
                int twoprobe=(dev!=null&&dev.usesLegacyMode())? ((BaseProfile) dev).mode:-1;
                if (twoprobe == 1) {
                    prfKhz /= 2;
                }
            }
            // Plain float concatenation gives no rounding, so 4000 shows as "4.0K" while 3333
            // shows as "3.333K".
            prfLabel.setText(prfKhz + "K");
            wfLabel.setText("" + cd.flipCount);


        } else if (page.attributes.containsKey("power_data")) {
            // Power frames reuse the same labels but take gain, steer, PRF and wall filter from
            // PowerData.
            PageData bData= (PageData) page.attributes.get("b_data");
            PowerData curlSettings = (PowerData) page.attributes.get("power_data");
            BaseView.sharedConfig.getScale();
            // The velocity limits are hidden in power mode, while the color bar image is still
            // replaced below.
            colorbarTopLabel.setVisibility(View.INVISIBLE);

            colorbarBottomLabel.setVisibility(View.INVISIBLE);
            Matrix matrix = new Matrix();
            matrix.postScale(15f, 1.5f);
            // The ramp comes from the shared effect when one is set, otherwise from
            // Effect.defaults, and is then passed through the color lookup table.
            Effect curl = (Effect) ScanGeometryHolder.instance.effect;
            Bitmap cBitmap = (curl == null ? Effect.defaults : curl).createRampBitmap();
            // The ramp passes through the shared color lookup table before being stretched by the
            // same 15 by 1.5 matrix as in the color branch.
            cBitmap = ColorLut.getInstance().applyLut(cBitmap);
            Bitmap resizeBmp = Bitmap.createBitmap(cBitmap, 0, 0, cBitmap.getWidth(), cBitmap.getHeight(), matrix, true);
            colorbarImage.setImageBitmap(resizeBmp);
            int countF = curlSettings.count;

            // Refresh the MI / TIS labels.
            if (labelText != null) {
                // Only MI and TIS are refreshed here; statusText keeps whatever an earlier frame
                // wrote to it.
                ScanState.GainFactors factors = ScanState.computeGainFactors(4, bData.loaded, bData.progress);
                labelText.setText("" + factors.midGain);
                infoText.setText("TIS");
                valueText.setText("" + factors.farGain);
            }

            android.icu.text.DecimalFormat freqFmt = new android.icu.text.DecimalFormat("0.0");
            float frequency = ProbeInfo.getCenterFrequency(ScanState.getProbeModel());
            if (frequency < 0) {
                // In power mode a disabled scan state with an unknown probe ends in a
                // NullPointerException instead of a fallback. The color branch falls back to
                // cd.radius instead.
                if (ScanState.disabled) {
                    throw new NullPointerException();
                }
                DeviceSettings dev = DeviceManager.getInstance(null).currentDevice;
                // Legacy-mode and date-stamped devices both fall back to profileSettings.gain of
                // the device cast to BaseProfile, so the device is expected to be a BaseProfile in
                // either case.
                if (dev.usesLegacyMode()) {
                    frequency = ((BaseProfile) dev).profileSettings.gain;
                } else if (dev.hasDateStamp()) {
                    frequency = ((BaseProfile) dev).profileSettings.gain;
                } else {
                    // With no fallback the label reads "-1.0MHz".
                    frequency = -1.0f;
                }
            }
            frequencyLabel.setText(freqFmt.format(frequency) + "MHz");
            colorTitleLabel.setText("PDI GN");
            gainLabel.setText("" + curlSettings.arcSteps);
            // curvature is printed as stored, with no truncation, unlike the color branch.
            steerLabel.setText("" + curlSettings.curvature);

            // Unlike the color branch, no "PA-2C" halving is applied to the power-mode PRF.
            float prfKhz = curlSettings.colorCount / 1000.0f;
            String probeName = ScanState.getProbeName();
            boolean twoprobe = probeName.startsWith("PA-2C ");
            prfLabel.setText(prfKhz + "K");
            wfLabel.setText("" + curlSettings.flipCount);
        }

    }

    @Override
    public final void updateRecord(PageRecord page) {

    }

    @Override
    public final void createView(Activity activity) {
        // Stored so later calls can reach the host activity.
        this.activity = activity;

        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout is inflated with no parent view; rootView is the tree from which all later
        // lookups are made.
        rootView = inflater.inflate(R.layout.color_ex_viewer, null);

        // Cache references to the main overlay and status labels.
        imageView = (USImageView) rootView.findViewById(R.id.color_ex_image);
        logoView = (ImageView) rootView.findViewById(R.id.color_ex_grayBars);
        markView = (USMarkView) rootView.findViewById(R.id.color_ex_mark_view);
        labelText = (TextView) rootView.findViewById(R.id.color_ex_mi_label);
        valueText = (TextView) rootView.findViewById(R.id.color_ex_tis_label);
        statusText = (TextView) rootView.findViewById(R.id.color_ex_tib_label);
        infoText = (TextView) rootView.findViewById(R.id.color_ex_tis);

        timeLabel = (TextView) rootView.findViewById(R.id.color_ex_timelabel);
        // This assignment is replaced a few lines below, so gainLabel ends up referring to
        // color_ex_gain.
        gainLabel = (TextView) rootView.findViewById(R.id.color_ex_gainlabel);
        modeText = (TextView) rootView.findViewById(R.id.color_ex_live_label);
        enhLabel = (TextView) rootView.findViewById(R.id.color_ex_enh);
        drLabel = (TextView) rootView.findViewById(R.id.color_ex_dr);
        freqLabel = (TextView) rootView.findViewById(R.id.color_ex_f);
        gainLabel = (TextView) rootView.findViewById(R.id.color_ex_gain);
        frequencyLabel = (TextView) rootView.findViewById(R.id.color_ex_f0);
        steerLabel = (TextView) rootView.findViewById(R.id.color_ex_steer);
        colorTitleLabel = (TextView) rootView.findViewById(R.id.color_ex_);
        // modeText is looked up a second time with the same id, which yields the same view.
        modeText = (TextView) rootView.findViewById(R.id.color_ex_live_label);
        countText = (TextView) rootView.findViewById(R.id.color_ex_count_label);
        prfLabel = (TextView) rootView.findViewById(R.id.color_ex_prf);
        wfLabel = (TextView) rootView.findViewById(R.id.color_ex_wf);
        colorbarImage = (ImageView) rootView.findViewById(R.id.color_ex_colorbar);
        colorbarTopLabel = (TextView) rootView.findViewById(R.id.colorbar_top_label);
        colorbarBottomLabel = (TextView) rootView.findViewById(R.id.colorbar_bottom_label);
        container = (LinearLayout) rootView.findViewById(R.id.color_ex_information);
        fiveButtonsLayout = (RelativeLayout) rootView.findViewById(R.id.color_ex_fivebuttons_layout);
        upButton = (USImageButton) rootView.findViewById(R.id.color_ex_btn_up);
        leftButton = (USImageButton) rootView.findViewById(R.id.color_ex_btn_left);
        sureButton = (ImageButton) rootView.findViewById(R.id.color_ex_btn_sure);
        rightButton = (USImageButton) rootView.findViewById(R.id.color_ex_btn_right);
        downButton = (USImageButton) rootView.findViewById(R.id.color_ex_btn_down);
        outLeftButton = (USImageButton) rootView.findViewById(R.id.color_ex_btn_out_left);
        outRightButton = (USImageButton) rootView.findViewById(R.id.color_ex_btn_out_right);
        cleanButton = (ImageButton) rootView.findViewById(R.id.color_ex_clean);
        annotationEditText = (EditText) rootView.findViewById(R.id.color_ex_annote_editext);
        // MARK_STEP is static and shared by every viewer: 10 mm converted to pixels for this
        // display, e.g. an xdpi of 254 gives 10 * 254 / 25.4 = 100 px.
        DefaultViewer.MARK_STEP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                10.0f, activity.getResources().getDisplayMetrics());
        // Views are initialized before the touch listener is attached, since the listener reads
        // imageView and gainLabel.
        initControls();

        setupTouch();
    }

    /**
     * Return the orientation state.
     *
     * @return the current state
     */
    @Override
    public final boolean isFlipped() {
        // Returns the stored value, which may not yet have reached the image view if bindData has
        // not run since the last change.
        return flipped;
    }

    /**
     * Apply the orientation state.
     *
     * @param flipped new state
     */
    @Override
    public final void setFlipped(boolean flipped) {
        // Only the field is updated; the image and color bar pick it up at the next bindData.
        this.flipped = flipped;
    }

    /**
     * Apply the next display mode; mode 1 enables touch and size display, mode 0 disables them.
     *
     * @param mode new state
     */
    @Override
    public final void setMode(int mode) {
        // Modes other than 0 and 1 change only what the base class does and leave clickability and
        // size display as they are.
        super.setMode(mode);

        if (mode == 1) {
            imageView.setClickable(true);
            imageView.setShowSize(true);
        } else if (mode == 0) {
            imageView.setClickable(false);
            imageView.setShowSize(false);
        }
    }
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouch() {
        // The view is made clickable so it keeps receiving the move and up events of a gesture
        // even though the listener returns false in scanning mode.
        imageView.setClickable(true);

        imageView.setOnTouchListener(new View.OnTouchListener() {

            // These fields belong to the single listener instance and persist between events,
            // holding the gesture baseline, the drag flag, the chosen handle and the pointer
            // count.
            float startX, startY;
            int startEnd, startStart, startCount, startPitch;
            boolean isDrag = false;
            int mode = -1;
            int id = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch while ScanState.disabled is set throws here, before either branch
                // runs.
                if (ScanState.disabled) {
                    throw new NullPointerException();
                }
                DeviceManager manager = DeviceManager.getInstance(null);
                ProfileBase imager;
                boolean scanning;
                // A missing manager or session counts as not scanning, which selects the swipe
                // branch.
                if (manager != null && (imager = manager.session) != null) {
                    scanning = imager.isReady();
                } else {
                    scanning = false;
                }

                if (scanning) {

                    // The action is masked so that secondary-pointer down and up events, which
                    // carry a pointer index, match their cases.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN: {
                            Message msg = new Message();
                            int[] plContainer = new int[2];
                            gainLabel.getLocationOnScreen(plContainer);
                            // The message code depends on which half of the shared container the
                            // gain label sits in on screen; the same choice is made in the swipe
                            // branch.
                            if (plContainer[0] > BaseView.currentContainer.getWidth() / 2) {
                                msg.what = 8197;
                            }
                            else {
                                msg.what = 8196;
                            }
                            handler.sendMessage(msg);

                            // The window is snapshotted at touch-down so each move applies a delta
                            // relative to this baseline, not to the previous move.
                            startEnd = ScanState.getEndLine();
                            startStart = ScanState.getStartLine();
                            startCount = ScanState.getLineCount();
                            startPitch = ScanState.getPixelPitch();
                            startX = event.getX();
                            startY = event.getY();
                            // Touch coordinates are mirrored to match a flipped display before
                            // comparing them with the corner points.
                            if (BaseView.flipX) {
                                startX = imageView.getWidth() - startX;
                            }
                            if (BaseView.flipY) {
                                startY = imageView.getHeight() - startY;
                            }

                            int angel = ScanState.getTransmitMode();
                            // The four candidate points combine the end or start line with the
                            // line count alone or with count plus pixel pitch, and rotatePoint
                            // maps each by the transmit mode.
                            PointF ptStartType = new PointF(startEnd, startCount + startPitch);
                            PointF ptEndType = new PointF(startStart, startCount + startPitch);
                            PointF ptStartTypeB = new PointF(startEnd, startCount);
                            PointF ptEndTypeB = new PointF(startStart, startCount);

                            PointF ptStartCoord = BaseView.sharedConfig.rotatePoint(ptStartType, angel);
                            PointF ptEndCoord = BaseView.sharedConfig.rotatePoint(ptEndType, angel);
                            PointF ptStartCoordB = BaseView.sharedConfig.rotatePoint(ptStartTypeB, angel);
                            PointF ptEndCoordB = BaseView.sharedConfig.rotatePoint(ptEndTypeB, angel);
                            float deltaX = ptStartCoord.x - startX;
                            float deltaY = ptStartCoord.y - startY;
                            double startLen = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                            deltaX = ptEndCoord.x - startX;
                            deltaY = ptEndCoord.y - startY;
                            double endLen = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                            deltaX = ptStartCoordB.x - startX;
                            deltaY = ptStartCoordB.y - startY;
                            double sBLen = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                            deltaX = ptEndCoordB.x - startX;
                            deltaY = ptEndCoordB.y - startY;
                            double eBLen = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

                            // Pick the corner handle within reach of the touch point.
                            mode = -1;
                            // The first point within pointScale * 5 wins, checked in the order 1
                            // to 4. Example: with pointScale 2 the radius is 10, so a touch 8 away
                            // from both point 1 and point 3 picks mode 1, and none within 10
                            // leaves mode -1 for a plain drag.
                            double val = MyApplication.pointScale * 5.0f;
                            if (startLen < val) mode = 1;
                            else if (endLen < val) mode = 2;
                            else if (sBLen < val) mode = 3;
                            else if (eBLen < val) mode = 4;
                            id = 1;
                            isDrag = true;
                            break;
                        }
                        // Each extra finger re-snapshots the baseline from pointer 0 and disables
                        // dragging, since id is then above 1.
                        case MotionEvent.ACTION_POINTER_DOWN:
                            id++;
                            startX = event.getX(0);

                            startY = event.getY(0);
                            if (BaseView.flipX) {
                                startX = imageView.getWidth() - startX;
                            }
                            if (BaseView.flipY) {
                                startY = imageView.getHeight() - startY;
                            }

                            startEnd = ScanState.getEndLine();

                            startStart = ScanState.getStartLine();

                            startCount = ScanState.getLineCount();

                            startPitch = ScanState.getPixelPitch();

                            float sdx = event.getX(0);

                            float sdy = event.getY(0);

                            float edx = event.getX(1);
                            float edy = event.getY(1);

                            Date date = new Date();

                            if (id > 1) {
                                isDrag = false;
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            // When the count drops back to one finger, the remaining pointer
                            // becomes the new baseline so the drag resumes without a jump.
                            id--;

                            if (id == 1) {
                                startX = event.getX(0);
                                startY = event.getY(0);
                                if (BaseView.flipX) {
                                    startX = imageView.getWidth() - startX;
                                }
                                if (BaseView.flipY) {
                                    startY = imageView.getHeight() - startY;
                                }

                                startEnd = ScanState.getEndLine();

                                startStart = ScanState.getStartLine();

                                startCount = ScanState.getLineCount();

                                startPitch = ScanState.getPixelPitch();

                                // Re-enable dragging shortly after the second finger lifts.
                                Thread thread = new Thread() {
                                    public void run() {
                                        super.run();

                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {

                                            e.printStackTrace();
                                        }
                                        isDrag = true;
                                    }
                                };
                                thread.start();
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // A handle was picked at touch-down, so only that edge moves, by half
                            // the unprojected delta. Example: startEnd 40 and a horizontal delta
                            // of 10 give setDisplayWindow(45, startStart) for modes 1 and 3.
                            if (mode > 0) {
                                float moveX = event.getX(0);
                                float moveY = event.getY(0);

                                if (BaseView.flipX) {
                                    moveX = imageView.getWidth() - moveX;
                                }
                                if (BaseView.flipY) {
                                    moveY = imageView.getHeight() - moveY;
                                }
                                PointF ptStartType = new PointF(startX, startY);
                                PointF ptEndType = new PointF(moveX, moveY);

                                PointF ptStartCoord = BaseView.sharedConfig.unprojectPoint(ptStartType);
                                PointF ptEndCoord = BaseView.sharedConfig.unprojectPoint(ptEndType);

                                int proHori = (int) (ptEndCoord.x - ptStartCoord.x);
                                int proVert = (int) (ptEndCoord.y - ptStartCoord.y);
                                switch (mode) {
                                    case 1:
                                    case 3:
                                        ScanState.setDisplayWindow(startEnd + proHori / 2, startStart);
                                        break;
                                    case 2:
                                    case 4:
                                        ScanState.setDisplayWindow(startEnd, startStart + proHori / 2);
                                        break;
                                }
                                int width = ScanState.getScanWidth();
                                if (width > 0) {
                                    ScanState.getScanWidth();
                                }

                                switch (mode) {
                                    case 1:
                                    case 2:
                                        // Modes 1 and 2 move the far edge of the span and modes 3
                                        // and 4 the near edge, again by half the vertical delta.
                                        ScanState.setWindowSpan(startCount, startCount + startPitch + proVert / 2);
                                        break;
                                    case 3:
                                    case 4:
                                        ScanState.setWindowSpan(startCount + proVert / 2, startCount + startPitch);
                                        break;
                                }

                            } else {

                                // With no handle selected, the whole window shifts by the full
                                // delta, e.g. a delta of (6, -4) moves both line bounds by 6 and
                                // both span bounds by -4.
                                if (isDrag) {
                                    float moveX = event.getX();
                                    float moveY = event.getY();

                                    if (BaseView.flipX) {
                                        moveX = imageView.getWidth() - moveX;
                                    }
                                    if (BaseView.flipY) {
                                        moveY = imageView.getHeight() - moveY;
                                    }
                                    PointF ptStartType = new PointF(startX, startY);
                                    PointF ptEndType = new PointF(moveX, moveY);

                                    PointF ptStartCoord = BaseView.sharedConfig.unprojectPoint(ptStartType);
                                    PointF ptEndCoord = BaseView.sharedConfig.unprojectPoint(ptEndType);

                                    int proHori = (int) (ptEndCoord.x - ptStartCoord.x);
                                    int proVert = (int) (ptEndCoord.y - ptStartCoord.y);
                                    ScanState.setDisplayWindow(startEnd + proHori, startStart + proHori);
                                    ScanState.setWindowSpan(startCount + proVert, startCount + startPitch + proVert);

                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Lifting the last finger ends the drag, but mode keeps its value
                            // until the next touch-down recomputes it.
                            isDrag = false;
                            break;
                    }
                    // Returning false lets the view's own touch handling run after this listener.
                    return false;
                } else {
                    // The action is compared unmasked here, so only primary-pointer down and up
                    // reach these cases.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Message msg = new Message();
                            int[] plContainer = new int[2];
                            gainLabel.getLocationOnScreen(plContainer);
                            if (plContainer[0] > BaseView.currentContainer.getWidth() / 2) {
                                msg.what = 8197;
                            }
                            else {
                                msg.what = 8196;
                            }

                            handler.sendMessage(msg);
                            // The down position is kept in inherited fields and compared with the
                            // up position to classify the swipe.
                            touchDownX = event.getX();
                            touchDownY = event.getY();
                            break;

                        case MotionEvent.ACTION_UP:
                            float ddx = event.getX() - touchDownX;
                            float ddy = event.getY() - touchDownY;
                            // Only swipes where the horizontal distance exceeds the vertical one
                            // post a message; vertical swipes and ties do nothing.
                            if(Math.abs(ddx) > Math.abs(ddy) ){  //Horizontal slide
                                if (ddx > 0) {
                                    // swipe right

                                    if (!showingPlaceholder) {
                                        // On the "GENERAL_VIEW_DSCOR" view the message is always
                                        // sent; elsewhere it is sent only when the mark view has
                                        // no pending mark. The same rule holds for the left swipe
                                        // below.
                                        if (viewName.equals("GENERAL_VIEW_DSCOR")) {
                                            msg = new Message();
                                            msg.what = 8193;
                                            handler.sendMessage(msg);
                                        } else {
                                            if (markView.pending == null) {
                                                msg = new Message();
                                                msg.what = 8193;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                                } else {
                                    if (!showingPlaceholder) {
                                        if (viewName.equals("GENERAL_VIEW_DSCOR")) {
                                            // swipe left
                                            msg = new Message();
                                            msg.what = 8194;
                                            handler.sendMessage(msg);
                                        }
                                        else {
                                            if (markView.pending == null) {
                                                msg = new Message();
                                                msg.what = 8194;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }
                                }
                            }
                            // The stored position is reset after each up event.
                            touchDownX = 0 ;
                            touchDownY=0;
                            break;
                    }
                    // The event is consumed in this branch, so the view's own touch handling does
                    // not run.
                    return true;
                }
            }
        });
    }

    /**
     * Apply the next enhance alpha.
     *
     * @param nextEnhel new state
     */
    @Override
    public final void setAlphaLevel(int nextEnhel) {
        super.setAlphaLevel(nextEnhel);
        // The multiplication and division are done in int before conversion, so 7 gives 1785 / 10
        // = 178 and 10 gives full opacity 255.
        float v = 255 * nextEnhel / 10;
        // The labels are redrawn in beige at that alpha, all with the same color.
        gainLabel.setTextColor(Color.argb((int) v, 245, 245, 220));
        steerLabel.setTextColor(Color.argb((int) v, 245, 245, 220));
        colorTitleLabel.setTextColor(Color.argb((int) v, 245, 245, 220));
        prfLabel.setTextColor(Color.argb((int) v, 245, 245, 220));
        wfLabel.setTextColor(Color.argb((int) v, 245, 245, 220));
    }

}
