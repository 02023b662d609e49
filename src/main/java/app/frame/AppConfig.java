package app.frame;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.AppState;
import com.mimero.pvus_android.ButtonFragment;
import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.MeasureTool;
import com.mimero.pvus_android.PwexFragment;
import com.mimero.pvus_android.view.BaseView;

/**
 * Base of the control panels in MainActivity's main_btn_frame_lay (AppState while frozen, and
 * ButtonFragment, MeasureTool, PwexFragment for B, colour and PW while live). One panel is shown at a
 * time (instance); the others are hidden.
 */
public abstract class AppConfig extends Fragment {

    public static AppConfig instance;
    public static AppState stateFragment;
    public static FragmentActivity activity;
    /** Frames are held (the frozen tools have something to work on). */
    public static boolean hasItems;
    /** The probe is scanning (live). */
    public static boolean inPreview;

    public boolean ready;
    public boolean destroyed;

    /** Set up in MainActivity.onCreate; the call from onDestroy forgets the activity. */
    public static void init(Context context) {
        instance = null;
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isDestroyed()) {
            activity = (FragmentActivity) context;
        } else {
            activity = null;
            stateFragment = null;
            hasItems = false;
            inPreview = false;
        }
    }

    /** Shows the panel and hides the others, then refreshes it. */
    public static void showFragment(AppConfig fragment) {
        if (fragment == null) {
            return;
        }
        instance = fragment;
        FragmentActivity host = activity;
        if (host == null || host.isDestroyed()) {
            return;
        }
        FragmentManager manager = host.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        AppConfig[] panels = {AppState.instance, ButtonFragment.instance, MeasureTool.instance, PwexFragment.instance};
        for (AppConfig panel : panels) {
            if (panel != null && panel != fragment && panel.getFragmentManager() == manager) {
                transaction.hide(panel);
            }
        }
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
        try {
            manager.executePendingTransactions();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (fragment.getView() != null) {
            fragment.refresh();
        }
    }

    /** Shows the given panel (the frozen-image tools). */
    public static void applyConfig(AppConfig fragment) {
        showFragment(fragment);
    }

    /** Shows the live panel of the current imaging mode: B (and M), colour (and power), PW. */
    public static void applyView(BaseView view) {
        switch (MainActivity.currentMode) {
            case 1:
            case 2:
                showFragment(ButtonFragment.getInstance());
                break;
            case 3:
            case 4:
                showFragment(MeasureTool.getInstance());
                break;
            default:
                showFragment(PwexFragment.getInstance());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        markReady();
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    /** Shows the current values. */
    public void refresh() {
    }

    public void markReady() {
        ready = true;
    }

    /** The exam preset changed to the given one. */
    public void refreshMode(String preset) {
    }

    public void recordPreset(String preset) {
        if (getView() != null) {
            refreshMode(preset);
        }
    }

    public Context getAppContext() {
        return getContext();
    }

    /** A panel's text button (white on a black stroke), added to the parent with the given size; clicks go to the listener. */
    public final TextView addButton(LinearLayout parent, String text, LinearLayout.LayoutParams params,
            View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setTextSize(13);
        button.setBackgroundResource(R.drawable.bg_shape_black_stroke);
        params.setMargins(2, 2, 2, 2);
        parent.addView(button, params);
        button.setOnClickListener(listener);
        return button;
    }
}
