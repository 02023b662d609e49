/*
 * Shows paired color-flow and pulsed-wave ultrasound frames in an image view and fills an
 * information panel with their parameters. One viewer is kept for each screen slot, left or right,
 * in a static map filled by getInstance2. createView must run first, since it inflates the layout
 * and assigns every view that bindData and the touch listener use. bindData wraps or reuses a
 * PlaybackFrame and sizes the shared CurlController config. When the color settings object
 * changes, it recenters the scan window and passes the line position and volume start to the
 * active device session; it then fills the labels from the power record and draws the frame.
 * lastColorFrame is shared between bindData and the touch listener, which shifts the scan window
 * by dragged distances limited by that frame's page sizes.
 */
package app.viewer;

import app.device.DeviceManager;
import app.device.ColorSettings;
import app.device.ProfileBase;
import app.device.BaseDevice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.icu.text.DecimalFormat;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.USImageButton;
import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.view.USImageView;
import com.mimero.pvus_android.view.BaseView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import probe.ProbeInfo;

import app.zalretec.draw.Shape;
import app.frame.FrameContext;
import app.frame.ScanState;
import app.frame.PlaybackFrame;

import app.curl.PageData;
import app.curl.CurlSettings;
import app.curl.CurlController;
import app.curl.CurlPixelSource;
import app.curl.PageRecord;

public final class UltrasoundViewer extends PwExViewer {

    /**
     * Static and created lazily; getInstance2 stores one viewer under "viewer_left" or
     * "viewer_right".
     */
    public static HashMap viewers;
    /**
     * Color record whose "color_data" was last applied to the scan window. bindData compares by
     * reference to skip repeat work, and the touch listener reads it for drag limits; null means
     * no color frame is applied.
     */
    public PageRecord lastColorFrame;
    /**
     * Last power record whose values filled the labels; its "pw_data" is reused when a later frame
     * has no power record.
     */
    public PageRecord lastPwFrame;

    /**
     * Synchronized, so concurrent callers cannot build two maps or two viewers for one key.
     * Outside double mode the key is always "viewer_left", whatever isLeft is: (false, false)
     * gives "viewer_left" and (true, false) gives "viewer_right". The activity is used only when a
     * viewer is first created; later calls return the existing viewer.
     */
    synchronized public static UltrasoundViewer getInstance2(Activity activity, boolean isDouble, boolean isLeft) {
        if (viewers == null)
            viewers = new HashMap();
        String key = "viewer_left";//double状态下左侧查看器
        if (isDouble) {//是否为double状态
            if (isLeft) {
                key = "viewer_left";
            } else {
                key = "viewer_right";//double状态下右侧查看器
            }
        }
        UltrasoundViewer viewer = (UltrasoundViewer) viewers.get(key);
        if (viewer == null) {//如果viewer为空
            viewer = new UltrasoundViewer(activity);//新建
            viewers.put(key, viewer);//放入map
        }
        return viewer;//返回viewer
    }

    public UltrasoundViewer(Activity activity) {
        super(activity);
    }

