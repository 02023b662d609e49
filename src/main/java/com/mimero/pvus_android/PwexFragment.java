/*
 * Inflates a control panel for Doppler scan settings. Its taps and picker selections change shared
 * static state in ScanState, PresetManager and BaseView, then rewrite the panel's own labels.
 * createView must run first, because refresh, refreshMode and onClick all use the views it stores
 * in fields. refresh redraws the labels and pickers from ScanState and picks a legacy or
 * non-legacy layout from the current device. refreshMode re-clamps the PRF index when the preset
 * changes, and onClick dispatches on the tapped view's id. After most changes the active BaseView
 * is redrawn by hand, but only when BaseView.autoUpdate is false.
 */
package com.mimero.pvus_android;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.MultiViewHost;

import app.device.BaseDevice;
import app.device.ColorSettings;
import app.device.DeviceManager;
import app.device.DeviceSettings;
import app.frame.AppConfig;
import app.frame.ScanState;
import preset.PresetManager;
import app.viewer.PwExViewer;
import app.viewer.PwViewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the createView, refresh and refreshMode hooks of AppConfig, and handles clicks on its
 * own panel views.
 */
public class PwexFragment extends AppConfig implements View.OnClickListener {

    /**
     * These three rows are kept as fields because refresh and refreshMode change their visibility
     * or enabled state after inflation.
     */
    public LinearLayout steerLayout, prfLayout, flowLayout;
    public TextView volumeText, steerText, prfText, flowOnText;
    public PickerView angePicker, gainPicker;
    /**
     * Shared instance created lazily by getInstance; it is public, so other code can also read or
     * replace it.
     */
    public static PwexFragment instance;
    /**
     * Flow toggle state, written by refresh, refreshMode and the flow button and mirrored into
     * PresetManager.flowEnabled; the PRF button reads it to choose the 4..7 cycle instead of 0..3.
     */
    public boolean flowOn = false;

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflates with attachToRoot false, so the caller is the one that adds the returned view
        // to the container.
        View v = inflater.inflate(R.layout.fragment_pwex_button, container, false);
        LinearLayout volumeLayout = v.findViewById(R.id.pwex_fragment_volume);
        volumeLayout.setOnClickListener(this);
        steerLayout = v.findViewById(R.id.pwex_fragment_steer);
        steerLayout.setOnClickListener(this);
        prfLayout = v.findViewById(R.id.pwex_fragment_prf);
        prfLayout.setOnClickListener(this);
        // The volume and baseline rows stay local because they only need a click listener, unlike
        // the rows stored in fields.
        LinearLayout baseLinelayout = v.findViewById(R.id.pwex_fragment_baseline);
        baseLinelayout.setOnClickListener(this);
        flowLayout = v.findViewById(R.id.pwex_fragment_flow);
        flowLayout.setOnClickListener(this);
        volumeText = v.findViewById(R.id.pwex_fragment_volume_value);
        steerText = v.findViewById(R.id.pwex_fragment_steer_value);
        prfText = v.findViewById(R.id.pwex_fragment_prf_value);
        flowOnText = v.findViewById(R.id.pwex_fragment_flow_on);
        ImageView depthAddButton = v.findViewById(R.id.pwex_fragment_depth_add);
        depthAddButton.setOnClickListener(this);
        ImageView minusLayout = v.findViewById(R.id.pwex_fragment_depth_minus);
        minusLayout.setOnClickListener(this);
        // The two angle buttons are never touched again, so they are not kept in fields.
        v.findViewById(R.id.pwex_fragment_angle).setOnClickListener(this);
        v.findViewById(R.id.pwex_fragment_angle_e).setOnClickListener(this);

