/*
 * Shows per-page values from a FrameContext on an inflated overlay, on top of what DefaultViewer
 * binds. createView inflates the layout and assigns the view fields, so it must run before
 * bindData or setAlphaLevel touch the labels. bindData writes the page index and total, three
 * gains from ScanState and a probe frequency, and setAlphaLevel fades the extra labels along with
 * the inherited ones. A global layout listener moves the annotation editor when the soft keyboard
 * appears or hides.
 */
package app.viewer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.USImageButton;
import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.view.DefaultViewer;
import com.mimero.pvus_android.view.USBiopsyView;
import com.mimero.pvus_android.view.USImageView;

import java.util.HashMap;

import app.zalretec.draw.Measurement;
import app.zalretec.draw.TextAnnotation;
import app.curl.PageData;
import app.curl.PageRecord;
import app.frame.FrameContext;
import app.frame.ScanState;
import probe.ProbeInfo;
import app.util.DrawUtil;

/**
 * Viewer that adds three extra labels (enhLabel, drLabel, freqLabel) to DefaultViewer. Instances are
 * cached per screen slot through getInstance.
 */
public class EnhanceViewer extends DefaultViewer {
    /**
     * Raw map from slot key ("viewer_left" or "viewer_right") to viewer, created lazily in
     * getInstance and shared by all callers.
     */
    public static HashMap instances;
    public TextView enhLabel;
    public TextView drLabel;
    public TextView freqLabel;

    public EnhanceViewer(Activity activity) {
        super(activity);
    }

    @Override
    public void bindData(FrameContext ctx) {
        super.bindData(ctx);
        // Expects a PageData stored under "b_data" in the frame's source attributes.
        PageData pageData = (PageData) ctx.source.attributes.get("b_data");
        DrawUtil.setIntLabel(new StringBuilder(""), pageData.pageIndex, enhLabel);
        DrawUtil.setIntLabel(new StringBuilder(""), pageData.pageTotal, drLabel);
        if (this.labelText != null) {
            // Computed only when the inherited label exists; the first argument is the constant 1,
            // the three gains go to labelText, valueText and statusText, and infoText is fixed to
            // "TIS".
            ScanState.GainFactors factor = ScanState.computeGainFactors(1, pageData.loaded, pageData.progress);
            DrawUtil.setFloatLabel(new StringBuilder(""), factor.midGain, this.labelText);
            this.infoText.setText("TIS");
            DrawUtil.setFloatLabel(new StringBuilder(""), factor.farGain, this.valueText);
            DrawUtil.setFloatLabel(new StringBuilder(""), factor.nearGain, this.statusText);
        }
        // The frequency depends on both the current probe model and the page's loaded value, and
        // is shown with a " MHz" suffix.
        freqLabel.setText(ProbeInfo.getFrequency(ScanState.getProbeModel(), pageData.loaded) + " MHz");
    }

    /**
     * Synchronized so two threads cannot both create a viewer for one key. When not frozen every
     * call maps to "viewer_left" whatever isPrimaryViewer is, so (false,false) and (false,true)
     * return the same viewer while (true,false) returns the right one. The activity is used only
     * when a new viewer is built.
     */
    public synchronized static EnhanceViewer getInstance(Activity activity, boolean isFreeze, boolean isPrimaryViewer) {
        EnhanceViewer viewer;
        if (instances == null) {
            instances = new HashMap();
        }

        String key = "viewer_left";
        if (isFreeze) {
            key = isPrimaryViewer ? "viewer_left" : "viewer_right";
        }

        viewer = (EnhanceViewer) instances.get(key);
        if (viewer == null) {
            viewer = new EnhanceViewer(activity);
            instances.put(key, viewer);
        }

        return viewer;
    }