    @Override
    public final void bindData(FrameContext record) {
        // Both early returns stop bindData until the view exists and has been laid out, because
        // the drawing size is derived from its width and height.
        if (imageView == null)
            return;
        if (imageView.getWidth() == 0)
            return;
        
        // The overlay is stored even when the record is ignored just below.
        this.overlay = record;
        PlaybackFrame paire = null;
       
        // A PlaybackFrame carries both color and power data. Any other record is drawn only if it
        // already holds "pw_data", paired with its own color data, and otherwise it is ignored.
        if (record.source instanceof PlaybackFrame) {
            paire = (PlaybackFrame) record.source;
            paire.toPowerRecord();
        } else if (!record.source.attributes.containsKey("pw_data")) {
            return;
        } else {
            // A record that is not a PlaybackFrame but has "pw_data" is wrapped, with its own
            // source also serving as the color record.
            paire = new PlaybackFrame(record.source);
            paire.setColorRecord(record.source);
        }
        // The config is looked up by viewName and sized to the full width and 70% of the height,
        // e.g. a 1000x800 view gives 1000x560. The touch listener mirrors y across the same 70%
        // height. If setSize returns false, nothing is drawn.
        BaseView.sharedConfig = CurlController.getInstance(viewName);
        if (!BaseView.sharedConfig.setSize(imageView.getWidth(), (int)(imageView.getHeight() * 0.7f))) {
            return;
        }
        PageRecord colorRecord = null;
        if (paire != null) {
            colorRecord = paire.toColorRecord();
            if (paire.powerData != null) {
                PageRecord record1 = new PageRecord();
                record1.timestamp = paire.timestamp;
                record1.name = paire.name;
                record1.attributes.put("b_data", (PageData) paire.attributes.get("b_data"));
                record1.attributes.put("power_data", paire.powerData);
            }
        }
        int linePos = -1;
        int newStart = -1;
        if (colorRecord != null) {
            // Reference comparison: re-sending the same color settings object does not reset the
            // window or the device line position.
            if (lastColorFrame == null || (lastColorFrame.attributes.get("color_data") != colorRecord.attributes.get("color_data"))) {
                PageData pageData = (PageData) colorRecord.attributes.get("b_data");
                CurlSettings curlSettings = (CurlSettings) colorRecord.attributes.get("color_data");

                // The color settings fields are read as pan begin/end, volume begin/end and the
                // center orientation.
                int panBegin = curlSettings.pageWidth;
                int panEnd = curlSettings.pageHeight;

                int volumeBegin = curlSettings.stride;
                int volumeEnd = curlSettings.segments;
                float centerUS = curlSettings.curvature;
                int volumeLength = ScanState.getScanHeight();
                // The volume span is widened to at least 1.5 times the scan height, and only then
                // is it written back. Example: scan height 100, begin 40, end 120 gives span 80 <
                // 150, so end becomes 190.
                if (volumeEnd - volumeBegin < volumeLength * 1.5f) {
                    volumeEnd = (int)(volumeBegin + volumeLength * 1.5f);
                    ScanState.setScanWindow(panBegin, panEnd, volumeBegin, volumeEnd);
                }

                // The focus point is reset on the first color frame, and again below when the
                // power data's start angle differs from the color curvature.
                if (lastColorFrame == null)
                    ScanState.setFocusPoint(ScanState.getOrientationIndex());

                if (paire.toPowerRecord() != null) {
                    CurlPixelSource pwData = (CurlPixelSource) paire.toPowerRecord().attributes.get("pw_data");
                    if (pwData != null) {
                        if (pwData.startAngle != centerUS)
                            ScanState.setFocusPoint(ScanState.getOrientationIndex());
                    }
                }

                // The line sits at the middle of the pan range, clamped to the last frame: pan
                // 20..60 gives 40, but with frameCount 30 it becomes 29.
                linePos = (panBegin + panEnd) / 2;
                if (linePos > pageData.frameCount - 1)
                    linePos = pageData.frameCount - 1;

                // Volume start centers a scan-height window in the volume range. Begin 40, end 190
                // and height 100 give 115 - 50 = 65. The lower bound of 5 is applied last, so it
                // wins when frameSize is 5 or less.
                int volumePos =  (volumeBegin + volumeEnd) / 2 - volumeLength / 2;
                if (volumePos > pageData.frameSize - 1)
                    volumePos = pageData.frameSize - 1;
                if (volumePos < 5)
                    volumePos = 5;

                // Kept for the synthesized power source built later in this call when no power
                // record exists.
                newStart = volumePos;

                if (ScanState.disabled) {
                    throw null;
                }

                // The ColorSettings exclusion in the first test sends a session that is both types
                // to the second branch. That branch passes only the low byte of the current
                // volume, and any other session type is left unchanged.
                ProfileBase profile = DeviceManager.getInstance(null).session;
              
                if (profile instanceof BaseDevice && !(profile instanceof ColorSettings)) {
                    BaseDevice colorSettings = (BaseDevice) profile;
                    colorSettings.setLinePos(linePos);
                    colorSettings.setVolumeStart(volumePos);
                } else if (profile instanceof  ColorSettings) {
                    ColorSettings colorSettings = (ColorSettings) profile;
                    colorSettings.updateLinePos(linePos);
                    colorSettings.setBdStartVolume(volumePos, colorSettings.bdState.volume & 0x000000ff);
                }


                // Set only after the device update, so the next frame with the same settings
                // object skips all of this.
                lastColorFrame = colorRecord;
            }
        } else {
            // With no color record, the last frame's front and back pixel buffers are replaced by
            // zero-filled arrays of the same length before it is forgotten.
            if (lastColorFrame != null) {
                CurlSettings curlSettings = (CurlSettings) lastColorFrame.attributes.get("color_data");
                curlSettings.frontPixels = new byte[curlSettings.frontPixels.length];
                curlSettings.backPixels = new byte[curlSettings.backPixels.length];
                lastColorFrame = null;
            }
        }

        if (paire != null) {
            if (paire.toPowerRecord() != null) {
                PageRecord record1 = paire.toPowerRecord();
                PageData pageData = (PageData) record1.attributes.get("b_data");
                CurlPixelSource curlPixelSource = (CurlPixelSource) record1.attributes.get("pw_data");

                // The blank bitmap is stretched to the logo view's exact size, which may change
                // its aspect ratio. This is skipped until that view has a nonzero size.
                Bitmap blankBitmap = CurlController.getBlankBitmap();
                float imageWidth = blankBitmap.getWidth();
                float imageHeight = blankBitmap.getHeight();
                float screenWidth = logoView.getWidth();
                float screenHeight = logoView.getHeight();
                // create a matrix for the manipulation
                if (screenHeight > 0 && screenWidth > 0) {
                    Matrix matrix = new Matrix();
                    // resize the bit map
                    matrix.setScale(screenWidth / imageWidth, screenHeight / imageHeight);

                    // recreate the new Bitmap
                    Bitmap resizedBitmap = Bitmap.createBitmap(blankBitmap, 0, 0, blankBitmap.getWidth(), blankBitmap.getHeight(), matrix, true);
                    logoView.setImageBitmap(resizedBitmap);
                }


                // 信息栏
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // A null timestamp falls back to the current time.
                if (record1.timestamp != null) {
                    timeLabel.setText("" + formatter.format(record1.timestamp));
                } else {
                    timeLabel.setText("" + formatter.format(new Date()));
                }
                // 增益
                gainLabel.setText("" + pageData.columnCount);
                // 增强
                enhanceEnhLabel.setText("" + pageData.pageIndex);
                // dr
                enhanceDrLabel.setText("" + pageData.pageTotal);

                // labelText may be absent, so the gain factors are computed only when it exists.
                // Mid, far and near factors go to three labels, and the TIS caption is fixed text.
                if (labelText != null) {
                    ScanState.GainFactors factors = ScanState.computeGainFactors(5, pageData.loaded, pageData.progress);
                    // 机械指数
                    labelText.setText("" + factors.midGain);
                    // 热指数
                    infoText.setText("TIS");
                    valueText.setText("" + factors.farGain);
                    // 骨
                    statusText.setText("" + factors.nearGain);
                }

                // F
                enhanceFLabel.setText(ProbeInfo.getFrequency(ScanState.getProbeModel(), pageData.loaded) + " MHz");
                // f0
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                // A negative center frequency from the probe table falls back to the source's
                // scale. "0.0" keeps one decimal, e.g. 3.46 shows "3.5MHz".
                float getProbeFrequency = ProbeInfo.getCenterFrequency(ScanState.getProbeModel());
                if (getProbeFrequency < 0) {
                    getProbeFrequency = curlPixelSource.scale;
                }
                f0Label.setText(decimalFormat.format(getProbeFrequency) + "MHz");//保持1位小数
                pwGainLabel.setText("" + curlPixelSource.segments);
                // 角度
                steerLabel.setText("" + curlPixelSource.startAngle);
                // 容积
                volumeLabel.setText((int)(curlPixelSource.spine+0.5) + "mm");
                // 角度
                angleLabel.setText("" + curlPixelSource.colors);
                // Float division keeps the fraction: count 3500 shows "3.5K".
                prfLabel.setText((curlPixelSource.count / 1000f) + "K");
                lastPwFrame = record1;

            } else {
                // 生成一个临时数据用于显示
                CurlPixelSource curlPixelSource = new CurlPixelSource();
                // The previous pw_data object itself is reused, not copied, so the edits below
                // also change lastPwFrame.
                if (lastPwFrame != null)
                    curlPixelSource = (CurlPixelSource)lastPwFrame.attributes.get("pw_data");
               
                // linePos is above zero only when the color branch recomputed positions in this
                // call. Stride keeps its distance from height, or takes the scan height when that
                // distance is zero. Height 30 and stride 130 give a distance of 100, so newStart
                // 65 yields height 65 and stride 165.
                if (linePos > 0) {
                    curlPixelSource.width = linePos;
                    int diff = curlPixelSource.stride - curlPixelSource.height;
                    if (diff == 0) {
                        diff = ScanState.getScanHeight();
                    }
                    curlPixelSource.height = newStart;
                    curlPixelSource.stride = newStart + diff;
                }
                paire.pixelSource = curlPixelSource;
            }
            imageView.setShowSize(false);
            // The whole incoming record is drawn, with the shared config and the current flip
            // flags.
            imageView.drawFrame(record, BaseView.sharedConfig, BaseView.flipX, BaseView.flipY);
        }
        
    }

