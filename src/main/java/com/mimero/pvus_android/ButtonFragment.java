/*
 * Builds and drives a control panel for scan settings. createView inflates the layout and
 * registers this object as the click and seek-bar listener. refresh copies values from the static
 * ScanState into the widgets, while onClick and onProgressChanged write user changes back to
 * ScanState and, when BaseView.autoUpdate is off, redraw the current view. One shared instance
 * comes from getInstance, and createView must run before refresh, which dereferences the widget
 * fields it assigns. refresh ends by posting a message whose handler sets the compound row's
 * visibility from the connected device type.
 */
package com.mimero.pvus_android;

import app.device.DeviceManager;
import app.device.DeviceSettings;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bodygen.bodygen.R;

import preset.PresetManager;
import app.frame.AppConfig;
import app.frame.ScanState;
import viewer.RawViewer;
import probe.ProbeInfo;

import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.BiopsyView;
import com.mimero.pvus_android.view.MultiViewHost;
import com.mimero.pvus_android.view.USImageView;

import java.util.ArrayList;

public class ButtonFragment extends AppConfig implements View.OnClickListener, SeekBar.OnSeekBarChangeListener   {
    public static ButtonFragment instance;
    public LinearLayout drLayout, hLayout, enhLayout, focusLayout, tgcLayout, compoundLayout, bLineLayout;
    public LinearLayout biopsyButton;
    public TextView hValue, hTenValue, enhValue, focusValue, compoundValue, bLineValue;
    public ImageView tgcImage, biopsyImage;
    public LinearLayout vgainLayout;
    public LinearLayout biopsyPanel;
    public SeekBar gainBar1, gainBar2, gainBar3, gainBar4, gainBar5, gainBar6, gainBar7, gainBar8;
    /**
     * Holds the same eight bars as gainBar1 to gainBar8, in order, so index i is curve point i,
     * matching the id switch in onProgressChanged and letting the reset loop reach every bar.
     */
    public final SeekBar gainBars[] = new SeekBar[8];
    public PickerView drPicker;
    /**
     * Records whether the gain and biopsy panels are expanded so refresh can restore their
     * visibility; onClick flips each flag together with its panel.
     */
    public boolean vgainVisible = false;
    public boolean biopsyVisible = false;