    @Override
    public void createView(final Activity act) {
        this.activity = act;
        LayoutInflater inflater = this.activity.getLayoutInflater();

        this.rootView = inflater.inflate(R.layout.enhance_viewer, null);
        this.imageView = (USImageView) this.rootView.findViewById(R.id.enhance_image);
        this.logoView = (ImageView) this.rootView.findViewById(R.id.enhance_grayBars);

        this.labelText = (TextView) this.rootView.findViewById(R.id.enhance_mi_label);

        this.valueText = (TextView) this.rootView.findViewById(R.id.enhance_tis_label);
        this.statusText = (TextView) this.rootView.findViewById(R.id.enhance_tib_label);
        this.infoText = (TextView) this.rootView.findViewById(R.id.enhance_tis);
        this.timeLabel = (TextView) this.rootView.findViewById(R.id.enhance_timelabel);
        this.gainLabel = (TextView) this.rootView.findViewById(R.id.enhance_gainlabel);

        this.enhLabel = (TextView) this.rootView.findViewById(R.id.enhance_enh);
        this.drLabel = (TextView) this.rootView.findViewById(R.id.enhance_dr);
        this.freqLabel = (TextView) this.rootView.findViewById(R.id.enhance_f);

        this.modeText = (TextView) this.rootView.findViewById(R.id.enhance_live_label);
        this.countText = (TextView) this.rootView.findViewById(R.id.enhance_count_label);

        this.markView = (USMarkView) this.rootView.findViewById(R.id.enhance_mark_view);
        this.biopsyView = (USBiopsyView) this.rootView.findViewById(R.id.enhance_biopsy);
        this.biopsyPositionLabel = (TextView) this.rootView.findViewById(R.id.enhance_biopsy_position_label);
        this.biopsyPositionXLabel = (TextView) this.rootView.findViewById(R.id.enhance_biopsy_position_x_label);
        this.biopsyAngleLabel = (TextView) rootView.findViewById(R.id.enhance_biopsy_angel_label);

        this.fiveButtonsLayout = (RelativeLayout) this.rootView.findViewById(R.id.enhance_fivebuttons_layout);
        this.upButton = (USImageButton) this.rootView.findViewById(R.id.enhance_btn_up);
        this.leftButton = (USImageButton) this.rootView.findViewById(R.id.enhance_btn_left);
        this.sureButton = (ImageButton) this.rootView.findViewById(R.id.enhance_btn_sure);
        this.rightButton = (USImageButton) this.rootView.findViewById(R.id.enhance_btn_right);
        this.downButton = (USImageButton) this.rootView.findViewById(R.id.enhance_btn_down);

        this.outLeftButton = (USImageButton) this.rootView.findViewById(R.id.enhance_btn_out_left);
        this.outRightButton = (USImageButton) this.rootView.findViewById(R.id.enhance_btn_out_right);

        this.cleanButton = (ImageButton) this.rootView.findViewById(R.id.enhance_clean);
        this.annotationEditText = (EditText) this.rootView.findViewById(R.id.enhance_annote_editext);

        // Static and shared by every DefaultViewer: 10 millimetres converted to pixels for this
        // display, recomputed whenever any viewer's view is created.
        DefaultViewer.MARK_STEP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, act.getResources().getDisplayMetrics());
        this.container = (LinearLayout) this.rootView.findViewById(R.id.enhance_information);

        // Runs after every lookup above so these inherited setup steps see the assigned view
        // fields.
        initControls();
        initLabels();

        // Full display height in pixels, the reference the visible frame is measured against.
        displayHeight = act.getWindowManager().getDefaultDisplay().getHeight();
        keyboardShown = false;
        // Detects the soft keyboard from the visible frame height and keeps the annotation editor visible
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                View decorView = activity.getWindow().getDecorView();
                decorView.getWindowVisibleDisplayFrame(r);
                // Keyboard height is whatever the visible frame lacks of the display height: a
                // 1800 px display with a 1000 px visible frame gives 800, above 1800/3 = 600, so
                // the keyboard counts as shown.
                int keyboardHeight = (int) (displayHeight - (r.bottom - r.top));
                boolean keyboard = keyboardHeight > displayHeight / 3;
                // Acts only when the shown state flips, so repeated layout passes with the
                // keyboard still up do not move the editor again.
                if (keyboardShown && !keyboard || !keyboardShown && keyboard) {
                    keyboardShown = keyboard;

                    TextAnnotation annotation = markView.annotation;
                    if (annotation != null) {
                        Measurement.Bounds b = annotation.bounds;
                        // On hide the editor returns to the annotation's own top-left corner.
                        if (!keyboard) {
                            annotationEditText.setX(b.left);
                            annotationEditText.setY(b.top);
                        } else {
                            // On show it moves only when the annotation's top lies within 80 px of
                            // the visible frame's bottom; in the example a top of 950 exceeds 1000
                            // - 80 = 920, so the editor goes to 1800 - 800 - 150 = 850.
                            if (b.top > r.bottom - r.top - 80) {
                                annotationEditText.setY(displayHeight - keyboardHeight - 150);
                            }
                        }
                    }
                }
            }
        };
        // Registered on the decor view so it fires on every global layout of the window, including
        // keyboard resizes.
        act.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void setAlphaLevel(int level) {
        super.setAlphaLevel(level);

        // Integer arithmetic happens before the float cast: level 10 gives 255, level 5 gives
        // 1275/10 = 127, level 0 gives 0.
        float alpha = (float) (255 * level / 10);
        enhLabel.setTextColor(Color.argb((int) alpha, 245, 245, 220));
        drLabel.setTextColor(Color.argb((int) alpha, 245, 245, 220));
        freqLabel.setTextColor(Color.argb((int) alpha, 245, 245, 220));
    }

    /**
     * No-op override: page records passed here have no effect on this viewer.
     */
    @Override
    public void updateRecord(PageRecord record) {
    }
}