    @Override
    public final void handleEvent(Shape shape) {
        super.handleEvent(shape);
    }

    @Override
    public final void createView(Activity activity) {
        // The activity is assigned before the super call, and listeners are installed last because
        // they need imageView and gainLabel to be bound.
        this.activity = activity;
        super.createView(activity);

        rootView = this.activity.getLayoutInflater().inflate(R.layout.cd_viewer, null);
        
        imageView = (USImageView)rootView.findViewById(R.id.cd_image);
        logoView = (ImageView)rootView.findViewById(R.id.cd_grayBars);
        //MI值、TIS值、TIB-sc值
        labelText = (TextView)rootView.findViewById(R.id.cd_mi_label);
        valueText = (TextView)rootView.findViewById(R.id.cd_tis_label);
        infoText = (TextView)rootView.findViewById(R.id.cd_tis);
        statusText = (TextView)rootView.findViewById(R.id.cd_tib_label);

        timeLabel = (TextView)rootView.findViewById(R.id.cd_timelabel);//检查时间
        gainLabel = (TextView)rootView.findViewById(R.id.cd_gainlabel);//b增益
        enhanceEnhLabel = (TextView)rootView.findViewById(R.id.cd_enhance_enh);//b增强
        enhanceDrLabel = (TextView)rootView.findViewById(R.id.cd_enhance_dr);
        enhanceFLabel = (TextView)rootView.findViewById(R.id.cd_enhance_f);

        pwLabel = (TextView)rootView.findViewById(R.id.cd_pwlabel);//pw提示
        pwGainLabel = (TextView)rootView.findViewById(R.id.cd_pwgainlabel);
        steerLabel = (TextView)rootView.findViewById(R.id.cd_steer);//角度
        volumeLabel = (TextView)rootView.findViewById(R.id.cd_volume);//volume
        angleLabel = (TextView)rootView.findViewById(R.id.cd_angle);//angle
        f0Label = (TextView)rootView.findViewById(R.id.cd_f0);//f0
        modeText = (TextView)rootView.findViewById(R.id.cd_livelabel);//活体提示标签
        countText = (TextView)rootView.findViewById(R.id.cd_countlabel);//imagecount视图
        prfLabel = (TextView)rootView.findViewById(R.id.cd_prf);
        container = (LinearLayout)rootView.findViewById(R.id.cd_information);

        //测量标记视图
        markView = (USMarkView)rootView.findViewById(R.id.cd_measure);
        //五个按钮的布局
        fiveButtonsLayout = (RelativeLayout)rootView.findViewById(R.id.cd_fivebuttons_layout);
        btnUp = (USImageButton)rootView.findViewById(R.id.cd_btn_up);
        btnLeft = (USImageButton)rootView.findViewById(R.id.cd_btn_left);
        btnSure = (ImageButton)rootView.findViewById(R.id.cd_btn_sure);
        btnRight = (USImageButton)rootView.findViewById(R.id.cd_btn_right);
        btnDown = (USImageButton)rootView.findViewById(R.id.cd_btn_down);
        btnOutLeft = (USImageButton)rootView.findViewById(R.id.cd_btn_out_left);
        btnOutRight = (USImageButton)rootView.findViewById(R.id.cd_btn_out_right);
        //清除按钮
        cleanButton = (ImageButton)rootView.findViewById(R.id.cd_clean);

        setTouchListener();
        setListeners();
    }

