package com.mimero.pvus_android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.USImageButton;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.curl.CurlController;
import app.curl.PageData;
import app.curl.PageRecord;
import app.frame.FrameContext;
import app.zalretec.draw.MeasureManager;
import app.zalretec.draw.Measurement;
import app.zalretec.draw.OverlayGroup;
import app.zalretec.draw.Shape;
import app.zalretec.draw.TextAnnotation;

/**
 * The B-mode pane (also the base of the colour and enhanced panes): the scan-converted image,
 * the time/gain/mode/count labels, the gray bar, the measurement overlay with its five-arrow
 * nudge pad, the note editor and the biopsy guide. One cached instance per slot.
 */
public class DefaultViewer extends BaseView implements BiopsyView {
    /** 10 mm in pixels. */
    public static float MARK_STEP = 100.0f;
    public static HashMap instances;

    public TextView timeLabel;
    public TextView gainLabel;
    public TextView enhLabel;
    public TextView drLabel;
    public TextView freqLabel;
    public TextView biopsyPositionLabel;
    public TextView biopsyPositionXLabel;
    public TextView biopsyAngleLabel;
    public RelativeLayout fiveButtonsLayout;
    public USImageButton upButton;
    public USImageButton leftButton;
    public USImageButton rightButton;
    public USImageButton downButton;
    public USImageButton outLeftButton;
    public USImageButton outRightButton;
    public ImageButton sureButton;
    public ImageButton cleanButton;
    public EditText annotationEditText;
    public float touchDownX;
    public float touchDownY;
    public int displayHeight;
    public boolean keyboardShown;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public boolean flipped;

    public DefaultViewer(Activity activity) {
        super(activity);
    }

    public static synchronized DefaultViewer getInstance(Activity activity, boolean isFreeze, boolean isPrimaryViewer) {
        if (instances == null) {
            instances = new HashMap();
        }
        String key = "viewer_left";
        if (isFreeze) {
            key = isPrimaryViewer ? "viewer_left" : "viewer_right";
        }
        DefaultViewer viewer = (DefaultViewer) instances.get(key);
        if (viewer == null) {
            viewer = new DefaultViewer(activity);
            instances.put(key, viewer);
        }
        return viewer;
    }

