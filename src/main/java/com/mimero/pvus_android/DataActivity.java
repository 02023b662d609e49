/*
 * Lists saved patient records from save_data in a popup next to an image/video viewer. From the
 * list the user can view, share, export, delete, or select records for a report. onCreate reads
 * the rows, splits appended values off the image text, filters and reverses them, and builds a
 * PaintInfoAdapter. onResume posts showListPopup after 50 ms. patientList is shared by the
 * adapter, the swipe menu, SelectClickListener and the delete dialog. selectedCount and
 * selectedPatientName must stay in step with the selected flags in it.
 */
package com.mimero.pvus_android;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.list.SwipeBaseAdapter;
import com.mimero.pvus_android.list.SwipeLayout;
import com.mimero.pvus_android.list.SwipeListView;
import com.mimero.pvus_android.matrix_view.MatrixView;
import com.mimero.pvus_android.sql.DBPaintInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.database.DatabaseHelper;
import app.database.ObjectPool;
import app.frame.DicomConfig;
import media.MediaHelper;

public class DataActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Rebuilt by each showListPopup call; the report action dismisses it and sets it to null.
	 */
	public PopupWindow popupWindow;
	public View popupContent;

	/**
	 * Kept rows, newest first. Its positions are the adapter positions every listener uses.
	 */
	public ArrayList<DBPaintInfo> patientList;
	public PaintInfoAdapter adapter;
	public MatrixView matrixView;
	public VideoView videoView;

	/**
	 * Translucent row backgrounds that PaintInfoAdapter cycles through by position modulo 4.
	 */
	public final int rowColorBlue = Color.argb(20, 0, 0, 255);
	public final int rowColorBlueDark = Color.argb(33, 0, 0, 255);
	public final int rowColorGreen = Color.argb(26, 0, 255, 0);
	public final int rowColorGreenDark = Color.argb(50, 0, 255, 0);

	public File outputFile;
	/**
	 * Copy made for a share; deleted and cleared when request 10001 returns.
	 */
	public File tempFile;

	public static final int DEFAULT_VALUE = 0;

	/**报告设置*/
	public final boolean selectable = true;

	//报告记录保存所勾选的选中的报告的数目
	public int selectedCount = 0;
	//报告记录保存所勾选的选中报告病人的姓名
	public String selectedPatientName = null;

	/**
	 * Builds one swipe-menu button: 80dp wide, full row height, white centred text on bg. The id
	 * is what onClickMenu switches on to pick the action.
	 */
	public static TextView createTextView(DataActivity activity,
			String text, int bg, int id) {
		TextView titleView = new TextView(activity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				(int) (80 * MyApplication.density), ViewGroup.LayoutParams.MATCH_PARENT);
		titleView.setLayoutParams(params);
		titleView.setPadding(30, 0, 30, 0);
		titleView.setText(text);
		titleView.setTextSize(16);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setBackgroundColor(bg);
		titleView.setId(id);

		return titleView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data);
		((ImageButton) findViewById(R.id.data_back)).setOnClickListener(this);
		findViewById(R.id.data_back_tx).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_data_show)).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.data_title);

		matrixView = (MatrixView) findViewById(R.id.data_show_image);
		matrixView.touchEnabled = true;
		videoView = (VideoView)findViewById(R.id.data_show_video);

		// Video gets the standard playback controls, and the completion listener does nothing.
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);

		videoView.setOnCompletionListener(new NoOpCompletionListener());

		patientList = new ArrayList<>();
		ObjectPool pool = ObjectPool.getInstance(this);
		ArrayList<DBPaintInfo> records = new ArrayList<>();
		// Every row is read with no SQL filter; which rows are kept is decided below.
		Cursor cursor = ((DatabaseHelper) pool.helper).getReadableDatabase().rawQuery("select * from save_data", null);
		if(cursor != null) {
			while(cursor.moveToNext()) {
				DBPaintInfo info = new DBPaintInfo();
				info.realId = cursor.getInt(cursor.getColumnIndex("real_id"));
				info.id = cursor.getString(cursor.getColumnIndex("id"));
				info.name = cursor.getString(cursor.getColumnIndex("name"));
				info.sex = cursor.getInt(cursor.getColumnIndex("sex"));
				info.age = cursor.getInt(cursor.getColumnIndex("age"));
				info.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
				info.time = cursor.getString(cursor.getColumnIndex("time"));
				info.loginType = cursor.getInt(cursor.getColumnIndex("login_type"));
				//image data may carry extra values appended as "_P_..._LMP_..."
				String imageData = cursor.getString(cursor.getColumnIndex("image_base64"));
				// Example: "abc_P_12_LMP_345" gives image "abc", pValue "12" and lmpValue 345.
				// pIndex must be above 0, so a marker at index 0 counts as no marker. With no
				// marker, pValue is empty and lmpValue keeps its default.
				int pIndex = imageData.lastIndexOf("_P_");
				int lmpIndex = imageData.lastIndexOf("_LMP_");
				if(pIndex > 0) {
					String image = imageData.substring(0, pIndex);
					String pValue = imageData.substring(pIndex + 3, lmpIndex);
					long lmpValue = Long.parseLong(imageData.substring(lmpIndex + 5));
					info.imageBase64 = image;
					info.pValue = pValue;
					info.lmpValue = lmpValue;
				}
				else {
					info.imageBase64 = imageData;
					info.pValue = "";
				}
				// A row is kept only when the pool's count is 101 or the row's login type is 102.
				if(pool.count == 101 || info.loginType == 102) {
					records.add(info);
				}
			}
		}
		patientList.addAll(records);
		// Reversed so the last rows read come first.
		Collections.reverse(patientList);
		adapter = new PaintInfoAdapter(this, patientList);
		// Menu clicks go to MenuActionListener. The state listener adds no behaviour of its own.
		adapter.swipeItemListener = new MenuActionListener();
		adapter.swipeStateListener = new SwipeBaseAdapter.SwipeStateListener() {};
	}

	/**
	 * The swipe menu of a row: view, share, export or delete the record.
	 */
	public final class MenuActionListener implements SwipeBaseAdapter.SwipeItemListener {
		@Override
		public void onPreMenu(SwipeLayout swipeLayout, int position) {
		}

		/**
		 * Switches on the button id set by createTextView. Delete opens the single-record dialog
		 * in mode 0, and export sends a one-item list to a new thread.
		 */
		@Override
		public void onClickMenu(int id, int position) {
			DBPaintInfo info = patientList.get(position);
			if (id == R.id.tv_delete) {
				showClearDialog(position, 0);
			} else if (id == R.id.tv_view) {
				showRecord(info);
			} else if (id == R.id.tv_share) {
				shareRecord(info);
			} else if (id == R.id.tv_export) {
				final ArrayList<DBPaintInfo> one = new ArrayList<>();
				one.add(info);
				new Thread(new Runnable() {
					@Override
					public void run() {
						DicomConfig.exportDcmFiles(DataActivity.this, one);
					}
				}).start();
				// The toast shows as soon as the thread starts, without waiting for the export to
				// end.
				Toast.makeText(DataActivity.this, getResources().getString(R.string.success_complete), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The record's file without its 9-byte marker, as a .jpg (image) or .mp4 (video) in the cache. */
	public final File plainCopy(DBPaintInfo info) {
		String path = info.filePath;
		String name = path.substring(path.lastIndexOf("/") + 1);
		// Example: /x/rec1.b becomes rec1.mp4 and /x/rec1.a becomes rec1.jpg. Any extension other
		// than .b gives .jpg.
		name = name.substring(0, name.lastIndexOf(".")) + (path.endsWith(".b") ? ".mp4" : ".jpg");
		// Uses the external cache when one is available, otherwise the internal cache.
		File copy = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), name);
		DicomConfig.copyFileWithHeader(new File(path), copy, 2);
		return copy;
	}

	/**
	 * Dismisses any open list popup first so the viewer is not covered.
	 */
	public final void showRecord(DBPaintInfo info) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		if (info.filePath.endsWith(".b")) {
			matrixView.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			// The video copy stays in the cache because the player reads it while playing. The
			// image copy is deleted once it has been decoded.
			videoView.setVideoPath(plainCopy(info).getPath());
			videoView.start();
		} else {
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
			matrixView.setVisibility(View.VISIBLE);
			File copy = plainCopy(info);
			matrixView.setImageBitmap(BitmapFactory.decodeFile(copy.getPath()));
			copy.delete();
		}
	}

	/**
	 * Copies the record, registers the copy through MediaHelper and opens a share chooser. If no
	 * URI comes back, the intent is sent without a stream.
	 */
	public final void shareRecord(DBPaintInfo info) {
		tempFile = plainCopy(info);
		boolean video = info.filePath.endsWith(".b");
		Uri uri = video ? MediaHelper.addVideo(this, tempFile.getPath(), tempFile.getName())
				: MediaHelper.addImage(this, tempFile.getPath(), tempFile.getName());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(video ? "video/mp4" : "image/jpeg");
		if (uri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// onActivityResult matches request code 10001 to delete tempFile.
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.share)), 10001);
	}

	/**
	 * mode 1 clears every record; any other mode deletes only the row at pos. The dialog is not
	 * cancelable, so it closes only through its two buttons.
	 */
	public final void showClearDialog(final int pos, final int mode) {
		final View dialogView = View.inflate(DataActivity.this, R.layout.db_clear_view, null);
		final AlertDialog dialog = new AlertDialog.Builder(DataActivity.this)
				.setView(dialogView)
				.create();
		dialog.show();
		dialog.setCancelable(false);
		dialog.getWindow().setLayout((int) (250 * MyApplication.density), ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView label = (TextView) dialogView.findViewById(R.id.db_delete_label);
		if(mode == 1){
			label.setText(getResources().getString(R.string.sure_clear_data));
		}

		((TextView) dialogView.findViewById(R.id.db_delete_cancel)).setOnClickListener(new DismissClickListener(dialog));
		((TextView) dialogView.findViewById(R.id.db_delete_sure)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mode == 1) {
					// Deletes every row of save_data, including rows the load filter left out of
					// the list.
					SQLiteDatabase db = ((DatabaseHelper) ObjectPool.getInstance(null).helper).getWritableDatabase();
					db.execSQL("delete from save_data");
					db.close();
					patientList.clear();
					// Nothing is left selected.
					selectedCount = 0;
					selectedPatientName = null;
				}
				else {
					DBPaintInfo info = (DBPaintInfo) patientList.get(pos);
					// A deleted record leaves the selection, as deselecting it does.
					if(info.selected) {
						selectedCount--;
						if(selectedCount == 0) selectedPatientName = null;
					}
					ObjectPool pool = ObjectPool.getInstance(null);
					((DatabaseHelper) pool.helper).getWritableDatabase()
							.delete("save_data", "real_id =?", new String[]{Integer.toString(info.realId)});
					// Removing shifts later positions down by one. notifyDataSetChanged then
					// rebinds the rows with their new positions.
					patientList.remove(pos);
				}

				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds a new popup 350dp wide and as tall as matrixView, pinned top-right at matrixView's
	 * screen top. It attaches the shared adapter and the export, clear and report buttons.
	 */
	public final void showListPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupContent = View.inflate(this, R.layout.db_list_view, null);
		// Height and screen position come from matrixView, so matrixView has to be laid out before
		// this runs.
		popupWindow = new PopupWindow(popupContent, (int) (350 * MyApplication.density), matrixView.getHeight(), true);
		int[] location = new int[2];
		matrixView.getLocationOnScreen(location);
		popupWindow.showAtLocation(matrixView, Gravity.TOP | Gravity.RIGHT, 0, location[1]);

		((SwipeListView)popupContent.findViewById(R.id.db_list_view)).setAdapter(adapter);
		((Button) popupContent.findViewById(R.id.btn_db_export)).setOnClickListener(this);
		((Button) popupContent.findViewById(R.id.btn_db_clear)).setOnClickListener(this);
		popupContent.findViewById(R.id.btn_db_report).setOnClickListener(this);
	}

	/**
	 * Created with the activity, so it posts to the thread that built the activity.
	 */
	public final Handler handler = new Handler();

	@Override
	public final void onResume() {
		super.onResume();
		// Runs on every resume, so each return to the activity rebuilds the popup.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showListPopup();
			}
		}, 50);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the share request cleans up, and the file is deleted whatever resultCode is.
		if(requestCode == 10001 && tempFile != null) {
			tempFile.delete();
			tempFile = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the back buttons, the show-list button and the popup's export, clear and report
		// buttons, all of which register this activity.
		int id = v.getId();
		if(id == R.id.data_back || id == R.id.data_back_tx) {
			finish();
		}
		else if(id == R.id.btn_data_show) {
			showListPopup();
		}
		else if(id == R.id.btn_db_clear) {
			// The pos argument is ignored in mode 1.
			showClearDialog(0, 1);
		}
		else if(id == R.id.btn_db_export) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Exports the whole patientList on a background thread; the toast below does
					// not wait for it.
					DicomConfig.exportDcmFiles(DataActivity.this, patientList);
				}
			}).start();
			Toast.makeText(DataActivity.this, getResources().getString(R.string.success_complete), Toast.LENGTH_SHORT).show();
		}
		else if(id == R.id.btn_db_report) {
			// SelectClickListener caps selections at four from one patient name, so the report
			// gets at most four images.
			if(selectedCount <= 0) {
				Toast.makeText(DataActivity.this, R.string.no_select_img, Toast.LENGTH_SHORT).show();
				return;
			}

			final ArrayList<String> imageFiles = new ArrayList<>();

			DBPaintInfo patient = null;
			for(Object obj : patientList) {
				DBPaintInfo info = (DBPaintInfo) obj;

				if(info.selected) {
					String file = info.filePath;
					File folder = DataActivity.this.getExternalFilesDir(null);
					if(!folder.exists()) folder.mkdirs();
					String name = file.substring(file.lastIndexOf("/") + 1);
					// Only .a names become .jpg; other names keep their extension.
					if(name.endsWith(".a")) {
						name = name.substring(0, name.indexOf(".a")) + ".jpg";
					}
					File tempFile = new File(folder, name);

					DicomConfig.copyFileWithHeader(new File(file), tempFile, 2);
					imageFiles.add(tempFile.getPath());

					// The first selected record in list order supplies the patient details.
					if(patient == null) patient = info;
				}
			}

			// The popup is dismissed and dropped before finish(), which follows the report launch.
			popupWindow.dismiss();
			popupWindow = null;

			// ReportActivity gets one Bundle under "data", holding the patient parcel and the
			// image paths.
			Bundle bundle = new Bundle();
			bundle.putParcelable("patient", patient);
			bundle.putStringArrayList("images", imageFiles);
			Intent intent = new Intent(DataActivity.this, ReportActivity.class);
			intent.putExtra("data", bundle);
			startActivity(intent);
			finish();
		}
	}
}
