package com.mimero.pvus_android;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.MultiViewHost;

import app.frame.AppConfig;
import app.viewer.PwExViewer;
import app.viewer.PwViewer;
import app.zalretec.draw.CaliperPage;
import app.zalretec.draw.CircleAreaMeasure;
import app.zalretec.draw.CrlPage;
import app.zalretec.draw.DualMeasureShape;
import app.zalretec.draw.EddGaMark;
import app.zalretec.draw.FetalAgeTool;
import app.zalretec.draw.FetalGaMark;
import app.zalretec.draw.FlPage;
import app.zalretec.draw.GaEddOverlayA;
import app.zalretec.draw.GaEddOverlayB;
import app.zalretec.draw.GaEddOverlayC;
import app.zalretec.draw.GsPage;
import app.zalretec.draw.HeartRateMeasure;
import app.zalretec.draw.MeasureManager;
import app.zalretec.draw.PointMeasure;
import app.zalretec.draw.SdRatioTool;
import app.zalretec.draw.Shape;
import app.zalretec.draw.TextAnnotation;
import app.zalretec.draw.VelocityTool;

/**
 * The panel shown while the image is frozen (also called ControlPanel): the cine picker and eight
 * tool buttons. On a B image: 1 distance, 2 ellipse, 3 depth, 4 the OB tools (toolsView: GS, GSD,
 * GSD-H, GSD-V, CRL, FL, HD, HC, AC), 8 two distances; on a PW spectrum: 1 velocity, 2 S/D-RI-PI,
 * 3 heart rate. Then 5 text, 6 clear, 7 save image (its JPEG is named by the distances). Each tool
 * is created and handed to the current viewer's handleEvent.
 * Message 10001 on handler enables the buttons again (after a recording).
 */
public class AppState extends AppConfig implements View.OnClickListener {

    public interface Callback {
        default void onIndexChanged(int index) {
        }
    }

    public static AppState instance;
    public static TextView firstToolButton, secondToolButton, thirdToolButton, fourthToolButton,
            fifthToolButton, sixthToolButton, seventhToolButton, eighthToolButton;
    public static LinearLayout toolsView;

