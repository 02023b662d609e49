/*
 * Shows one spectrum-style image page and lets the user place measurements and text notes on it. A
 * static map keeps one viewer per side, and the ScanState side mode is shared by all of them.
 * createView inflates the layout and wires the listeners, bindData draws each frame and fills the
 * labels, and handleState installs the shape manager and lays out the arrow panel. handleEvent
 * adds a shape and installs the touch listener that places, selects and drags its points, and
 * onClick nudges the selected handle or deletes a shape. onRestore starts a thread that fades the
 * labels in or out through alphaHandler.
 */
package app.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.USImageButton;
import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.USImageView;

import java.text.SimpleDateFormat;
import java.util.HashMap;

import app.zalretec.draw.CaliperPage;
import app.zalretec.draw.CalipersMark;
import app.zalretec.draw.DistanceMark;
import app.zalretec.draw.FinalMeasure;
import app.zalretec.draw.MeasureManager;
import app.zalretec.draw.Measurement;
import app.zalretec.draw.OverlayGroup;
import app.zalretec.draw.Shape;
import app.zalretec.draw.TextAnnotation;
import app.curl.CurlController;
import app.curl.CurlPixelSource;
import app.curl.PageData;
import app.curl.PageRecord;
import app.frame.FrameContext;
import app.frame.ScanState;
import probe.ProbeInfo;
import app.probe.ProbeConfig;

public final class PwViewer extends BaseView implements View.OnClickListener {
	/**
	 * Created lazily by getInstance and keyed only by "viewer_left" or "viewer_right", so it never
	 * holds more than two viewers.
	 */
	public static HashMap instances = null;
	/**
	 * Set in createView to 10 mm in pixels. The touch code shifts placed and dragged points by 0.7
	 * of it; with xdpi 254 that is 100 px, so the shift is 70 px up and left.
	 */
	public float offsetPx;
	
	public USImageButton upButton, leftButton, rightButton, downButton, outLeftButton, outRightButton;
	public ImageButton sureButton, cleanButton;
	public RelativeLayout fiveButtonsLayout;
	public TextView timeLabel, gainLabel, enhanceLabel, dynamicRangeLabel, frequencyLabel, pwLabel, pwGainLabel, steerLabel, volumeLabel, angleLabel;
	