    /**
     * Lazily creates the single shared fragment; synchronized so two threads calling at once
     * cannot each create one, though the public static field can still be assigned directly.
     */
    public static synchronized ButtonFragment getInstance() {
        if(instance == null)
            instance = new ButtonFragment();
        return instance;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false, so the container supplies only layout parameters and
        // the caller attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_b_button, container, false);

        drLayout = (LinearLayout) view.findViewById(R.id.b_fragment_dr);
        drLayout.setOnClickListener(this);
        hLayout = (LinearLayout) view.findViewById(R.id.b_fragment_h);
        hLayout.setOnClickListener(this);
        enhLayout = (LinearLayout) view.findViewById(R.id.b_fragment_enh);
        enhLayout.setOnClickListener(this);
        focusLayout = (LinearLayout) view.findViewById(R.id.b_fragment_focus);
        focusLayout.setOnClickListener(this);
        compoundLayout = (LinearLayout) view.findViewById(R.id.b_fragment_compound);
        compoundLayout.setOnClickListener(this);
        bLineLayout = (LinearLayout) view.findViewById(R.id.b_fragment_b_line);
        bLineLayout.setOnClickListener(this);
        tgcLayout = (LinearLayout) view.findViewById(R.id.b_fragment_tgc);
        tgcLayout.setOnClickListener(this);
        biopsyButton = (LinearLayout) view.findViewById(R.id.b_fragment_biopsy);
        biopsyButton.setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.b_fragment_depth_add)).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.b_fragment_depth_minus)).setOnClickListener(this);

        drPicker = (PickerView) view.findViewById(R.id.b_fragment_dr_pick);
        ArrayList<String> list = new ArrayList<String>();
        // Fills the picker with eight entries, 40, 50 and so on up to 110; DrPickListener parses
        // the chosen text, so picking "70" calls ScanState.setGainLevel(70).
        for(int i=40; i<=110; i+=10)
            list.add(i + "");
        drPicker.setData(list);
        drPicker.setOnSelectListener(new DrPickListener());

        hValue = (TextView)view.findViewById(R.id.b_fragment_h_value);
        hTenValue = (TextView)view.findViewById(R.id.b_fragment_h_10);
        enhValue = (TextView)view.findViewById(R.id.b_fragment_enh_value);
        focusValue = (TextView)view.findViewById(R.id.b_fragment_focus_value);
        compoundValue = (TextView)view.findViewById(R.id.b_fragment_compound_value);
        bLineValue = (TextView)view.findViewById(R.id.b_fragment_b_line_value);
        tgcImage = (ImageView)view.findViewById(R.id.b_fragment_tgc_image);
        vgainLayout = (LinearLayout)view.findViewById(R.id.b_fragment_vgain_lay);
        biopsyPanel = (LinearLayout)view.findViewById(R.id.b_fragment_biopsy_lay);

        gainBar1 = (SeekBar)view.findViewById(R.id.b_fragment_vgain1);
        gainBar1.setOnSeekBarChangeListener(this);
        gainBar2 = (SeekBar)view.findViewById(R.id.b_fragment_vgain2);
        gainBar2.setOnSeekBarChangeListener(this);
        gainBar3 = (SeekBar)view.findViewById(R.id.b_fragment_vgain3);
        gainBar3.setOnSeekBarChangeListener(this);
        gainBar4 = (SeekBar)view.findViewById(R.id.b_fragment_vgain4);
        gainBar4.setOnSeekBarChangeListener(this);
        gainBar5 = (SeekBar)view.findViewById(R.id.b_fragment_vgain5);
        gainBar5.setOnSeekBarChangeListener(this);
        gainBar6 = (SeekBar)view.findViewById(R.id.b_fragment_vgain6);
        gainBar6.setOnSeekBarChangeListener(this);
        gainBar7 = (SeekBar)view.findViewById(R.id.b_fragment_vgain7);
        gainBar7.setOnSeekBarChangeListener(this);
        gainBar8 = (SeekBar)view.findViewById(R.id.b_fragment_vgain8);
        gainBar8.setOnSeekBarChangeListener(this);

        gainBars[0] = gainBar1;
        gainBars[1] = gainBar2;
        gainBars[2] = gainBar3;
        gainBars[3] = gainBar4;
        gainBars[4] = gainBar5;
        gainBars[5] = gainBar6;
        gainBars[6] = gainBar7;
        gainBars[7] = gainBar8;

        ((Button)view.findViewById(R.id.b_fragment_vgain_reset)).setOnClickListener(this);

        biopsyImage = (ImageView)view.findViewById(R.id.b_fragment_biopsy_image);
        ((TextView)view.findViewById(R.id.b_fragment_biopsy_in)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.b_fragment_biopsy_out)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.b_fragment_biopsy_clear)).setOnClickListener(this);

        ((TextView)view.findViewById(R.id.b_fragment_flip_lr)).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.b_fragment_flip_ub)).setOnClickListener(this);

        return view;
    }

    @Override
    public final void markReady() {
        // Sets the ready flag inherited from AppConfig.
        ready = true;
    }

    @Override
    public final void refresh() {
        // When ScanState.disabled is set, throw null raises a NullPointerException before any
        // widget is touched.
        if(ScanState.disabled) throw null;

        DeviceSettings settings = DeviceManager.getInstance(null).currentDevice;
        // Without a current device, or with one that is not type X0, the six scan-setting rows are
        // dimmed to half opacity and made unclickable; the b-line row and biopsy button are
        // handled further down.
        if(settings == null || !settings.isTypeX0()) {
            drLayout.setAlpha(0.5f);
            drLayout.setEnabled(false);
            hLayout.setAlpha(0.5f);
            hLayout.setEnabled(false);
            enhLayout.setAlpha(0.5f);
            enhLayout.setEnabled(false);
            focusLayout.setAlpha(0.5f);
            focusLayout.setEnabled(false);
            compoundLayout.setAlpha(0.5f);
            compoundLayout.setEnabled(false);
            tgcLayout.setAlpha(0.5f);
            tgcLayout.setEnabled(false);

        } else {
            // The picker selection comes from ScanState.getDisplayMode().
            drPicker.setSelected(ScanState.getDisplayMode());
            String probe = ScanState.getProbeModel();
            // Both labels use the probe model, and the boolean picks which ProbeInfo frequency
            // each shows; the outlined background marks hTenValue when ScanState.isSteered() is
            // true and hValue when it is false.
            hValue.setText(ProbeInfo.getFrequency(probe, false) + " MHz");
            hTenValue.setText(ProbeInfo.getFrequency(probe, true) + " MHz");
            if(ScanState.isSteered()) {
                hValue.setBackground(null);
                hTenValue.setBackgroundResource(R.drawable.bg_shape_black_stroke);
            } else {
                hValue.setBackgroundResource(R.drawable.bg_shape_black_stroke);
                hTenValue.setBackground(null);
            }

            enhValue.setText(ScanState.getTransmitIndex() + "");
            focusValue.setText(ScanState.getPhaseIndex() + "");
            if(ScanState.isEnhanced()) {
                compoundValue.setText(getAppContext().getString(R.string.switch_on) + "");
                compoundValue.setBackgroundResource(R.drawable.bg_shape_black_stroke);
            } else {
                compoundValue.setText(getAppContext().getString(R.string.switch_off) + "");
                compoundValue.setBackgroundResource(R.drawable.bg_shape_black);
            }

            // setProgress also fires onProgressChanged with fromUser false, which writes each
            // value straight back through ScanState.setCurveValue for the same index.
            gainBar1.setProgress(ScanState.getCurveValue(0));
            gainBar2.setProgress(ScanState.getCurveValue(1));
            gainBar3.setProgress(ScanState.getCurveValue(2));
            gainBar4.setProgress(ScanState.getCurveValue(3));
            gainBar5.setProgress(ScanState.getCurveValue(4));
            gainBar6.setProgress(ScanState.getCurveValue(5));
            gainBar7.setProgress(ScanState.getCurveValue(6));
            gainBar8.setProgress(ScanState.getCurveValue(7));
        }

        // Visibility is restored from the flags rather than the views, since the flags survive
        // between refresh calls.
        if(vgainVisible) vgainLayout.setVisibility(View.VISIBLE);
        else vgainLayout.setVisibility(View.GONE);

        if(biopsyVisible) biopsyPanel.setVisibility(View.VISIBLE);
        else biopsyPanel.setVisibility(View.GONE);

        BaseView v = BaseView.current;
        // The biopsy button is hidden when a RawViewer is showing, either directly or as the
        // active viewer of a MultiViewHost.
        if(v instanceof RawViewer || (v instanceof MultiViewHost && ((MultiViewHost)v).activeViewer instanceof RawViewer)) {
            biopsyButton.setVisibility(View.GONE);
        } else {
            biopsyButton.setVisibility(View.VISIBLE);
        }

        PresetManager database = PresetManager.getInstance(null);
        String protocol = database.getPresetName(ScanState.getProbeModel());
        // The b-line row is shown only when the preset name for the current probe model is exactly
        // "lung"; a null name hides it.
        if(protocol != null && protocol.equals("lung")) {
            bLineLayout.setVisibility(View.VISIBLE);
            if(USImageView.bLineEnabled)
                bLineValue.setText(getAppContext().getString(R.string.switch_on) + "");
            else
                bLineValue.setText(getAppContext().getString(R.string.switch_off) + "");
        } else {
            bLineLayout.setVisibility(View.GONE);
        }
        // Message 10001 is queued on the handler's looper, so the compound row's visibility is set
        // after refresh returns.
        handler.sendEmptyMessage(10001);
    }

    @Override
    public final void onClick(View v) {
        // Each setting case writes the new value and updates its own label, then calls
        // BaseView.current.refresh(false) only when BaseView.autoUpdate is false.
        switch (v.getId()) {
            case R.id.b_fragment_dr:
                // Reads getDisplayMode, adds 10 and passes the sum to setGainLevel, so 60 becomes
                // a request for 70; the picker is then re-selected from getDisplayMode so it shows
                // what ScanState reports after the write.
                ScanState.setGainLevel(ScanState.getDisplayMode() + 10);
                drPicker.setSelected(ScanState.getDisplayMode());
                if(!BaseView.autoUpdate)
                    BaseView.current.refresh(false);
                break;

            case R.id.b_fragment_h:
                // Passes the negation of isSteered to setInvert, then sets the outline from
                // isSteered read again, the same way refresh does.
                ScanState.setInvert(!ScanState.isSteered());
                if(ScanState.isSteered()) {
                    hValue.setBackground(null);
                    hTenValue.setBackgroundResource(R.drawable.bg_shape_black_stroke);
                } else {
                    hValue.setBackgroundResource(R.drawable.bg_shape_black_stroke);
                    hTenValue.setBackground(null);
                }
                if(!BaseView.autoUpdate)
                    BaseView.current.refresh(false);
                break;

            case R.id.b_fragment_enh:
                // The new value is getTransmitIndex plus one, passed to setDynamicRange; the label
                // is re-read from getTransmitIndex rather than taken from the computed value.
                ScanState.setDynamicRange(ScanState.getTransmitIndex() + 1);
                enhValue.setText(ScanState.getTransmitIndex() + "");
                if(!BaseView.autoUpdate)
                    BaseView.current.refresh(false);
                break;

            case R.id.b_fragment_focus:
                // Same pattern: getPhaseIndex plus one goes to setSmoothing, and the label shows
                // getPhaseIndex read afterwards.
                ScanState.setSmoothing(ScanState.getPhaseIndex() + 1);
                focusValue.setText(ScanState.getPhaseIndex() + "");
                if(!BaseView.autoUpdate)
                    BaseView.current.refresh(false);
                break;

            case R.id.b_fragment_compound:
                // Passes the negation of isEnhanced to setAutoEnabled, then sets the text and
                // background from isEnhanced read again.
                ScanState.setAutoEnabled(!ScanState.isEnhanced());
                if(ScanState.isEnhanced()) {
                    compoundValue.setText(getAppContext().getString(R.string.switch_on) + "");
                    compoundValue.setBackgroundResource(R.drawable.bg_shape_black_stroke);
                } else {
                    compoundValue.setText(getAppContext().getString(R.string.switch_off) + "");
                    compoundValue.setBackgroundResource(R.drawable.bg_shape_black);
                }
                if(!BaseView.autoUpdate)
                    BaseView.current.refresh(false);
                break;

            case R.id.b_fragment_b_line:
                // Toggles the static b-line flag; unlike the other settings, no view refresh is
                // requested here.
                USImageView.setEnableBLine(USImageView.bLineEnabled ? false : true);
                if(USImageView.bLineEnabled)
                    bLineValue.setText(getAppContext().getString(R.string.switch_on) + "");
                else
                    bLineValue.setText(getAppContext().getString(R.string.switch_off) + "");
                break;

            case R.id.b_fragment_tgc:
                // Hides or shows the gain panel and swaps the arrow image, then flips vgainVisible
                // so a later refresh keeps the same state.
                if(vgainVisible) {
                    vgainLayout.setVisibility(View.GONE);
                    tgcImage.setBackgroundResource(R.drawable.xiala);
                } else {
                    vgainLayout.setVisibility(View.VISIBLE);
                    tgcImage.setBackgroundResource(R.drawable.shangla);
                }
                vgainVisible = !vgainVisible;
                break;

            case R.id.b_fragment_vgain_reset:
                // Each setProgress goes through onProgressChanged, so this stores 127 for curve
                // points 0 to 7.
                for(SeekBar bar: gainBars)
                    bar.setProgress(127);
                break;

            case R.id.b_fragment_depth_add:
                // Steps by one from getDepth through setPalette, then redraws unless autoUpdate is
                // on; the minus case below does the same with minus one.
                ScanState.setPalette(ScanState.getDepth() + 1);
                if(!BaseView.autoUpdate)
                    BaseView.current.refresh(false);
                break;

            case R.id.b_fragment_depth_minus:
                ScanState.setPalette(ScanState.getDepth() - 1);
                if(!BaseView.autoUpdate)
                    BaseView.current.refresh(false);
                break;

            case R.id.b_fragment_biopsy:
                // Toggles the biopsy panel and its arrow image the same way the gain panel is
                // toggled, keeping biopsyVisible in step.
                if(biopsyVisible) {
                    biopsyPanel.setVisibility(View.GONE);
                    biopsyImage.setBackgroundResource(R.drawable.xiala);
                } else {
                    biopsyPanel.setVisibility(View.VISIBLE);
                    biopsyImage.setBackgroundResource(R.drawable.shangla);
                }
                biopsyVisible = !biopsyVisible;
                break;

            case R.id.b_fragment_biopsy_in: {
                // Resolves the target as the MultiViewHost's active viewer, or else the current
                // view itself, and returns without acting if it is not a BiopsyView; this case
                // sends action 1, out sends 2 and clear sends 0.
                BaseView current = BaseView.current;
                if(current instanceof MultiViewHost) {
                    current = ((MultiViewHost) current).activeViewer;
                    if(!(current instanceof BiopsyView)) return;
                } else {
                    if(!(current instanceof BiopsyView)) return;
                }
                ((BiopsyView)current).setBiopsyAction(1);
                break;
            }
            case R.id.b_fragment_biopsy_out: {
                BaseView current = BaseView.current;
                if(current instanceof MultiViewHost) {
                    current = ((MultiViewHost) current).activeViewer;
                    if(!(current instanceof BiopsyView)) return;
                } else {
                    if(!(current instanceof BiopsyView)) return;
                }
                ((BiopsyView)current).setBiopsyAction(2);
                break;
            }

            case R.id.b_fragment_biopsy_clear: {
                BaseView current = BaseView.current;
                if(current instanceof MultiViewHost) {
                    current = ((MultiViewHost) current).activeViewer;
                    if(!(current instanceof BiopsyView)) return;
                } else {
                    if(!(current instanceof BiopsyView)) return;
                }
                ((BiopsyView)current).setBiopsyAction(0);
                break;
            }

            case R.id.b_fragment_flip_lr:
                // Flips only the static orientation flags; no refresh is requested here.
                BaseView.flipX = !BaseView.flipX;
                break;
            case R.id.b_fragment_flip_ub:
                BaseView.flipY = !BaseView.flipY;
                break;

            default:
                break;
        }
    }

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that creates the
     * fragment, so handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10001:
                    // Repeats the disabled check from refresh, since the message is handled later.
                    if(ScanState.disabled) throw null;
                    DeviceManager manager = DeviceManager.getInstance(null);
                    DeviceSettings settings;
                    // The compound row is visible only when a manager exists, has a current device
                    // and that device reports type B1; a null at any step hides it.
                    compoundLayout.setVisibility(
                            (manager != null && (settings = manager.currentDevice) != null && settings.isTypeB1()) ? View.VISIBLE : View.GONE
                    );
                    break;
            }
        }
    };

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps the bar's id to curve index 0 to 7; a bar with any other id leaves i at -1 and is
        // ignored. fromUser is not checked, so programmatic changes from refresh and reset are
        // stored too.
        int i = -1;
        switch (seekBar.getId()) {
            case R.id.b_fragment_vgain1: i = 0; break;
            case R.id.b_fragment_vgain2: i = 1; break;
            case R.id.b_fragment_vgain3: i = 2; break;
            case R.id.b_fragment_vgain4: i = 3; break;
            case R.id.b_fragment_vgain5: i = 4; break;
            case R.id.b_fragment_vgain6: i = 5; break;
            case R.id.b_fragment_vgain7: i = 6; break;
            case R.id.b_fragment_vgain8: i = 7; break;
        }
        if(i != -1) ScanState.setCurveValue(i, progress);
    }

    /**
     * Touch start and stop need no work, because values are stored on each progress change.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
