package com.mimero.pvus_android;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;

import java.util.ArrayList;

import app.frame.AppConfig;
import app.frame.ScanState;

/**
 * The colour-flow panel (colour mode): colour gain, PRF, steer, colour/power, depth.
 */
public class MeasureTool extends AppConfig implements View.OnClickListener {

    public static MeasureTool instance;

    public PickerView gainPicker;
    public TextView prfText, steerText, powerText, depthAdd, depthMinus;

    public static synchronized MeasureTool getInstance() {
        if (instance == null) {
            instance = new MeasureTool();
        }
        return instance;
    }

    public final TextView button(LinearLayout parent, String text) {
        return addButton(parent, text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * MyApplication.density)), this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView gainLabel = new TextView(getContext());
        gainLabel.setText(getString(R.string.gain));
        gainLabel.setTextColor(Color.WHITE);
        root.addView(gainLabel);
        gainPicker = new PickerView(getContext());
        ArrayList<String> gains = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            gains.add(i + "");
        }
        gainPicker.setTextSize(14 * MyApplication.scaledDensity);
        gainPicker.setData(gains);
        gainPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                ScanState.setColorGain(Integer.parseInt(text));
                redraw();
            }
        });
        root.addView(gainPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (100 * MyApplication.density)));
        prfText = button(root, "");
        steerText = button(root, "");
        powerText = button(root, "");
        depthAdd = button(root, "+");
        depthMinus = button(root, "-");
        return root;
    }

    public static void redraw() {
        if (!BaseView.autoUpdate && BaseView.current != null) {
            BaseView.current.refresh(false);
        }
    }

    @Override
    public void refresh() {
        if (gainPicker == null) {
            return;
        }
        gainPicker.setSelected(ScanState.getColorGain());
        prfText.setText(getString(R.string.prf) + " " + ScanState.getColorPrf());
        steerText.setText(getString(R.string.steer) + " " + ScanState.getColorSteer());
        powerText.setText(MainActivity.currentMode == 4 ? "PDI" : "CFM");
    }

    @Override
    public void onClick(View v) {
        if (v == prfText) {
            ScanState.setColorPrf((ScanState.getColorPrf() + 1) % 8);
        } else if (v == steerText) {
            ScanState.setColorSteer((ScanState.getColorSteer() + 1) % 3);
        } else if (v == powerText) {
            MainActivity.currentMode = MainActivity.currentMode == 4 ? 3 : 4;
            ScanState.setMode(MainActivity.currentMode);
        } else if (v == depthAdd) {
            ScanState.setPalette(ScanState.getDepth() + 1);
        } else if (v == depthMinus) {
            ScanState.setPalette(ScanState.getDepth() - 1);
        }
        redraw();
        refresh();
    }
}
