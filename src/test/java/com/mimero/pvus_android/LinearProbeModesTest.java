package com.mimero.pvus_android;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.viewer.ColorViewer;
import app.viewer.PwViewer;

import static org.junit.Assert.assertTrue;

/**
 * On a linear probe (no decoder of its own): the carousel's colour and PW frames reach their
 * viewers. A class of its own, as the viewers are kept by the process that shows the first probe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinearProbeModesTest {
    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void linearProbeShowsColourAndPw() throws Exception {
        MainActivity main = app.launchLive("UL-1H");
        Image3DSwitchView carousel = main.modeSwitchView;
        float right = carousel.getWidth() * 5 / 6f, mid = carousel.getHeight() / 2f;
        ImagingApp.drag(carousel, right, mid, right, mid);
        assertTrue("colour frames shown", app.waitFor(8000, () -> ImagingModesTest.lastFrameHas(main, "color_data") && main.displayView instanceof ColorViewer));
        ImagingApp.drag(carousel, right, mid, right, mid);
        assertTrue("PW frames", app.waitFor(8000, () -> ImagingModesTest.lastFrameHas(main, "pw_data") && main.displayView instanceof PwViewer));
    }
}
