package com.mimero.pvus_android;

import android.graphics.Bitmap;
import android.view.View;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * After live frames, Freeze keeps them; the cine picker of the frozen panel lists them and
 * dragging it to an earlier frame shows that stored frame on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CineReviewTest {
    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void frozenFramesArePickedAndShown() throws Exception {
        MainActivity main = app.launchLive();
        assertTrue("frames stored", app.waitFor(8000, () -> main.items.size() >= 10));
        main.findViewById(R.id.main_freeze).performClick();
        assertTrue("frozen", app.waitFor(3000, () -> !main.live));
        app.waitFor(500, () -> false);
        int stored = main.items.size();
        int[] last = ImagingApp.pixels(ImagingApp.image());

        PlayPickerView picker = AppState.getInstance().playPicker;
        assertTrue("picker shown", picker != null && picker.isShown());
        assertEquals("picker lists the stored frames", stored, picker.data.size());
        assertEquals("the newest frame is current", stored - 1, main.currentIndex);

        // drag the picker down by several items: an earlier frame
        float h = picker.itemHeight();
        ImagingApp.drag(picker, picker.getWidth() / 2f, picker.getHeight() / 2f, picker.getWidth() / 2f, picker.getHeight() / 2f + 4.6f * h);
        app.waitFor(500, () -> false);
        int picked = main.currentIndex;
        assertTrue("an earlier frame picked: " + picked, picked < stored - 1);
        Bitmap shown = ImagingApp.image();
        assertFalse("the picked frame is shown", Arrays.equals(last, ImagingApp.pixels(shown)));
        assertFalse("still frozen", main.live);
        assertEquals("frames kept", stored, main.items.size());
    }
}
