package com.mimero.pvus_android;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import com.bodygen.bodygen.R;

import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.view.BaseView;

import app.curl.CurlController;
import app.zalretec.draw.DualMeasureShape;
import app.zalretec.draw.Measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher: the patient typed in PatientActivity is shown on the main
 * screen; Save on the frozen image with a distance and two distances measured from the tool panel
 * writes a JPEG named after each one's values and a DICOM file that carries the patient's name, id,
 * sex and accession and the image area as the screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageTest {

    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    /** Idles the main looper in real time until the condition holds; started activities are left to the test. */
    static boolean waitFor(long ms, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    static List<File> files(File dir, String suffix) {
        List<File> out = new ArrayList<>();
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory()) {
                    out.addAll(files(f, suffix));
                } else if (f.getName().endsWith(suffix)) {
                    out.add(f);
                }
            }
        }
        return out;
    }

    /** Reads a DICOM Part 10 file (explicit VR little endian) into its top-level elements. */
    static Map<Integer, byte[]> parse(byte[] b) {
        assertEquals("DICM", new String(b, 128, 4, StandardCharsets.US_ASCII));
        ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        in.position(132);
        Map<Integer, byte[]> tags = new HashMap<>();
        while (in.remaining() >= 8) {
            int tag = (in.getShort() & 0xFFFF) << 16 | (in.getShort() & 0xFFFF);
            String vr = "" + (char) in.get() + (char) in.get();
            long length;
            if ("OB OW OF SQ UT UN UC UR OD OL OV SV UV".contains(vr)) {
                in.getShort();
                length = in.getInt() & 0xFFFFFFFFL;
            } else {
                length = in.getShort() & 0xFFFF;
            }
            assertTrue("element " + Integer.toHexString(tag) + " fits", length <= in.remaining());
            byte[] value = new byte[(int) length];
            in.get(value);
            tags.put(tag, value);
        }
        assertEquals(0, in.remaining());
        return tags;
    }

    static String text(byte[] v) {
        return new String(v, StandardCharsets.UTF_8).replace("\0", "").trim();
    }

    static int us(byte[] v) {
        return (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
    }

    @Test
    public void patientEnteredAndImageSavedAsDicom() throws Exception {
        MainActivity main = app.launch("US-1H");
        View freeze = main.findViewById(R.id.main_freeze);
        assertTrue("live", waitFor(30000, () -> main.connected && main.live && freeze.isEnabled()));
        waitFor(1500, () -> false);
        freeze.performClick();
        assertTrue("frozen", waitFor(3000, () -> !main.live));

        // patient entered in PatientActivity
        main.findViewById(R.id.main_patient).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        PatientActivity form = Robolectric.buildActivity(PatientActivity.class, forResult.intent).setup().get();
        form.idInput.setText("PID-77");
        form.nameInput.setText("Doe^Jane");
        form.birthInput.setText("1990-05-17");
        form.accessionInput.setText("ACC-5");
        form.physicianInput.setText("Roe^Ann");
        form.maleButton.performClick();
        form.femaleButton.performClick();
        assertFalse(form.maleButton.isChecked());
        form.saveButton.performClick();
        assertTrue(form.isFinishing());
        ShadowActivity sf = shadowOf(form);
        shadowOf(main).receiveResult(forResult.intent, sf.getResultCode(), sf.getResultIntent());
        assertEquals("Doe^Jane", ((TextView) main.findViewById(R.id.main_patient_label_name)).getText().toString());
        assertEquals("PID-77", ((TextView) main.findViewById(R.id.main_patient_label_id)).getText().toString());

        // through the panel, a distance tapped 30 x 40 px long and two distances (drawn at
        // their first places) with the first one's right end dragged 60 px further, then Save
        USMarkView marks = BaseView.current.markView;
        AppState.firstToolButton.performClick();
        ImagingApp.tap(marks, 100, 100);
        ImagingApp.tap(marks, 130, 140);
        AppState.eighthToolButton.performClick();
        ImagingApp.save(main, "two-distances.png");
        DualMeasureShape two = (DualMeasureShape) marks.manager.findEllipse();
        Measurement.Handle end = two.firstMeasure.rightHandle;
        ImagingApp.drag(marks, end.posX, end.posY, end.posX + 60, end.posY);
        float second = two.secondMeasure.getLength(), mm = CurlController.getMinScale();
        ShadowContentResolver resolver = shadowOf(main.getApplicationContext().getContentResolver());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        for (int i = 1; i < 20; i++) {
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i), jpeg);
        }
        AppState.seventhToolButton.performClick();
        waitFor(300, () -> false);
        assertEquals(main.getString(R.string.success_complete), ShadowToast.getTextOfLatestToast());

        // the JPEGs, named after the measured values
        assertEquals(2, resolver.getInsertStatements().size());
        String name = resolver.getInsertStatements().get(0).getContentValues().getAsString("_display_name");
        assertTrue(name, name.matches("\\d{14}-.*"));
        assertEquals(name.substring(0, 14) + String.format("-%.2f-%.2f.jpg", second + 60 * mm, second), name);
        name = resolver.getInsertStatements().get(1).getContentValues().getAsString("_display_name");
        assertEquals(name.substring(0, 14) + String.format("-%.2f.jpg", 50 * mm), name);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertEquals(MainActivity.imageArea.getWidth(), image.getWidth());
        assertEquals(MainActivity.imageArea.getHeight(), image.getHeight());

        // the DICOM file: the patient as typed, the image's size and its pixels
        File pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        List<File> dcm = files(pictures, ".dcm");
        assertEquals(1, dcm.size());
        assertEquals(name.substring(0, 14) + ".dcm", dcm.get(0).getName());
        Map<Integer, byte[]> tags = parse(Files.readAllBytes(dcm.get(0).toPath()));
        assertEquals("Doe^Jane", text(tags.get(0x00100010)));
        assertEquals("PID-77", text(tags.get(0x00100020)));
        assertEquals("F", text(tags.get(0x00100040)));
        assertEquals("ACC-5", text(tags.get(0x00080050)));
        assertEquals("1.2.840.10008.1.2.1", text(tags.get(0x00020010)));
        int rows = us(tags.get(0x00280010)), cols = us(tags.get(0x00280011));
        assertEquals(image.getWidth(), cols);
        assertEquals(image.getHeight(), rows);
        byte[] pixels = tags.get(0x7FE00010);
        assertEquals(rows * cols * 3, pixels.length & ~1);
        // the pixels are the screen's image area: the fan drawn once, where it is shown
        Bitmap screen = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888);
        MainActivity.imageArea.draw(new Canvas(screen));
        int[] shown = ImagingApp.pixels(screen);
        int lit = 0, differ = 0;
        for (int i = 0; i < shown.length; i++) {
            int rgb = (pixels[3 * i] & 0xFF) << 16 | (pixels[3 * i + 1] & 0xFF) << 8 | pixels[3 * i + 2] & 0xFF;
            lit += rgb != 0 ? 1 : 0;
            differ += rgb != (shown[i] & 0xFFFFFF) ? 1 : 0;
        }
        assertTrue("the image is in the pixel data: " + lit, lit > shown.length / 20);
        // (all but the labels and buttons that lie over the image)
        assertTrue("pixels unlike the screen's: " + differ, differ < shown.length / 20);
    }
}