        angePicker = v.findViewById(R.id.pwex_fragment_angle_pick);
        // Builds 35 labels from -85 to 85 in steps of 5, matching the wrap limits used by the
        // angle button in onClick.
        ArrayList<String> anglelist = new ArrayList<>();
        for (int i = -85; i <= 85; i += 5)
            anglelist.add(i + "");
        // Multiplying by scaledDensity makes 14 a scaled-pixel size rather than raw pixels.
        angePicker.setTextSize(14 * MyApplication.scaledDensity);
        angePicker.setData(anglelist);
        angePicker.setOnSelectListener(new AngleSelectListener());
        gainPicker = v.findViewById(R.id.pwex_fragment_gain_pic);
        ArrayList<String> gainList = new ArrayList<>();
        // Holds gain labels 0..99 at first; refresh replaces this list with 0..199 in non-legacy
        // mode.
        for (int i = 0; i < 100; i++)
            gainList.add(i + "");
        gainPicker.setData(gainList);
        gainPicker.setOnSelectListener(new GainSelectListener());
        return v;
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances; later calls return the
     * same object.
     */
    public static synchronized PwexFragment getInstance() {
        if (instance == null) {
            instance = new PwexFragment();
        }
        return instance;
    }

    @Override
    public final void refresh() {
        // Callers must not call refresh while ScanState.disabled is set, because it throws
        // NullPointerException instead of redrawing.
        if (ScanState.disabled) {
            throw new NullPointerException();
        } else {
            DeviceManager dev = DeviceManager.getInstance(null);
            DeviceSettings set = dev.currentDevice;
            // With no current device the flag stays false, so a null device takes the non-legacy
            // branch.
            boolean isLegacyMode = false;
            if (set != null)
                isLegacyMode = set.usesLegacyMode();
            if (isLegacyMode) {
                prfLayout.setVisibility(View.VISIBLE);
                volumeText.setText(ScanState.getDepthMm() + "mm");
                steerText.setText(ScanState.getOrientation() + "");
                angePicker.setSelected(ScanState.getAngle());
                // Converts the probe-adjusted line level of the raw PRF index into thousands for
                // the label, so an adjusted value of 2500 shows as "2.5K".
                float prf = ScanState.adjustForProbe(ScanState.getLineLevel(ScanState.getRawDepth())) / 1000f;
                prfText.setText(prf + "K");
                // The flow row appears only for the "VesselFlow" preset, and only when the mode is
                // above 4 or the probe name starts with "UL-1E". PRF indexes 0..3 then mean flow
                // off and 4..7 mean flow on, and PresetManager.flowEnabled is kept in step.
                if ((ScanState.getMode() > 4 || ScanState.getProbeName().startsWith("UL-1E")) && PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel()).equals("VesselFlow")) {
                    if (ScanState.getRawDepth() < 4) {
                        flowOn = false;
                        flowOnText.setBackground(null);
                        flowOnText.setText(getContext().getString(R.string.switch_off));
                        PresetManager.getInstance(null).flowEnabled = false;
                    } else {
                        flowOn = true;
                        flowOnText.setBackgroundResource(R.drawable.bg_shape_black_stroke);
                        flowOnText.setText(getContext().getString(R.string.switch_on));
                        PresetManager.getInstance(null).flowEnabled = true;
                    }
                    flowLayout.setVisibility(View.VISIBLE);
                } else {
                    flowLayout.setVisibility(View.GONE);
                }
                // Modes 0 and 1 dim the steer row to half opacity and ignore its taps.
                if (ScanState.getMode() < 2) {
                    steerLayout.setAlpha(0.5f);
                    steerLayout.setEnabled(false);
                } else {
                    steerLayout.setAlpha(1f);
                    steerLayout.setEnabled(true);
                }
                angePicker.setSelected(ScanState.getAngle());
            } else {
                prfLayout.setVisibility(View.GONE);
                flowLayout.setVisibility(View.GONE);
                volumeText.setText(ScanState.getDepthMm() + "mm");
                steerText.setText(ScanState.getOrientation() + "");
                angePicker.setSelected(ScanState.getAngle());
                // Non-legacy mode rebuilds the gain list with 200 entries on every refresh and
                // hides the PRF and flow rows.
                ArrayList<String> gainList = new ArrayList<>();
                for (int i = 0; i < 200; i++)
                    gainList.add(i + "");
                gainPicker.setData(gainList);
            }
            // Both branches finish by selecting the stored quality on the gain picker.
            gainPicker.setSelected(ScanState.getQuality());
        }
    }

    @Override
    public final void refreshMode(String probeModel) {
        // Only mode 8 or a "UL-1E" probe changes the PRF here. "VesselFlow" caps the index at 3
        // and forces flow off. Other presets shift indexes 4..7 down by 4, so 6 becomes 2, and
        // hide the flow row.
        int mode;
        if (ScanState.getMode() == 8 || ScanState.getProbeName().startsWith("UL-1E")) {
            mode = ScanState.getRawDepth();
            if (probeModel.equals("VesselFlow")) {
                if (mode >= 4)
                    mode = 3;
                flowLayout.setVisibility(View.VISIBLE);
                flowOn = false;
                flowOnText.setBackground(null);
                flowOnText.setText(getContext().getString(R.string.switch_off));
                PresetManager.getInstance(null).flowEnabled = false;
            } else {
                if (mode >= 4)
                    mode = mode - 4;
                flowLayout.setVisibility(View.GONE);
            }
            ScanState.setPwPrf(mode);
            float prf = ScanState.adjustForProbe(ScanState.getLineLevel(ScanState.getRawDepth())) / 1000f;
            prfText.setText(prf + "K");
        } else {
            // Other modes only hide the flow row and leave the PRF index as it is.
            flowLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwex_fragment_prf: {
                int depth;
                // Picks the PRF cycle. Mode 8 with a "PA-3C" model walks all eight indexes, so 7
                // wraps to 0. With flow on under "VesselFlow", the cycle stays inside 4..7: 7
                // gives 0, which is lifted to 4, and 5 gives 6. Every other case cycles 0..3, so 3
                // wraps to 0.
                if (ScanState.getMode() == 8) {
                    if (ScanState.getProbeModel().startsWith("PA-3C")) {
                        depth = (ScanState.getRawDepth() + 1) % 8;
                    } else {
                        if (flowOn && PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel()).equals("VesselFlow")) {
                            depth = (ScanState.getRawDepth() + 1) % 8;
                            if (depth < 4) {
                                depth = depth + 4;
                            }
                        } else {
                            depth = (ScanState.getRawDepth() + 1) % 4;
                        }
                    }
                } else {
                    depth = (ScanState.getRawDepth() + 1) % 4;
                }
                ScanState.setPwPrf(depth);
                // On a "PA-3C" model an index above 3 also resets the steering angle and the
                // picker to 0.
                if (ScanState.getProbeModel().startsWith("PA-3C")) {
                    if (depth > 3) {
                        angePicker.setSelected(0);
                        ScanState.setSteeringAngle(0);
                    }
                }
                if (!BaseView.autoUpdate) {
                    BaseView.current.refresh(false);
                }
                // The label is computed from the new index directly, not read back from ScanState.
                float prf = ScanState.adjustForProbe(ScanState.getLineLevel(depth)) / 1000f;
                prfText.setText(prf + "K");
            }
            break;
            case R.id.pwex_fragment_baseline:
                // Cycles the baseline mode 0..4 on whichever viewer type is current, so 4 wraps to
                // 0. If the current view is neither type, nothing is set.
                int mode = 0;
                if (BaseView.current instanceof PwExViewer) {
                    mode = ((PwExViewer) BaseView.current).getBaseLineMode();
                } else if (BaseView.current instanceof PwViewer) {
                    mode = ((PwViewer) BaseView.current).getBaseLineMode();
                }
                mode += 1;
                mode %= 5;
                if (BaseView.current instanceof PwExViewer) {
                    ((PwExViewer) BaseView.current).setBaseLineMode(mode);
                } else if (BaseView.current instanceof PwViewer) {
                    ((PwViewer) BaseView.current).setBaseLineMode(mode);
                }
                break;
            case R.id.pwex_fragment_depth_add: {
                // This handler does not clamp the value; it passes the stored depth plus or minus
                // one to setPalette.
                ScanState.setPalette(ScanState.getDepth() + 1);

                if (!BaseView.autoUpdate) {
                    BaseView.current.refresh(false);
                }
            }
            break;
            case R.id.pwex_fragment_depth_minus: {
                ScanState.setPalette(ScanState.getDepth() - 1);
                if (!BaseView.autoUpdate) {
                    BaseView.current.refresh(false);
                }
            }
            break;
            case R.id.pwex_fragment_angle: {
                // Integer division truncates toward zero, so the angle is first snapped to a
                // multiple of 5 and then stepped up by 5. For example 83 becomes 80 and then 85,
                // -7 becomes -5 and then 0, and 85 becomes 90, which wraps to -85. The picker is
                // then set from the value ScanState reports back.
                int angle = ScanState.getAngle();
                angle = angle / 5 * 5;
                angle += 5;
                if (angle > 85) {
                    angle = -85;
                }
                ScanState.setSteeringAngle(angle);
                angePicker.setSelected(ScanState.getAngle());
            }
            break;
            case R.id.pwex_fragment_steer:
                // Advances the orientation index by one and leaves any wrap-around to
                // ScanState.setOrientation; the label shows the resulting orientation.
                int steering = ScanState.getOrientationIndex() + 1;
                ScanState.setOrientation(steering);
                steerText.setText(ScanState.getOrientation() + "");
                if (!BaseView.autoUpdate) {
                    BaseView.current.refresh(false);
                }
                break;
            case R.id.pwex_fragment_volume:
                // Starts at -1, so spacing comes out as 0 when DeviceManager.getInstance returns
                // null, or when the device is neither legacy nor date-stamped.
                int level = -1;
                if (ScanState.disabled) {
                    throw new NullPointerException();
                } else {
                    DeviceManager dev = DeviceManager.getInstance(null);
                    // Without a current device there is no gate to set.
                    if (dev != null && dev.currentDevice == null) {
                        break;
                    }
                    if (dev != null) {
                        DeviceSettings set = dev.currentDevice;
                        boolean isLegacyMode = set.usesLegacyMode();
                        if (isLegacyMode) {
                            BaseDevice bsset = (BaseDevice) dev.session;
                            // Masking with 0xff reads the gate size byte as unsigned 0..255, so
                            // spacing ranges from 1 to 256.
                            level = bsset.builder2.gateSize & 0xff;
                        } else if (set.hasDateStamp()) {
                            ColorSettings cs = (ColorSettings) dev.session;
                            level = cs.bdState.volume & 0xff;
                            // Maps the volume byte to a level: 0x80 gives 1, 0xFF gives 2 and any
                            // other value gives 0, so spacing becomes 2, 3 or 1.
                            switch (level) {
                                case 0x80:
                                    level = 1;
                                    break;
                                case 0xFF:
                                    level = 2;
                                    break;
                                default:
                                    level = 0;
                                    break;
                            }
                        }
                    }
                    int spacing = level + 1;
                    ScanState.setLineSpacing(spacing);
                    if (!BaseView.autoUpdate) {
                        BaseView.current.refresh(false);
                    }
                    // Updates the label from ScanState after the spacing change, not from the
                    // computed spacing.
                    volumeText.setText(ScanState.getDepthMm() + "mm");
                }
                break;
            case R.id.pwex_fragment_flow: {
                // Under "VesselFlow" with mode above 4, the current raw index decides the toggle.
                // Below 4 turns flow on: it recomputes the ROI of a PwExViewer, whether current
                // directly or active inside a MultiViewHost, loads the "bd_PRF_flow" index and
                // sets invert. Otherwise flow turns off and "bd_PRF" is loaded.
                int depthLevel = 0;
                String probeModel = PresetManager.getInstance(null).getPresetName(ScanState.getProbeModel());
                if (probeModel.equals("VesselFlow")) {
                    if (ScanState.getMode() > 4) {
                        if (ScanState.getRawDepth() < 4) {
                            flowOn = true;
                            flowOnText.setBackgroundResource(R.drawable.bg_shape_black_stroke);
                            flowOnText.setText(getContext().getString(R.string.switch_on));
                            BaseView base = BaseView.current;
                            if (base instanceof PwExViewer) {
                                ((PwExViewer) base).computeRoi();
                            } else if (base instanceof MultiViewHost) {
                                if (((MultiViewHost) base).activeViewer instanceof PwExViewer) {
                                    ((PwExViewer) ((MultiViewHost) base).activeViewer).computeRoi();
                                }
                            }
                            PresetManager.getInstance(null).flowEnabled = true;
                            JSONObject json = PresetManager.getInstance(null).getPresetConfig(ScanState.getProbeModel(), probeModel);
                            try {
                                // getString throws JSONException when the key is absent, which
                                // falls back to index 6.
                                depthLevel = Integer.parseInt(json.getString("bd_PRF_flow"));
                            } catch (JSONException e) {
                                depthLevel = 6;
                                e.printStackTrace();
                            }
                            ScanState.setPwPrf(depthLevel);
                            ScanState.setInvert(true);
                        } else {
                            flowOn = false;
                            flowOnText.setBackground(null);
                            flowOnText.setText(getContext().getString(R.string.switch_off));
                            PresetManager.getInstance(null).flowEnabled = false;
                            JSONObject json = PresetManager.getInstance(null).getPresetConfig(ScanState.getProbeModel(), probeModel);
                            try {
                                depthLevel = Integer.parseInt(json.getString("bd_PRF"));
                            } catch (JSONException e) {
                                depthLevel = 3;
                                e.printStackTrace();
                            }
                            // Caps the index at 3 so that the off state stays in the non-flow
                            // range 0..3.
                            if (depthLevel > 3)
                                depthLevel = 3;
                            ScanState.setPwPrf(depthLevel);
                        }
                    } else {
                        // At mode 4 or below, a "UL-1E" probe toggles flowOn. Switching on also
                        // sets MainActivity.currentMode to 5, resets retryCount and enables PRF
                        // index 2, invert and auto.
                        if (ScanState.getProbeName().startsWith("UL-1E")) {
                            if (!flowOn) {
                                flowOn = true;
                                flowOnText.setBackgroundResource(R.drawable.bg_shape_black_stroke);
                                flowOnText.setText(getContext().getString(R.string.switch_on));
                                MainActivity.currentMode = 5;
                                MainActivity.retryCount = 0;
                                ScanState.setPwPrf(2);
                                ScanState.setInvert(true);
                                ScanState.setAutoEnabled(true);
                            } else {
                                flowOn = false;
                                flowOnText.setBackground(null);
                                flowOnText.setText(getContext().getString(R.string.switch_off));
                            }
                        }
                        // Runs after the toggle for every "VesselFlow" case at mode 4 or below, so
                        // this setPwPrf call is the last one made and the index wraps at the mode
                        // value.
                        depthLevel = (ScanState.getRawDepth() + 1) % ScanState.getMode();
                        ScanState.setPwPrf(depthLevel);
                    }
                } else {
                    // Presets other than "VesselFlow" cycle indexes 0..3, the same as the PRF
                    // button outside mode 8.
                    depthLevel = (ScanState.getRawDepth() + 1) % 4;
                    ScanState.setPwPrf(depthLevel);
                }
                // Copies flowOn to PresetManager for every branch, which also covers the "UL-1E"
                // switch-off path that does not set flowEnabled itself.
                PresetManager.getInstance(null).flowEnabled = flowOn;
                float prf = ScanState.adjustForProbe(ScanState.getLineLevel(depthLevel)) / 1000f;
                prfText.setText(prf + "K");
            }
            break;
            // Steps through three positions: 0..59 goes to 60, 60 and above goes to -60, and any
            // negative angle goes to 0. For example 0 goes to 60, then -60, then 0, and 30 also
            // goes to 60.
            case R.id.pwex_fragment_angle_e: {
                int angle = ScanState.getAngle();
                if (angle < 0 || angle >= 60) {
                    if (angle >= 60)
                        angle = -60;
                    else {
                        angle = 0;
                    }
                } else {
                    angle = 60;
                }
                ScanState.setSteeringAngle(angle);
                if (!BaseView.autoUpdate) {
                    BaseView.current.refresh(false);
                }
                angePicker.setSelected(ScanState.getAngle());
            }
        }
    }
}
