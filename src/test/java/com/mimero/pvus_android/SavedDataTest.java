package com.mimero.pvus_android;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.list.SwipeListView;

import app.database.DatabaseHelper;
import app.database.ObjectPool;

import static com.mimero.pvus_android.SaveImageTest.files;
import static com.mimero.pvus_android.SaveImageTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher: an image saved on the frozen screen and a cine recorded on freeze are
 * listed with the patient (newest first) in the saved-data screen the main screen opens; export
 * writes the JPEG, MP4 and DICOM copies and registers them; a selected image makes a report saved
 * as a JPEG; clear empties the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedDataTest {

    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    private static DataActivity openList(MainActivity main) throws Exception {
        main.findViewById(R.id.main_data).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), next.getComponent().getClassName());
        DataActivity data = Robolectric.buildActivity(DataActivity.class, next).setup().visible().get();
        assertTrue("list shown", waitFor(1000, () -> data.popupWindow != null && data.popupWindow.isShowing()));
        return data;
    }

    @Test
    public void savedFromMainScreenListedExportedReportedAndCleared() throws Exception {
        MainActivity main = app.frozen("US-1H");
        View freeze = main.findViewById(R.id.main_freeze);
        main.findViewById(R.id.main_patient).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        PatientActivity form = Robolectric.buildActivity(PatientActivity.class, forResult.intent).setup().get();
        form.idInput.setText("PID-5");
        form.nameInput.setText("Roe^Alex");
        form.saveButton.performClick();
        shadowOf(main).receiveResult(forResult.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        // an image: Save on the frozen screen; a cine: recorded on freeze (switch in Settings)
        AppState.seventhToolButton.performClick();
        RecordCineTest.avcEncoder();
        main.findViewById(R.id.main_setting).performClick();
        Intent settingIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get().saveVideoSwitch.performClick();
        freeze.performClick();
        assertTrue("live", waitFor(3000, () -> main.live));
        waitFor(6000, () -> false);
        freeze.performClick();
        assertTrue("frozen, recording", waitFor(3000, () -> !main.live && main.busy));
        assertTrue("recorded", waitFor(40000, () -> !main.busy));

        // the list, opened from the main screen: the cine, then the image, both of the patient
        DataActivity data = openList(main);
        ListAdapter rows = ((SwipeListView) data.popupContent.findViewById(R.id.db_list_view)).getAdapter();
        assertEquals(2, rows.getCount());
        assertTrue(data.patientList.get(0).filePath.endsWith(".b"));
        assertTrue(data.patientList.get(1).filePath.endsWith(".a"));
        for (int i = 0; i < 2; i++) {
            assertEquals("Roe^Alex", ((TextView) rows.getView(i, null, null).findViewById(R.id.db_item_name)).getText().toString());
        }

        // export: .a -> .jpg and .b -> .mp4 without the header, each .dcm copied; registered in the gallery
        ShadowContentResolver resolver = shadowOf(main.getApplicationContext().getContentResolver());
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        for (int i = 1; i < 20; i++) {
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i), gallery);
        }
        int inserts = resolver.getInsertStatements().size();
        data.popupContent.findViewById(R.id.btn_db_export).performClick();
        File dcm = new File(main.getExternalFilesDir(null), "Dcm");
        assertTrue("exported", waitFor(5000, () -> files(dcm, ".dcm").size() == 2 && resolver.getInsertStatements().size() == inserts + 2));
        File jpg = files(dcm, ".jpg").get(0), mp4 = files(dcm, ".mp4").get(0);
        Bitmap image = BitmapFactory.decodeFile(jpg.getPath());
        assertEquals(MainActivity.imageArea.getWidth(), image.getWidth());
        assertEquals(new File(data.patientList.get(0).filePath).length() - 9, mp4.length());
        assertTrue(mp4.length() > 0);
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), gallery.toByteArray());

        // report: the image selected, still shown after a rotation, the report saved as a JPEG
        rows.getView(1, null, null).findViewById(R.id.db_item_select).performClick();
        data.popupContent.findViewById(R.id.btn_db_report).performClick();
        Intent reportIntent = shadowOf(data).getNextStartedActivity();
        ActivityController<ReportActivity> reportScreen = Robolectric.buildActivity(ReportActivity.class, reportIntent).setup().visible();
        ReportActivity report = reportScreen.recreate().get();
        assertNotNull(((BitmapDrawable) ((ImageView) report.findViewById(R.id.report_img1)).getDrawable()).getBitmap());
        waitFor(100, () -> false);
        gallery.reset();
        report.findViewById(R.id.save_report).performClick();
        assertTrue(report.isFinishing());
        reportScreen.pause().stop().destroy();
        assertFalse("the image copy is gone", new File(reportIntent.getBundleExtra("data").getStringArrayList("images").get(0)).exists());
        assertEquals("Roe^Alex.jpg", resolver.getInsertStatements().get(inserts + 2).getContentValues().getAsString("_display_name"));
        assertNotNull("the report is a JPEG", BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size()));

        // clear: the dialog's OK empties the table and the list, and the selection with it
        DataActivity again = openList(main);
        ((SwipeListView) again.popupContent.findViewById(R.id.db_list_view)).getAdapter().getView(1, null, null).findViewById(R.id.db_item_select).performClick();
        again.popupContent.findViewById(R.id.btn_db_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.db_delete_sure).performClick();
        assertEquals(0, again.patientList.size());
        again.popupContent.findViewById(R.id.btn_db_report).performClick();
        assertFalse("no report without a selected image", again.isFinishing());
        Cursor c = ((DatabaseHelper) ObjectPool.getInstance(main).helper).getReadableDatabase().rawQuery("select count(*) from save_data", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