    public Callback callback;
    public int imageCount;
    public int index;
    public String examination = "";
    public PlayPickerView playPicker;
    public HorizontalScrollView toolsScroll;
    public boolean toolsVisible;

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10001) {
                setToolsEnabled(true);
            }
        }
    };

    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public final TextView toolButton(LinearLayout row, String text) {
        return addButton(row, text, new LinearLayout.LayoutParams(0, (int) (40 * MyApplication.density), 1f), this);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        playPicker = new PlayPickerView(getContext());
        playPicker.setTextSize(16 * MyApplication.scaledDensity);
        playPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                showFrame(Integer.parseInt(text) - 1);
            }
        });
        root.addView(playPicker, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (120 * MyApplication.density)));

        LinearLayout row1 = new LinearLayout(getContext());
        LinearLayout row2 = new LinearLayout(getContext());
        root.addView(row1);
        root.addView(row2);
        firstToolButton = toolButton(row1, "");
        secondToolButton = toolButton(row1, "");
        thirdToolButton = toolButton(row1, "");
        fourthToolButton = toolButton(row1, "OB");
        eighthToolButton = toolButton(row2, "2L");
        fifthToolButton = toolButton(row2, "T");
        sixthToolButton = toolButton(row2, getString(R.string.clear));
        seventhToolButton = toolButton(row2, getString(R.string.save));

        toolsScroll = new HorizontalScrollView(getContext());
        toolsView = new LinearLayout(getContext());
        toolsView.setClickable(true);
        toolsScroll.addView(toolsView);
        root.addView(toolsScroll);
        String[] obNames = {"human_gs1", "human_gsd", "human_gsd_h", "human_gsd_v", "human_crl1",
                "human_fl1", "human_hd", "human_hc1", "human_ac1"};
        for (int i = 0; i < obNames.length; i++) {
            TextView item = new TextView(getContext());
            int id = getResources().getIdentifier(obNames[i], "string", getContext().getPackageName());
            item.setText(id != 0 ? getString(id) : obNames[i]);
            item.setTextColor(Color.WHITE);
            item.setPadding(16, 12, 16, 12);
            item.setTag(i);
            item.setOnClickListener(this);
            toolsView.addView(item);
        }
        toolsScroll.setVisibility(View.GONE);
        updateView(BaseView.current);
        return root;
    }

    /** The viewer that gets the tools: the active side of a double view, else the current one. */
    public static BaseView target() {
        BaseView view = BaseView.current;
        if (view instanceof MultiViewHost && ((MultiViewHost) view).activeViewer != null) {
            return ((MultiViewHost) view).activeViewer;
        }
        return view;
    }

    public static boolean isSpectrum(BaseView view) {
        return view instanceof PwViewer || view instanceof PwExViewer;
    }

    /** Labels the first three tools for the viewer (spectrum or image). */
    public void updateView(BaseView view) {
        if (firstToolButton == null) {
            return;
        }
        if (view instanceof MultiViewHost && ((MultiViewHost) view).activeViewer != null) {
            view = ((MultiViewHost) view).activeViewer;
        }
        if (isSpectrum(view)) {
            firstToolButton.setText(getString(R.string.human_pw_velocity));
            secondToolButton.setText("S/D");
            thirdToolButton.setText(getString(R.string.human_pw_heart2));
            fourthToolButton.setVisibility(View.INVISIBLE);
            eighthToolButton.setVisibility(View.INVISIBLE);
            toolsScroll.setVisibility(View.GONE);
            toolsVisible = false;
        } else {
            firstToolButton.setText(getString(R.string.human_length));
            secondToolButton.setText(getString(R.string.human_area1));
            thirdToolButton.setText(getString(R.string.human_depth));
            fourthToolButton.setVisibility(View.VISIBLE);
            eighthToolButton.setVisibility(View.VISIBLE);
        }
    }

    public void setToolsEnabled(boolean enabled) {
        TextView[] buttons = {firstToolButton, secondToolButton, thirdToolButton, fourthToolButton,
                fifthToolButton, sixthToolButton, seventhToolButton, eighthToolButton};
        for (TextView button : buttons) {
            if (button != null) {
                button.setAlpha(enabled ? 1f : 0.5f);
                button.setEnabled(enabled);
            }
        }
        if (toolsView != null) {
            toolsView.setClickable(enabled);
        }
    }

    @Override
    public void refresh() {
        AppConfig shown = AppConfig.instance;
        if (shown != null && shown != this && shown.getView() != null) {
            shown.refresh();
        }
        if (playPicker != null) {
            playPicker.setCount(imageCount);
            playPicker.setSelected(index + 1);
        }
        updateView(BaseView.current);
    }

    /** The exam preset now in use: the OB tools are offered first for the obstetric exam. */
    public void setExamination(String name) {
        examination = name == null ? "" : name;
        if (PwexFragment.instance != null && PwexFragment.instance.getView() != null) {
            PwexFragment.instance.refreshMode(examination);
        }
        if (toolsScroll != null) {
            toolsVisible = examination.equals("obstetric") && !isSpectrum(target());
            toolsScroll.setVisibility(toolsVisible ? View.VISIBLE : View.GONE);
        }
    }

    /** The cine frame now shown. */
    public void setIndex(int index) {
        this.index = index;
        if (playPicker != null) {
            MainActivity activity = AppConfig.activity instanceof MainActivity ? (MainActivity) AppConfig.activity : null;
            if (activity != null) {
                imageCount = activity.items.size();
            }
            playPicker.setCount(imageCount);
            playPicker.setSelected(index + 1);
        }
        if (callback != null) {
            callback.onIndexChanged(index);
        }
    }

    public void showFrame(int position) {
        if (!(AppConfig.activity instanceof MainActivity) || AppConfig.inPreview) {
            return;
        }
        MainActivity activity = (MainActivity) AppConfig.activity;
        Message message = new Message();
        message.what = 10001;
        Bundle bundle = new Bundle();
        bundle.putInt("image_index", position);
        bundle.putBoolean("open_audio", false);
        bundle.putBoolean("update_pick", false);
        message.setData(bundle);
        activity.currentIndex = position;
        activity.uiHandler.sendMessage(message);
    }

    public static void addTool(Shape shape) {
        BaseView view = BaseView.current;
        if (view != null && !AppConfig.inPreview) {
            view.handleEvent(shape);
        }
    }

    @Override
    public void onClick(View v) {
        BaseView view = target();
        boolean spectrum = isSpectrum(view);
        if (v == firstToolButton) {
            addTool(spectrum ? new VelocityTool() : new PointMeasure());
        } else if (v == secondToolButton) {
            addTool(spectrum ? new SdRatioTool() : new CircleAreaMeasure());
        } else if (v == thirdToolButton) {
            addTool(spectrum ? new HeartRateMeasure() : new CaliperPage());
        } else if (v == fourthToolButton) {
            toolsVisible = !toolsVisible;
            toolsScroll.setVisibility(toolsVisible ? View.VISIBLE : View.GONE);
        } else if (v == eighthToolButton) {
            addTool(new DualMeasureShape());
        } else if (v == fifthToolButton) {
            addTool(new TextAnnotation());
        } else if (v == sixthToolButton) {
            if (view != null && view.markView != null) {
                MeasureManager manager = view.markView.manager;
                if (manager != null) {
                    manager.clear();
                }
                view.markView.invalidate();
            }
        } else if (v == seventhToolButton) {
            if (AppConfig.activity instanceof MainActivity && !AppConfig.inPreview) {
                MainActivity.saveSnapshot((MainActivity) AppConfig.activity);
            }
        } else if (v.getTag() instanceof Integer) {
            if (!toolsView.isClickable()) {
                return;
            }
            switch ((Integer) v.getTag()) {
                case 0: addTool(new GsPage()); break;
                case 1: addTool(new GaEddOverlayA()); break;
                case 2: addTool(new GaEddOverlayB()); break;
                case 3: addTool(new GaEddOverlayC()); break;
                case 4: addTool(new CrlPage()); break;
                case 5: addTool(new FlPage()); break;
                case 6: addTool(new FetalGaMark()); break;
                case 7: addTool(new EddGaMark()); break;
                case 8: addTool(new FetalAgeTool()); break;
                default: break;
            }
        }
    }
}
