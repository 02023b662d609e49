package com.mimero.pvus_android;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.device.DeviceManager;
import app.device.LinkManager;
import app.device.PrefStore;
import probe.ProbeStandIn;

import com.bodygen.bodygen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch and login: the zh password popup, roles, auto-login, registration labels; other locales go straight in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void freshProcess() {
        // Statics outlive a test inside one JVM; a fresh app process starts without them.
        PrefStore.instance = null;
        DeviceManager.instance = null;
        LoginActivity.defaultLoginMethod = 103;
    }

    private static LoginActivity launch(String locale) {
        RuntimeEnvironment.setQualifiers(locale + "-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static void confirm(LoginActivity a, String password) {
        a.passwordInput.setText(password);
        a.popupView.findViewById(R.id.login_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStart(LoginActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertStartsMain(Intent started, int role) {
        assertNotNull("MainActivity was not started", started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(role, started.getIntExtra("LOGIN_METHOD", -1));
    }

    @Test
    public void zhAdminLoginRejectsWrongPasswordThenEntersMainWithDefault() {
        LoginActivity a = launch("zh");
        assertEquals(View.VISIBLE, a.loginLayout.getVisibility());
        assertNull(nextStart(a));

        a.adminButton.performClick();
        assertTrue(a.popupWindow.isShowing());
        assertEquals("管理员密码", ((TextView) a.popupView.findViewById(R.id.login_title)).getText().toString());

        confirm(a, "000000");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(nextStart(a));

        confirm(a, "123456");
        assertStartsMain(nextStart(a), 101);
    }

    @Test
    public void otherLocaleGoesStraightToMainAsAdmin() {
        LoginActivity a = launch("en");
        assertStartsMain(nextStart(a), 101);
        assertEquals(104, LoginActivity.defaultLoginMethod);
        assertNull(a.statusPollThread);
    }

    @Test
    public void autoLoginSwitchOnSkipsThePopupNextLaunch() {
        LoginActivity first = launch("zh");
        first.adminButton.performClick();
        first.popupView.findViewById(R.id.login_switch).performClick();
        confirm(first, "123456");
        assertStartsMain(nextStart(first), 101);

        LoginActivity second = launch("zh");
        assertStartsMain(nextStart(second), 101);
        assertNull(second.popupWindow);
    }

    @Test
    public void aCancelledPopupsSwitchIsNotSavedForTheNextRole() {
        LoginActivity first = launch("zh");
        first.adminButton.performClick();
        first.popupView.findViewById(R.id.login_switch).performClick();
        first.popupView.findViewById(R.id.login_cancel).performClick();
        first.findViewById(R.id.login_operator).performClick();
        confirm(first, "123456");
        assertStartsMain(nextStart(first), 102);

        LoginActivity second = launch("zh");
        assertNull(nextStart(second));
    }

    @Test
    public void operatorLoginUsesOperatorRole() {
        LoginActivity a = launch("zh");
        a.findViewById(R.id.login_operator).performClick();
        assertEquals("操作员密码", ((TextView) a.popupView.findViewById(R.id.login_title)).getText().toString());
        confirm(a, "123456");
        assertStartsMain(nextStart(a), 102);
    }

    @Test
    public void registrationLabelsFollowTheAnnouncedProbeName() throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        ProbeStandIn probe = new ProbeStandIn("UL-1H", "127.0.0.1");
        probe.start();
        ActivityController<MainActivity> main = null;
        try {
            LoginActivity a = launch("zh");
            a.adminButton.performClick();
            confirm(a, "123456");
            Intent started = nextStart(a);
            assertStartsMain(started, 101);
            // MainActivity brings up the device manager that hears the probe's announcement.
            main = Robolectric.buildActivity(MainActivity.class, started).setup();

            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end
                    && !a.registrationText.getText().toString().contains("20212060226")) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals("注册证：粤械注准20212060226", a.registrationText.getText().toString());
            assertEquals("产品名称：掌上彩色多普勒超声显像仪", a.productNameText.getText().toString());
            assertEquals("产品型号：P5L、P6L、P5C、P6C", a.productTypeText.getText().toString());
        } finally {
            if (main != null) {
                main.pause().stop().destroy();
            }
            probe.stop();
        }
    }
}
