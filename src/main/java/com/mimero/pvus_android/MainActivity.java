/*
 * The main ultrasound screen: onCreate builds the views and starts device setup on a worker
 * thread, and onClick handles the buttons by view id. Stored frames in items are shown by
 * showItem, which picks one of several singleton viewers from the record's attributes and the
 * static currentMode. uiHandler runs the step, playback, ping-result and idle messages on the main
 * thread, and those call back into showItem. saveSnapshot and startRecording capture imageArea and
 * write DICOM output with the fields of patient. Many fields are static and shared with other
 * classes, and onDestroy tears the singletons down under viewLock, the same lock held while
 * setupDevices runs.
 */
package com.mimero.pvus_android;

import app.device.AutoModeAircraft;
import app.device.BaseDevice;
import app.device.DeviceManager;
import app.device.DeviceSettings;
import app.device.MainMessageHandler;
import app.device.ModemHandler;
import app.device.PrefStore;
import app.device.ProfileBase;
import app.device.UsbDevice2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import imaging.blur.BlurProcessor;
import cache.CacheCleaner;
import cache.FrameCache;
import app.probe.ProbeConfig;
import check.PermissionCompat;
import app.curl.CurlController;
import app.curl.CurlPixelSource;
import app.curl.CurlSettings;
import app.curl.PageData;
import app.curl.PageHistory;
import app.curl.PageRecord;
import app.curl.PageSnapshot;
import app.curl.PowerData;
import dicom.DicomVideoWriter;
import dicom.DicomWriter;
import dicom.PingTool;
import app.zalretec.draw.DualMeasureShape;
import app.zalretec.draw.MeasureManager;
import app.zalretec.draw.PointMeasure;
import app.zalretec.draw.Shape;
import frame.AdvancedSureListener;
import app.frame.AppConfig;
import frame.ClockTimerTask;
import frame.Dcm2IpFocusListener;
import app.frame.DeleteAllClickListener;
import app.frame.DicomConfig;
import app.frame.DismissDialogListener;
import app.frame.SettingsDismissListener;
import app.frame.FrameContext;
import frame.GainTouchListener;
import app.frame.ImageUtils;
import app.frame.WifiPermissionPrompt;
import frame.MwlIpFocusListener;
import app.frame.PatientInfo;
import app.frame.PlaybackFrame;
import app.frame.ScanState;
import app.frame.SelectionAdapter;
import frame.SwitchListener;
import app.frame.HideKeyboardTouchListener;
import frame.WifiGroupListener;
import frame.ZoomTouchListener;
import locale.LocaleHelper;
import app.database.ObjectPool;
import preset.PresetManager;
import probe.ProbeInfo;
import request.PermissionRequester;
import app.usb.UsbConnector;
import app.util.DrawUtil;
import app.viewer.ColorExViewer;
import app.viewer.ColorViewer;
import app.viewer.EnhanceViewer;
import app.viewer.NullViewer;
import app.viewer.PwExViewer;
import app.viewer.PwViewer;
import viewer.RawViewer;
import app.viewer.UltrasoundViewer;

