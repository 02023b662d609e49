package com.mimero.pvus_android;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.bodygen.bodygen.R;

import app.device.PrefStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the main screen (zh, logged in as admin) the settings' role buttons ask for that role's password,
 * switch the role and offer its password change, stored as LOGIN_OPERATOR JSON; LoginActivity then takes the new one.
 * The channel panel stays closed to the operator.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    @Before
    public void fresh() {
        MainScreen.freshProcess();
    }

    private static LoginActivity loginScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private static void loginAt(LoginActivity a, View roleButton, String password) {
        roleButton.performClick();
        a.passwordInput.setText(password);
        a.popupView.findViewById(R.id.login_sure).performClick();
        MainScreen.idle(100);
    }

    /** The MainActivity start among those queued since the last call (other starts, e.g. permission requests, are skipped). */
    private static Intent mainStarted() {
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null && MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void operatorLoginFromSettingsChangesItsPassword() throws Exception {
        RuntimeEnvironment.setQualifiers("zh-w1024dp-h600dp-land-mdpi");
        LoginActivity login = loginScreen();
        loginAt(login, login.adminButton, "123456");
        MainActivity main = MainScreen.follow(login);

        // the admin opens the role buttons (behind the channel panel) and picks the operator
        SettingActivity s = MainScreen.openSettings(main);
        s.findViewById(R.id.show_wireless_channel).performClick();
        s.findViewById(R.id.show_wireless_channel).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.user_control_lay).getVisibility());
        s.findViewById(R.id.setting_operator).performClick();
        MainScreen.returnResult(main, s);

        // the operator's password popup; a wrong one is refused
        assertTrue(main.loginPopup != null && main.loginPopup.isShowing());
        View popup = main.loginPopup.getContentView();
        assertEquals("操作员密码", ((TextView) popup.findViewById(R.id.login_title)).getText().toString());
        main.loginPasswordInput.setText("111111");
        popup.findViewById(R.id.login_sure).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        main.loginPasswordInput.setText("123456");
        popup.findViewById(R.id.login_sure).performClick();

        // the password change popup of the operator
        assertTrue(main.revisePopup != null && main.revisePopup.isShowing());
        View revise = main.revisePasswordView;
        assertEquals(View.GONE, revise.findViewById(R.id.revise_admin_lay).getVisibility());
        ((EditText) revise.findViewById(R.id.new_operator_password)).setText("654321");
        ((EditText) revise.findViewById(R.id.sure_operator_password)).setText("654322");
        revise.findViewById(R.id.operator_revise_sure).performClick();
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) revise.findViewById(R.id.sure_operator_password)).setText("654321");
        revise.findViewById(R.id.operator_revise_sure).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        revise.findViewById(R.id.revise_sure).performClick();
        assertNull("closed", main.revisePopup);
        JSONObject operator = new JSONObject(PrefStore.getInstance(null).readString("LOGIN_OPERATOR", ""));
        assertEquals("654321", operator.getString("password"));
        assertEquals("123456", new JSONObject(PrefStore.getInstance(null).readString("LOGIN_ADMIN", "")).getString("password"));

        // as operator, the channel panel stays closed
        s = MainScreen.openSettings(main);
        s.findViewById(R.id.show_wireless_channel).performClick();
        assertEquals("没有操作权限", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.wireless_channel_ly).getVisibility());

        // the launcher takes the new operator password, not the old one
        mainStarted();
        LoginActivity again = loginScreen();
        loginAt(again, again.findViewById(R.id.login_operator), "123456");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(mainStarted());
        loginAt(again, again.findViewById(R.id.login_operator), "654321");
        Intent started = mainStarted();
        assertEquals(102, started.getIntExtra("LOGIN_METHOD", -1));
    }
}