    @Override
    public void createView(Activity act) {
        this.activity = act;
        this.rootView = act.getLayoutInflater().inflate(R.layout.enhance_viewer, null);
        this.imageView = (USImageView) rootView.findViewById(R.id.enhance_image);
        this.logoView = rootView.findViewById(R.id.enhance_grayBars);
        this.labelText = rootView.findViewById(R.id.enhance_mi_label);
        this.valueText = rootView.findViewById(R.id.enhance_tis_label);
        this.statusText = rootView.findViewById(R.id.enhance_tib_label);
        this.infoText = rootView.findViewById(R.id.enhance_tis);
        this.timeLabel = rootView.findViewById(R.id.enhance_timelabel);
        this.gainLabel = rootView.findViewById(R.id.enhance_gainlabel);
        this.enhLabel = rootView.findViewById(R.id.enhance_enh);
        this.drLabel = rootView.findViewById(R.id.enhance_dr);
        this.freqLabel = rootView.findViewById(R.id.enhance_f);
        this.modeText = rootView.findViewById(R.id.enhance_live_label);
        this.countText = rootView.findViewById(R.id.enhance_count_label);
        this.markView = (USMarkView) rootView.findViewById(R.id.enhance_mark_view);
        this.biopsyView = (USBiopsyView) rootView.findViewById(R.id.enhance_biopsy);
        this.biopsyPositionLabel = rootView.findViewById(R.id.enhance_biopsy_position_label);
        this.biopsyPositionXLabel = rootView.findViewById(R.id.enhance_biopsy_position_x_label);
        this.biopsyAngleLabel = rootView.findViewById(R.id.enhance_biopsy_angel_label);
        this.fiveButtonsLayout = rootView.findViewById(R.id.enhance_fivebuttons_layout);
        this.upButton = rootView.findViewById(R.id.enhance_btn_up);
        this.leftButton = rootView.findViewById(R.id.enhance_btn_left);
        this.sureButton = rootView.findViewById(R.id.enhance_btn_sure);
        this.rightButton = rootView.findViewById(R.id.enhance_btn_right);
        this.downButton = rootView.findViewById(R.id.enhance_btn_down);
        this.outLeftButton = rootView.findViewById(R.id.enhance_btn_out_left);
        this.outRightButton = rootView.findViewById(R.id.enhance_btn_out_right);
        this.cleanButton = rootView.findViewById(R.id.enhance_clean);
        this.annotationEditText = rootView.findViewById(R.id.enhance_annote_editext);
        this.container = rootView.findViewById(R.id.enhance_information);
        MARK_STEP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, act.getResources().getDisplayMetrics());
        initControls();
        initLabels();
    }

    @Override
    public void reset() {
        if (markView != null) {
            markView.pending = null;
            markView.selected = null;
            markView.newText = null;
            markView.selectedText = null;
            markView.invalidate();
        }
        setButtonsVisible(false);
    }

    /** Draws the frame's B image into the whole image view and fills the time and gain labels. */
    @Override
    public void bindData(FrameContext ctx) {
        if (imageView == null || imageView.getWidth() == 0 || ctx == null || ctx.source == null) {
            return;
        }
        sharedConfig = CurlController.getInstance(viewName);
        overlay = ctx;
        PageRecord record = ctx.source;
        if (!sharedConfig.setSize(imageView.getWidth(), imageView.getHeight())) {
            return;
        }
        imageView.drawFrame(ctx, sharedConfig, flipX, flipY);
        Bitmap bar = CurlController.getBlankBitmap();
        if (logoView != null && logoView.getWidth() > 0 && logoView.getHeight() > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(logoView.getWidth() / (float) bar.getWidth(), logoView.getHeight() / (float) bar.getHeight());
            logoView.setImageBitmap(Bitmap.createBitmap(bar, 0, 0, bar.getWidth(), bar.getHeight(), matrix, true));
        }
        if (timeLabel != null) {
            Date time = record.timestamp != null ? record.timestamp : new Date();
            timeLabel.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
        }
        Object b = record.attributes.get("b_data");
        if (b instanceof PageData && gainLabel != null) {
            gainLabel.setText("" + ((PageData) b).columnCount);
        }
        if (markView != null) {
            markView.invalidate();
        }
    }

    /** Keeps the frame's measurement store on the overlay; the label boxes start at the top right. */
    @Override
    public void handleState(MeasureManager manager) {
        if (markView == null) {
            return;
        }
        float density = MyApplication.density;
        float w = 120 * density;
        float h = 60 * density;
        OverlayGroup.zeroBounds = new Measurement.Bounds(markView.getWidth() - w, 20, w, h);
        markView.setManager(manager);
        setButtonsVisible(false);
        if (cleanButton != null) {
            cleanButton.setVisibility(View.INVISIBLE);
        }
    }

    /** A new measurement or note from the menu: added to the store and placed by touches. */
    @Override
    public void handleEvent(Shape shape) {
        if (markView == null || markView.newText != null || markView.pending != null) {
            return;
        }
        MeasureManager manager = markView.manager;
        if (shape.getType() == 1 && manager.size() >= 4) {
            Toast.makeText(activity, activity.getString(R.string.measure_max), Toast.LENGTH_SHORT).show();
            return;
        }
        manager.reset();
        manager.add(shape);
        markView.selected = null;
        if (shape.getType() == 1) {
            Measurement m = (Measurement) shape;
            m.setScale(CurlController.getMinScale());
            markView.pending = m.isComplete() ? null : m;
        } else if (shape.getType() == 2) {
            TextAnnotation note = (TextAnnotation) shape;
            markView.newText = note;
            markView.annotation = note;
            note.selected = true;
            markView.selectedText = null;
            if (annotationEditText != null) {
                annotationEditText.setText("");
                annotationEditText.setVisibility(View.VISIBLE);
            }
            setButtonsVisible(true);
        }
        markView.setClickable(true);
        markView.invalidate();
    }

    public void initControls() {
        if (markView != null) {
            markView.setOnTouchListener(new MarkTouchListener());
        }
        View.OnClickListener nudge = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Measurement m = markView == null ? null : markView.selected;
                if (m == null || m.getSelectedHandle() == null) {
                    return;
                }
                float step = MARK_STEP / 10.0f;
                Measurement.Handle handle = m.getSelectedHandle();
                if (v == upButton) {
                    m.moveSelected(handle.posX, handle.posY - step);
                } else if (v == downButton) {
                    m.moveSelected(handle.posX, handle.posY + step);
                } else if (v == leftButton || v == outLeftButton) {
                    m.moveSelected(handle.posX - step, handle.posY);
                } else if (v == rightButton || v == outRightButton) {
                    m.moveSelected(handle.posX + step, handle.posY);
                }
                markView.invalidate();
            }
        };
        for (View button : new View[] {upButton, downButton, leftButton, rightButton, outLeftButton, outRightButton}) {
            if (button != null) {
                button.setOnClickListener(nudge);
            }
        }
        if (sureButton != null) {
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markView.newText != null && annotationEditText != null) {
                        markView.newText.text = annotationEditText.getText().toString();
                        markView.newText.selected = false;
                        markView.newText = null;
                        annotationEditText.setVisibility(View.INVISIBLE);
                    }
                    if (markView.selected != null) {
                        markView.selected.selected = false;
                        markView.selected = null;
                    }
                    setButtonsVisible(false);
                    markView.invalidate();
                }
            });
        }
        if (cleanButton != null) {
            cleanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markView.selected != null) {
                        markView.manager.remove(markView.selected);
                        markView.selected = null;
                    } else if (markView.selectedText != null) {
                        markView.manager.remove(markView.selectedText);
                        markView.selectedText = null;
                    }
                    cleanButton.setVisibility(View.INVISIBLE);
                    setButtonsVisible(false);
                    markView.invalidate();
                }
            });
            cleanButton.setVisibility(View.INVISIBLE);
        }
        setupTouch();
    }

    public void initLabels() {
        setButtonsVisible(false);
        if (annotationEditText != null) {
            annotationEditText.setVisibility(View.INVISIBLE);
        }
        setAlphaLevel(10);
    }

    /** A touch on the image picks this pane in double view (8197 right, 8196 left, by where its gain label sits). */
    @SuppressLint("ClickableViewAccessibility")
    public void setupTouch() {
        imageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && handler != null) {
                int[] location = new int[2];
                gainLabel.getLocationOnScreen(location);
                handler.sendEmptyMessage(location[0] > BaseView.currentContainer.getWidth() / 2 ? 8197 : 8196);
            }
            return false;
        });
    }

    public void setButtonsVisible(boolean visible) {
        if (fiveButtonsLayout != null) {
            fiveButtonsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Label opacity, level 0..10. */
    public void setAlphaLevel(int level) {
        int alpha = 255 * level / 10;
        int color = Color.argb(alpha, 245, 245, 220);
        for (TextView label : new TextView[] {timeLabel, gainLabel, modeText, countText, labelText, valueText, statusText, infoText}) {
            if (label != null) {
                label.setTextColor(color);
            }
        }
    }

    public void updateRecord(PageRecord record) {
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        if (markView != null && mode == 1) {
            reset();
        }
    }

    /** Biopsy guide: 0 shows or hides it, 1 and 2 turn it by 5 degrees (within 15..75). */
    @Override
    public void setBiopsyAction(int action) {
        if (biopsyView == null) {
            return;
        }
        if (action == 0) {
            biopsyView.shown = !biopsyView.shown;
            biopsyView.setVisibility(biopsyView.shown ? View.VISIBLE : View.INVISIBLE);
        } else if (action == 1) {
            biopsyView.angle = Math.min(75.0f, biopsyView.angle + 5.0f);
        } else if (action == 2) {
            biopsyView.angle = Math.max(15.0f, biopsyView.angle - 5.0f);
        }
        if (biopsyAngleLabel != null) {
            biopsyAngleLabel.setText(biopsyView.shown ? (int) biopsyView.angle + "°" : "");
        }
        biopsyView.invalidate();
    }

    /** Places the pending measurement's points, selects and drags the marks, picks notes. */
    public final class MarkTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            PointF p = new PointF(event.getX(), event.getY());
            MeasureManager manager = markView.manager;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = p.x;
                    touchDownY = p.y;
                    Measurement pending = markView.pending;
                    if (markView.newText != null) {
                        Measurement.Bounds old = markView.newText.bounds;
                        markView.newText.bounds = new Measurement.Bounds(p.x, p.y,
                                old != null ? old.width : 8 * MARK_STEP / 2, old != null ? old.height : MARK_STEP);
                        if (annotationEditText != null) {
                            annotationEditText.setX(markView.getLeft() + p.x);
                            annotationEditText.setY(p.y);
                        }
                    } else if (pending != null && !pending.isComplete()) {
                        pending.addPoint(p);
                        if (pending.isComplete()) {
                            pending.finish();
                            markView.pending = null;
                            markView.selected = pending;
                            pending.selected = true;
                        }
                    } else {
                        markView.pending = null;
                        if (markView.selected != null) {
                            markView.selected.selected = false;
                        }
                        markView.selected = null;
                        markView.selectedText = null;
                        manager.reset();
                        Shape hit = manager.findHit(p);
                        if (hit instanceof Measurement) {
                            markView.selected = (Measurement) hit;
                            markView.selected.selected = true;
                        } else if (hit instanceof TextAnnotation) {
                            markView.selectedText = (TextAnnotation) hit;
                        }
                    }
                    boolean any = markView.selected != null || markView.selectedText != null;
                    if (cleanButton != null) {
                        cleanButton.setVisibility(any ? View.VISIBLE : View.INVISIBLE);
                        if (markView.selected != null && markView.selected.getBounds() != null) {
                            Measurement.Bounds r = markView.selected.getBounds();
                            cleanButton.setX(r.left + r.width - 40);
                            cleanButton.setY(r.top + 10);
                        }
                    }
                    setButtonsVisible(markView.newText != null
                            || markView.selected != null && markView.selected.getSelectedHandle() != null);
                    markView.invalidate();
                    // a touch that places or picks no mark goes on to the image below (the pane's own gestures)
                    return any || markView.pending != null || markView.newText != null;
                }
                case MotionEvent.ACTION_MOVE: {
                    Measurement selected = markView.selected;
                    if (selected != null && selected.getSelectedHandle() != null) {
                        selected.moveSelected(p.x, p.y);
                        markView.invalidate();
                    }
                    return true;
                }
                default:
                    return true;
            }
        }
    }
}