import com.bodygen.bodygen.R;
import com.mimero.magneticpositiondemo.jni.Needle;
import com.mimero.pvus_android.matrix_view.MatrixView;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.DefaultViewer;
import com.mimero.pvus_android.view.MultiViewHost;
import com.mimero.pvus_android.view.USImageView;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick handles every view registered with
 * setOnClickListener(this), including views inside popups built later such as the login, revise
 * and DICOM settings popups.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to startActivityForResult by the main_setting click; onActivityResult then reads the
     * settings extras only for this code.
     */
    protected static final int SETTING_REQUEST_CODE = 10006;
    /**
     * Passed with the current patient by the main_patient click; onActivityResult reads back a
     * "Patient" extra only for this code.
     */
    protected static final int PATIENT_REQUEST_CODE = 10013;

    /**
     * Static mode number shared with other classes. onClick and ModeSwitchListener set it to 1, 2,
     * 3 or 5, and showItem treats 6 and 7 as the playback path that wraps records in
     * PlaybackFrame.
     */
    public static int currentMode = 1;
    /**
     * Static container that BaseView.attachView fills with the current viewer. saveSnapshot and
     * startRecording capture it to a bitmap, and most popups use it as their anchor, so it must be
     * set by onCreate before any of these run.
     */
    public static LinearLayout imageArea;
    public static int defaultCode = 100;
    /**
     * The frame showItem displayed last. showItem compares the next frame's kind against it before
     * replacing it, and saveSnapshot and startRecording read its measurements and its b_data row
     * count, so those two need a frame shown first.
     */
    public static FrameContext currentItem;
    /**
     * The "Orientation" preference: 2 selects the vertical layout and portrait, 1 reverse
     * landscape, any other value landscape. onCreate and onResume both reread it from PrefStore.
     */
    public static int orientation;
    /**
     * Starts true so the first onResume applies the stored orientation; onResume clears it after
     * re-attaching the placeholder viewer.
     */
    public static boolean orientationChanged = true;
    /**
     * Held by the setupDevices worker started in onCreate and by onDestroy, so teardown waits for
     * a setup still running and the two never touch DeviceManager at the same time.
     */
    public static final Object viewLock = new Object();
    /**
     * Counts showItem passes over a disabled pw source; the static block starts it at -1, and
     * counting happens only while it is 0 or more.
     */
    public static int retryCount;

    public Image3DView pwModeButton1;
    public EditText dcm2Ip;
    public Image3DView bModeButton;
    public EditText dcm2Port;
    public ImageButton settingButton;
    public EditText mwlAeTitle;
    public ImageButton fullFreezeButton;
    public EditText mwlIp;
    public ImageButton patientButton;
    public EditText mwlPort;
    public LinearLayout freezeLayout;
    public View loadingView;
    public LinearLayout wifiLayout;
    public PopupWindow loadingPopup;
    public LinearLayout buttonLayout;
    public MyScrollView scrollView;
    public View uploadSuccessView;
    public ImageView copyView;
    public PopupWindow uploadPopup;
    public VideoView videoView;
    public LinearLayout loginLayout;
    public MatrixView matrixView;
    public PopupWindow loginPopup;
    public EditText loginPasswordInput;
    public View imageAreaBg;
    public boolean autoLogin;
    public ImageView screenExitButton;
    /**
     * Set by startRecording before updateButtons runs, so the freeze and mode buttons are disabled
     * while an export is in progress.
     */
    public boolean busy;
    public LinearLayout needleLayout;
    public TextView saveVideoCount;
    public FrameLayout needleEnableLayout;
    public ProgressBar saveVideoProgress;
    public TextView needleModeLabel;
    public TextView wifiLabel;
    public SelectionAdapter needleAdapter;
    public TextView timeLabel;
    public TextView patientIdLabel;
    public PopupWindow needlePopup;
    public TextView patientNameLabel;
    public LinearLayout gainAdjustLayout;
    public Timer clockTimer;
    public LinearLayout gainBottomLayout;
    /**
     * Created in onCreate before the setupDevices thread starts; setupDevices adds it to
     * DeviceManager.handlers once.
     */
    public FrameUpdateHandler frameHandler;
    public LinearLayout gainTouchLayout;
    public ImageView fullscreenIcon;
    public ImageView zoomAdjustIcon;
    public BaseView displayView;
    public TextView gainLabel;
    /**
     * Read by updateButtons and by the channel branch of onActivityResult; false greys out and
     * disables both freeze buttons.
     */
    public boolean connected;
    /**
     * True while scanning live. Stepping messages 8193/8194 are ignored while live, and
     * updateButtons then enables the mode buttons and disables settings and patient.
     */
    public boolean live;
    public long lastUpdateTime;
    public SelectionAdapter examAdapter;
    public Button examButton;
    public View examPopupView;
    /**
     * The b_data row count seen last in playback modes 6 and 7; a different row count restarts the
     * mode 3 then mode 5 sequence in showItem.
     */
    public int sessionStamp;
    public PopupWindow examPopup;
    public int loginMethod;
    public Timer refreshTimer;
    public View revisePasswordView;
    public PatientInfo patient;
    public PopupWindow revisePopup;
    public View dcmView;
    public EditText newAdminPassword;
    public ImageView doubleViewButton;
    public PopupWindow dcmPopup;
    public EditText sureAdminPassword;
    public LinearLayout dcm1Layout;
    public EditText newOperatorPassword;
    public PageRecord colorRecord;
    public LinearLayout dcm2Layout;
    public EditText sureOperatorPassword;
    public PageRecord powerRecord;
    public LinearLayout mwlLayout;
    /**
     * The pending 1.5 s switch to mode 5; showItem and ModeSwitchListener set its cancelled flag
     * before dropping it so an older timer cannot switch the mode.
     */
    public DelayedAction delayedAction;
    public TextView selectDicom1Label;
    public EditText advancedSettingInput;
    public BatteryView batteryView;
    public TextView selectDicom2Label;
    public Image3DSwitchView modeSwitchView;
    public TextView selectWorkListLabel;
    public Image3DView bModeButton0;
    public EditText dcm1AeTitle;
    public Image3DView bModeButton1;
    public EditText dcm1Hospital;
    public Image3DView colorModeButton0;
    public EditText dcm1Service;
    public Image3DView colorModeButton1;
    public EditText dcm1Physician;
    public Image3DView pwModeButton0;
    public EditText dcm2AeTitle;
    /**
     * When set, showItem shows every frame in the MultiViewHost instead of picking a single
     * viewer; portrait orientation forces it off.
     */
    public boolean doubleView = false;
    /**
     * Frames available for stepping, indexed 0 to size minus 1. showItem clears it when a frame of
     * another kind arrives, and the cardiac preset change and multi-view switch also clear it.
     */
    public final ArrayList<FrameContext> items = new ArrayList<>();
    /**
     * Index into items of the frame on screen; the step messages move it and PlaybackListener sets
     * it from the cine panel.
     */
    public int currentIndex = 0;
    public final ArrayList<String> examinations = new ArrayList<>();
    public boolean bModeOn = true;
    public boolean pendingRefresh = false;
    /**
     * Screen brightness on the 0 to 255 slider scale; the constructor sets -1, which makes the
     * main_light dialog read the system value once.
     */
    public float brightness;
    /**
     * Set when a ping starts and cleared by the 10014 result message, so a second ping click is
     * ignored while one runs.
     */
    public boolean pinging;
    public int loginCode;
    /**
     * Names of the needle modes; each doubles as the name of a string resource used for the needle
     * label.
     */
    public final ArrayList<String> needleItems;
    public float gainTouchStart;
    /**
     * Set to 80 by the constructor; read by the gain touch listener, whose code is not in this
     * class.
     */
    public int gainTouchStep;
    public float zoomTouchStart;
    /**
     * Built in the constructor, so it is bound to the looper of the thread creating the activity
     * (the main thread); worker threads here post to it to change views.
     */
    @SuppressLint("HandlerLeak")
    public final MainHandler uiHandler;
    /**
     * Updates batteryView on each battery change; registered in onCreate and unregistered in
     * onDestroy.
     */
    public final BroadcastReceiver batteryReceiver;
    /**
     * Time of the last back press in milliseconds; onKeyDown compares against it for the
     * double-press exit.
     */
    public long lastBackTime;
    /**
     * The running 15-minute idle countdown, or null; setIdleWatch replaces or stops it through its
     * running flag.
     */
    public IdleTimerThread idleTimer;
    /**
     * Role being logged into: 101 selects the LOGIN_ADMIN preference and any other value
     * LOGIN_OPERATOR, for the login, revise and auto-login paths alike.
     */
    public int requestedLogin;
    /**
     * Set when the settings screen asks for a login; a correct password then opens the password
     * revise popup instead of only switching role.
     */
    public boolean pendingLogin;
    /**
     * Role last shown in the revise popup, sent to the settings screen as the reviser_index extra.
     */
    public int reviseCode;

    static {
        // Loads the native library when the class is initialised, before any instance exists; the
        // static block also puts retryCount into its off state.
        System.loadLibrary("pvus");
        retryCount = -1;
    }

    /**
     * Shows items[index]: stops the clock, selects and attaches a viewer for the record kind,
     * binds the frame, and clears the lists when the kind changes. maxCount is the total shown in
     * the viewer counter and openAudio is passed to FrameCache for pw records.
     */
    public static void showItem(MainActivity activity, int maxCount, int index, boolean openAudio) {
        if (index >= 0) {
            ArrayList<FrameContext> list = activity.items;
            if (index <= list.size()) {
                FrameContext frame = list.get(index);
                // Stops the once-a-second clockTimer before the time label is set to the frame's
                // date, so the timer task no longer runs while a stored frame is on screen.
                Timer timer = activity.clockTimer;
                if (timer != null) {
                    timer.cancel();
                    activity.clockTimer = null;
                }
                Date timestamp = frame.source.timestamp;
                if (timestamp != null) {
                    // The label shows only the day of the stored frame, in year-month-day form.
                    DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                    activity.timeLabel.setText(dateFormatter.format(timestamp));
                }
                activity.matrixView.setVisibility(View.GONE);
                activity.imageAreaBg.setVisibility(View.GONE);
                PageRecord data = frame.source;
                // b_data is read without a check; playback modes use its row count and the plain
                // path uses its loaded flag, so every record needs it.
                PageData pageData = (PageData) data.attributes.get("b_data");
                CurlSettings colorData;
                // Each optional part is null when its key is absent, and the viewer choice below
                // depends on which of them are null.
                if (data.attributes.containsKey("color_data")) {
                    colorData = (CurlSettings) data.attributes.get("color_data");
                } else {
                    colorData = null;
                }
                PowerData powerData;
                if (data.attributes.containsKey("power_data")) {
                    powerData = (PowerData) data.attributes.get("power_data");
                } else {
                    powerData = null;
                }
                CurlPixelSource pixelSource;
                if (data.attributes.containsKey("pw_data")) {
                    pixelSource = (CurlPixelSource) data.attributes.get("pw_data");
                } else {
                    pixelSource = null;
                }
                PlaybackFrame playback;
                // Priority order of the viewer choice: double view first, then raw snapshots, then
                // the playback modes 6 and 7, then a choice by data kind.
                if (activity.doubleView) {
                    activity.displayView = MultiViewHost.getInstance(activity);
                    playback = null;
                } else if (data instanceof PageSnapshot) {
                    activity.displayView = RawViewer.getInstance(activity, false, false);
                    playback = null;
                } else if (currentMode == 6 || currentMode == 7) {
                    // In playback modes a pw record is queued in the frame cache with the audio
                    // flag before it is wrapped.
                    if (data.attributes.containsKey("pw_data")) {
                        FrameCache cache = FrameCache.instance;
                        cache.setAudioEnabled(openAudio);
                        cache.add(data);
                    }
                    // A fresh wrapper is built, but a record that already is a PlaybackFrame is
                    // used as is and takes no colour, power or pixel parts from the activity.
                    playback = new PlaybackFrame(data);
                    if (data instanceof PlaybackFrame) {
                        playback = (PlaybackFrame) data;
                    } else {
                        CurlPixelSource source;
                        // The colour or power record is kept on the activity so that later records
                        // in the same playback, such as pw ones, still get it; setting one clears
                        // the other.
                        if (data.attributes.containsKey("color_data")) {
                            activity.colorRecord = data;
                            activity.powerRecord = null;
                            source = null;
                        } else if (data.attributes.containsKey("power_data")) {
                            activity.powerRecord = data;
                            activity.colorRecord = null;
                            source = null;
                        } else if (data.attributes.containsKey("pw_data")) {
                            source = pixelSource;
                        } else {
                            source = null;
                        }
                        // Colour takes precedence: when both were set earlier, only colorRecord
                        // reaches the wrapper.
                        if (activity.colorRecord != null) {
                            playback.setColorRecord(activity.colorRecord);
                        } else if (activity.powerRecord != null) {
                            playback.setPowerRecord(activity.powerRecord);
                        }
                        if (source != null) {
                            playback.pixelSource = source;
                        }
                    }
                    activity.displayView = UltrasoundViewer.getInstance2(activity, false, false);
                    // A row count different from the last one means a new session: mode 3 is set
                    // now and a DelayedAction switches to mode 5 after 1.5 s. Any pending action
                    // is cancelled first so only the newest one fires.
                    if (activity.sessionStamp != pageData.rowCount) {
                        ScanState.setMode(3);
                        if (activity.delayedAction != null) {
                            activity.delayedAction.cancelled = true;
                            activity.delayedAction = null;
                        }
                        activity.delayedAction = new DelayedAction();
                        activity.delayedAction.start();
                        activity.sessionStamp = pageData.rowCount;
                    }
                } else {
                    // A pw record goes to the extended pw viewer when its source is disabled and
                    // to the plain pw viewer otherwise; both queue the record in FrameCache with
                    // the audio flag.
                    if (pixelSource != null && !pixelSource.enabled) {
                        FrameCache cache = FrameCache.instance;
                        cache.setAudioEnabled(openAudio);
                        cache.add(data);
                        activity.displayView = PwExViewer.getInstance(activity, false, false);
                    } else if (pixelSource != null) {
                        FrameCache cache = FrameCache.instance;
                        cache.setAudioEnabled(openAudio);
                        cache.add(data);
                        activity.displayView = PwViewer.getInstance(activity, false, false);
                    } else if (colorData != null && !colorData.enabled || powerData != null && !powerData.enabled) {
                        activity.displayView = ColorExViewer.getInstance3(activity, false, false);
                        if (colorData != null && !colorData.enabled) {
                            activity.colorRecord = data;
                            activity.powerRecord = null;
                        } else if (powerData != null && !powerData.enabled) {
                            activity.powerRecord = data;
                            activity.colorRecord = null;
                        }
                    } else if (colorData == null && powerData == null) {
                        if (pageData.loaded) {
                            activity.displayView = EnhanceViewer.getInstance(activity, false, false);
                        } else {
                            activity.displayView = DefaultViewer.getInstance(activity, false, false);
                        }
                    } else {
                        activity.displayView = ColorViewer.getInstance(activity, false, false);
                    }
                    playback = null;
                }

                // The handler is set before the view is attached and bound, so messages the viewer
                // sends while binding already reach uiHandler.
                if (activity.displayView != null) {
                    activity.displayView.setHandler(activity.uiHandler);
                    BaseView.attachView(imageArea, activity.displayView);
                    if ((currentMode == 6 || currentMode == 7) && playback != null) {
                        // In playback the frame's source is replaced by the wrapper, so
                        // currentItem and later reads of frame.source see the PlaybackFrame.
                        frame.source = playback;
                        activity.displayView.bindData(frame);
                    } else {
                        activity.displayView.bindData(frame);
                        // With counting active, each display of a disabled pw source adds one; on
                        // the pass after it reaches 3 the extended pw viewer is reset and counting
                        // turns off. From 0 that is four increments, then a reset on the fifth
                        // display.
                        if (pixelSource != null && !pixelSource.enabled && retryCount >= 0) {
                            if (retryCount < 3) {
                                retryCount++;
                            } else {
                                PwExViewer.getInstance(null, false, false).reset();
                                retryCount = -1;
                            }
                        }
                    }
                    activity.displayView.handleState(frame.bufferStream);
                    // The counter is 1-based: index 0 of 10 frames shows as 1 of 10.
                    activity.displayView.setCounter(index + 1, maxCount);
                    // Viewers are enabled only on large screens.
                    activity.displayView.enabled = MyApplication.isLargeScreen;
                }

                // A frame of another kind than the previous one starts a new list.
                boolean sameFrame = true;
                if (currentItem != null) {
                    if (currentItem.source.attributes.containsKey("pw_data")) {
                        sameFrame = frame.source.attributes.containsKey("pw_data");
                    } else if (currentItem.source.attributes.containsKey("color_data")) {
                        sameFrame = frame.source.attributes.containsKey("color_data");
                    } else if (currentItem.source instanceof PageSnapshot) {
                        sameFrame = frame.source instanceof PageSnapshot;
                    } else {
                        sameFrame = !frame.source.attributes.containsKey("pw_data")
                                && !frame.source.attributes.containsKey("color_data")
                                && !(frame.source instanceof PageSnapshot);
                    }
                }
                // For example, a pw frame followed by a B-mode frame clears both the items list
                // and the frame history, so stepping then starts afresh from the new kind.
                if (!sameFrame) {
                    list.clear();
                    PageHistory.instance.frames.clear();
                }
                // Updated only after the comparison above, which needs the previous frame.
                currentItem = frame;
            }
        }
    }

    /**
     * Runs on a worker thread under viewLock, started from onCreate. It registers the USB device
     * filters, the preset and settings listeners, starts the device monitor once, reads the
     * freeze-save preferences and registers frameHandler for device messages.
     */
    public static void setupDevices(MainActivity activity) {
        PrefStore.getInstance(activity);
        PresetManager.getInstance(activity).listener = activity.new ProfileStoreListener();
        // Five filters of one vendor ID and different product IDs are added, one DeviceId each;
        // automatic connection is switched off after the first.
        UsbConnector.DeviceId device = new UsbConnector.DeviceId();
        device.vendorId = 1204;
        device.productId = 48129;
        UsbConnector.getInstance(activity).filters.add(device);
        UsbConnector usb = UsbConnector.getInstance(null);
        usb.autoConnect = false;
        device = new UsbConnector.DeviceId();
        device.vendorId = 1204;
        device.productId = 48140;
        UsbConnector.getInstance(null).filters.add(device);
        device = new UsbConnector.DeviceId();
        device.vendorId = 1204;
        device.productId = 48156;
        UsbConnector.getInstance(null).filters.add(device);
        device = new UsbConnector.DeviceId();
        device.vendorId = 1204;
        device.productId = 48136;
        UsbConnector.getInstance(null).filters.add(device);
        device = new UsbConnector.DeviceId();
        device.vendorId = 1204;
        device.productId = 48383;
        UsbConnector.getInstance(null).filters.add(device);

        Arrays.asList(ScanState.phasedProbeModels);
        ScanState.disabled = false;

        DeviceSettings.listener = new PresetManager.SettingsAdapter();
        DeviceManager.getInstance(activity);
        BlurProcessor.getInstance().adaptive = true;
        BlurProcessor.getInstance().asyncMode = true;

        DeviceManager.getInstance(null).supportedModels = ScanState.linearProbeModels;

        DeviceManager deviceManager = DeviceManager.getInstance(null);
        // The monitor thread is created and started only when none exists, so running setup twice
        // does not start a second one.
        if (deviceManager.monitor == null) {
            deviceManager.monitor = deviceManager.new DeviceMonitor();
            deviceManager.monitor.start();
        }

        // Both freeze-save options default to false when no preference is stored.
        ScanState.saveImageOnFreeze = PrefStore.getInstance(null).readBoolean("FREEZE_SAVE_IMAGE", false);
        ScanState.saveVideoOnFreeze = PrefStore.getInstance(null).readBoolean("FREEZE_SAVE_VIDEO", false);

        // The handler list is emptied so handlers left by an earlier activity are dropped before
        // this one is added.
        ArrayList<Handler> handlers = DeviceManager.getInstance(null).handlers;
        if (handlers != null) {
            handlers.clear();
        }

        DeviceManager manager = DeviceManager.getInstance(null);
        FrameUpdateHandler handler = activity.frameHandler;

        // A linear search keeps frameHandler in the list once: it is appended when the end is
        // reached without a match and skipped when found. After the clear above it is added on the
        // first pass.
        if (handler != null) {
            int i = 0;
            while (true) {
                ArrayList<Handler> list = manager.handlers;
                if (i >= list.size()) {
                    list.add(handler);
                    break;
                }
                if (list.get(i) == handler) {
                    break;
                }
                i++;
            }
        }

        DeviceManager.getInstance(null);
        BlurProcessor.getInstance().adaptive = true;
    }

    /**
     * Captures the image area and saves JPEG copies named with the measurement values when an
     * ellipse or point measure exists. It then always writes a DICOM file of the capture with
     * patient and probe fields into a dated folder, records it and announces it to the media
     * scanner.
     */
    public static void saveSnapshot(MainActivity activity) {
        Bitmap bitmap = ImageUtils.captureLayout(imageArea);
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        MeasureManager measureManager = currentItem.bufferStream;
        DualMeasureShape ellipse;
        boolean vals;
        // An ellipse measure saves a JPEG named with the timestamp and both axis lengths to two
        // decimals; lengths 12.3 and 5.6 give a suffix of -12.30-5.60.
        if (measureManager.hasEllipse && (ellipse = (DualMeasureShape) measureManager.findEllipse()) != null) {
            String format = date + String.format("-%.2f-%.2f",
                    Float.valueOf(ellipse.firstMeasure.getLength()), Float.valueOf(ellipse.secondMeasure.getLength()));
            ImageUtils.saveToGallery(activity, bitmap, format + ".jpg");
            vals = true;
        } else {
            vals = false;
        }

        MeasureManager pointManager = currentItem.bufferStream;
        // A complete point measure saves its own JPEG as well, so with both measures two gallery
        // files are written. vals records whether any was written and chooses the toast at the
        // end.
        if (pointManager.hasPoint) {
            PointMeasure measure = (PointMeasure) pointManager.findPoint();
            if (measure != null && measure.isComplete()) {
                String format = date + String.format("-%.2f", Float.valueOf(measure.point.getLength()));
                ImageUtils.saveToGallery(activity, bitmap, format + ".jpg");
                vals = true;
            }
        }

        FrameContext item = currentItem;
        String filename = DrawUtil.withSuffix(date, ".jpg");
        PatientInfo patient = activity.patient;
        PageRecord record = currentItem.source;
        // Raw snapshots and pw records only take part of the height in the region below.
        boolean partialImage = record instanceof PageSnapshot || record.attributes.containsKey("pw_data");

        // The folder is the date prefixed with a dot, so listings that skip dot names hide it;
        // snapshots and recordings of one day share it.
        String pathStr = "." + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), pathStr);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The DICOM file takes the stem before the last .jpg of the generated name with .dcm
        // added.
        String storePath = filename.substring(0, filename.lastIndexOf(".jpg")) + ".dcm";
        File dcmFile = new File(file, storePath);

        BaseView.current.getSharedConfig();
        // The minimum curl scale becomes the physical pixel spacing of the region, divided by 10.
        float pixelScale = CurlController.getMinScale();

        ArrayList<Bitmap> list = new ArrayList<>();
        list.add(bitmap);
        String path = dcmFile.getPath();
        Bitmap data = list.get(0);
        File outFile = new File(path);

        // Patient fields are set straight on the writer's attributes with explicit VRs; the other
        // elements go through put. Tags are given as int codes.
        DicomWriter writer = new DicomWriter();
        VR personName = VR.PN;
        Attributes attributes = writer.attributes;
        attributes.setString(1048592, personName, patient.name);
        attributes.setString(1048608, VR.LO, patient.id);
        attributes.setDate(1048624, VR.DA, new Date[]{patient.birthDate});
        // Sex code 1 is written as M and every other value as F.
        String patientSex = patient.sex == 1 ? "M" : "F";
        VR codeString = VR.CS;
        attributes.setString(1048640, codeString, patientSex);
        attributes.setString(524432, personName, patient.physicianName);
        attributes.setString(524368, VR.SH, patient.accession);
        attributes.setString(524384, codeString, patient.modality);
        attributes.setString(1572885, codeString, patient.bodyPart);
        // Three new UIDs are made on each call, so every saved file has its own identifiers.
        writer.put(2097165, UIDUtils.createUID());
        writer.put(2097166, UIDUtils.createUID());
        writer.put(524312, UIDUtils.createUID());
        // Date and time come from one Date, so all the time elements of the file agree.
        Date now = new Date();
        writer.put(524321, new SimpleDateFormat("yyyyMMdd").format(now));
        DateFormat timeFormat = new SimpleDateFormat("HHmmss");
        writer.put(524337, timeFormat.format(now));
        writer.put(1576992, "1.0.0");
        writer.put(1593424, "" + ((PageData) item.source.attributes.get("b_data")).rowCount);
        writer.put(1597489, "CURVED_LINER");
        writer.put(2621460, "1");
        writer.put(2625618, "0");
        writer.put(2625619, "1");
        writer.put(3280947, DicomConfig.dcm1Ip);
        writer.put(524336, timeFormat.format(now));
        writer.put(524339, timeFormat.format(now));
        writer.put(2621444, "RGB");
        writer.put(524400, "Example Medical");
        writer.put(528528, ScanState.getProbeName());
        if (ScanState.disabled) {
            throw null;
        }
        writer.put(1576960, DeviceManager.getInstance(null).currentDevice.rawSpec);
        writer.put(524296, "ORIGINAL\\PRIMARY\\AXIAL");
        writer.put(528432, patient.bodyPart);
        writer.put(524416, DicomConfig.dcm1Hospital);

        // Ultrasound region of the image
        Attributes region = new Attributes();
        VR unsignedShort = VR.US;
        region.setInt(1597458, unsignedShort, new int[]{1});
        region.setInt(1597460, unsignedShort, new int[]{1});
        VR unsignedLong = VR.UL;
        region.setInt(1597462, unsignedLong, new int[]{2});
        region.setInt(1597464, unsignedLong, new int[]{0});
        region.setInt(1597466, unsignedLong, new int[]{0});
        region.setInt(1597468, unsignedLong, new int[]{data.getWidth()});
        // The region height removes a 45 dp strip from the capture; at density 2 a 1000 px capture
        // gives 910 rows, and a partial image gives 1000 × 0.7 − 90 = 610.
        int maxRows = (int) (data.getHeight() - MyApplication.density * 45.0F);
        region.setInt(1597470, unsignedLong,
                new int[]{partialImage ? (int) (data.getHeight() * 0.7F - MyApplication.density * 45.0F) : maxRows});
        VR signedLong = VR.SL;
        region.setInt(1597472, signedLong, new int[]{1});
        region.setInt(1597474, signedLong, new int[]{1});
        region.setInt(1597476, unsignedShort, new int[]{3});
        region.setInt(1597478, unsignedShort, new int[]{3});
        VR floatDouble = VR.FD;
        region.setFloat(1597480, floatDouble, new float[]{0.0F});
        region.setFloat(1597482, floatDouble, new float[]{0.0F});
        float[] delta = new float[1];
        // The same spacing is stored for both axes; a minimum scale of 0.5 gives 0.05.
        float physicalDelta = delta[0] = pixelScale / 10.0F;
        region.setFloat(1597484, floatDouble, delta);
        region.setFloat(1597486, floatDouble, new float[]{physicalDelta});
        // The last region value is a scale factor times 1000 truncated to an int, from the steer
        // scale when steered and the aspect ratio otherwise; 1.2345 gives 1234.
        if (ScanState.isSteered()) {
            region.setInt(1597488, unsignedLong, new int[]{(int) (ScanState.getScale() * 1000.0F)});
        } else {
            region.setInt(1597488, unsignedLong, new int[]{(int) (ScanState.getAspectRatio() * 1000.0F)});
        }
        // The element is first set empty with the VR that the dcm4che dictionary gives its tag,
        // and its sequence then gets the single region item.
        attributes.setNull(1597457, ElementDictionary.vrOf(1597457, null));
        attributes.getSequence(1597457).add(region);
        // A write failure is only printed; the record, the media scan broadcast and the toast
        // below still happen.
        try {
            writer.write(list, outFile, DicomWriter.FORMAT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        DicomConfig.addRecord(activity, outFile, bitmap, null, patient);

        // Announces the new file to the media scanner by a file URI.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + outFile.getAbsolutePath())));
        dcmFile.getPath();
        String notice;
        if (vals) {
            notice = activity.getResources().getString(R.string.success_complete);
        } else {
            notice = activity.getResources().getString(R.string.no_measure);
        }
        Toast.makeText(activity, notice, Toast.LENGTH_SHORT).show();
    }

    /**
     * Below Android Q it first checks storage permission; without it the request is made, 10001 is
     * sent to the state fragment's handler and nothing is recorded. Otherwise it marks the
     * activity busy, shows a still copy of the image area, and starts an MP4 encode task and a
     * DICOM video write task for all items.
     */
    public static void startRecording(MainActivity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            boolean granted = true;
            // One permission is checked; the request below asks for both write and read storage.
            for (String per : permissions) {
                if (PermissionCompat.check(activity, per) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                PermissionRequester.request(10004, activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                AppState state = AppState.getInstance();
                Message message = new Message();
                message.what = 10001;
                state.handler.sendMessage(message);
                return;
            }
        }

        // busy must be set before updateButtons so the freeze and mode buttons are disabled while
        // exporting.
        activity.busy = true;
        activity.updateButtons();

        // The still is shown after updateButtons, which hides copyView on each call; the same
        // bitmap is the template frame of the DICOM task and sets the region width.
        Bitmap b = ImageUtils.captureLayout(imageArea);
        activity.copyView.setImageBitmap(b);
        activity.copyView.setVisibility(View.VISIBLE);

        VideoRecordListener listener = activity.new VideoRecordListener();
        VideoExporter exporter;
        // The exporter singleton is created under the class lock, so concurrent callers share one
        // instance.
        synchronized (VideoExporter.class) {
            if (VideoExporter.instance == null) {
                VideoExporter.instance = new VideoExporter();
            }
            exporter = VideoExporter.instance;
        }
        exporter.activityRef = listener;
        // Each side is rounded to the nearest multiple of 16: 1000 gives 1008, 990 gives 992.
        int width = (imageArea.getWidth() + 8) / 16 * 16;
        int height = (imageArea.getHeight() + 8) / 16 * 16;
        // The frame count is fixed at the number of items when recording starts.
        int count = activity.items.size();
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";
        int frameRate = activity.computeFrameRate();
        VideoExporter.EncodeTask task = exporter.new EncodeTask();
        exporter.encodeTask = task;
        task.context = activity;
        task.frameCount = count;
        task.width = width;
        task.height = height;
        task.frameBuffer = task.new FrameBuffer();
        String videoDirName = "." + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File videoDir = new File(task.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), videoDirName);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }
        // The empty MP4 file is created now; a failure is only printed and the encode task still
        // starts.
        File videoFile = task.tempFile = new File(videoDir, fileName);
        try {
            videoFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The frame rate is assigned before the task starts on the pool executor, so the encoder
        // reads it; 0 (not known) keeps the task's default.
        if (frameRate > 0) {
            exporter.encodeTask.frameRate = frameRate;
        }
        // The encode task runs on the shared thread pool so it does not block the main thread.
        exporter.encodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        BaseView.current.getSharedConfig();
        float pixelScale = CurlController.getMinScale();

        String pathStr = "." + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File dir1 = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), pathStr);
        if (!dir1.exists()) {
            dir1.mkdirs();
        }
        // The DICOM file takes the MP4 name with .dcm in place of .mp4, so a recording and its
        // DICOM copy share a stem.
        String storePath1 = new File(dir1, fileName).getPath();
        String storePath = storePath1.substring(0, storePath1.lastIndexOf(".mp4")) + ".dcm";
        File dcmFile = new File(storePath);

        if (DicomVideoWriter.instance == null) {
            DicomVideoWriter.instance = new DicomVideoWriter();
        }
        DicomVideoWriter writer = DicomVideoWriter.instance;
        // Needs a frame shown first and a patient set; onCreate always sets patient.
        FrameContext item = currentItem;
        PatientInfo patient = activity.patient;
        int frameCount = activity.items.size();
        VR personName = VR.PN;
        Attributes attributes = writer.attributes;
        attributes.setString(1048592, personName, patient.name);
        attributes.setString(1048608, VR.LO, patient.id);
        attributes.setDate(1048624, VR.DA, new Date[]{patient.birthDate});
        String patientSex = patient.sex == 1 ? "M" : "F";
        VR codeString = VR.CS;
        attributes.setString(1048640, codeString, patientSex);
        attributes.setString(524432, personName, patient.physicianName);
        attributes.setString(524368, VR.SH, patient.accession);
        attributes.setString(524384, codeString, patient.modality);
        attributes.setString(1572885, codeString, patient.bodyPart);
        writer.put(2097165, UIDUtils.createUID());
        writer.put(2097166, UIDUtils.createUID());
        writer.put(524312, UIDUtils.createUID());
        Date now = new Date();
        writer.put(524321, new SimpleDateFormat("yyyyMMdd").format(now));
        DateFormat timeFormat = new SimpleDateFormat("HHmmss");
        writer.put(524337, timeFormat.format(now));
        writer.put(1576992, "1.0.0");
        PageData pageData = (PageData) item.source.attributes.get("b_data");
        writer.put(1593424, "" + pageData.rowCount);
        writer.put(1597489, "CURVED_LINER");
        writer.put(2621460, "1");
        writer.put(2625618, "0");
        writer.put(2625619, "1");
        writer.put(3280947, DicomConfig.dcm1Ip);
        writer.put(524336, timeFormat.format(now));
        writer.put(524339, timeFormat.format(now));
        writer.put(2621444, "RGB");
        writer.put(524400, "Example Medical");
        writer.put(528528, ScanState.getProbeName());
        if (ScanState.disabled) {
            throw null;
        }
        writer.put(1576960, DeviceManager.getInstance(null).currentDevice.rawSpec);
        writer.put(524296, "ORIGINAL\\PRIMARY\\AXIAL");
        writer.put(528432, patient.bodyPart);
        writer.put(524416, DicomConfig.dcm1Hospital);

        // Ultrasound region of the video frames
        Attributes region = new Attributes();
        VR unsignedShort = VR.US;
        region.setInt(1597458, unsignedShort, new int[]{1});
        region.setInt(1597460, unsignedShort, new int[]{1});
        VR unsignedLong = VR.UL;
        region.setInt(1597462, unsignedLong, new int[]{2});
        region.setInt(1597464, unsignedLong, new int[]{0});
        region.setInt(1597466, unsignedLong, new int[]{0});
        region.setInt(1597468, unsignedLong, new int[]{b.getWidth()});
        // Unlike the snapshot region, the height here always removes the full 45 dp strip, with no
        // partial-image case.
        region.setInt(1597470, unsignedLong, new int[]{(int) (b.getHeight() - MyApplication.density * 45.0F)});
        VR signedLong = VR.SL;
        region.setInt(1597472, signedLong, new int[]{1});
        region.setInt(1597474, signedLong, new int[]{1});
        region.setInt(1597476, unsignedShort, new int[]{3});
        region.setInt(1597478, unsignedShort, new int[]{3});
        VR floatDouble = VR.FD;
        region.setFloat(1597480, floatDouble, new float[]{0.0F});
        region.setFloat(1597482, floatDouble, new float[]{0.0F});
        float[] delta = new float[1];
        float physicalDelta = delta[0] = pixelScale / 10.0F;
        region.setFloat(1597484, floatDouble, delta);
        region.setFloat(1597486, floatDouble, new float[]{physicalDelta});
        // The last value is the probe centre frequency times 1000, with negatives clamped to 0:
        // 3.5 gives 3500.
        region.setInt(1597488, unsignedLong, new int[]{(int) (Math.max(ProbeInfo.getCenterFrequency(ScanState.getProbeModel()), 0.0F) * 1000.0F)});
        attributes.setNull(1597457, ElementDictionary.vrOf(1597457, null));
        attributes.getSequence(1597457).add(region);
        // The write task gets the frame count, file, format and template bitmap, and runs on its
        // own thread.
        writer.writeTask = writer.new WriteTask(frameCount, dcmFile, DicomWriter.FORMAT, b);
        writer.writeTask.start();
    }

    /**
     * Freeze or unfreeze: the session toggles running, and its 8003 message updates the screen.
     */
    public static void toggleFreeze() {
        // Only a BaseDevice session can be toggled; with no manager or another session type
        // nothing happens.
        DeviceManager manager = DeviceManager.getInstance(null);
        if (manager != null && manager.session instanceof BaseDevice) {
            ((BaseDevice) manager.session).toggleRunning();
        }
    }

    /**
     * Shows a non-cancelable tip dialog that closes only through its "understood" button. Code 1
     * and 2 select the message; any other code leaves the layout's own text.
     */
    public static void showWifiModeTips(MainActivity activity, int code) {
        View view = View.inflate(activity, R.layout.set_wifi_mode_tips, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setView(view);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The 300 dp width is set after show(), on the window of the shown dialog.
        alertDialog.getWindow().setLayout((int) (MyApplication.density * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView title = (TextView) view.findViewById(R.id.set_wifi_mode_tips_tv);
        if (code == 1) {
            title.setText(activity.getResources().getString(R.string.to_setting_connect_probe));
        } else if (code == 2) {
            title.setText(activity.getResources().getString(R.string.to_wifi_p2p_connect_probe));
        }
        TextView understood = (TextView) view.findViewById(R.id.set_wifi_mode_understood);
        understood.setOnClickListener(new DismissDialogListener(alertDialog));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
        } else {
            if (requestCode == SETTING_REQUEST_CODE) {
                if (resultCode == RESULT_OK && data != null) {
                    int channel = data.getIntExtra("channel", -1);
                    int loginMethod = data.getIntExtra("LOGIN_METHOD", -1);
                    int dcmSetting = data.getIntExtra("DCM_SETTING", -1);
                    int advanced = data.getIntExtra("advanced", -1);
                    String name = data.getStringExtra("language");
                    int orientationIndex = data.getIntExtra("orientation", -1);
                    boolean changed = false;

                    // A new channel applies only while connected: the toast says the channel is in
                    // use when it equals the current size code and asks for a probe restart
                    // otherwise, and the channel is passed to a BaseDevice session.
                    if (channel > 0) {
                        Toast toast;
                        if (connected) {
                            if (ScanState.disabled) {
                                throw null;
                            }
                            DeviceSettings settings;
                            int currentChannel;
                            if (DeviceManager.getInstance(null) != null
                                    && (settings = DeviceManager.getInstance(null).currentDevice) != null) {
                                currentChannel = settings.sizeCode;
                            } else {
                                currentChannel = 0;
                            }
                            toast = Toast.makeText(this,
                                    getString(currentChannel == channel ? R.string.channel_using : R.string.restart_probe),
                                    Toast.LENGTH_LONG);
                            if (ScanState.disabled) {
                                throw null;
                            }
                            ProfileBase base = DeviceManager.getInstance(null).session;
                            if (base instanceof BaseDevice) {
                                ((BaseDevice) base).setChannel(channel);
                            }
                        } else {
                            toast = Toast.makeText(this, getString(R.string.not_connected), Toast.LENGTH_LONG);
                        }
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (dcmSetting > 0) {
                        // Builds the DICOM and worklist settings popup; each field starts from
                        // DicomConfig and the close, tab and ping views call back into onClick.
                        dcmView = View.inflate(this, R.layout.dcm_mwl_ip_view, null);
                        dcmPopup = new PopupWindow(dcmView, (int) (MyApplication.density * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        dcmPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        dcmPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        dcmPopup.setTouchable(true);
                        dcmPopup.setBackgroundDrawable(new BitmapDrawable());
                        dcmPopup.setOutsideTouchable(true);
                        // Touches on the popup go through a listener that takes the activity, for
                        // keyboard hiding.
                        dcmPopup.setTouchInterceptor(new HideKeyboardTouchListener(this));
                        dcmPopup.showAtLocation(imageArea, Gravity.CENTER, 0, 0);
                        dcmPopup.setOnDismissListener(new SettingsDismissListener(this));
                        View closeButton = dcmView.findViewById(R.id.dcm_mwl_close);
                        closeButton.setOnClickListener(this);
                        selectDicom1Label = (TextView) dcmView.findViewById(R.id.select_dicom1);
                        selectDicom1Label.setOnClickListener(this);
                        selectDicom2Label = (TextView) dcmView.findViewById(R.id.select_dicom2);
                        selectDicom2Label.setOnClickListener(this);
                        selectWorkListLabel = (TextView) dcmView.findViewById(R.id.select_work_list);
                        selectWorkListLabel.setOnClickListener(this);
                        dcm1Layout = (LinearLayout) dcmView.findViewById(R.id.dcm1_ly);
                        dcm2Layout = (LinearLayout) dcmView.findViewById(R.id.dcm2_ly);
                        mwlLayout = (LinearLayout) dcmView.findViewById(R.id.mwl_ly);
                        dcm1AeTitle = (EditText) dcmView.findViewById(R.id.et_dcm1_ae_title);
                        dcm1Hospital = (EditText) dcmView.findViewById(R.id.et_dcm1_hospital);
                        dcm1Service = (EditText) dcmView.findViewById(R.id.et_dcm1_service);
                        dcm1Physician = (EditText) dcmView.findViewById(R.id.et_dcm1_physician);

                        dcm1AeTitle.setText(DicomConfig.dcm1AeTitle);
                        dcm1Hospital.setText(DicomConfig.dcm1Hospital);
                        dcm1Service.setText(DicomConfig.dcm1Ip);
                        dcm1Physician.setText(DicomConfig.dcm1Physician);

                        dcm2AeTitle = (EditText) dcmView.findViewById(R.id.et_dcm2_ae_title);
                        dcm2Ip = (EditText) dcmView.findViewById(R.id.et_dcm2_ip);
                        // Focus listeners on the IP fields handle what is typed into them.
                        dcm2Ip.setOnFocusChangeListener(new Dcm2IpFocusListener(this));
                        dcm2Port = (EditText) dcmView.findViewById(R.id.et_dcm2_port);
                        dcm2AeTitle.setText(DicomConfig.dcm2AeTitle);
                        dcm2Ip.setText(DicomConfig.dcm2Ip);
                        dcm2Port.setText(DicomConfig.dcm2Port);
                        Switch dcm1Switch = (Switch) dcmView.findViewById(R.id.dcm_delete_switch);
                        dcm1Switch.setChecked(DicomConfig.enabled);
                        dcm1Switch.setOnCheckedChangeListener(new SwitchListener());
                        mwlAeTitle = (EditText) dcmView.findViewById(R.id.et_mwl_ae_title);
                        mwlIp = (EditText) dcmView.findViewById(R.id.et_mwl_ip);
                        mwlPort = (EditText) dcmView.findViewById(R.id.et_mwl_port);
                        mwlAeTitle.setText(DicomConfig.mwlAeTitle);
                        mwlIp.setText(DicomConfig.mwlIp);
                        mwlIp.setOnFocusChangeListener(new MwlIpFocusListener(this));
                        mwlPort.setText(DicomConfig.mwlPort);
                        View ping = dcmView.findViewById(R.id.dcm2_ping);
                        ping.setOnClickListener(this);
                        ping = dcmView.findViewById(R.id.mwl_ping);
                        ping.setOnClickListener(this);
                    } else if (loginMethod > 0) {
                        // With pendingLogin set, a correct password opens the revise popup instead
                        // of switching role.
                        pendingLogin = true;
                        requestLogin(loginMethod);
                    } else if (advanced > 0) {
                        // The advanced dialog opens only when a session exists, is paused and the
                        // screen is not live; otherwise the result does nothing.
                        boolean isProfilePaused;
                        ProfileBase base;
                        if (!ScanState.disabled && DeviceManager.getInstance(null) != null
                                && (base = DeviceManager.getInstance(null).session) != null) {
                            isProfilePaused = base.isPaused();
                        } else {
                            isProfilePaused = false;
                        }

                        if (isProfilePaused && !live) {
                            DeviceSettings settings = DeviceManager.getInstance(null).currentDevice;
                            DeviceSettings.SettingsInfo info = settings.info;

                            View inView = View.inflate(this, R.layout.advanced_settings_view, null);
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                            builder.setView(inView);
                            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                            alertDialog.getWindow().setLayout((int) (MyApplication.density * 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                            TextView cancelBt = (TextView) inView.findViewById(R.id.advanced_setting_close);
                            cancelBt.setOnClickListener(new DismissDialogListener(alertDialog));
                            LinearLayout inputLayout = (LinearLayout) inView.findViewById(R.id.input_ly);
                            LinearLayout wiFiLayout = (LinearLayout) inView.findViewById(R.id.wifi_mode_ly);
                            advancedSettingInput = (EditText) inView.findViewById(R.id.advanced_setting_input);
                            TextView sureBt = (TextView) inView.findViewById(R.id.advanced_setting_sure);
                            sureBt.setOnClickListener(new AdvancedSureListener(this, settings, inputLayout, wiFiLayout));
                            TextView cancel = (TextView) inView.findViewById(R.id.advanced_setting_cancel);
                            cancel.setOnClickListener(new DismissDialogListener(alertDialog));
                            RadioGroup wiFiGroup = (RadioGroup) inView.findViewById(R.id.wifi_group);
                            RadioButton wifiMode = (RadioButton) inView.findViewById(R.id.radio_wifi);
                            RadioButton p2pMode = (RadioButton) inView.findViewById(R.id.radio_p2p);
                            // Info code 1 checks the Wi-Fi radio and any other code the P2P radio;
                            // without info neither is checked.
                            if (info != null) {
                                if (info.code == 1) {
                                    wifiMode.setChecked(true);
                                } else {
                                    p2pMode.setChecked(true);
                                }
                            }
                            wiFiGroup.setOnCheckedChangeListener(new WifiGroupListener(this, alertDialog));
                        }
                    } else if (name != null) {
                        View view = View.inflate(this, R.layout.language_view, null);
                        new PopupWindow(view, (int) (MyApplication.density * 80.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true)
                                .showAtLocation(imageArea, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                        TextView zhView = (TextView) view.findViewById(R.id.language_zh);
                        TextView enView = (TextView) view.findViewById(R.id.language_en);
                        zhView.setOnClickListener(this);
                        enView.setOnClickListener(this);
                        String language = LocaleHelper.getString(this, "locale_language");
                        if (language.startsWith("zh")) {
                            zhView.setAlpha(0.5F);
                            zhView.setEnabled(false);
                        } else if (language.startsWith("en")) {
                            enView.setAlpha(0.5F);
                            enView.setEnabled(false);
                        }
                    } else if (orientationIndex >= 0) {
                        // The new orientation is stored every time. The flag is assigned, not
                        // ORed, so choosing the same orientation clears a pending true and
                        // onResume then re-applies nothing.
                        PrefStore.getInstance(null).writeInt(orientationIndex, "Orientation");
                        if (orientation != orientationIndex) {
                            orientation = orientationIndex;
                            changed = true;
                        }
                        orientationChanged = changed;
                    }
                }
            } else if (requestCode == PATIENT_REQUEST_CODE) {
                if (resultCode == RESULT_OK && data != null) {
                    // The chosen patient is kept and each field is stored in PrefStore, so
                    // onCreate can rebuild it on the next start.
                    PatientInfo patient = (PatientInfo) data.getSerializableExtra("Patient");
                    this.patient = patient;
                    PrefStore store = PrefStore.getInstance(null);
                    store.writeString("PATIENT_ID", patient.id);
                    store.writeString("PATIENT_NAME", patient.name);
                    store.writeInt(patient.sex, "PATIENT_SEX");
                    // Dates are stored as millisecond strings, which onCreate parses back with
                    // Long.parseLong.
                    store.writeString("PATIENT_BIRTH", new String("" + patient.birthDate.getTime()));
                    store.writeString("PATIENT_LMP", new String("" + patient.lmpDate.getTime()));
                    store.writeString("PATIENT_PHYSICIAN_NAME", patient.physicianName);
                    store.writeString("PATIENT_ACCESSION_NUMBER", patient.accession);
                    store.writeString("PATIENT_MODALITY", patient.modality);
                    store.writeString("PATIENT_BODY", patient.bodyPart);

                    patientNameLabel.setText(this.patient.name);
                    patientIdLabel.setText(this.patient.id);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case returns on its own; ids without a case fall to the default and are ignored.
        switch (view.getId()) {
            case R.id.admin_revise_cancel: {
                if (newAdminPassword == null) {
                    return;
                }
                newAdminPassword.setText("");
                sureAdminPassword.setText("");
                return;
            }
            // Both new-password fields must match exactly, so two empty fields also match; the
            // stored admin JSON then gets the new password and keeps its other keys.
            case R.id.admin_sure_revise: {
                if (newAdminPassword == null) {
                    return;
                }
                String password = newAdminPassword.getText().toString();
                if (sureAdminPassword.getText().toString().equals(password)) {
                    PrefStore store = PrefStore.getInstance(null);
                    String userData = store.readString("LOGIN_ADMIN", "");
                    try {
                        JSONObject object = new JSONObject(userData);
                        object.put("password", password);
                        store.writeString("LOGIN_ADMIN", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast toast = Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                Toast toast = Toast.makeText(this, "两次输入不一致", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            case R.id.b_mode:
            case R.id.b_mode_0:
            // Toggles between B and M: with bModeOn set it switches to mode 2, shows the bottom
            // gain bar and scrolls the button list down; otherwise back to mode 1. The flag flips
            // last, so the first click goes to mode 2.
            case R.id.b_mode_1: {
                DeviceManager.getInstance(null);
                Bitmap bitmap;
                if (bModeOn) {
                    ScanState.setMode(2);
                    AppConfig.showFragment(ButtonFragment.getInstance());
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_image);
                    currentMode = 2;
                    gainBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    ScanState.setMode(1);
                    AppConfig.showFragment(ButtonFragment.getInstance());
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b_image);
                    currentMode = 1;
                    gainBottomLayout.setVisibility(View.GONE);
                }
                bModeButton0.setImageBitmap(bitmap);
                bModeButton1.setImageBitmap(bitmap);
                bModeOn = !bModeOn;
                return;
            }
            case R.id.btn_db_clear: {
                // Asks for confirmation before the delete-all listener runs.
                View clearView = View.inflate(this, R.layout.db_clear_view, null);
                AlertDialog dialog = new AlertDialog.Builder(this).setView(clearView).create();
                dialog.show();
                dialog.setCancelable(false);
                dialog.getWindow().setLayout((int) (MyApplication.density * 250.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                ((TextView) clearView.findViewById(R.id.db_delete_label))
                        .setText(getResources().getString(R.string.sure_clear_form));
                ((TextView) clearView.findViewById(R.id.db_delete_cancel))
                        .setOnClickListener(new DismissClickListener(dialog));
                ((TextView) clearView.findViewById(R.id.db_delete_sure))
                        .setOnClickListener(new DeleteAllClickListener(this, dialog));
                return;
            }
            case R.id.btn_db_export: {
                // Export runs on a worker thread; the success toast below is shown at once, before
                // the export finishes.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        DicomConfig.exportDcmFiles(MainActivity.this, null);
                    }
                }).start();
                Toast.makeText(this, getResources().getString(R.string.success_complete), Toast.LENGTH_SHORT).show();
                return;
            }
            case R.id.btn_double_view: {
                // Flips doubleView and tests the new value; turning it off empties both frames of
                // the multi-view host and drops its two views.
                if (doubleView ^= true) {
                    doubleViewButton.setBackgroundResource(R.drawable.img_one);
                } else {
                    MultiViewHost host = MultiViewHost.getInstance(null);
                    host.leftFrame.removeAllViews();
                    host.rightFrame.removeAllViews();
                    host.leftView = null;
                    host.rightView = null;
                    doubleViewButton.setBackgroundResource(R.drawable.img_double);
                }
                return;
            }
            case R.id.cal_magnetic: {
                // Shows the calibration dialog and, when frozen, toggles freeze so the probe runs
                // again.
                View magneticView = View.inflate(this, R.layout.maggetic_view, null);
                Dialog dialog = new AlertDialog.Builder(this).setView(magneticView).create();
                dialog.show();
                dialog.setCancelable(false);
                Window window = dialog.getWindow();
                float density = MyApplication.density;
                window.setLayout((int) (150.0F * density), (int) (density * 120.0F));
                Needle.Companion needle = Needle.Companion;
                if (!live) {
                    toggleFreeze();
                }
                return;
            }
            case R.id.dcm2_ping: {
                // Skips when a ping is already running or the address is empty; otherwise a
                // loading popup is shown and the result arrives later as message 10014.
                if (pinging) {
                    return;
                }
                final String address = dcm2Ip.getText().toString();
                if (address.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.ip_null), Toast.LENGTH_LONG).show();
                    return;
                }
                pinging = true;
                loadingView = View.inflate(this, R.layout.loading_view, null);
                loadingPopup = new PopupWindow(loadingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                loadingPopup.showAtLocation(imageArea, Gravity.CENTER, 0, 0);
                startPing(address);
                return;
            }
            case R.id.dcm_mwl_close: {
                if (dcmPopup != null) {
                    dcmPopup.dismiss();
                    dcmPopup = null;
                }
                return;
            }
            case R.id.enh_needle: {
                // Needle enhancement is switched on the button itself, which is dimmed while off.
                boolean enhanced = !view.isSelected();
                view.setSelected(enhanced);
                view.setAlpha(enhanced ? 1.0F : 0.5F);
                return;
            }
            case R.id.fullscreen: {
                // Toggles fullscreen and hides or restores the surrounding controls. When frozen,
                // the current frame is redrawn by message 10001 after a 100 ms sleep on a worker,
                // that is after this click handler has returned.
                if (MyApplication.fullScreen ^= true) {
                    BaseView.current.container.setVisibility(View.GONE);
                    fullscreenIcon.setBackgroundResource(R.drawable.ic_fullscreen_exit_black_24dp);
                    gainAdjustLayout.setVisibility(View.GONE);
                    wifiLayout.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                    fullFreezeButton.setVisibility(View.VISIBLE);
                    screenExitButton.setVisibility(View.VISIBLE);
                    doubleViewButton.setVisibility(View.GONE);
                } else {
                    BaseView.current.container.setVisibility(View.VISIBLE);
                    fullscreenIcon.setBackgroundResource(R.drawable.ic_fullscreen_black_24dp);
                    gainAdjustLayout.setVisibility(View.VISIBLE);
                    wifiLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    fullFreezeButton.setVisibility(View.GONE);
                    screenExitButton.setVisibility(View.GONE);
                    doubleViewButton.setVisibility(View.VISIBLE);
                }
                if (!live) {
                    new Thread() {
                        @Override
                        public final void run() {
                            super.run();
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException iex) {
                                iex.printStackTrace();
                            }
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("image_index", currentIndex);
                            bundle.putBoolean("open_audio", false);
                            bundle.putBoolean("update_pick", false);
                            message.what = 10001;
                            message.setData(bundle);
                            uiHandler.sendMessage(message);
                        }
                    }.start();
                }
                return;
            }
            case R.id.language_en: {
                // The locale is applied, the activity restarted in a new cleared task, and the
                // process then killed, so no state of this instance carries over.
                orientationChanged = true;
                LocaleHelper.applyLocale(this, Locale.ENGLISH);
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            case R.id.language_zh: {
                orientationChanged = true;
                LocaleHelper.applyLocale(this, Locale.SIMPLIFIED_CHINESE);
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
            case R.id.login_admin:
                // Opens the login popup for the admin role, 101.
                requestLogin(101);
                return;
            case R.id.login_cancel: {
                if (loginPopup != null && loginPopup.isShowing()) {
                    loginPopup.dismiss();
                    loginPopup = null;
                }
                return;
            }
            case R.id.login_operator:
                // Opens the login popup for the operator role, 102.
                requestLogin(102);
                return;
            case R.id.login_sure: {
                if (loginPasswordInput == null) {
                    return;
                }
                // The password is checked against the stored JSON of the requested role. A correct
                // one also saves the switch state as auto_login.
                String key = requestedLogin == 101 ? "LOGIN_ADMIN" : "LOGIN_OPERATOR";
                PrefStore store = PrefStore.getInstance(null);
                boolean correct = false;
                try {
                    JSONObject object = new JSONObject(store.readString(key, ""));
                    // A missing or non-JSON stored value throws JSONException, which leaves
                    // correct false and shows the wrong-password toast.
                    if (loginPasswordInput.getText().toString().equals(object.getString("password"))) {
                        correct = true;
                        object.put("auto_login", autoLogin);
                        store.writeString(key, object.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!correct) {
                    Toast toast = Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                // A login asked for by the settings screen switches the role and then offers the
                // password change of that role.
                if (pendingLogin) {
                    pendingLogin = false;
                    showRevisePopup(requestedLogin);
                    return;
                }
                // The role switches and is copied into the object pool's count.
                loginMethod = requestedLogin;
                ObjectPool.getInstance(null).count = loginMethod;
                loginLayout.setVisibility(View.GONE);
                if (loginPopup != null && loginPopup.isShowing()) {
                    loginPopup.dismiss();
                    loginPopup = null;
                }
                return;
            }
            case R.id.main_data:
                startActivity(new Intent(this, DataActivity.class));
                return;
            case R.id.main_exam: {
                // Popup height is 40 dp per examination, capped at 250 dp; 8 items at density 2
                // give 640 px, cut to 500.
                examPopupView = View.inflate(this, R.layout.examination_pop, null);
                int[] location = new int[2];
                examButton.getLocationInWindow(location);
                int height = (int) (MyApplication.density * examinations.size() * 40.0F);
                float maxHeight = MyApplication.density * 250.0F;
                if (height > maxHeight) {
                    height = (int) maxHeight;
                }
                int x;
                // Large screens get a popup 1.5 times the button width moved left by a quarter
                // width, others 2 times moved left by half a width, so the popup stays centred
                // under the button.
                if (MyApplication.isLargeScreen) {
                    examPopup = new PopupWindow(examPopupView, (int) (examButton.getWidth() * 1.5F), height, true);
                    x = (int) (location[0] - examButton.getWidth() * 0.25F);
                } else {
                    examPopup = new PopupWindow(examPopupView, (int) (examButton.getWidth() * 2.0F), height, true);
                    x = (int) (location[0] - examButton.getWidth() * 0.5F);
                }
                examPopup.showAtLocation(examButton, Gravity.TOP | Gravity.LEFT, x, examButton.getHeight() + location[1]);
                // Any touch on the popup's own view dismisses it; returning false leaves the touch
                // unconsumed.
                examPopupView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (examPopup != null && examPopup.isShowing()) {
                            examPopup.dismiss();
                            examPopup = null;
                        }
                        return false;
                    }
                });
                ListView listView = (ListView) examPopupView.findViewById(R.id.examinations_lv);
                listView.setAdapter(examAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        // The preset name in use before the change is read so a move into or out
                        // of cardiac can be detected.
                        String previous = PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel());
                        String name = examinations.get(position);
                        applyPreset(name);
                        // The preset name is also a string resource name, which gives the button
                        // text.
                        int identifier = getResources().getIdentifier(name, "string", getPackageName());
                        examButton.setText(getResources().getString(identifier));
                        if (!BaseView.informationEnabled) {
                            displayView.setInformationVisible(false);
                        }
                        // items are cleared only when exactly one of the two names is cardiac:
                        // from cardiac to another preset, or from another into cardiac.
                        if (previous.equals("cardiac") ? !name.equals("cardiac") : name.equals("cardiac")) {
                            items.clear();
                        }
                        examPopup.dismiss();
                        examPopup = null;
                    }
                });
                return;
            }
            case R.id.main_freeze:
            case R.id.main_full_freeze:
                toggleFreeze();
                return;
            case R.id.main_light: {
                View lightView = View.inflate(this, R.layout.set_light_view, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(lightView);
                Dialog dialog = builder.create();
                dialog.show();
                dialog.getWindow().setLayout((int) (MyApplication.density * 60.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                VerticalSeekBar bar = (VerticalSeekBar) lightView.findViewById(R.id.light_seekBar);
                // The system brightness is read only on the first open; a read failure leaves 0.
                if (brightness < 0.0F) {
                    ContentResolver contentResolver = getContentResolver();
                    int value = 0;
                    try {
                        value = Settings.System.getInt(contentResolver, "screen_brightness");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    brightness = value;
                }
                bar.setMaxCount(255.0F);
                bar.setProgress(brightness);
                // Each slider change is kept in brightness and applied to the screen.
                bar.setOnStateChangeListener(new VerticalSeekBar.OnStateChangeListener() {
                    @Override
                    public final void onStateChange(VerticalSeekBar seekBar, float progress) {
                        brightness = progress;
                        DicomConfig.setScreenBrightness(MainActivity.this, (int) progress);
                    }
                });
                return;
            }
            case R.id.main_patient: {
                // The current patient goes to the patient screen, and the result returns under
                // PATIENT_REQUEST_CODE.
                Intent intent = new Intent(this, PatientActivity.class);
                intent.putExtra("Patient", patient);
                startActivityForResult(intent, PATIENT_REQUEST_CODE);
                return;
            }
            case R.id.main_screen_exit: {
                // Leaves fullscreen like the fullscreen toggle, but the double-view button stays
                // hidden in portrait orientation 2.
                MyApplication.fullScreen = false;
                BaseView.current.container.setVisibility(View.VISIBLE);
                fullscreenIcon.setBackgroundResource(R.drawable.ic_fullscreen_black_24dp);
                gainAdjustLayout.setVisibility(View.VISIBLE);
                wifiLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                fullFreezeButton.setVisibility(View.GONE);
                screenExitButton.setVisibility(View.GONE);
                if (orientation == 2) {
                    doubleViewButton.setVisibility(View.GONE);
                    return;
                }
                doubleViewButton.setVisibility(View.VISIBLE);
                return;
            }
            case R.id.main_setting: {
                Intent intent = new Intent(this, SettingActivity.class);
                if (ScanState.disabled) {
                    throw null;
                }
                DeviceSettings settings;
                int currentChannel;
                if (DeviceManager.getInstance(null) != null
                        && (settings = DeviceManager.getInstance(null).currentDevice) != null) {
                    currentChannel = settings.sizeCode;
                } else {
                    currentChannel = 0;
                }
                intent.putExtra("channel", currentChannel);
                // A size code above 13 counts as 5 GHz: 14 gives true, 13 false.
                boolean is5g = false;
                if (ScanState.disabled) {
                    is5g = true;
                } else if (DeviceManager.getInstance(null) != null) {
                    DeviceSettings current = DeviceManager.getInstance(null).currentDevice;
                    if (current != null) {
                        is5g = current.sizeCode > 13;
                    }
                }
                intent.putExtra("is5g", is5g);
                intent.putExtra("information", BaseView.informationEnabled);
                intent.putExtra("LOGIN_METHOD", loginMethod);
                intent.putExtra("reviser_index", reviseCode);
                startActivityForResult(intent, SETTING_REQUEST_CODE);
                return;
            }
            case R.id.mid_line:
                // Toggles the shared mid-line flag.
                ScanState.midLineShown ^= true;
                return;
            case R.id.mwl_ping: {
                if (pinging) {
                    return;
                }
                final String address = mwlIp.getText().toString();
                if (address.isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.ip_null), Toast.LENGTH_LONG).show();
                    return;
                }
                pinging = true;
                loadingView = View.inflate(this, R.layout.loading_view, null);
                loadingPopup = new PopupWindow(loadingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                loadingPopup.showAtLocation(imageArea, Gravity.CENTER, 0, 0);
                startPing(address);
                return;
            }
            case R.id.needle_enable_lay: {
                // Flips the shared needle flag; the needle controls stay in the layout as
                // INVISIBLE and the toggle is dimmed to half alpha while off.
                if (ScanState.needleEnabled ^= true) {
                    needleLayout.setVisibility(View.VISIBLE);
                    needleEnableLayout.setAlpha(1.0F);
                } else {
                    needleLayout.setVisibility(View.INVISIBLE);
                    needleEnableLayout.setAlpha(0.5F);
                }
                return;
            }
            case R.id.needle_mode: {
                View needleView = View.inflate(this, R.layout.examination_pop, null);
                float density = MyApplication.density;
                // The popup is centred above the needle controls: x is the left edge plus half the
                // width difference, y the top minus the popup height. A 400 px layout at x 100
                // with a 500 px popup gives x 50.
                needlePopup = new PopupWindow(needleView, (int) (250.0F * density), (int) (density * 200.0F), true);
                int[] location = new int[2];
                needleLayout.getLocationInWindow(location);
                needlePopup.showAtLocation(needleLayout, Gravity.NO_GRAVITY,
                        (needleLayout.getWidth() - needlePopup.getWidth()) / 2 + location[0],
                        location[1] - needlePopup.getHeight());
                ListView listView = (ListView) needleView.findViewById(R.id.examinations_lv);
                listView.setAdapter(needleAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        String name = needleItems.get(position);
                        switch (name) {
                            case "Needle_Knife1":
                            case "Needle_Knife2":
                            case "Needle_Knife3":
                            case "Nerve_Biopsy":
                            case "Vein_Detained":
                            case "Anaesthesia":
                            default:
                                break;
                        }
                        Needle.Companion needle = Needle.Companion;
                        // The chosen name is also a string resource name, which gives the needle
                        // label.
                        int identifier = getResources().getIdentifier(name, "string", getPackageName());
                        needleModeLabel.setText(getResources().getString(identifier));
                        if (needlePopup != null) {
                            needlePopup.dismiss();
                        }
                    }
                });
                return;
            }
            case R.id.operator_revise_cancel: {
                if (newOperatorPassword == null) {
                    return;
                }
                newOperatorPassword.setText("");
                sureOperatorPassword.setText("");
                return;
            }
            case R.id.operator_revise_sure: {
                // The same check as the admin case, storing into the operator JSON.
                if (newOperatorPassword == null) {
                    return;
                }
                String password = newOperatorPassword.getText().toString();
                if (sureOperatorPassword.getText().toString().equals(password)) {
                    PrefStore store = PrefStore.getInstance(null);
                    String userData = store.readString("LOGIN_OPERATOR", "");
                    try {
                        JSONObject object = new JSONObject(userData);
                        object.put("password", password);
                        store.writeString("LOGIN_OPERATOR", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast toast = Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                Toast toast = Toast.makeText(this, "两次输入不一致", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            case R.id.revise_sure: {
                // Saves the auto-login switch into the JSON of the role: 101 admin, any other
                // value operator.
                if (requestedLogin == 101) {
                    PrefStore store = PrefStore.getInstance(null);
                    String userData = store.readString("LOGIN_ADMIN", "");
                    try {
                        JSONObject object = new JSONObject(userData);
                        object.put("auto_login", autoLogin);
                        store.writeString("LOGIN_ADMIN", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    PrefStore store = PrefStore.getInstance(null);
                    String userData = store.readString("LOGIN_OPERATOR", "");
                    try {
                        JSONObject object = new JSONObject(userData);
                        object.put("auto_login", autoLogin);
                        store.writeString("LOGIN_OPERATOR", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (revisePopup != null && revisePopup.isShowing()) {
                    revisePopup.dismiss();
                    revisePopup = null;
                }
                return;
            }
            case R.id.select_dicom1:
                // Shows the first DICOM tab and marks its label; the two cases below do the same
                // for the second DICOM tab and the worklist.
                dcm1Layout.setVisibility(View.VISIBLE);
                dcm2Layout.setVisibility(View.GONE);
                mwlLayout.setVisibility(View.GONE);
                selectDicom1Label.setBackgroundResource(R.color.blue_light);
                selectDicom2Label.setBackground(null);
                selectWorkListLabel.setBackground(null);
                selectDicom1Label.setTextColor(getResources().getColor(R.color.white));
                selectDicom2Label.setTextColor(getResources().getColor(R.color.blue_light));
                selectWorkListLabel.setTextColor(getResources().getColor(R.color.blue_light));
                return;
            case R.id.select_dicom2:
                dcm1Layout.setVisibility(View.GONE);
                dcm2Layout.setVisibility(View.VISIBLE);
                mwlLayout.setVisibility(View.GONE);
                selectDicom1Label.setBackground(null);
                selectDicom2Label.setBackgroundResource(R.color.blue_light);
                selectWorkListLabel.setBackground(null);
                selectDicom1Label.setTextColor(getResources().getColor(R.color.blue_light));
                selectDicom2Label.setTextColor(getResources().getColor(R.color.white));
                selectWorkListLabel.setTextColor(getResources().getColor(R.color.blue_light));
                return;
            case R.id.select_work_list:
                dcm1Layout.setVisibility(View.GONE);
                dcm2Layout.setVisibility(View.GONE);
                mwlLayout.setVisibility(View.VISIBLE);
                selectDicom1Label.setBackground(null);
                selectDicom2Label.setBackground(null);
                selectWorkListLabel.setBackgroundResource(R.color.blue_light);
                selectDicom1Label.setTextColor(getResources().getColor(R.color.blue_light));
                selectDicom2Label.setTextColor(getResources().getColor(R.color.blue_light));
                selectWorkListLabel.setTextColor(getResources().getColor(R.color.white));
                return;
            default:
                return;
        }
    }

    /**
     * Pings on a worker thread and posts the result as 10014. A second thread posts 10016 after 6
     * s to close the loading popup if the ping takes that long; if the result comes first, 10016
     * finds no popup.
     */
    private void startPing(final String address) {
        new Thread() {
            @Override
            public final void run() {
                super.run();
                // Closes the loading popup if the ping takes too long.
                new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            Thread.sleep(6000L);
                        } catch (InterruptedException iex) {
                            iex.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = 10016;
                        uiHandler.sendMessage(message);
                    }
                }).start();
                PingTool.PingResult result = PingTool.ping(address);
                Message message = new Message();
                message.what = 10014;
                message.obj = result;
                uiHandler.sendMessage(message);
            }
        }.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefStore store = PrefStore.getInstance(this);
        // The stored version is read before 10 is written, so the data folder is cleared only on a
        // start that finds a value below 10; a fresh install reads 0 and clears once.
        int versionCode = store.readInt(0, "Mimero_Version_Code");
        store.writeInt(10, "Mimero_Version_Code");
        if (versionCode < 10) {
            File dataDir = getDataDir();
            if (dataDir != null && dataDir.exists()) {
                CacheCleaner.clear(dataDir);
            }
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ObjectPool.getInstance(this);
        androidx.appcompat.widget.AppContextHolder.getInstance(this);
        Shape.appContext = this;
        UsbConnector.getInstance(this);

        // Orientation 2 selects the vertical layout and switches double view off.
        if ((orientation = PrefStore.getInstance(this).readInt(0, "Orientation")) == 2) {
            setContentView(R.layout.activity_main_vertical);
            doubleView = false;
        } else {
            setContentView(R.layout.activity_main);
        }
        // The role comes from the launching intent, defaulting to admin (101).
        this.loginMethod = getIntent().getIntExtra("LOGIN_METHOD", 101);
        ObjectPool.getInstance(null).count = loginMethod;

        loginLayout = (LinearLayout) findViewById(R.id.main_login_lay);
        loginLayout.setVisibility(View.GONE);

        LocaleHelper.apply(this);
        imageArea = (LinearLayout) findViewById(R.id.main_image_area);
        copyView = (ImageView) findViewById(R.id.main_copy_view);
        videoView = (VideoView) findViewById(R.id.main_video_view);
        matrixView = (MatrixView) findViewById(R.id.main_matrix_view);
        matrixView.touchEnabled = true;
        imageAreaBg = findViewById(R.id.main_image_area_bg);
        screenExitButton = (ImageView) findViewById(R.id.main_screen_exit);
        screenExitButton.setOnClickListener(this);
        MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);
        controller.setMediaPlayer(videoView);
        videoView.setOnCompletionListener(new NoOpCompletionListener());
        saveVideoCount = (TextView) findViewById(R.id.main_save_video_count);
        saveVideoProgress = (ProgressBar) findViewById(R.id.main_save_video_progressbar);
        wifiLabel = (TextView) findViewById(R.id.main_wifi_label);
        wifiLabel.setOnClickListener(this);
        timeLabel = (TextView) findViewById(R.id.main_time_label);
        patientIdLabel = (TextView) findViewById(R.id.main_patient_label_id);
        patientNameLabel = (TextView) findViewById(R.id.main_patient_label_name);
        TextView versionLabel = (TextView) findViewById(R.id.main_version);
        StringBuilder builder = new StringBuilder("V ");
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        versionLabel.setText(builder.append(packageInfo.versionName).toString());
        batteryView = (BatteryView) findViewById(R.id.main_battery_view);
        modeSwitchView = (Image3DSwitchView) findViewById(R.id.image_switch_view);
        modeSwitchView.setOnImageSwitchListener(new ModeSwitchListener());
        (bModeButton = (Image3DView) findViewById(R.id.b_mode)).setOnClickListener(this);
        (bModeButton0 = (Image3DView) findViewById(R.id.b_mode_0)).setOnClickListener(this);
        (bModeButton1 = (Image3DView) findViewById(R.id.b_mode_1)).setOnClickListener(this);
        (colorModeButton0 = (Image3DView) findViewById(R.id.color_mode_0)).setOnClickListener(this);
        (colorModeButton1 = (Image3DView) findViewById(R.id.color_mode_1)).setOnClickListener(this);
        (pwModeButton0 = (Image3DView) findViewById(R.id.d_mode_0)).setOnClickListener(this);
        (pwModeButton1 = (Image3DView) findViewById(R.id.d_mode_1)).setOnClickListener(this);
        (freezeLayout = (LinearLayout) findViewById(R.id.main_freeze)).setClickable(true);
        freezeLayout.setOnClickListener(this);
        (fullFreezeButton = (ImageButton) findViewById(R.id.main_full_freeze)).setOnClickListener(this);
        (settingButton = (ImageButton) findViewById(R.id.main_setting)).setOnClickListener(this);
        (patientButton = (ImageButton) findViewById(R.id.main_patient)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.main_light)).setOnClickListener(this);
        findViewById(R.id.main_data).setOnClickListener(this);
        FrameLayout buttonFrame = (FrameLayout) findViewById(R.id.main_btn_frame_lay);
        wifiLayout = (LinearLayout) findViewById(R.id.main_wifi_lay);
        buttonLayout = (LinearLayout) findViewById(R.id.main_button_lay);
        (examButton = (Button) findViewById(R.id.main_exam)).setOnClickListener(this);
        examButton.setEnabled(false);
        // The examination list starts with one placeholder entry and the button disabled, until
        // presets are loaded for a device.
        examinations.add(getResources().getString(R.string.examination));
        examAdapter = new SelectionAdapter(this, examinations);
        gainAdjustLayout = (LinearLayout) findViewById(R.id.gain_adjust_ly);
        gainBottomLayout = (LinearLayout) findViewById(R.id.gain_adjust_bottom_ly);
        gainLabel = (TextView) findViewById(R.id.gain_adjust_label);
        (gainTouchLayout = (LinearLayout) findViewById(R.id.gain_adjust_lay)).setClickable(true);
        gainTouchLayout.setOnTouchListener(new GainTouchListener(this));
        ((ImageView) findViewById(R.id.mid_line)).setOnClickListener(this);
        (fullscreenIcon = (ImageView) findViewById(R.id.fullscreen)).setOnClickListener(this);
        (zoomAdjustIcon = (ImageView) findViewById(R.id.zoom_adjust)).setClickable(true);
        zoomAdjustIcon.setOnTouchListener(new ZoomTouchListener(this));
        (needleEnableLayout = (FrameLayout) findViewById(R.id.needle_enable_lay)).setOnClickListener(this);
        needleLayout = (LinearLayout) findViewById(R.id.needle_lay);
        ((LinearLayout) findViewById(R.id.needle_mode)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.cal_magnetic)).setOnClickListener(this);
        needleModeLabel = (TextView) findViewById(R.id.needle_mode_label);
        ((TextView) findViewById(R.id.enh_needle)).setOnClickListener(this);
        needleItems.add("Injection");
        needleItems.add("Anaesthesia");
        needleItems.add("Needle_Knife1");
        needleItems.add("Needle_Knife2");
        needleItems.add("Needle_Knife3");
        needleAdapter = new SelectionAdapter(this, needleItems);
        PickerView.setScrollView(scrollView = (MyScrollView) findViewById(R.id.main_scroll_view));
        PlayPickerView.setScrollView(scrollView);
        AppState.getInstance().callback = new PlaybackListener();
        AppState state = AppState.getInstance();
        state.imageCount = items.size();
        ButtonFragment.getInstance();
        MeasureTool.getInstance();
        PwexFragment.getInstance();
        AppConfig.init(this);
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        // All four fragments share one container; only the state fragment is shown, and
        // AppConfig.showFragment switches between them later.
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.main_btn_frame_lay, AppState.getInstance(), null);
        transaction.add(R.id.main_btn_frame_lay, ButtonFragment.getInstance(), null);
        transaction.add(R.id.main_btn_frame_lay, MeasureTool.getInstance(), null);
        transaction.add(R.id.main_btn_frame_lay, PwexFragment.getInstance(), null);
        transaction.show(AppState.getInstance());
        transaction.hide(ButtonFragment.getInstance());
        transaction.hide(MeasureTool.getInstance());
        transaction.hide(PwexFragment.getInstance());
        transaction.commitAllowingStateLoss();
        AppConfig.stateFragment = AppState.getInstance();
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
        (clockTimer = new Timer()).schedule(new ClockTimerTask(this), 0L, 1000L);

        PatientInfo info = new PatientInfo();
        patient = info;
        PrefStore patientStore = PrefStore.getInstance(null);
        info.id = patientStore.readString("PATIENT_ID", "");
        info.name = patientStore.readString("PATIENT_NAME", "");
        info.sex = patientStore.readInt(1, "PATIENT_SEX");
        // A missing date is stored as "0", and 0 or less gives the current date.
        Long birth = Long.parseLong(patientStore.readString("PATIENT_BIRTH", "0"));
        Date date = new Date();
        info.birthDate = birth.longValue() > 0L ? new Date(birth.longValue()) : date;
        Long lmp = Long.parseLong(patientStore.readString("PATIENT_LMP", "0"));
        Date date1 = new Date();
        info.lmpDate = lmp.longValue() > 0L ? new Date(lmp.longValue()) : date1;
        info.physicianName = patientStore.readString("PATIENT_PHYSICIAN_NAME", "");
        info.accession = patientStore.readString("PATIENT_ACCESSION_NUMBER", "");
        info.modality = patientStore.readString("PATIENT_MODALITY", "");
        info.bodyPart = patientStore.readString("PATIENT_BODY", "");
        patientNameLabel.setText(patient.name);
        patientIdLabel.setText(patient.id);
        copyView.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.INVISIBLE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Battery changes update batteryView through batteryReceiver.
        registerReceiver(batteryReceiver, filter);
        MyApplication.initialized = PrefStore.getInstance(this).readBoolean("MEASURE_MAGNIFY", true);
        // items are emptied, so AppConfig.hasItems starts false.
        items.clear();
        AppConfig.hasItems = items.size() > 0;
        (doubleViewButton = (ImageView) findViewById(R.id.btn_double_view)).setOnClickListener(this);
        if (doubleView) {
            doubleViewButton.setBackgroundResource(R.drawable.img_one);
        } else {
            doubleViewButton.setBackgroundResource(R.drawable.img_double);
        }
        if (orientation == 2) {
            doubleViewButton.setVisibility(View.GONE);
        } else {
            doubleViewButton.setVisibility(View.VISIBLE);
        }
        updateButtons();
        // When a device is already current, its description, presets and mode controls are set up
        // now instead of waiting for a preset change.
        if (DeviceManager.getInstance(null) != null) {
            ScanState.setMode(1);
            if (DeviceManager.getInstance(null).currentDevice != null) {
                TextView label = wifiLabel;
                if (ScanState.disabled) {
                    throw null;
                }
                label.setText(DeviceManager.getInstance(null).currentDevice.rawSpec);
                String preset = PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel());
                ArrayList<String> presets = PresetManager.getInstance(null).listPresets(ScanState.getProbeModel());
                if (presets != null && preset != null) {
                    examinations.clear();
                    examinations.addAll(presets);
                    examAdapter.notifyDataSetChanged();
                    examButton.setVisibility(View.VISIBLE);
                    examButton.setEnabled(true);
                    int identifier = getResources().getIdentifier(preset, "string", getPackageName());
                    examButton.setText(getResources().getString(identifier));
                    applyPreset(preset);
                } else {
                    examButton.setEnabled(false);
                    examButton.setVisibility(View.INVISIBLE);
                }
                // Devices with a date stamp or the legacy mode get the mode switch view in place
                // of the single B button.
                if (DeviceManager.getInstance(null).currentDevice.hasDateStamp()
                        || DeviceManager.getInstance(null).currentDevice.usesLegacyMode()) {
                    modeSwitchView.setVisibility(View.VISIBLE);
                    bModeButton.setVisibility(View.GONE);
                }
            }
        }
        // Every viewer singleton is made with this activity up front, and the empty viewer is
        // attached as a placeholder.
        NullViewer.getInstance(this);
        BaseView.attachView(imageArea, NullViewer.getInstance(this));
        DefaultViewer.getInstance(this, false, false);
        EnhanceViewer.getInstance(this, false, false);
        ColorViewer.getInstance(this, false, false);
        RawViewer.getInstance(this, false, false);
        PwViewer.getInstance(this, false, false);
        ColorExViewer.getInstance3(this, false, false);
        PwExViewer.getInstance(this, false, false);
        UltrasoundViewer.getInstance2(this, false, false);
        MultiViewHost.getInstance(this);
        // frameHandler must exist before the setup thread reads it.
        frameHandler = new FrameUpdateHandler();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                synchronized (viewLock) {
                    setupDevices(MainActivity.this);
                }
            }
        }).start();
        getWindow().setNavigationBarColor(Color.BLACK);
        DicomConfig.setScreenBrightness(this, 255);
        // After 40 ms, asks for any location permission not yet granted. If a GPS provider exists
        // but neither GPS nor network location is on, a prompt runs on the UI thread.
        new Thread() {
            @Override
            public final void run() {
                super.run();
                try {
                    Thread.sleep(40L);
                } catch (InterruptedException iex) {
                    iex.printStackTrace();
                }
                String[] permissions = new String[2];
                MainActivity activity = MainActivity.this;
                if (PermissionCompat.check(activity, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
                    permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
                }
                if (PermissionCompat.check(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                    permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;
                }
                if (permissions[0] != null || permissions[1] != null) {
                    PermissionRequester.request(111, activity, permissions);
                }
                LocationManager locationManager = (LocationManager) activity.getSystemService("location");
                List<String> allProviders;
                boolean hasGps;
                if (locationManager != null && (allProviders = locationManager.getAllProviders()) != null) {
                    hasGps = allProviders.contains("gps");
                } else {
                    hasGps = false;
                }
                if (hasGps) {
                    LocationManager manager = (LocationManager) activity.getSystemService("location");
                    boolean gpsEnabled = manager.isProviderEnabled("gps");
                    boolean networkEnabled = manager.isProviderEnabled("network");
                    if (!gpsEnabled && !networkEnabled) {
                        activity.runOnUiThread(new WifiPermissionPrompt(activity));
                    }
                }
            }
        }.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        synchronized (viewLock) {
            unregisterReceiver(batteryReceiver);

            UsbConnector usb = UsbConnector.getInstance(null);
            UsbConnector.UsbConnectionInfo connection = usb.connection;
            if (connection != null) {
                // The open USB connection is closed before the connector's fields are cleared.
                connection.connection.close();
            }
            usb.connection = null;
            usb.session = null;

            UsbConnector usb2 = UsbConnector.getInstance(null);
            UsbConnector.PermissionReceiver receiver = usb2.receiver;
            if (receiver != null) {
                usb2.context.unregisterReceiver(receiver);
            }
            UsbConnector.instance = null;
            usb2.context = null;

            if (DeviceManager.getInstance(null) != null) {
                if (DeviceManager.getInstance(null).session != null) {
                    DeviceManager.getInstance(null).session.stop();
                }

                DeviceManager deviceManager = DeviceManager.getInstance(null);
                DeviceManager.DeviceMonitor monitor = deviceManager.monitor;
                if (monitor != null) {
                    // The monitor is stopped by its flag and its UDP socket closed; closing the
                    // socket ends a receive that is waiting on it.
                    monitor.running = false;
                    DeviceManager.UdpListener listener = monitor.listener;
                    if (listener != null) {
                        listener.stopped = true;
                        DatagramSocket socket = listener.socket;
                        if (socket != null) {
                            socket.close();
                            listener.socket = null;
                        }
                        monitor.listener = null;
                    }
                    deviceManager.monitor = null;
                }
                ProfileBase session = deviceManager.session;
                if (session != null) {
                    session.stop();
                }
                DeviceManager.DeviceMonitor monitor2 = deviceManager.monitor;
                if (monitor2 != null) {
                    monitor2.running = false;
                    DeviceManager.UdpListener listener = monitor2.listener;
                    if (listener != null) {
                        listener.stopped = true;
                        DatagramSocket socket = listener.socket;
                        if (socket != null) {
                            socket.close();
                            listener.socket = null;
                        }
                        monitor2.listener = null;
                    }
                }

                ArrayList<Handler> handlers = DeviceManager.getInstance(null).handlers;
                if (handlers != null) {
                    handlers.clear();
                }
            }

            ObjectPool.getInstance(null);
            ObjectPool.instance = null;

            androidx.appcompat.widget.AppContextHolder.getInstance(null);
            androidx.appcompat.widget.AppContextHolder.instance = null;

            AppConfig.init(this);
            // Each fragment singleton is marked destroyed before its static instance is dropped,
            // so getInstance makes a new one next time.
            AppState.getInstance().destroyed = true;
            AppState.instance = null;
            ButtonFragment.getInstance().destroyed = true;
            ButtonFragment.instance = null;
            MeasureTool.getInstance().destroyed = true;
            MeasureTool.instance = null;
            PwexFragment.getInstance().destroyed = true;
            PwexFragment.instance = null;

            // Viewers are removed from the static container before their caches are cleared.
            imageArea.removeAllViews();

            HashMap defaultViewers = DefaultViewer.instances;
            if (defaultViewers != null) {
                defaultViewers.clear();
                DefaultViewer.instances = null;
            }
            HashMap enhanceViewers = EnhanceViewer.instances;
            if (enhanceViewers != null) {
                enhanceViewers.clear();
                EnhanceViewer.instances = null;
            }
            HashMap colorExViewers = ColorExViewer.viewers;
            if (colorExViewers != null) {
                colorExViewers.clear();
                ColorExViewer.viewers = null;
            }
            HashMap rawViewers = RawViewer.instances;
            if (rawViewers != null) {
                rawViewers.clear();
                RawViewer.instances = null;
            }
            HashMap pwExViewers = PwExViewer.instances;
            if (pwExViewers != null) {
                pwExViewers.clear();
                PwExViewer.instances = null;
            }
            HashMap ultrasoundViewers = UltrasoundViewer.viewers;
            if (ultrasoundViewers != null) {
                ultrasoundViewers.clear();
                UltrasoundViewer.viewers = null;
            }
        }
    }

    /**
     * Closes the login popup, switches the role to index and shows the password revise popup.
     * Index 102 hides the admin section; the operator section stays visible for both roles.
     */
    public final void showRevisePopup(int index) {
        if (loginPopup != null && loginPopup.isShowing()) {
            loginPopup.dismiss();
            loginPopup = null;
        }
        this.reviseCode = index;
        loginMethod = index;
        ObjectPool.getInstance(null).count = loginMethod;
        revisePasswordView = View.inflate(this, R.layout.revise_password_view, null);
        revisePopup = new PopupWindow(revisePasswordView, (int) (MyApplication.density * 400.0F),
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        boolean defaultAutoLogin = false;
        revisePopup.showAtLocation(imageArea, Gravity.CENTER, 0, 0);
        newAdminPassword = (EditText) revisePasswordView.findViewById(R.id.new_admin_password);
        sureAdminPassword = (EditText) revisePasswordView.findViewById(R.id.sure_admin_password);
        TextView adminRevise = (TextView) revisePasswordView.findViewById(R.id.admin_sure_revise);
        adminRevise.setOnClickListener(this);
        TextView adminCancel = (TextView) revisePasswordView.findViewById(R.id.admin_revise_cancel);
        adminCancel.setOnClickListener(this);
        newOperatorPassword = (EditText) revisePasswordView.findViewById(R.id.new_operator_password);
        sureOperatorPassword = (EditText) revisePasswordView.findViewById(R.id.sure_operator_password);
        TextView operatorRevise = (TextView) revisePasswordView.findViewById(R.id.operator_revise_sure);
        operatorRevise.setOnClickListener(this);
        TextView operatorCancel = (TextView) revisePasswordView.findViewById(R.id.operator_revise_cancel);
        operatorCancel.setOnClickListener(this);
        Switch reviseSwitch = (Switch) revisePasswordView.findViewById(R.id.revise_switch);
        reviseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoLogin = isChecked;
            }
        });
        TextView sure = (TextView) revisePasswordView.findViewById(R.id.revise_sure);
        sure.setOnClickListener(this);

        LinearLayout adminLy = (LinearLayout) revisePasswordView.findViewById(R.id.revise_admin_lay);
        LinearLayout operatorLy = (LinearLayout) revisePasswordView.findViewById(R.id.revise_operator_lay);
        PrefStore store = PrefStore.getInstance(null);
        // The switch starts from the admin auto-login flag and, for 102, the operator flag
        // replaces it; unreadable JSON leaves false.
        String userData = store.readString("LOGIN_ADMIN", "");
        try {
            defaultAutoLogin = new JSONObject(userData).getBoolean("auto_login");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (index == 102) {
            adminLy.setVisibility(View.GONE);
            userData = store.readString("LOGIN_OPERATOR", "");
            try {
                defaultAutoLogin = new JSONObject(userData).getBoolean("auto_login");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        autoLogin = defaultAutoLogin;
        reviseSwitch.setChecked(defaultAutoLogin);
    }

    /**
     * Applies the named preset of the current probe model. With ScanState.disabled it copies each
     * key present into ScanState or the session's colour settings and saves the name; otherwise it
     * passes the JSON to the session, updates the state fragment and sets model-specific modes.
     */
    public final void applyPreset(String name) {
        JSONObject root = PresetManager.getInstance(null).getPresetConfig(ScanState.getProbeModel(), name);
        if (ScanState.disabled) {
            if (root != null) {
                try {
                    // Every value is stored as a string and parsed with Integer.parseInt; absent
                    // or null keys are skipped and keep the current setting.
                    if (!root.isNull("gain")) {
                        int gain = Integer.parseInt(root.getString("gain"));
                        if (ScanState.disabled) {
                            throw null;
                        }
                        DeviceManager manager = DeviceManager.getInstance(null);
                        if (manager != null) {
                            ProfileBase base = manager.session;
                            if (base instanceof BaseDevice) {
                                ((BaseDevice) base).setPressureLevel(gain);
                            }
                        }
                    }
                    if (!root.isNull("zoom")) {
                        ScanState.setPalette(Integer.parseInt(root.getString("zoom")));
                    }
                    if (!root.isNull("harmonic")) {
                        ScanState.setInvert(Integer.parseInt(root.getString("harmonic")) == 1);
                    }
                    if (!root.isNull("dr")) {
                        ScanState.setDynamicRange(Integer.parseInt(root.getString("dr")));
                    }
                    // enhance sets the same dynamic range as dr and comes later, so when both are
                    // present enhance wins.
                    if (!root.isNull("enhance")) {
                        ScanState.setDynamicRange(Integer.parseInt(root.getString("enhance")));
                    }
                    if (!root.isNull("focus")) {
                        ScanState.setFocusDepth(Integer.parseInt(root.getString("focus")));
                    }
                    // Keys ENH_VGAIN_0 to ENH_VGAIN_7 set curve points 0 to 7.
                    if (!root.isNull("ENH_VGAIN_0")) {
                        ScanState.setCurveValue(0, Integer.parseInt(root.getString("ENH_VGAIN_0")));
                    }
                    if (!root.isNull("ENH_VGAIN_1")) {
                        ScanState.setCurveValue(1, Integer.parseInt(root.getString("ENH_VGAIN_1")));
                    }
                    if (!root.isNull("ENH_VGAIN_2")) {
                        ScanState.setCurveValue(2, Integer.parseInt(root.getString("ENH_VGAIN_2")));
                    }
                    if (!root.isNull("ENH_VGAIN_3")) {
                        ScanState.setCurveValue(3, Integer.parseInt(root.getString("ENH_VGAIN_3")));
                    }
                    if (!root.isNull("ENH_VGAIN_4")) {
                        ScanState.setCurveValue(4, Integer.parseInt(root.getString("ENH_VGAIN_4")));
                    }
                    if (!root.isNull("ENH_VGAIN_5")) {
                        ScanState.setCurveValue(5, Integer.parseInt(root.getString("ENH_VGAIN_5")));
                    }
                    if (!root.isNull("ENH_VGAIN_6")) {
                        ScanState.setCurveValue(6, Integer.parseInt(root.getString("ENH_VGAIN_6")));
                    }
                    if (!root.isNull("ENH_VGAIN_7")) {
                        ScanState.setCurveValue(7, Integer.parseInt(root.getString("ENH_VGAIN_7")));
                    }
                    // The colour filters and the colour box lines go into the session's colour
                    // gate, the PA flag to a PA session.
                    if (!root.isNull("enablePA")) {
                        String enablePA = root.getString("enablePA");
                        if (ScanState.disabled) {
                            throw null;
                        }
                        ProfileBase session = DeviceManager.getInstance(null).session;
                        if (session instanceof AutoModeAircraft) {
                            ((AutoModeAircraft) session).setPaEnabled("1".equals(enablePA) || Boolean.parseBoolean(enablePA));
                        }
                    }
                    if (!root.isNull("bc_darkPassFilter")) {
                        int threshold = Integer.parseInt(root.getString("bc_darkPassFilter"));
                        if (ScanState.disabled) {
                            throw null;
                        }
                        ProfileBase session = DeviceManager.getInstance(null).session;
                        if (session instanceof BaseDevice) {
                            ((BaseDevice) session).builder.threshold = (byte) threshold;
                        }
                    }
                    if (!root.isNull("bc_simplify")) {
                        int persistence = Integer.parseInt(root.getString("bc_simplify"));
                        if (ScanState.disabled) {
                            throw null;
                        }
                        ProfileBase session = DeviceManager.getInstance(null).session;
                        if (session instanceof BaseDevice) {
                            ((BaseDevice) session).builder.persistence = (byte) persistence;
                        }
                    }
                    if (!root.isNull("bc_PRF")) {
                        ScanState.setColorPrf(Integer.parseInt(root.getString("bc_PRF")));
                    }
                    if (!root.isNull("bd_PRF")) {
                        ScanState.setPwPrf(Integer.parseInt(root.getString("bd_PRF")));
                    }
                    if (!root.isNull("bc_WF")) {
                        ScanState.setColorWallFilter(Integer.parseInt(root.getString("bc_WF")));
                    }
                    if (!root.isNull("COLOR_BC_VOLUME") && !root.isNull("COLOR_BC_START_POINT")) {
                        int volume = Integer.parseInt(root.getString("COLOR_BC_VOLUME"));
                        int startPoint = Integer.parseInt(root.getString("COLOR_BC_START_POINT"));
                        // The range runs from the start point to start plus volume: start 20 and
                        // volume 60 give 20 to 80.
                        ScanState.setColorRange(startPoint, volume + startPoint);
                    }
                    if (!root.isNull("bc_gain")) {
                        ScanState.setColorGain(Integer.parseInt(root.getString("bc_gain")));
                    }
                    if (!root.isNull("COLOR_BC_LINE_START") && !root.isNull("COLOR_BC_LINE_END")) {
                        int lineStart = Integer.parseInt(root.getString("COLOR_BC_LINE_START"));
                        int lineEnd = Integer.parseInt(root.getString("COLOR_BC_LINE_END"));
                        if (ScanState.disabled) {
                            throw null;
                        }
                        ProfileBase session = DeviceManager.getInstance(null).session;
                        if (session instanceof BaseDevice) {
                            ((BaseDevice) session).builder.left = (byte) lineStart;
                            ((BaseDevice) session).builder.right = (byte) lineEnd;
                        }
                    }
                    if (!root.isNull("COLOR_BC_STEER_INDEX")) {
                        ScanState.setColorSteer(Integer.parseInt(root.getString("COLOR_BC_STEER_INDEX")));
                    }
                    if (!root.isNull("COLOR_BD_STEER_INDEX")) {
                        ScanState.setPwSteer(Integer.parseInt(root.getString("COLOR_BD_STEER_INDEX")));
                    }
                    if (!root.isNull("COLOR_BD_START_POINT")) {
                        ScanState.setGateStart(Integer.parseInt(root.getString("COLOR_BD_START_POINT")));
                    }
                    if (!root.isNull("COLOR_BD_LINE_POS")) {
                        ScanState.setLineIndex(Integer.parseInt(root.getString("COLOR_BD_LINE_POS")));
                    }
                    if (!root.isNull("COLOR_BD_GAIN")) {
                        ScanState.setPwGain(Integer.parseInt(root.getString("COLOR_BD_GAIN")));
                    }
                    if (!root.isNull("bd_angle")) {
                        ScanState.setSteeringAngle(Integer.parseInt(root.getString("bd_angle")));
                    }
                    if (!root.isNull("COLOR_BD_VOLUME_INDEX")) {
                        ScanState.setPwVolume(Integer.parseInt(root.getString("COLOR_BD_VOLUME_INDEX")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PresetManager.getInstance(null).savePreset(ScanState.getProbeModel(), name);
        } else {
            // Without a preset JSON or a session nothing is applied or saved.
            DeviceSettings settings = DeviceManager.getInstance(null).currentDevice;
            ProfileBase base = DeviceManager.getInstance(null).session;
            if (root != null && base != null) {
                // B-line display is switched off for every preset except lung.
                if (!name.equals("lung")) {
                    USImageView.setEnableBLine(false);
                }

                PresetManager.getInstance(null).savePreset(settings.getModel(), name);

                // The session applies the whole JSON before the state fragment refreshes and shows
                // the name.
                base.applyJson(root);

                AppConfig.stateFragment.refresh();
                AppConfig.stateFragment.setExamination(name);
                String model = DeviceManager.getInstance(null).currentDevice.model;
                if (model == null) {
                    return;
                }
                // For these model prefixes the probeType key decides the session's mode or level;
                // with no probeType the mode or level is 0.
                if (model.startsWith("KX-1CT") || model.startsWith("UX-1C")) {
                    if (base instanceof UsbDevice2) {
                        AutoModeAircraft device = (AutoModeAircraft) base;
                        if (root.isNull("probeType")) {
                            device.setMode(0);
                            return;
                        }
                        String probeType;
                        try {
                            probeType = root.getString("probeType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            probeType = null;
                        }
                        if (probeType != null && probeType.equals(" Line")) {
                            device.setMode(1);
                            return;
                        }
                        // Cardiac enables PA and any other preset disables it.
                        if (name.equals("cardiac")) {
                            device.setPaEnabled(true);
                        } else {
                            device.setPaEnabled(false);
                        }
                    } else {
                        ModemHandler handler = (ModemHandler) base;
                        int level;
                        if (!root.isNull("probeType")) {
                            String probeType;
                            try {
                                probeType = root.getString("probeType");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                probeType = null;
                            }
                            if (probeType == null || !probeType.equals("Line")) {
                                return;
                            }
                            level = 1;
                        } else {
                            level = 0;
                        }
                        handler.setLevel(level);
                    }
                }
            }
        }
    }

    /**
     * true replaces any running countdown, stopping the old one by its flag, with a new 15-minute
     * one; false stops it.
     */
    public final void setIdleWatch(boolean running) {
        if (running) {
            if (idleTimer != null) {
                idleTimer.running = false;
            }
            idleTimer = new IdleTimerThread();
            idleTimer.start();
        } else {
            if (idleTimer != null) {
                idleTimer.running = false;
                idleTimer = null;
            }
        }
    }

    /**
     * Sets the defaults and builds uiHandler and batteryReceiver; both are final, so they exist
     * before onCreate.
     */
    public MainActivity() {
        Color.argb(20, 0, 0, 255);
        Color.argb(33, 0, 0, 255);
        Color.argb(26, 0, 255, 0);
        Color.argb(50, 0, 255, 0);
        brightness = -1.0F;
        pinging = false;
        loginCode = 101;
        needleItems = new ArrayList<>();
        gainTouchStart = 0.0F;
        gainTouchStep = 80;
        zoomTouchStart = 0.0F;
        uiHandler = new MainHandler() {
            @Override
            public final void handleMessage(Message message) {
                super.handleMessage(message);
                MainActivity activity = MainActivity.this;
                switch (message.what) {
                    // Steps one frame back while frozen; at index 0 nothing changes.
                    case 8193: {
                        if (activity.live) {
                            return;
                        }
                        if (activity.currentIndex > 0) {
                            activity.currentIndex--;
                            FrameContext item = activity.items.get(activity.currentIndex);
                            showItem(activity, activity.items.size(), activity.currentIndex, false);
                            BaseView.current.setMode(2);
                        }
                        break;
                    }
                    // Steps one frame forward while frozen; the last index stops it.
                    case 8194: {
                        if (activity.live) {
                            return;
                        }
                        if (activity.currentIndex < activity.items.size() - 1) {
                            activity.currentIndex++;
                            FrameContext item = activity.items.get(activity.currentIndex);
                            showItem(activity, activity.items.size(), activity.currentIndex, false);
                            BaseView.current.setMode(2);
                        }
                        break;
                    }
                    // Selects the left view of the multi-view host. While live, a change of view
                    // clears items and, for a raw or pw viewer, its history or probe settings.
                    case 8196: {
                        if (BaseView.current != MultiViewHost.getInstance(null)) {
                            return;
                        }
                        if (activity.live && MultiViewHost.getInstance(null).mode != 0) {
                            activity.items.clear();
                            if (MultiViewHost.getInstance(null).activeViewer instanceof RawViewer) {
                                PageHistory.instance.frames.clear();
                            }
                            if (MultiViewHost.getInstance(null).activeViewer instanceof PwViewer) {
                                ProbeConfig.instance.reset();
                            }
                        }
                        MultiViewHost.getInstance(null).selectView(0);
                        AppState.getInstance().updateView(BaseView.current);
                        return;
                    }
                    // Selects the right view, with the same clearing as 8196.
                    case 8197: {
                        if (BaseView.current != MultiViewHost.getInstance(null)) {
                            return;
                        }
                        if (activity.live && MultiViewHost.getInstance(null).mode != 1) {
                            activity.items.clear();
                            if (MultiViewHost.getInstance(null).activeViewer instanceof RawViewer) {
                                PageHistory.instance.frames.clear();
                            }
                            if (MultiViewHost.getInstance(null).activeViewer instanceof PwViewer) {
                                ProbeConfig.instance.reset();
                            }
                        }
                        MultiViewHost.getInstance(null).selectView(1);
                        AppState.getInstance().updateView(BaseView.current);
                        return;
                    }
                    // Shows the frame at image_index when in range. Only with update_pick set does
                    // it fall through to the cine index update below.
                    case 10001: {
                        Bundle bundle = message.getData();
                        int position = bundle.getInt("image_index");
                        if (position > activity.items.size() - 1) {
                            return;
                        }
                        boolean openAudio = bundle.getBoolean("open_audio");
                        ArrayList<FrameContext> list = activity.items;
                        FrameContext frame = list.get(position);
                        showItem(activity, list.size(), position, openAudio);
                        BaseView.current.setMode(2);
                        if (!bundle.getBoolean("update_pick")) {
                            return;
                        }
                        break;
                    }
                    case 10002: {
                        // Puts the current viewer into mode 0.
                        BaseView.current.setMode(0);
                        return;
                    }
                    case 10009: {
                        // Sent by IdleTimerThread after 15 idle minutes; the screen may then turn
                        // off.
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        return;
                    }
                    case 10010: {
                        // Rewrites the time label with the current day.
                        Date now = new Date();
                        DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                        activity.timeLabel.setText(dateFormatter.format(now));
                        return;
                    }
                    case 10014: {
                        // The loading popup is closed first, whether or not the watchdog did so
                        // already.
                        if (activity.loadingPopup != null) {
                            activity.loadingPopup.dismiss();
                            activity.loadingPopup = null;
                        }
                        PingTool.PingResult result = (PingTool.PingResult) message.obj;
                        // Exit status 0 always counts as success; a non-zero status fails only
                        // when the output is empty or reports 100% packet loss.
                        boolean success = true;
                        if (result.status != 0) {
                            if (result.output.isEmpty() || result.output.indexOf("100% packet loss") != -1) {
                                success = false;
                            }
                        }

                        activity.uploadSuccessView = View.inflate(activity, R.layout.upload_success_view, null);
                        activity.uploadPopup = new PopupWindow(activity.uploadSuccessView,
                                (int) (MyApplication.density * 200.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        activity.uploadPopup.showAtLocation(imageArea, Gravity.CENTER, 0, 0);
                        ImageView successIv = (ImageView) activity.uploadSuccessView.findViewById(R.id.upload_success_img);
                        TextView successTx = (TextView) activity.uploadSuccessView.findViewById(R.id.upload_success_tx);
                        String fragment;
                        if (success) {
                            successIv.setImageResource(R.drawable.ic_success);
                            fragment = result.output;
                            // The text after the last "---" is shown, which in ping output is the
                            // statistics summary.
                            fragment = fragment.substring(fragment.lastIndexOf("---") + 3);
                        } else {
                            successIv.setImageResource(R.drawable.ic_icon_failure);
                            fragment = activity.getResources().getString(R.string.ping_failure) + " " + result.address;
                        }
                        successTx.setText(fragment);
                        activity.pinging = false;

                        // The result popup closes itself after 2 s through message 10015.
                        new Thread() {
                            @Override
                            public final void run() {
                                super.run();
                                try {
                                    Thread.sleep(2000L);
                                } catch (InterruptedException iex) {
                                    iex.printStackTrace();
                                }
                                Message message = new Message();
                                message.what = 10015;
                                uiHandler.sendMessage(message);
                            }
                        }.start();
                        return;
                    }
                    case 10015: {
                        if (activity.uploadPopup != null) {
                            activity.uploadPopup.dismiss();
                            activity.uploadPopup = null;
                        }
                        return;
                    }
                    case 10016: {
                        if (activity.loadingPopup != null) {
                            activity.loadingPopup.dismiss();
                            activity.loadingPopup = null;
                        }
                        return;
                    }
                    case 10017: {
                        // Shows the last frame with audio on and puts the viewer into mode 1.
                        showItem(activity, activity.items.size(), activity.items.size() - 1, true);
                        BaseView.current.setMode(1);
                        return;
                    }
                    default:
                        return;
                }
                // Reached only by the cases that break: 8193, 8194 and 10001 with update_pick.
                AppState.getInstance().setIndex(activity.currentIndex);
            }
        };
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // Percent from level and scale with integer division: 45 of 50 gives 90; a
                    // missing scale counts as 100.
                    int level = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
                    int plugged = intent.getIntExtra("plugged", -1);
                    batteryView.setPower(level);
                    batteryView.setPlugged(plugged);
                }
            }
        };
        lastBackTime = 0L;
        idleTimer = null;
        requestedLogin = 101;
        pendingLogin = false;
        reviseCode = 101;
    }

    /**
     * Sets the freeze and mode buttons from connected, live and busy in that order; busy comes
     * last so it disables them whatever the other two set. Every call also hides copyView and
     * videoView.
     */
    public final void updateButtons() {
        if (connected) {
            freezeLayout.setAlpha(1.0F);
            freezeLayout.setEnabled(true);
            fullFreezeButton.setAlpha(1.0F);
            fullFreezeButton.setEnabled(true);
        } else {
            freezeLayout.setAlpha(0.5F);
            freezeLayout.setEnabled(false);
            fullFreezeButton.setAlpha(0.5F);
            fullFreezeButton.setEnabled(false);
        }
        if (live) {
            freezeLayout.setBackgroundResource(R.color.freeze_live_color);
            fullFreezeButton.setImageResource(R.drawable.freeze_live);
            modeSwitchView.setClickable(true);
            bModeButton.setEnabled(true);
            bModeButton0.setEnabled(true);
            bModeButton1.setEnabled(true);
            colorModeButton0.setEnabled(true);
            colorModeButton1.setEnabled(true);
            pwModeButton0.setEnabled(true);
            pwModeButton1.setEnabled(true);
            settingButton.setEnabled(false);
            patientButton.setEnabled(false);
            doubleViewButton.setAlpha(1.0F);
            doubleViewButton.setEnabled(true);
        } else {
            freezeLayout.setBackgroundResource(R.color.freeze_color);
            fullFreezeButton.setImageResource(R.drawable.freeze);
            modeSwitchView.setClickable(false);
            bModeButton.setEnabled(false);
            bModeButton0.setEnabled(false);
            bModeButton1.setEnabled(false);
            colorModeButton0.setEnabled(false);
            colorModeButton1.setEnabled(false);
            pwModeButton0.setEnabled(false);
            pwModeButton1.setEnabled(false);
            settingButton.setEnabled(true);
            patientButton.setEnabled(true);
            doubleViewButton.setAlpha(0.5F);
            doubleViewButton.setEnabled(false);
        }
        if (busy) {
            freezeLayout.setAlpha(0.5F);
            freezeLayout.setEnabled(false);
            fullFreezeButton.setAlpha(0.5F);
            fullFreezeButton.setEnabled(false);
            bModeButton.setEnabled(false);
            bModeButton0.setEnabled(false);
            bModeButton1.setEnabled(false);
            colorModeButton0.setEnabled(false);
            colorModeButton1.setEnabled(false);
            pwModeButton0.setEnabled(false);
            pwModeButton1.setEnabled(false);
        }
        copyView.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 1000 ms moves the task to the back; the time is recorded on
            // every press, so presses 600 ms apart send it back.
            if (System.currentTimeMillis() - lastBackTime < 1000L) {
                moveTaskToBack(false);
                lastBackTime = 0L;
            } else {
                String exit = getResources().getString(R.string.again_exit);
                Toast.makeText(this, exit, Toast.LENGTH_SHORT).show();
            }
            lastBackTime = System.currentTimeMillis();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rereads the orientation; only when orientationChanged is set does it empty the image area,
     * request the matching orientation and attach the empty viewer.
     */
    @Override
    public final void onResume() {
        super.onResume();
        orientation = PrefStore.getInstance(this).readInt(0, "Orientation");

        if (orientationChanged) {
            if (imageArea != null) {
                imageArea.removeAllViews();
            }

            // Portrait also turns double view off.
            if (orientation == 2) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                doubleView = false;
            } else if (orientation == 1) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            orientationChanged = false;
            BaseView.attachView(imageArea, NullViewer.getInstance(this));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        copyView.setVisibility(View.INVISIBLE);
        videoView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the password popup for the role method (101 admin, otherwise operator), replacing any
     * login popup already shown, and records the role for login_sure.
     */
    public final void requestLogin(int method) {
        this.requestedLogin = method;
        loginCode = method;
        if (loginPopup != null && loginPopup.isShowing()) {
            loginPopup.dismiss();
            loginPopup = null;
        }
        View loginView = View.inflate(this, R.layout.admin_password_view, null);
        loginPopup = new PopupWindow(loginView, (int) (MyApplication.density * 300.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        loginPopup.showAtLocation(imageArea, Gravity.CENTER, 0, 0);
        TextView title = (TextView) loginView.findViewById(R.id.login_title);
        loginPasswordInput = (EditText) loginView.findViewById(R.id.login_password_input);
        Switch loginSwitch = (Switch) loginView.findViewById(R.id.login_switch);
        loginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoLogin = isChecked;
            }
        });
        ((TextView) loginView.findViewById(R.id.login_cancel)).setOnClickListener(this);
        ((TextView) loginView.findViewById(R.id.login_sure)).setOnClickListener(this);
        // The switch starts from the stored auto-login flag of the requested role.
        boolean storedAutoLogin = false;
        try {
            storedAutoLogin = new JSONObject(PrefStore.getInstance(null)
                    .readString(method == 101 ? "LOGIN_ADMIN" : "LOGIN_OPERATOR", "")).getBoolean("auto_login");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The title names the role the password is asked for.
        title.setText(method == 101 ? "管理员密码" : "操作员密码");
        autoLogin = storedAutoLogin;
        loginSwitch.setChecked(storedAutoLogin);
    }

    // Frames per second from the median interval of the middle half of the frames.
    public final int computeFrameRate() {
        ArrayList<Integer> intervals = new ArrayList<>();
        ArrayList<FrameContext> list = items;
        int next;
        // Intervals span the middle half: 8 items give i from 2 to 5, so 4 intervals between items
        // 2 to 6.
        for (int i = list.size() / 4; i < list.size() * 3 / 4; i = next) {
            next = i + 1;
            intervals.add((int) (list.get(next).source.timestamp.getTime() - list.get(i).source.timestamp.getTime()));
        }
        // Fewer than 2 items leave no interval, and the frame rate is then not known (0).
        if (intervals.isEmpty()) {
            return 0;
        }
        int middle = intervals.size() / 2;
        Collections.sort(intervals);
        int median;
        // An even count averages the two middle values with integer division: sorted 30, 32, 34,
        // 40 gives 33.
        if (intervals.size() % 2 == 0) {
            int upper = intervals.get(middle);
            middle--;
            median = (intervals.get(middle) + upper) / 2;
        } else {
            median = intervals.get(middle);
        }
        // The result is whole frames per second from a millisecond interval. For example, a 33 ms
        // median gives 1000/33 = 30. A median of 0, from equal timestamps, gives 0 (not known).
        return median > 0 ? 1000 / median : 0;
    }

    /**
     * Waits 1.5 s and then sets mode 5 unless cancelled meanwhile; showItem and ModeSwitchListener
     * cancel it through the flag.
     */
    public static final class DelayedAction extends Thread {
        public boolean cancelled;

        public DelayedAction() {
            super();
            cancelled = false;
        }

        @Override
        public final void run() {
            super.run();
            try {
                Thread.sleep(1500L);
            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }

            if (!cancelled) {
                ScanState.setMode(5);
            }
        }
    }

    /**
     * Runs when the preset store changes: resets the viewer, refills the examination list for the
     * probe model and applies the current preset, or hides the button when no presets exist.
     */
    public final class ProfileStoreListener implements PresetManager.Listener {
        @Override
        public final void onPresetChanged() {
            if (displayView != null) {
                displayView.reset();
            }

            String name = PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel());
            ArrayList<String> levels = PresetManager.getInstance(null).listPresets(ScanState.getProbeModel());

            if (levels == null || name == null) {
                examButton.setEnabled(false);
                examButton.setVisibility(View.INVISIBLE);
            } else {
                examinations.clear();
                examinations.addAll(levels);
                examAdapter.notifyDataSetChanged();
                examButton.setVisibility(View.VISIBLE);
                examButton.setEnabled(true);
                int resId = getResources().getIdentifier(name, "string", getPackageName());
                String key = getResources().getString(resId);
                examButton.setText(key);

                applyPreset(name);
            }
        }
    }

    /**
     * Handles mode switches only while live. Positions 0 and 3 select B, 1 and 4 colour, 2 and 5
     * pw; any other position only reapplies the preset. Position 4, for example, sets ScanState
     * mode 3 and currentMode 3.
     */
    public final class ModeSwitchListener implements Image3DSwitchView.OnImageSwitchListener {
        @Override
        public final void onModeSwitched(int mode) {
            if (!live) {
                return;
            }
            bModeOn = true;
            ScanState.frozen = false;
            if (delayedAction != null) {
                delayedAction.cancelled = true;
                delayedAction = null;
            }
            switch (mode) {
                case 0:
                case 3: {
                    ScanState.setMode(1);
                    AppConfig.showFragment(ButtonFragment.getInstance());
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.b_image);
                    bModeButton0.setImageBitmap(bitmap);
                    bModeButton1.setImageBitmap(bitmap);
                    currentMode = 1;
                    break;
                }
                case 1:
                case 4: {
                    ScanState.setMode(3);
                    AppConfig.showFragment(MeasureTool.getInstance());
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mode_c);
                    colorModeButton0.setImageBitmap(bitmap);
                    colorModeButton1.setImageBitmap(bitmap);
                    currentMode = 3;
                    break;
                }
                case 2:
                case 5: {
                    ScanState.setMode(5);
                    currentMode = 5;
                    gainBottomLayout.setVisibility(View.VISIBLE);
                    AppConfig.showFragment(PwexFragment.getInstance());
                    applyPreset(PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel()));
                    return;
                }
                default: {
                    applyPreset(PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel()));
                    return;
                }
            }
            // B and colour share this tail: the gain bar is hidden, kept colour and power records
            // dropped, and the current preset reapplied.
            gainBottomLayout.setVisibility(View.GONE);
            colorRecord = null;
            powerRecord = null;

            applyPreset(PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel()));
        }
    }

    /**
     * Set as the state fragment's callback in onCreate.
     */
    public final class PlaybackListener implements AppState.Callback {
        @Override
        public final void onIndexChanged(int index) {
            // The cine panel's frame becomes the current one, so stepping (8193/8194) goes on
            // from it.
            if (index >= 0 && index < items.size()) {
                currentIndex = index;
            }
        }
    }

    /**
     * Registered in DeviceManager.handlers by setupDevices and holds the activity for its message
     * handling.
     */
    public final class FrameUpdateHandler extends MainMessageHandler {
        public final MainActivity mainActivity = MainActivity.this;
    }

    /**
     * Given to the video exporter as its activity reference while recording.
     */
    public final class VideoRecordListener {
        public final MainActivity activity = MainActivity.this;
    }

    /**
     * The type of uiHandler, which the viewers are given to post their step and side messages.
     */
    public static class MainHandler extends Handler {
    }

    /**
     * Counts up to 900 one-second sleeps (15 minutes). If still running afterwards it sends 10009;
     * clearing running ends the loop within a second and sends nothing.
     */
    public final class IdleTimerThread extends Thread {
        public boolean running;

        public IdleTimerThread() {
            super();
            running = true;
        }

        @Override
        public final void run() {
            for (int i = 0; running && i < 900; i++) {
                try {
                    Thread.sleep(1000L);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (running) {
                Message message = new Message();
                message.what = 10009;
                uiHandler.sendMessage(message);
            }
        }
    }
}
