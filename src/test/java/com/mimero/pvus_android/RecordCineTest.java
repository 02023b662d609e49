package com.mimero.pvus_android;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import com.bodygen.bodygen.R;

import app.frame.ScanState;

import static com.mimero.pvus_android.SaveImageTest.files;
import static com.mimero.pvus_android.SaveImageTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher: the patient typed in PatientActivity is shown on the main
 * screen; Save on the frozen image writes a DICOM file that carries the patient's name and id and
 * the image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordCineTest {

    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    /** The device's AVC encoder: Robolectric's codec (passes the YUV frames through) and muxer. */
    static void avcEncoder() {
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1088)).setIsEncoder(true)
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(caps).build());
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4 << 20, 4 << 20, (in, out) -> out.put(in));
        ShadowMediaCodec.addEncoder("video/avc", passThrough);
        ShadowMediaCodec.addEncoder("test.avc.encoder", passThrough);
    }

    @Test
    public void cineRecordedOnFreeze() throws Exception {
        MainActivity main = app.launch("US-1H");
        View freeze = main.findViewById(R.id.main_freeze);
        assertTrue("live", waitFor(30000, () -> main.connected && main.live && freeze.isEnabled()));
        waitFor(1500, () -> false);
        freeze.performClick();
        assertTrue("frozen", waitFor(3000, () -> !main.live));
        avcEncoder();

        // the save-video-on-freeze switch in Settings
        main.findViewById(R.id.main_setting).performClick();
        Intent settingIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent).setup().get();
        setting.saveVideoSwitch.performClick();
        assertTrue(ScanState.saveVideoOnFreeze);
        setting.finish();
        freeze.performClick();
        assertTrue("live", waitFor(3000, () -> main.live));
        waitFor(6000, () -> false);
        org.robolectric.shadows.ShadowContentResolver resolver = shadowOf(main.getApplicationContext().getContentResolver());
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        for (int i = 1; i < 6; i++) {
            resolver.registerOutputStream(android.content.ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, i), mp4);
        }
        freeze.performClick();
        assertTrue("frozen, recording", waitFor(3000, () -> !main.live && main.busy));
        int frames = main.items.size();
        int width = (MainActivity.imageArea.getWidth() + 8) / 16 * 16;
        int height = (MainActivity.imageArea.getHeight() + 8) / 16 * 16;
        File pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue("recorded", waitFor(40000, () -> !main.busy));
        assertTrue(frames > 10);

        // MP4: every cine frame went through the encoder (YUV 4:2:0) to the muxer, then to MediaStore
        assertEquals(1, resolver.getInsertStatements().size());
        assertTrue(resolver.getInsertStatements().get(0).getContentValues().getAsString("_display_name").endsWith(".mp4"));
        int frameSize = width * height * 3 / 2;
        assertEquals(frames * frameSize, mp4.size());
        byte[] video = mp4.toByteArray();
        assertFalse("the frames differ (the cine moves)", Arrays.equals(Arrays.copyOfRange(video, 0, width * height),
                Arrays.copyOfRange(video, (frames - 1) * frameSize, (frames - 1) * frameSize + width * height)));

        // multi-frame DICOM: one frame per cine frame, each the captured image
        assertTrue("the DICOM file is written", waitFor(10000, () -> files(pictures, ".dcm").size() == 1
                && files(pictures, ".tmp").isEmpty()));
        Map<Integer, byte[]> tags = SaveImageTest.parse(Files.readAllBytes(files(pictures, ".dcm").get(0).toPath()));
        assertEquals(String.valueOf(frames), SaveImageTest.text(tags.get(0x00280008)));
        assertEquals("1.2.840.10008.5.1.4.1.1.3.1", SaveImageTest.text(tags.get(0x00080016)));
        int rows = SaveImageTest.us(tags.get(0x00280010)), cols = SaveImageTest.us(tags.get(0x00280011));
        byte[] pixels = tags.get(0x7FE00010);
        int one = rows * cols * 3;
        assertEquals((long) frames * one, pixels.length & ~1);
        assertFalse("the frames differ", Arrays.equals(Arrays.copyOfRange(pixels, 0, one),
                Arrays.copyOfRange(pixels, (frames - 1) * one, frames * one)));
    }
}
