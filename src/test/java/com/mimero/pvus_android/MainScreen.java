package com.mimero.pvus_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.bodygen.bodygen.R;

import app.device.DeviceManager;
import app.device.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the settings tests: launch from the launcher, open the settings screen, hand its result back. */
final class MainScreen {

    /** The main screen's lifecycle, paused while the settings screen is in front. */
    static ActivityController<MainActivity> mainController;

    private MainScreen() {
    }

    /** A fresh app process: statics that outlive a test in one JVM are cleared. */
    static void freshProcess() {
        PrefStore.instance = null;
        DeviceManager.instance = null;
        LoginActivity.defaultLoginMethod = 103;
        MainActivity.defaultCode = 100;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Launches LoginActivity as Android would and follows it to the main screen (other locales go straight there). */
    static MainActivity launch(String locale) {
        RuntimeEnvironment.setQualifiers(locale + "-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        return follow(login);
    }

    /** Builds the MainActivity that an activity started. */
    static MainActivity follow(Activity from) {
        idle(100);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        return mainController.get();
    }

    /** Clicks the settings button of the main screen and builds the SettingActivity it started for a result. */
    static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.main_setting).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("settings not started", started);
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();
        return Robolectric.buildActivity(SettingActivity.class, started.intent).setup().visible().get();
    }

    /** Hands the result the settings screen finished with back to the main screen, as Android does. */
    static void returnResult(MainActivity main, SettingActivity settings) {
        ShadowActivity s = shadowOf(settings);
        assertEquals("settings finished", true, settings.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, SettingActivity.class), s.getResultCode(), s.getResultIntent());
        mainController.restart().resume();
        idle(100);
    }
}
