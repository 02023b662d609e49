/*
 * Settings screen that fills a wireless-channel picker, shows the current display and capture
 * preferences, and sends most choices back to the activity that started it through a result
 * intent. onCreate reads the login method, reviser index and current channel from the launch
 * intent. It then builds the channel list and the LoopView state and binds every control to
 * onClick or to a switch listener. Most buttons reuse the launch intent as the result, set the
 * keys they don't use to -1 and finish. The image-count stepper, the reset dialog and the switches
 * change static or stored state in place. Picking a language restarts the app in a new task.
 */
package com.mimero.pvus_android;

import app.device.DeviceManager;
import app.device.PrefStore;
import app.device.ProfileBase;
import frame.AnimalSwitchListener;
import frame.MeasureMagnifyListener;
import frame.SaveImageListener;
import frame.SaveVideoListener;
import app.frame.ScanState;
import frame.SelectBassCameraProfile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.loop_view.LoopView;

import java.util.ArrayList;
import java.util.Locale;

import locale.LocaleHelper;
import preset.PresetManager;

public class SettingActivity extends Activity
        implements View.OnClickListener {

    public TextView advancedView;
    public TextView leftTab;
    public TextView rightTab;
    public TextView verticalTab;
    public TextView imageCountView;
    public TextView dcmSettingView;
    public Switch measureMagnifySwitch;
    public Switch animalSwitch;
    public Switch saveImageSwitch;
    public Switch saveVideoSwitch;
    public Button resetButton;
    public View resetView;
    public PopupWindow resetPopup;
    public LinearLayout topLayout;
    public LinearLayout userControlLayout;
    public LinearLayout wirelessChannelLayout;
    /**
     * Whether the channel picker is shown in place of the top, DCM and user-control sections. It
     * flips on each permitted tap of the show-wireless-channel view.
     */
    public boolean wirelessChannelVisible;
    public LoopView loopView;
    public TextView setLanguageButton;

    /**
     * After onCreate this is a 1-based position in channelList. It arrives as a channel number and
     * is turned into a position only when is5g is set.
     */
    public int channelIndex;
    /**
     * Value returned under "channel" when the select button is tapped. It starts at 1, and as a
     * public field it holds whatever was last stored in it.
     */
    public int defaultChannel = 1;
    /**
     * Orientation code: 0 is left, 1 is right and 2 is vertical. It matches the tab highlighted in
     * onCreate and the value the tab clicks return.
     */
    public int orientation = 0;
    public int loginMethod;
    public int reviserIndex;
    public boolean is5g;
    /**
     * Picker labels in display order: the optional 5G channel 36, then the eight other 5G channels
     * when is5g is set, then 2.4G channels 1 to 13. The 2.4G entries are therefore always the last
     * 13.
     */
    public ArrayList<String> channelList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_view);
        loopView = findViewById(R.id.wireless_channel_loopview);
        // -1 marks a missing extra. The wireless-channel toggle in onClick works only when both
        // this value and reviserIndex are 101.
        loginMethod = getIntent().getIntExtra("LOGIN_METHOD", -1);
        reviserIndex = getIntent().getIntExtra("reviser_index", -1);
        // Arrives as a channel number, with a default of 1, and is reused below as a list
        // position.
        channelIndex = getIntent().getIntExtra("channel", 1);
        channelList = new ArrayList<>();
        advancedView = findViewById(R.id.setting_advanced);
        advancedView.setOnClickListener(this);
        boolean isUSDevice;
        // Channel 36 and the advanced entry are offered only when scanning isn't disabled, a
        // DeviceManager instance and its session exist, and the session's isPaused() returns true.
        // If any of these is missing, the result is false.
        if (ScanState.disabled || DeviceManager.getInstance(null) == null) {
            isUSDevice = false;
        } else {
            ProfileBase profileBase = DeviceManager.getInstance(null).session;
            if (profileBase == null) {
                isUSDevice = false;
            } else {
                isUSDevice = profileBase.isPaused();
            }
        }

        if (isUSDevice) {
            channelList.add("5G CHANNEL 36");
            advancedView.setVisibility(View.VISIBLE);
        } else {
            advancedView.setVisibility(View.GONE);
        }

        // The caller's is5g flag decides two things: whether the eight further 5G channels are
        // listed, and whether the incoming channel number is mapped to a position.
        is5g = getIntent().getBooleanExtra("is5g", false);
        if(is5g){
            channelList.add("5G CHANNEL 40");
            channelList.add("5G CHANNEL 44");
            channelList.add("5G CHANNEL 48");
            channelList.add("5G CHANNEL 149");
            channelList.add("5G CHANNEL 153");
            channelList.add("5G CHANNEL 157");
            channelList.add("5G CHANNEL 161");
            channelList.add("5G CHANNEL 165");
        }

        // The 2.4G channels are always appended last, so they fill positions size - 12 through
        // size.
        for(int i = 1; i<=13;i++){
            channelList.add("2.4G CHANNEL " + i);
        }
        // Maps the incoming channel number to its 1-based position by matching the end of each
        // label. The leading space stops 6 from matching "36". Example with channel 36 present
        // (nine 5G entries): channel 149 sits at index 4, so channelIndex becomes 5, and 2.4G
        // channel 5 sits at index 13, giving 14. If nothing matches, channelIndex keeps the raw
        // number.
        if(is5g){
            for(int i = 0;i<channelList.size();i++){
                if(channelList.get(i).endsWith(" "+channelIndex)){
                    channelIndex = i+1;
                    break;
                }
            }
        }
        loopView.setListener(new SelectBassCameraProfile(this));
        loopView.setItems(channelList);
        loopView.setTextSize(18);
        loopView.loopEnabled = false;
        // Without is5g the position is used as it is. So selectedChannel equals the 2.4G channel
        // number only when the list holds just the 13 2.4G entries.
        int position = channelIndex;
        loopView.selectedChannel = position;
        loopView.is5g = is5g;
        // neighbours is the picker's own list, so the clear and add calls below change the picker
        // in place.
        ArrayList<Integer> neighbours = loopView.neighbourPositions;
        // With is5g, selectedChannel is replaced by the channel number parsed after "CHANNEL " (8
        // characters) in the label at position - 1. For example, position 5 gives "5G CHANNEL
        // 149", so the value is 149.
        if (is5g) {
            String item = loopView.items.get(position - 1);
            loopView.selectedChannel = Integer.parseInt(item.substring(item.indexOf("CHANNEL ") + 8));
        }
        // A selection among the first size - 13 entries (the 5G ones) gets no neighbours. Only
        // 2.4G selections get adjacent positions.
        if (is5g && position <= channelList.size() - 13) {
            neighbours.clear();
        } else {
            // Example: with 22 items, position 14 gives 13 - (22 - 14) = 5, which is 2.4G channel
            // 5.
            if (is5g) {
                // position within the 2.4G channels
                position = 13 - (channelList.size() - position);
            }
            int neighbour;
            // Neighbours are 1-based positions. Position 1 gets only 2. A position equal to the
            // picker's item count gets only the one before it. Any other position gets both sides,
            // so 5 gives 4 and 6.
            if (position == 1) {
                neighbours.clear();
                neighbour = position + 1;
            } else {
                int size = loopView.items.size();
                neighbours.clear();
                if (position == size) {
                    neighbour = position - 1;
                } else {
                    neighbours.add(position - 1);
                    neighbour = position + 1;
                }
            }
            neighbours.add(neighbour);
        }
        // The picker's initial position is 0-based, hence channelIndex - 1. For example, 14
        // selects index 13.
        loopView.setInitPosition(channelIndex-1);


        topLayout = findViewById(R.id.setting_top_lay);
        TextView showWirelessChannelView = findViewById(R.id.show_wireless_channel);
        showWirelessChannelView.setOnClickListener(this);
        wirelessChannelLayout = findViewById(R.id.wireless_channel_ly);
        dcmSettingView = findViewById(R.id.dcm_setting);
        dcmSettingView.setOnClickListener(this);
        userControlLayout = findViewById(R.id.user_control_lay);
        TextView administratorView = findViewById(R.id.setting_admin);
        administratorView.setOnClickListener(this);
        TextView operatorView = findViewById(R.id.setting_operator);
        operatorView.setOnClickListener(this);
        TextView closeView = findViewById(R.id.setting_close);
        closeView.setOnClickListener(this);
        TextView wirelessChannelView = findViewById(R.id.setting_select);
        wirelessChannelView.setOnClickListener(this);
        leftTab = findViewById(R.id.setting_left);
        leftTab.setOnClickListener(this);
        rightTab = findViewById(R.id.setting_right);
        rightTab.setOnClickListener(this);
        verticalTab = findViewById(R.id.setting_vertical);
        verticalTab.setOnClickListener(this);
        imageCountView = findViewById(R.id.setting_image_count);
        // Shows the static MainActivity.defaultCode. The minus and add buttons later overwrite
        // that static directly.
        imageCountView.setText(MainActivity.defaultCode + "");
        TextView minusView = findViewById(R.id.setting_image_count_minus);
        minusView.setOnClickListener(this);
        TextView addView = findViewById(R.id.setting_image_count_add);
        addView.setOnClickListener(this);
        resetButton = findViewById(R.id.setting_reset);
        resetButton.setOnClickListener(this);
        // The highlighted tab follows MainActivity.orientation. A value outside 0 to 2 leaves
        // every tab plain.
        orientation = MainActivity.orientation;
        switch (orientation) {
            case 0:
                highlightTab(leftTab);
                break;
            case 1:
                highlightTab(rightTab);
                break;
            case 2:
                highlightTab(verticalTab);
                break;
        }
        animalSwitch = findViewById(R.id.setting_animal_switch);
        // The animal switch is on only when the preset exam mode is 2. Each switch gets its
        // starting state before its listener is attached, so these setChecked calls fire no
        // listener.
        if (PresetManager.getInstance(null).examMode == 2) {
            animalSwitch.setChecked(true);
        } else {
            animalSwitch.setChecked(false);
        }
        animalSwitch.setOnCheckedChangeListener(new AnimalSwitchListener());
        measureMagnifySwitch = findViewById(R.id.setting_measure_magnify);
        measureMagnifySwitch.setChecked(MyApplication.initialized);
        measureMagnifySwitch.setOnCheckedChangeListener(new MeasureMagnifyListener());
        saveImageSwitch = findViewById(R.id.setting_save_image);
        saveImageSwitch.setChecked(ScanState.saveImageOnFreeze);
        saveImageSwitch.setOnCheckedChangeListener(new SaveImageListener());
        saveVideoSwitch = findViewById(R.id.setting_save_video);
        saveVideoSwitch.setChecked(ScanState.saveVideoOnFreeze);
        saveVideoSwitch.setOnCheckedChangeListener(new SaveVideoListener());
        // The user-control section starts hidden. Only the wireless-channel toggle in onClick
        // shows it again.
        userControlLayout.setVisibility(View.GONE);
        setLanguageButton = findViewById(R.id.set_language);
        setLanguageButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        // Every control on this screen and in its two popups is routed here by view id.
        switch (v.getId()) {
            case R.id.dcm_setting:
                // Because getIntent() is reused, the extras the screen was started with, such as
                // reviser_index, are still in the result next to DCM_SETTING 1.
                intent = getIntent();
                intent.putExtra("DCM_SETTING", 1);
                intent.putExtra("channel", -1);
                intent.putExtra("LOGIN_METHOD", -1);
                intent.putExtra("advanced", -1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.setting_vertical:
                highlightTab(verticalTab);
                orientation = 2;
                // Vertical puts orientation straight on the intent, while left and right put it in
                // the bundle. Both end up in the result extras because putExtras merges the bundle
                // in.
                intent = getIntent();
                bundle = new Bundle();
                bundle.putInt("channel", -1);
                intent.putExtra("DCM_SETTING", -1);
                intent.putExtra("LOGIN_METHOD", -1);
                intent.putExtra("advanced", -1);
                intent.putExtra("orientation", orientation);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.setting_right:
                highlightTab(rightTab);
                orientation = 1;
                intent = getIntent();
                bundle = new Bundle();
                bundle.putInt("channel", -1);
                intent.putExtra("DCM_SETTING", -1);
                intent.putExtra("LOGIN_METHOD", -1);
                intent.putExtra("advanced", -1);
                bundle.putInt("orientation", orientation);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.setting_left:
                highlightTab(leftTab);
                orientation = 0;
                intent = getIntent();
                bundle = new Bundle();
                bundle.putInt("channel", -1);
                intent.putExtra("DCM_SETTING", -1);
                intent.putExtra("LOGIN_METHOD", -1);
                intent.putExtra("advanced", -1);
                bundle.putInt("orientation", orientation);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Minus steps 1000 to 500 to 200 to 100, and 100 wraps round to 1000. 200 and any
            // unlisted value fall to the default and become 100. The change lives only in
            // MainActivity.defaultCode and doesn't go through a result intent.
            case R.id.setting_image_count_minus:
                switch (MainActivity.defaultCode) {
                    case 100:
                        imageCountView.setText("1000");
                        MainActivity.defaultCode = 1000;
                        break;
                    case 1000:
                        imageCountView.setText("500");
                        MainActivity.defaultCode = 500;
                        break;
                    case 500:
                        imageCountView.setText("200");
                        MainActivity.defaultCode = 200;
                        break;
                    default:
                        imageCountView.setText("100");
                        MainActivity.defaultCode = 100;
                        break;
                }
                break;
            // Add steps 100 to 200 to 500 to 1000. 1000 and any unlisted value fall to the default
            // and become 100, so the count wraps.
            case R.id.setting_image_count_add:
                switch (MainActivity.defaultCode) {
                    case 100:
                        imageCountView.setText("200");
                        MainActivity.defaultCode = 200;
                        break;
                    case 200:
                        imageCountView.setText("500");
                        MainActivity.defaultCode = 500;
                        break;
                    case 500:
                        imageCountView.setText("1000");
                        MainActivity.defaultCode = 1000;
                        break;
                    default:
                        imageCountView.setText("100");
                        MainActivity.defaultCode = 100;
                        break;
                }
                break;
            case R.id.setting_reset:
                // The popup is kept in a field so that the cancel button, the yes button and the
                // touch listener can dismiss it.
                resetView = View.inflate(this, R.layout.reset_view, null);
                // Confirmation popup 300 dp wide (density times 300), with -2 as WRAP_CONTENT
                // height and focus enabled. 17 is Gravity.CENTER, so it appears centred in the
                // window.
                resetPopup = new PopupWindow(resetView, (int) (MyApplication.density * 300), -2, true);
                resetPopup.showAtLocation(resetButton, 17, 0, 0);
                // Any touch that reaches the popup's root view closes it. Returning false leaves
                // the event unconsumed.
                resetView.setOnTouchListener((v1, event) -> {
                    if (resetPopup != null && resetPopup.isShowing()) {
                        resetPopup.dismiss();
                        resetPopup = null;
                    }
                    return false;
                });
                // Yes and cancel live in the popup but are still sent to this onClick by id.
                TextView yesView = resetView.findViewById(R.id.reset_yes);
                yesView.setOnClickListener(this);
                TextView cancelView = resetView.findViewById(R.id.reset_cancel);
                cancelView.setOnClickListener(this);
                break;
            case R.id.reset_cancel:
                // The null check covers a popup already closed by the root-view touch listener.
                if (resetPopup != null && resetPopup.isShowing()) {
                    resetPopup.dismiss();
                    resetPopup = null;
                }
                break;
            case R.id.reset_yes:
                // Clears the four stored exam preset strings by writing empty values. Then, if a
                // preset listener is registered, it is told the preset changed.
                PresetManager presetManager = PresetManager.getInstance(null);
                Context prefContext = presetManager.context;
                PrefStore.getInstance(prefContext).writeString("MIMERO_US_EXAM", "");
                PrefStore.getInstance(prefContext).writeString("MIMERO_US_EXAM_ANIMAL", "");
                PrefStore.getInstance(prefContext).writeString("US_default_exam_name", "");
                PrefStore.getInstance(prefContext).writeString("US_default_animal_exam_name", "");
                PresetManager.Listener resetCallback = presetManager.listener;
                if (resetCallback != null) {
                    resetCallback.onPresetChanged();
                }
                // Unchecking the animal switch fires AnimalSwitchListener if the switch was on,
                // because its listener is already attached.
                animalSwitch.setChecked(false);
                if (resetPopup != null && resetPopup.isShowing()) {
                    resetPopup.dismiss();
                    resetPopup = null;
                }
                break;
            case R.id.set_language:
                @SuppressLint("InflateParams") View popView = View.inflate(this, R.layout.language_view, null);
                // Language popup 80 dp wide, placed at absolute window coordinates below the
                // button. Its y is the button's window y plus the button height, the popup's
                // current height and 5 pixels.
                PopupWindow popWindow = new PopupWindow(popView, (int) (MyApplication.density * 80), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                int[] locations = new int[2];
                setLanguageButton.getLocationInWindow(locations);
                popWindow.showAtLocation(
                        setLanguageButton,
                        Gravity.NO_GRAVITY,
                        locations[0],
                        locations[1] + popView.getHeight() + setLanguageButton.getHeight() + 5);

                TextView zhView = popView.findViewById(R.id.language_zh);
                TextView enView = popView.findViewById(R.id.language_en);
                TextView spView = popView.findViewById(R.id.language_sp);
                TextView ptView = popView.findViewById(R.id.language_pt);
                TextView itView = popView.findViewById(R.id.language_it);
                TextView frView = popView.findViewById(R.id.language_fr);
                TextView koView = popView.findViewById(R.id.language_ko);
                zhView.setOnClickListener(this);
                enView.setOnClickListener(this);
                spView.setOnClickListener(this);
                ptView.setOnClickListener(this);
                itView.setOnClickListener(this);
                frView.setOnClickListener(this);
                koView.setOnClickListener(this);

                // The entry matching the saved language's prefix is dimmed and disabled so it
                // can't be picked again. A language that matches none leaves all seven entries
                // enabled.
                String language = LocaleHelper.getString(this, "locale_language");
                if (language.startsWith("zh")) {
                    zhView.setAlpha(0.5f);
                    zhView.setEnabled(false);
                } else if (language.startsWith("en")) {
                    enView.setAlpha(0.5f);
                    enView.setEnabled(false);
                } else if (language.startsWith("es")) {
                    spView.setAlpha(0.5f);
                    spView.setEnabled(false);
                } else if (language.startsWith("pt")) {
                    ptView.setAlpha(0.5f);
                    ptView.setEnabled(false);
                } else if (language.startsWith("it")) {
                    itView.setAlpha(0.5f);
                    itView.setEnabled(false);
                } else if (language.startsWith("fr")) {
                    frView.setAlpha(0.5f);
                    frView.setEnabled(false);
                } else if (language.startsWith("ko")) {
                    koView.setAlpha(0.5f);
                    koView.setEnabled(false);
                }
                break;
            case R.id.language_zh:
                // Each language entry saves its locale, starts MainActivity in a cleared new task,
                // and then kills this process. The app therefore comes back in a fresh process.
                LocaleHelper.applyLocale(this, Locale.SIMPLIFIED_CHINESE);
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            case R.id.language_en:
                LocaleHelper.applyLocale(this, Locale.ENGLISH);
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            case R.id.language_sp:
                LocaleHelper.applyLocale(this, Locale.forLanguageTag("es-*"));
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            case R.id.language_pt:
                LocaleHelper.applyLocale(this, Locale.forLanguageTag("pt-*"));
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            case R.id.language_it:
                LocaleHelper.applyLocale(this, Locale.forLanguageTag("it-*"));
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            case R.id.language_fr:
                LocaleHelper.applyLocale(this, Locale.forLanguageTag("fr-*"));
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            case R.id.language_ko:
                LocaleHelper.applyLocale(this, Locale.forLanguageTag("ko-*"));
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Process.killProcess(Process.myPid());
                break;
            // Returns the current defaultChannel under "channel", with the other three keys at -1.
            // channelIndex from the picker is not sent.
            case R.id.setting_select:
                intent = getIntent();
                bundle = new Bundle();
                bundle.putInt("channel", this.defaultChannel);
                intent.putExtra("DCM_SETTING", -1);
                intent.putExtra("LOGIN_METHOD", -1);
                bundle.putInt("advanced", -1);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Returns advanced 1. This view is visible only when onCreate found a paused session.
            case R.id.setting_advanced:
                intent = getIntent();
                bundle = new Bundle();
                bundle.putInt("channel", -1);
                intent.putExtra("DCM_SETTING", -1);
                intent.putExtra("LOGIN_METHOD", -1);
                bundle.putInt("advanced", 1);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Closing without setResult leaves the result as RESULT_CANCELED.
            case R.id.setting_close:
                finish();
                break;
            // Administrator returns LOGIN_METHOD 101 and operator returns 102. 101 is also the
            // loginMethod value the wireless-channel toggle requires.
            case R.id.setting_admin:
                intent = getIntent();
                intent.putExtra("LOGIN_METHOD", 101);
                setResult(RESULT_OK, intent);
                intent.putExtra("channel", -1);
                intent.putExtra("DCM_SETTING", -1);
                intent.putExtra("advanced", -1);
                finish();
                break;
            case R.id.setting_operator:
                intent = getIntent();
                intent.putExtra("LOGIN_METHOD", 102);
                setResult(RESULT_OK, intent);
                intent.putExtra("channel", -1);
                intent.putExtra("DCM_SETTING", -1);
                intent.putExtra("advanced", -1);
                finish();
                break;
            case R.id.show_wireless_channel:
                // The toggle works only when loginMethod and reviserIndex, both read from the
                // launch intent, are 101. Anyone else gets a short toast centred on screen.
                if (loginMethod == 101 && reviserIndex == 101) {
                    // Hiding the picker brings back the top and DCM sections, and the user
                    // controls too unless LoginActivity.defaultLoginMethod is 104. Showing the
                    // picker hides all three.
                    if (wirelessChannelVisible) {
                        wirelessChannelLayout.setVisibility(View.GONE);
                        dcmSettingView.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.VISIBLE);
                        if (LoginActivity.defaultLoginMethod != 104) {
                            userControlLayout.setVisibility(View.VISIBLE);
                        } else {
                            userControlLayout.setVisibility(View.GONE);
                        }
                    } else {
                        wirelessChannelLayout.setVisibility(View.VISIBLE);
                        dcmSettingView.setVisibility(View.GONE);
                        topLayout.setVisibility(View.GONE);
                        userControlLayout.setVisibility(View.GONE);
                    }
                    wirelessChannelVisible = !wirelessChannelVisible;
                } else {
                    Toast toast = Toast.makeText(this, "没有操作权限", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                break;
        }
    }

    /**
     * Clears the backgrounds of all three orientation tabs before giving the chosen one the white
     * shape, so exactly one tab looks selected.
     */
    public final void highlightTab(TextView textView) {
        leftTab.setBackground(null);
        rightTab.setBackground(null);
        verticalTab.setBackground(null);
        textView.setBackground(getResources().getDrawable(R.drawable.bg_shape_white));
    }
}