	/**
	 * Does nothing until handleState has installed a manager. Otherwise it drops every shape,
	 * clears the final-measure flag so a new final can be added freely, and hides the arrow panel.
	 */
	@Override
	public final void reset() {
		if(this.markView.manager != null){
			this.markView.manager.clear();
			this.markView.invalidate();
			this.markView.manager.hasFinal = false;
			this.fiveButtonsLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * When isVertical is false the key stays "viewer_left" whatever isLeft is, so horizontal and
	 * vertical-left share one viewer. The activity is used only when the viewer is first created;
	 * later calls return the cached viewer unchanged.
	 */
	public static synchronized PwViewer getInstance(Activity activity, boolean isVertical,boolean isLeft) {		
		if(instances == null) instances = new HashMap();
		String key = "viewer_left";
		if (isVertical) {
			if (isLeft){
				key = "viewer_left";
			}
			else{
				key = "viewer_right";
			}
		}
		PwViewer viewer = (PwViewer)instances.get(key);
		if (viewer == null){
			viewer = new PwViewer(activity);
			instances.put(key, viewer);
		}
		
		return viewer;
	}
			
	public PwViewer(Activity activity) {
		super(activity);
	
	}
	
	@Override
	public final boolean isSpecialView() {
		return true;
	}

	/** Spectrum baseline position, 0..4. */
	public int getBaseLineMode() {
		// The mode is a static ScanState field, so every viewer reads and writes the same value.
		return ScanState.sideMode;
	}

	/**
	 * The change takes effect for every viewer, but only this one's mark view is redrawn. The null
	 * check covers calls made before createView. Measurements already placed keep the handleType
	 * they copied in handleEvent.
	 */
	public void setBaseLineMode(int mode) {
		ScanState.sideMode = mode;
		if (markView != null) {
			markView.invalidate();
		}
	}
	
	/**
	 * Type 1 shapes are measurements and type 2 are text notes. Nothing is added while a text note
	 * is being placed or a measurement is still pending. Each call also installs a new touch
	 * listener on the mark view, replacing the earlier one.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public final void handleEvent(Shape shape) {
		if(this.markView == null) return;
		if(this.markView.newText != null)
			return;
		
		if(this.markView.pending != null)
			return;
		
		// Caps the manager at four shapes before a fifth measurement; text notes are not counted
		// against the cap here.
		if(shape.getType() == 1 && 
		   ((MeasureManager)this.markView.manager).size() >= 4) {
			Toast.makeText(this.activity, this.activity.getString(R.string.measure_max), Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(shape.getType() == 1) {
			// Only one final measure, one distance mark and one caliper mark are kept: adding a
			// new one first removes the old one found by findFinal, findScale or findNote, and
			// clears its flag.
			if(((MeasureManager)this.markView.manager).hasFinal && ((Measurement)shape).isFinal() && ((MeasureManager)this.markView.manager).findFinal() != null) {
				((MeasureManager)this.markView.manager).remove(((MeasureManager)this.markView.manager).findFinal());
				((MeasureManager)this.markView.manager).hasFinal = false;
			}
			
			if(((MeasureManager)this.markView.manager).hasScale && (Measurement)shape instanceof DistanceMark && ((MeasureManager)this.markView.manager).findScale() != null) {
				((MeasureManager)this.markView.manager).remove(((MeasureManager)this.markView.manager).findScale());
				((MeasureManager)this.markView.manager).hasScale = false;
			}
			
			if(((MeasureManager)this.markView.manager).hasNote && (Measurement)shape instanceof CalipersMark && ((MeasureManager)this.markView.manager).findNote() != null) {
				((MeasureManager)this.markView.manager).remove(((MeasureManager)this.markView.manager).findNote());
				((MeasureManager)this.markView.manager).hasNote = false;
			}
		}
		
		this.markView.manager.reset();
		this.markView.manager.add(shape);

		if(shape.getType() == 1) {
			// 设置图片比例参数
			Measurement m = (Measurement)shape;
			CurlPixelSource ps = (CurlPixelSource)this.overlay.source.attributes.get("pw_data");
			// ps comes from this.overlay, which is set only once bindData has drawn a frame, so a
			// frame must be shown before a measurement is added.
			float count = ps.count;
			// pixel density from the sound speed, sample count and steering angle, over the visible image height
			float pixelDensity = 154000f*count/(ps.scale*1E06f*4f*(float)Math.cos((float)(ps.colors/180f*Math.PI)))/(this.imageView.getHeight()*0.3f/2f);
			
			// Example: with count 256, scale 5, colors 0 and an image height of 1000 px,
			// 154000·256 / (5e6·4·cos 0) = 1.9712, and dividing by 1000·0.3/2 = 150 gives about
			// 0.01314.
			m.lineScale = pixelDensity;
			// 160 px of width are left out. Example: width 1160, blockCount 64 and count 256 give
			// 64 / (256·0.0625 = 16) = 4, so 1000 / 4 = 250.
			m.pixelsPerMm = (this.imageView.getWidth()-160)/((ProbeConfig.instance.blockCount * 128) / 128 / (count*0.0625f));
			m.handleType = ScanState.sideMode;
			
			
			// The controller for this fixed name is fetched and then discarded; only the static
			// minimum scale is passed to the caliper page.
			if(m instanceof CaliperPage ){
				CurlController.getInstance("BM_VIEW_DSCOR");
				m.setScale(CurlController.getMinScale());
				
			}
			
			// A final measure stays in pending, so later touches on the mark view add its points
			// through the listener below. Any other measurement is finished at once and gets the
			// mark mode of its own markType.
			if(m.isFinal()) {
				this.markView.pending = m;
				USMarkView.setMarkMode(4, false);
				USMarkView.setMarkMode(4, false);
				this.markView.pending.finish();
			} else {
				USMarkView.setMarkMode(m.markType, false);
				USMarkView.setMarkMode(m.markType, true);
				m.finish();
			}
			
			this.markView.selected = null;
			// Links the caliper mark and the distance mark to each other whichever is added
			// second. Clearing pending sends the next touch down to the hit-test branch.
			if(m instanceof CalipersMark){
				CalipersMark c = (CalipersMark)m;
				if (this.markView.manager.findScale()!=null) {		
					((DistanceMark)this.markView.manager.findScale()).linkedCalipers = c;
				}
								
				this.markView.pending = null;

			}else if( m instanceof DistanceMark){
				DistanceMark d = (DistanceMark)m;
				if (this.markView.manager.findNote() != null) {			
					d.linkedCalipers = (CalipersMark)this.markView.manager.findNote();
				}
				this.markView.pending = null;
			}
			
		} else if(shape.getType() == 2) {
			// Storing the note in newText blocks further handleEvent calls until newText is
			// cleared.
			TextAnnotation m = (TextAnnotation)shape;
			this.markView.newText = m;
			this.markView.newText.selected = true;
			this.markView.selectedText = null;
		}
		
		this.markView.invalidate();
		this.markView.setClickable(true);
		// Returning false lets the mark view's own touch handling run after this listener. While
		// the view is clickable it keeps receiving the move and up events of the gesture. Once it
		// is made not clickable, it stops taking gestures after the current one, so they can go to
		// other views such as the image view.
		this.markView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				PointF p = new PointF(x, y);
				// The point that gets placed is moved 0.7·offsetPx up and left of the finger; p,
				// the raw finger position, is used for hit tests and for points of final measures.
				PointF p_Offset = new PointF((float)(x - offsetPx*0.7),(float)(y - offsetPx*0.7));
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						y = event.getY();
						// With nothing unfinished pending, a touch down only hit-tests the shapes;
						// only measurements can become the selection.
						if (PwViewer.this.markView.pending == null || PwViewer.this.markView.pending.isComplete()) {
							
							PwViewer.this.markView.manager.reset();
							PwViewer.this.markView.selected = null;
							Shape hitM = PwViewer.this.markView.manager.findHit(p);
							if(hitM == null) {
								PwViewer.this.markView.selected = null;
							} else if(hitM.getType() == 1) {
								PwViewer.this.markView.selected = (Measurement)hitM;
							}
						} else if(PwViewer.this.markView.pending.isFinal()) {
							PwViewer.this.markView.pending.addPoint(p);
							
						} else {
							
							Measurement m = PwViewer.this.markView.pending;
							if(m instanceof CaliperPage){
								// Caliper pages take points only between 0.7·offsetPx and 60% of
								// the mark view's height. Other measurements take points only in
								// the lower band of the root view: with height 1000 and offsetPx
								// 100, y must lie between 770 and 1070.
								if(event.getY() > 0.0f + offsetPx*0.7f && event.getY() < PwViewer.this.markView.getHeight() * 0.6f){
									PwViewer.this.markView.pending.addPoint(p_Offset);
									PwViewer.this.markView.invalidate();
									
									if(PwViewer.this.markView.pending.isComplete())
										PwViewer.this.markView.pending = null;
									
									Shape hitM2 = PwViewer.this.markView.manager.findHit(p_Offset);
									if(hitM2 != null && hitM2.getType() == 1)
										PwViewer.this.markView.selected = (Measurement)hitM2;
								}
							} else {
								y = event.getY();
								if ( y > PwViewer.this.rootView.getHeight()* 0.7f + offsetPx*0.7f && y < (PwViewer.this.rootView.getHeight() + offsetPx*0.7f)) {
									PwViewer.this.markView.pending.addPoint(p_Offset);
									PwViewer.this.markView.invalidate();
									
									if(PwViewer.this.markView.pending.isComplete())
										PwViewer.this.markView.pending = null;
									
									Shape hitM2 = PwViewer.this.markView.manager.findHit(p_Offset);
									if(hitM2 != null && hitM2.getType() == 1)
										PwViewer.this.markView.selected = (Measurement)hitM2;
								}
							}
						}
						
						// The delete button sits 40 px in from the right edge and 10 px below the
						// top of the selected shape's bounds. It is shown only if the shape
						// reports itself selected, and it is hidden when nothing is selected.
						if(PwViewer.this.markView.selected != null) {
							if(PwViewer.this.markView.selected.isSelected()) {
								cleanButton.setX(PwViewer.this.markView.selected.getBounds().left + PwViewer.this.markView.selected.getBounds().width - 40);
								cleanButton.setY(PwViewer.this.markView.selected.getBounds().top + 10);
								cleanButton.setVisibility(View.VISIBLE);
							}
						} else
							cleanButton.setVisibility(View.INVISIBLE);

						PwViewer.this.markView.invalidate();					
						
						// With no selection, the mark view stays clickable only while an
						// unfinished final measure is pending. With a selection it stays
						// clickable, and the arrow panel shows only when a handle is picked.
						if(PwViewer.this.markView.selected == null) {
							setButtonsVisible(false);
							if(PwViewer.this.markView.pending != null) {
								if(PwViewer.this.markView.pending.isFinal()) {
									if(((FinalMeasure)PwViewer.this.markView.pending).finished)
										PwViewer.this.markView.setClickable(false);
								}
							} else
								PwViewer.this.markView.setClickable(false);
						} else {
							PwViewer.this.markView.setClickable(true);
							if(PwViewer.this.markView.selected.getSelectedHandle() != null)
								setButtonsVisible(true);
						}
						
						break;
					case MotionEvent.ACTION_MOVE:
						
						// Dragging moves the picked handle with the same 0.7·offsetPx shift. A
						// move outside the shape's band is ignored rather than clamped, so the
						// handle stays at its last position inside.
						if(PwViewer.this.markView.selected != null) {
							if(PwViewer.this.markView.selected.getSelectedHandle() != null) {
								if(PwViewer.this.markView.selected instanceof CaliperPage) {
									if(!(event.getY() > offsetPx*0.7f + 0.0f)
											|| !(event.getY() < offsetPx*0.7f + PwViewer.this.markView.getHeight()*0.6f))
										break;
								} else {
									if(!(event.getY() > offsetPx*0.7f + PwViewer.this.rootView.getHeight()*0.7f)
											|| !(event.getY() < offsetPx*0.7f + PwViewer.this.rootView.getHeight() - 10.0f)
											|| !(event.getX() > offsetPx*0.7f + 0.0f)
											|| !(event.getX() < PwViewer.this.rootView.getWidth()))
										break;
								}
								
								PwViewer.this.markView.selected.getSelectedHandle().posX = (float)(event.getX() - offsetPx*0.7);
								PwViewer.this.markView.selected.getSelectedHandle().posY = (float)(event.getY() - offsetPx*0.7);
								PwViewer.this.markView.invalidate();
							}
						}
						break;
					// The up event uses a 60% lower limit, wider than the 70% band used on touch
					// down. An up event inside it completes a pending final measure: it adds the
					// last point, marks the measure finished and releases it.
					case MotionEvent.ACTION_UP:
						y = event.getY();
						if (y < PwViewer.this.rootView.getHeight()* 0.6f + offsetPx*0.7f || y > (PwViewer.this.rootView.getHeight() + offsetPx*0.7f)) {
							
							break;
						}
						if(PwViewer.this.markView.pending == null || !PwViewer.this.markView.pending.isFinal()) 
							break;
						
						p = new PointF(event.getX(), event.getY()); 
						PwViewer.this.markView.pending.addPoint(p);

						((FinalMeasure)PwViewer.this.markView.pending).finished = true;
						PwViewer.this.markView.pending = null;
						
						break;
				}
				
				return false;
			}
		});
		
	}
	
	@Override
	public final void createView(Activity activity) {
		this.activity = activity;
		
		// Inflating with a null parent leaves rootView unattached; the caller must place it. Every
		// later method reads the views looked up here, so this must run before bindData,
		// handleState or handleEvent.
		this.rootView = activity.getLayoutInflater().inflate(R.layout.pw_viewer, null);
		this.imageView = (USImageView)this.rootView.findViewById(R.id.pw_image);
		this.logoView = (ImageView)this.rootView.findViewById(R.id.pw_grayBars);
		this.labelText = (TextView)this.rootView.findViewById(R.id.pw_mi_label);
		this.valueText = (TextView)this.rootView.findViewById(R.id.pw_tis_label);
		this.statusText = (TextView)this.rootView.findViewById(R.id.pw_tib_label);
		this.infoText = (TextView)this.rootView.findViewById(R.id.pw_tis);
		
		this.timeLabel = (TextView)this.rootView.findViewById(R.id.pw_timelabel);
		this.gainLabel = (TextView)this.rootView.findViewById(R.id.pw_gainlabel);
		this.enhanceLabel = (TextView)this.rootView.findViewById(R.id.pw_enhance_enh);
		this.dynamicRangeLabel = (TextView)this.rootView.findViewById(R.id.pw_enhance_dr);
		this.frequencyLabel = (TextView)this.rootView.findViewById(R.id.pw_enhance_f);
		this.pwLabel = (TextView)this.rootView.findViewById(R.id.pw_pwlabel);
		this.pwGainLabel = (TextView)this.rootView.findViewById(R.id.pw_pwgainlabel);
		this.steerLabel = (TextView)this.rootView.findViewById(R.id.pw_steer);
		this.volumeLabel = (TextView)this.rootView.findViewById(R.id.pw_volume);
		this.angleLabel = (TextView)this.rootView.findViewById(R.id.pw_angle);
		this.modeText = (TextView)this.rootView.findViewById(R.id.pw_livelabel);
		this.countText = (TextView)this.rootView.findViewById(R.id.pw_countlabel);
		
		this.container = (LinearLayout)this.rootView.findViewById(R.id.pw_information);
		
		this.markView = (USMarkView)this.rootView.findViewById(R.id.pw_measure);
		
		this.fiveButtonsLayout = (RelativeLayout)this.rootView.findViewById(R.id.pw_fivebuttons_layout);
		this.upButton = (USImageButton)this.rootView.findViewById(R.id.pw_btn_up);		
		this.leftButton = (USImageButton)this.rootView.findViewById(R.id.pw_btn_left);
		this.sureButton = (ImageButton)this.rootView.findViewById(R.id.pw_btn_sure);
		this.rightButton = (USImageButton)this.rootView.findViewById(R.id.pw_btn_right);
		this.downButton = (USImageButton)this.rootView.findViewById(R.id.pw_btn_down);
		this.outLeftButton = (USImageButton)this.rootView.findViewById(R.id.pw_btn_out_left);
		this.outRightButton = (USImageButton)this.rootView.findViewById(R.id.pw_btn_out_right);
		this.cleanButton = (ImageButton)this.rootView.findViewById(R.id.pw_clean);
		
		// Converts with the display's xdpi: 10 mm at 254 dpi gives 100 px.
		offsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 10, activity.getResources().getDisplayMetrics());
		
		this.imageView.setClickable(true);
		this.imageView.setOnTouchListener(new PwImageTouchListener(this));
		
		this.upButton.setOnClickListener(this);
		this.leftButton.setOnClickListener(this);
		this.sureButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		this.downButton.setOnClickListener(this);
		this.cleanButton.setOnClickListener(this);
		this.outLeftButton.setOnClickListener(this);
		this.outRightButton.setOnClickListener(this);
	}
	
	@Override
	public final void bindData(FrameContext overlay) {
		if(this.imageView == null)
			return;
		
		if(this.imageView.getWidth() == 0)
			return;
		
		sharedConfig = CurlController.getInstance(viewName);
		boolean doScan = sharedConfig.setSize(this.imageView.getWidth(), (int)(this.imageView.getHeight()*0.7f));
		if(doScan) {
			this.overlay = overlay;
			
			PageRecord record = overlay.source;
			PageData data = (PageData)record.attributes.get("b_data");
			CurlPixelSource ps = (CurlPixelSource)record.attributes.get("pw_data");
			
			this.imageView.drawFrame(overlay, sharedConfig, flipX, flipY);
			
			Bitmap bmpBB = sharedConfig.getBlankBitmap();

			// h holds the width and w the height, so the matrix scales x by logo width over bitmap
			// width and y by logo height over bitmap height. For example, a 20×256 bitmap shown in
			// a 40×512 view is scaled by 2 on both axes and fills the view exactly.
			float h = bmpBB.getWidth();
			float w = bmpBB.getHeight();
			
			float h_ImageView = this.logoView.getWidth();
			float w_ImageView = this.logoView.getHeight();
			if(w_ImageView > 0 && h_ImageView > 0){
				Matrix matrix = new Matrix();
				matrix.setScale(h_ImageView/h, w_ImageView/w);
				Bitmap bitmap = Bitmap.createBitmap(bmpBB, 0, 0, bmpBB.getWidth(), bmpBB.getHeight(), matrix, true);
				this.logoView.setImageBitmap(bitmap);
			}
			
			// A new formatter is built on every drawn frame, using the device's default locale and
			// time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
			
			String str = formatter.format(record.timestamp); 
			
			this.timeLabel.setText(str+"");
			this.gainLabel.setText(data.columnCount+"");

			// The three gain values are written only when the layout has the label views; infoText
			// gets the fixed text "TIS".
			if(this.labelText != null) {
				ScanState.GainFactors gainFactors = ScanState.computeGainFactors(5, data.loaded, data.progress);
				
				this.labelText.setText(gainFactors.midGain+"");
				this.infoText.setText("TIS");
				this.valueText.setText(gainFactors.farGain+"");
				this.statusText.setText(gainFactors.nearGain+"");	
			}
			


			this.enhanceLabel.setText(data.pageIndex+"");
			this.dynamicRangeLabel.setText(data.pageTotal+"");
			this.frequencyLabel.setText(ProbeInfo.getFrequency(ScanState.getProbeModel(), data.loaded)+" MHz");
				
			this.pwGainLabel.setText(ps.segments+"");
			this.steerLabel.setText(ps.startAngle+"");
			
			// Adding 0.5 before the int cast rounds positive values half up: 12.5 becomes 13.
			this.volumeLabel.setText((int)(ps.spine+0.5)+"mm");
			
			this.angleLabel.setText(ps.colors+"");
			
			
		}
	}

	/**
	 * The panel is 180×80 dp when enabled and 120×60 dp otherwise, pinned to the right edge and
	 * four panel heights above the bottom. With density 2, enabled and h = 1000: 360×160 at top
	 * 1000 − 640 = 360. With h = 600 the top would be −40, so it is clamped to 10. zeroBounds is
	 * static, so the last viewer to call this sets it for all of them.
	 */
	@Override
	public final void handleState(MeasureManager m) {
		int w = this.markView.getWidth();
		int h = this.markView.getHeight();
		float width = 0;
		float height = 0;
		
		if(enabled){
			width = MyApplication.density * 180;
			height = MyApplication.density * 80;
		}
		else{
			width = MyApplication.density * 120;
			height = MyApplication.density * 60;
		}
		
		float top = (h - 4*height < 10) ? 10 : h - 4*height;
		
		// bounds of the five-button panel in the lower right corner
		OverlayGroup.zeroBounds = new Measurement.Bounds(w - width, top, width,height);
		
		this.markView.setManager(m);
		setButtonsVisible(false);
		
		this.cleanButton.setVisibility(View.INVISIBLE);
		
		
		
	}
	/**
	 * The arrow panel and countText are never visible together. Hiding the panel also hides the
	 * outer arrows.
	 */
	public final void setButtonsVisible(boolean value) {
		if(value){
			this.fiveButtonsLayout.setVisibility(View.VISIBLE);
			this.countText.setVisibility(View.INVISIBLE);
		}
		else{
			this.fiveButtonsLayout.setVisibility(View.INVISIBLE);
			this.countText.setVisibility(View.VISIBLE);
			this.outLeftButton.setVisibility(View.INVISIBLE);		
			this.outRightButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each arrow moves the picked handle by 2 px. Left stops at posX 10, right at width − 200 and
	 * down at height − 60, while up has no limit. Cases that break reach the shared invalidate at
	 * the end; cases that return skip it.
	 */
	@Override
	public final void onClick(View v) {
		switch(v.getId()) {
			case R.id.pw_btn_up:
			case R.id.pw_ex_btn_up:
				if(this.markView.selected != null) {
					if(this.markView.selected.getSelectedHandle() != null) {
						this.markView.selected.getSelectedHandle().posY -= 2.0f;
						break;
					}
				}
				return;
			case R.id.pw_btn_left:
			case R.id.pw_ex_btn_left:
				if(this.markView.selected != null && this.markView.selected.getSelectedHandle() != null && this.markView.selected.getSelectedHandle().posX > 10.0f) {
					if(this.markView.selected.getSelectedHandle() != null ) {
						this.markView.selected.getSelectedHandle().posX -= 2.0f;
						break;
					}
				}
				return;
			// Confirming calls reset on the selected measurement, drops the selection and hides
			// the arrow panel.
			case R.id.pw_btn_sure:
			case R.id.pw_ex_btn_sure:
				if(this.markView.selected != null) {
					this.markView.selected.reset();
					this.markView.selected = null;
					setButtonsVisible(false);
					break;
				}
				return;
			case R.id.pw_btn_right:
			case R.id.pw_ex_btn_right:
				if(this.markView.selected != null && this.markView.selected.getSelectedHandle() != null && this.markView.selected.getSelectedHandle().posX < this.markView.getWidth() - 200) {
					if(this.markView.selected.getSelectedHandle() != null) {
						this.markView.selected.getSelectedHandle().posX += 2.0f;
						break;
					}
				}
				return;
			case R.id.pw_btn_down:
			case R.id.pw_ex_btn_down:
				if(this.markView.selected != null && this.markView.selected.getSelectedHandle() != null && this.markView.selected.getSelectedHandle().posY < this.markView.getHeight() - 60) {
					if(this.markView.selected.getSelectedHandle() != null) {
						this.markView.selected.getSelectedHandle().posY += 2.0f;
						break;
					}
				}
				return;
			// A selected measurement is removed and redrawn right away, and the arrow panel is
			// hidden. A selected text note is removed through the shared invalidate instead,
			// leaving the panel as it was.
			case R.id.pw_clean:
			case R.id.pw_ex_clean:
				if(this.markView.selected != null) {
					this.markView.manager.remove(this.markView.selected);
					this.cleanButton.setVisibility(View.INVISIBLE);
					this.markView.invalidate();
					this.fiveButtonsLayout.setVisibility(View.INVISIBLE);
					return;
				} else if(this.markView.selectedText != null) {
					this.markView.manager.remove(this.markView.selectedText);
					this.cleanButton.setVisibility(View.INVISIBLE);
				} else {
					return;
				}
				break;
			default:
				return;
		}
	
		this.markView.invalidate();
	}
	
	/**
	 * In mode 1 the image view takes touches and the mark view does not. In any other mode the
	 * image view stops taking them, and the mark view's clickable state is left unchanged.
	 */
	@Override
	public final void setMode(int p) {
		super.setMode(p);
		
		if(p == 1){
			this.markView.setClickable(false);
			this.imageView.setClickable(true);
		}else{
			this.imageView.setClickable(false);
		}
	}
	
	/**
	 * Message 20004 carries a step from 0 to 10, and the alpha is step·255/10 in integer math, so
	 * step 7 gives 178. The beige colour is applied to the info labels; statusText and infoText
	 * are not faded.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler alphaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
				case 20004:
					float a = (Integer)msg.obj * 255 / 10;
					if(labelText != null){
						labelText.setTextColor(Color.argb((int) a, 245, 245, 220));
						valueText.setTextColor(Color.argb((int) a, 245, 245, 220));	
					}
					
					timeLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					gainLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					enhanceLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					dynamicRangeLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					frequencyLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					pwLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					pwGainLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					steerLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					volumeLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					angleLabel.setTextColor(Color.argb((int) a, 245, 245, 220));
					
				break;
			}
		}
	};

	/**
	 * Holds the most recent fade thread; it stays null until the first onRestore.
	 */
	public FadeThread fadeThread = null;
	
	/**
	 * Sends ten steps 100 ms apart, about one second in all. A fade in sends 1 to 10 and a fade
	 * out sends 9 down to 0. Clearing running stops the sends after the current sleep, and an
	 * interrupted sleep is printed and the loop goes on.
	 */
	public final class FadeThread extends Thread {
		public boolean fadeIn = false;
		public boolean running = true;
		
		@Override
		public final void run() {
			int n = 0;
			
			while(this.running && n < 10) {
				try {
					sleep(100);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
				n++;
				if(this.running) {
					Message msg = new Message();
					msg.what = 20004;
					msg.obj = this.fadeIn ? Integer.valueOf(n) : Integer.valueOf(10 - n);
					alphaHandler.sendMessage(msg);
				}
			}
			
		}
	}
	
	/**
	 * Stops any running fade before starting a new one in the requested direction, so two threads
	 * never both keep sending. The two branches differ only in the fadeIn flag.
	 */
	@Override
	public final void onRestore(boolean fadeIn) {
		if(fadeIn) {
			if(fadeThread != null)
				fadeThread.running = false;
			this.fadeThread = new FadeThread();
			this.fadeThread.fadeIn = true;
			this.fadeThread.start();
		} else {
			if(fadeThread != null)
				fadeThread.running = false;
			this.fadeThread = new FadeThread();
			this.fadeThread.fadeIn = false;
			this.fadeThread.start();
		}
	}
	
}