    @Override
    public final void setMode(int mode) {
        // Only modes 1 and 0 change clickability; other modes leave it as it is.
        super.setMode(mode);
        switch (mode) {
            case 1:
                imageView.setClickable(true);
                break;
            case 0:
                imageView.setClickable(false);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public final void setTouchListener() {
        // Clicking is enabled whatever the mode. While the view is clickable, its own touch
        // handling consumes the down event, so move and up events still reach this listener even
        // though onTouch returns false.
        imageView.setClickable(true);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            // State per listener: lastDownTime debounces presses to one per second, lastMoveTime
            // throttles moves to one per 50 ms, action gates move handling, and action2 tells the
            // delayed release thread whether a new press began.
            long lastDownTime;
            long lastMoveTime;
            boolean action = false;
            boolean action2 = false;

            float lastX;
            float lastY;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press sends a message whose code depends on the half of the
                        // container the gain label sits in: 8197 for the right half, 8196
                        // otherwise.
                        Message msg = new Message();
                        int[] location = new int[2];
                        gainLabel.getLocationOnScreen(location);
                        msg.what = location[0] > BaseView.currentContainer.getWidth() / 2 ? 8197 : 8196;
                        handler.sendMessage(msg);

                        // A press within 1000 ms of the last accepted one does not start a drag.
                        // Because action was cleared on release, moves are then ignored.
                        if (System.currentTimeMillis() - lastDownTime > 1000) {//距上次按下超过1000毫秒
                            action = true;

                            ScanState.getTransmitLine();
                            ScanState.getSpanPixels();
                            ScanState.getScanHeight();

                            lastX = event.getX();
                            lastY = event.getY();
                            action2 = true;
                            // Coordinates are mirrored across the full width and across 70% of the
                            // height, matching the drawing area sized in bindData.
                            if (BaseView.flipX) {
                                lastX = imageView.getWidth() - lastX;
                            }
                            if (BaseView.flipY) {
                                lastY = imageView.getHeight() * 0.7f - lastY;
                            }
                            ScanState.setMode(3);
                            lastDownTime = System.currentTimeMillis();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (action) {
                            float currentX = event.getX();
                            float currentY = event.getY();
                            if (BaseView.flipX) {
                                currentX = imageView.getWidth() - currentX;
                            }
                            if (BaseView.flipY) {
                                currentY = imageView.getHeight() * 0.7f - currentY;
                            }
                            // Both points are projected into scan coordinates and the difference
                            // is truncated to whole units. lastX and lastY move only when a step
                            // is accepted, so throttled or rejected moves add to the next delta.
                            if (System.currentTimeMillis() - lastMoveTime > 50) {
                                lastMoveTime = System.currentTimeMillis();
                                PointF lastPoint = new PointF(lastX, lastY);
                                lastPoint = BaseView.sharedConfig.projectPoint(lastPoint, 0);
                                PointF currentPoint = new PointF(currentX, currentY);
                                currentPoint = BaseView.sharedConfig.projectPoint(currentPoint, 0);
                                int dx = (int) (currentPoint.x - lastPoint.x);
                                int dy = (int) (currentPoint.y - lastPoint.y);
                                if (lastColorFrame != null) {
                                    CurlSettings curlSettings = (CurlSettings) lastColorFrame.attributes.get("color_data");
                                    PageData d = (PageData) lastColorFrame.attributes.get("b_data");
                                    int panBegin = curlSettings.pageWidth;
                                    int panEnd = curlSettings.pageHeight;

                                    int volumeBegin = curlSettings.stride;
                                    int volumeEnd = curlSettings.segments;

                                    // A drag that would take pan begin below 0, pan end past
                                    // frameCount, volume begin under 10 or volume end past
                                    // frameSize - 1 is refused whole. Example: panBegin 5 with dx
                                    // -8 gives -3 and is rejected.
                                    if (panBegin + dx < 0)
                                        return false; // left
                                    if (panEnd + dx > d.frameCount)
                                        return false; // right
                                    if (volumeBegin + dy < 10)
                                        return false; // up
                                    if (volumeEnd + dy > d.frameSize - 1)
                                        return false; // down

                                    // Both ends move by the same offsets, so the pan and volume
                                    // widths stay fixed.
                                    ScanState.setScanWindow(panBegin + dx, panEnd + dx, volumeBegin + dy, volumeEnd + dy);
                                    float centerUS = curlSettings.curvature;
                                    //如果当前方位角度和上下文idx不一致，更新idx
                                    if (ScanState.getOrientation() != centerUS)
                                        ScanState.setFocusPoint(ScanState.getOrientationIndex());
                                }
                                lastX = currentX;
                                lastY = currentY;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // After 20 ms the mode becomes 5 unless an accepted new press set action2
                        // again in the meantime.
                        action = false;
                        action2 = false;
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (action2)
                                    return;
                                ScanState.setMode(5);
                            }
                        }).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel clears only action2, so a release thread still sleeping goes on
                        // to set mode 5.
                        action2 = false;
                        break;
                }
                return false;
            }
        });
    }
}
