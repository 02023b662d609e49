package com.mimero.pvus_android;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bodygen.bodygen.R;

import locale.LocaleHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings' language list switches to Chinese and restarts the main screen in a new task, now in Chinese. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

    @Before
    public void fresh() {
        MainScreen.freshProcess();
    }

    private static View openLanguages(SettingActivity s) {
        s.findViewById(R.id.set_language).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup.getContentView();
    }

    private static String freezeLabel(MainActivity main) {
        ViewGroup freeze = main.findViewById(R.id.main_freeze);
        for (int i = 0; i < freeze.getChildCount(); i++) {
            if (freeze.getChildAt(i) instanceof TextView) {
                return ((TextView) freeze.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void chineseChosenInSettingsRestartsMainInChinese() {
        MainActivity main = MainScreen.launch("en");
        assertEquals("Freeze", freezeLabel(main));

        SettingActivity s = MainScreen.openSettings(main);
        View list = openLanguages(s);
        list.findViewById(R.id.language_zh).performClick();

        assertEquals("zh", LocaleHelper.getString(s, "locale_language"));
        assertEquals("CN", LocaleHelper.getString(s, "locale_country"));
        Intent restart = shadowOf(s).getNextStartedActivity();
        assertNotNull("main screen restarted", restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // the new process's main screen speaks Chinese, and the list dims the language in use
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().visible().get();
        assertEquals("冻结", freezeLabel(restarted));
        View again = openLanguages(openSettings(restarted));
        assertFalse(again.findViewById(R.id.language_zh).isEnabled());
        assertTrue(again.findViewById(R.id.language_en).isEnabled());
    }

    private static SettingActivity openSettings(MainActivity main) {
        main.findViewById(R.id.main_setting).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingActivity.class, started).setup().visible().get();
    }
}
