package com.mimero.pvus_android;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.list.SwipeListView;

import app.database.DatabaseHelper;
import app.database.ObjectPool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: the saved records are listed (newest first), exported (header stripped, the DICOM beside
 * copied) and cleared; two selected images of one patient make a report that is saved as a JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavedDataTest {

    private static byte[] jpeg(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static File record(SQLiteDatabase db, File dir, String base, String ext, byte[] body, String name, long time)
            throws Exception {
        File file = new File(dir, base + ext);
        Files.write(file.toPath(), concat("HHHAAA555".getBytes(StandardCharsets.US_ASCII), body));
        Files.write(new File(dir, base + ".dcm").toPath(), ("DCM-" + base).getBytes(StandardCharsets.US_ASCII));
        ContentValues v = new ContentValues();
        v.put("id", "P1");
        v.put("name", name);
        v.put("sex", 1);
        v.put("age", 40);
        v.put("file_path", file.getPath());
        v.put("time", String.valueOf(time));
        v.put("login_type", 102);
        v.put("image_base64", Base64.encodeToString(jpeg(Color.GRAY), Base64.DEFAULT));
        db.insert("save_data", null, v);
        return file;
    }

    @Test
    public void listExportReportAndClear() throws Exception {
        RuntimeEnvironment.setQualifiers("en-w1024dp-h600dp-land-mdpi");
        Activity context = Robolectric.buildActivity(Activity.class).get();
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ".2026-12-01");
        dir.mkdirs();
        byte[] red = jpeg(Color.RED);
        SQLiteDatabase db = ((DatabaseHelper) ObjectPool.getInstance(context).helper).getWritableDatabase();
        record(db, dir, "20261201100000", ".a", red, "Doe^Jane", 1764583200000L);
        record(db, dir, "20261201100500", ".b", new byte[]{1, 2, 3}, "Doe^Jane", 1764583500000L);
        record(db, dir, "20261201101000", ".a", jpeg(Color.BLUE), "Doe^Jane", 1764583800000L);

        // list: the popup shows the rows, newest first
        DataActivity data = Robolectric.buildActivity(DataActivity.class).setup().visible().get();
        idle(100);
        assertNotNull(data.popupWindow);
        assertTrue(data.popupWindow.isShowing());
        ListAdapter rows = ((SwipeListView) data.popupContent.findViewById(R.id.db_list_view)).getAdapter();
        assertEquals(3, rows.getCount());
        assertTrue(data.patientList.get(0).toString(), ((com.mimero.pvus_android.sql.DBPaintInfo) data.patientList.get(0)).filePath.endsWith("20261201101000.a"));
        View newest = rows.getView(0, null, null);
        assertEquals("Doe^Jane", ((TextView) newest.findViewById(R.id.db_item_name)).getText().toString());

        // export: .a -> .jpg and .b -> .mp4 without the header, the .dcm copied beside
        data.popupContent.findViewById(R.id.btn_db_export).performClick();
        File dcm = new File(context.getExternalFilesDir(null), "Dcm/2026-12-01");
        File exported = new File(dcm, "20261201100000.jpg");
        long end = System.currentTimeMillis() + 5000;
        while (!(new File(dcm, "20261201101000.dcm").isFile()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertArrayEquals(red, Files.readAllBytes(exported.toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dcm, "20261201100500.mp4").toPath()));
        assertEquals("DCM-20261201101000", new String(Files.readAllBytes(new File(dcm, "20261201101000.dcm").toPath()), StandardCharsets.US_ASCII));

        // report: two images of the patient selected, the report saved as a JPEG
        rows.getView(0, null, null).findViewById(R.id.db_item_select).performClick();
        rows.getView(2, null, null).findViewById(R.id.db_item_select).performClick();
        assertEquals(2, data.selectedCount);
        data.popupContent.findViewById(R.id.btn_db_report).performClick();
        Intent reportIntent = shadowOf(data).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reportIntent).setup().visible().get();
        idle(100);
        ShadowContentResolver resolver = shadowOf(report.getApplicationContext().getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        for (int i = 1; i < 20; i++) {
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i), saved);
        }
        int inserts = resolver.getInsertStatements().size();
        report.findViewById(R.id.save_report).performClick();
        assertTrue(report.isFinishing());
        assertEquals(inserts + 1, resolver.getInsertStatements().size());
        assertEquals("Doe^Jane.jpg", resolver.getInsertStatements().get(inserts).getContentValues().getAsString("_display_name"));
        Bitmap page = BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        assertNotNull("the report is a JPEG", page);

        // clear: the dialog's OK empties the table and the list
        DataActivity again = Robolectric.buildActivity(DataActivity.class).setup().visible().get();
        idle(100);
        again.popupContent.findViewById(R.id.btn_db_clear).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.db_delete_sure).performClick();
        assertEquals(0, again.patientList.size());
        SQLiteDatabase check = ((DatabaseHelper) ObjectPool.getInstance(context).helper).getReadableDatabase();
        android.database.Cursor c = check.rawQuery("select count(*) from save_data", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
