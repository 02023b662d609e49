/*
 * Controls entry to MainActivity with an admin or operator password, each stored as a JSON record
 * in PrefStore, and shows registration and product text for the connected device. onCreate
 * branches on the UI language. For Chinese it seeds any missing LOGIN_ADMIN or LOGIN_OPERATOR
 * record, opens MainActivity at once for any record whose auto_login is true, and starts
 * StatusPollThread. For any other language it sets defaultLoginMethod to 104 and opens
 * MainActivity directly. The role buttons open a password popup through showLoginPopup, which sets
 * loginRole; the popup's confirm button then checks that role's password in onClick and saves the
 * switch state as auto_login.
 */
package com.mimero.pvus_android;

import app.device.DeviceManager;
import app.device.PrefStore;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bodygen.bodygen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout loginLayout;
    public PopupWindow popupWindow;
    public View popupView;
    /**
     * Mirrors the popup's switch; it reaches the stored auto_login field only after a correct
     * password is confirmed.
     */
    public boolean autoLoginChecked;
    public EditText passwordInput;
    /**
     * 101 selects the admin record and any other value selects the operator record, both in
     * showLoginPopup and in the confirm branch of onClick; it is reset each time the popup opens.
     */
    public int loginRole = 101;
    public TextView adminButton;
    public TextView productTypeText;
    public TextView productNameText;
    public TextView registrationText;
    public StatusPollThread statusPollThread;
    /**
     * Last device name written into the product texts; because it starts empty, the first
     * non-empty name seen always triggers an update.
     */
    public String lastDeviceCode = "";
    /**
     * Static, so it outlives this activity; within this class only the non-Chinese branch of
     * onCreate changes it, from 103 to 104.
     */
    public static int defaultLoginMethod = 103;

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Only a flag is set, and the loop checks it only at the top, so one more poll can run
        // after the current 500 ms sleep ends.
        if (statusPollThread != null) {
            statusPollThread.stopRequested = true;
            statusPollThread = null;
        }
    }

    /**
     * @param role 角色
     */
    public final void showLoginPopup(int role) {
        this.loginRole = role;
        // The login layout stays hidden while the popup is up and is restored by the dismiss
        // listener below, whichever way the popup closes.
        loginLayout.setVisibility(View.GONE);
        popupView = View.inflate(this, R.layout.admin_password_view, null);
        // 创建PopupWindow实例,宽300dp,高度自适应
        popupWindow = new PopupWindow(popupView, (int) (300 * MyApplication.density), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        //设置弹框的位置居中
        popupWindow.showAtLocation(adminButton, Gravity.CENTER, 0, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        TextView loginTitle = popupView.findViewById(R.id.login_title);
        passwordInput = popupView.findViewById(R.id.login_password_input);
        Switch sw = popupView.findViewById(R.id.login_switch);
        // The listener only records the choice; nothing is saved until a correct password is
        // confirmed.
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoLoginChecked = isChecked;
            }
        });
        TextView cancel = popupView.findViewById(R.id.login_cancel);
        cancel.setOnClickListener(this);
        TextView sure = popupView.findViewById(R.id.login_sure);
        sure.setOnClickListener(this);


        // 读取信息
        PrefStore prefStore = PrefStore.getInstance(null);
        // Each record is a JSON object with password and auto_login keys; an empty or unparsable
        // value makes the JSONObject constructor throw, which is caught and leaves autoLogin
        // false.
        String loginAdmin = prefStore.readString("LOGIN_ADMIN", "");//管理员登陆

        boolean autoLogin = false;
        String title;
        JSONObject obj;

        try {
            obj = new JSONObject(loginAdmin);
            autoLogin = obj.getBoolean("auto_login");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The admin flag read above is kept only for role 101; for any other role it is replaced
        // by the operator flag, or keeps the admin value if the operator record fails to parse.
        if (loginRole == 101) {
            title = "管理员密码";
        } else {
            String loginOperator = prefStore.readString("LOGIN_OPERATOR", "");//操作员登陆
            try {
                obj = new JSONObject(loginOperator);
                autoLogin = obj.getBoolean("auto_login");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = "操作员密码";
        }
        loginTitle.setText(title);
        // autoLoginChecked is synced with the stored flag before the user touches it, since
        // setting the switch only fires the listener above when its state changes.
        autoLoginChecked = autoLogin;
        sw.setChecked(autoLogin);
    }

    @Override
    public void onClick(View v) {
        Intent mainIntent;
        // One handler serves the two role buttons in the activity layout and the cancel and
        // confirm buttons inside the popup; any other ID falls through and does nothing.
        switch (v.getId()) {
            case R.id.login_admin:// 管理员登陆
                showLoginPopup(101);
                break;
            case R.id.login_cancel:// 取消登陆
                // Nulling the reference means a second cancel finds no popup; dismiss still fires
                // the listener that shows the login layout again.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                break;
            case R.id.login_operator:// 操作员登陆
                showLoginPopup(102);
                break;
            case R.id.login_sure:// 确认密码

                // passwordInput is set by showLoginPopup, which must already have run for the
                // confirm button to exist.
                String password = passwordInput.getText().toString();

                PrefStore prefStore = PrefStore.getInstance(null);

                if (loginRole == 101) {
                    String loginAdmin = prefStore.readString("LOGIN_ADMIN", "");//登陆
                    // An empty stored record ends this branch with no toast and no navigation;
                    // onCreate seeds the record only on the Chinese-language path.
                    if (!loginAdmin.isEmpty()) {
                        try {
                            JSONObject obj = new JSONObject(loginAdmin);
                            String oldPassword = obj.getString("password");

                            // Exact string comparison: input "abc" against a stored "abc" passes,
                            // but "abc " with a trailing space does not.
                            if (password.equals(oldPassword)) {

                                // auto_login is written back only after a correct password, so
                                // flipping the switch and then cancelling leaves the stored value
                                // unchanged.
                                obj.put("auto_login", autoLoginChecked);

                                prefStore.writeString("LOGIN_ADMIN", obj.toString());

                                mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                // 沿用启动Intent的Action
                                mainIntent.setAction(getIntent().getAction());
                                // 101 tells MainActivity the admin path was used; the popup is not
                                // dismissed and this activity is not finished here.
                                mainIntent.putExtra("LOGIN_METHOD", 101);
                                startActivity(mainIntent);
                            } else {
                                Toast toast = Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Mirrors the admin branch against LOGIN_OPERATOR and passes 102 as
                    // LOGIN_METHOD.
                    String loginOperator = prefStore.readString("LOGIN_OPERATOR", "");//登陆
                    if (!loginOperator.isEmpty()) {


                        try {
                            JSONObject obj = new JSONObject(loginOperator);
                            String oldPassword = obj.getString("password");

                            if (password.equals(oldPassword)) {

                                obj.put("auto_login", autoLoginChecked);

                                prefStore.writeString("LOGIN_OPERATOR", obj.toString());

                                mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                                // 沿用启动Intent的Action
                                mainIntent.setAction(getIntent().getAction());
                                mainIntent.putExtra("LOGIN_METHOD", 102);
                                startActivity(mainIntent);
                            } else {
                                Toast toast = Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }

                break;
        }

    }

    /**
     * 状态轮询
     */
    public final class StatusPollThread extends Thread {
        /**
         * Set from the UI thread in onDestroy and read only at the top of the polling loop.
         */
        public boolean stopRequested;

        public StatusPollThread() {
            stopRequested = false;
        }

        public void run() {
            while (!stopRequested) {
                // An interrupt only cuts the sleep short and is printed; the loop keeps running
                // until stopRequested is set.
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                DeviceManager deviceManager = DeviceManager.getInstance(null);
                // No name is known until MainActivity has created the DeviceManager.
                String deviceName = deviceManager == null ? null : deviceManager.deviceName;
                // lastDeviceCode is updated here on the poll thread and read back on the same thread.
                if (deviceName != null && !deviceName.isEmpty() && !deviceName.equals(lastDeviceCode)) {
                    // Views may only be touched on the main thread, so the text update is posted
                    // there; deviceName is captured as an effectively final local.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Prefixes are tested in order and the first match wins; for example,
                            // a name starting "SX-2CT" fails the first two groups and takes the
                            // third. Some groups leave the registration number blank, and an
                            // unmatched name resets all three texts to their bare labels.
                            if (deviceName.startsWith("UL-1C") || deviceName.startsWith("US-1C") || deviceName.startsWith("UL-1H")) {
                                registrationText.setText("注册证：粤械注准20212060226");
                                productNameText.setText("产品名称：掌上彩色多普勒超声显像仪");
                                productTypeText.setText("产品型号：P5L、P6L、P5C、P6C");
                            } else if (deviceName.startsWith("SL-5C") || deviceName.startsWith("SL-5H") || deviceName.startsWith("SS-5C") || deviceName.startsWith("SS-5H") || deviceName.startsWith("SS-5HS")) {
                                registrationText.setText("注册证：粤械注准20212060093");
                                productNameText.setText("产品名称：无线掌上彩色多普勒超声显像仪");
                                productTypeText.setText("产品型号：H5L、H6L、H5C、H6C");
                            } else if (deviceName.startsWith("SX-1CT") || deviceName.startsWith("SX-2CT")) {
                                registrationText.setText("注册证：粤械注准20212060227");
                                productNameText.setText("产品名称：双探头无线掌上彩色多普勒超声显像仪");
                                productTypeText.setText("产品型号：D5CL、D6CL、D5CE、D6CE");
                            } else if (deviceName.startsWith("UX-8C")) {
                                registrationText.setText("注册证：粤械注准20212061136");
                                productNameText.setText("产品名称：双探头无线掌上彩色多普勒超声显像仪");
                                productTypeText.setText("产品型号：D2CL、D3CL");
                            } else if (deviceName.startsWith("US-2T")) {
                                registrationText.setText("注册证：粤械注准20212061137");
                                productNameText.setText("产品名称：腔内无线掌上彩色多普勒超声显像仪");
                                productTypeText.setText("产品型号：P5E、P6E");
                            } else if (deviceName.startsWith("UL-1E") || deviceName.startsWith("US-1E")) {
                                registrationText.setText("注册证：");
                                productNameText.setText("产品名称：掌上彩色多普勒超声显像仪");
                                productTypeText.setText("产品型号：P1L、P2L、P1C、P2C");
                            } else if (deviceName.startsWith("PA-2C")) {
                                registrationText.setText("注册证：");
                                productNameText.setText("产品名称：相控掌上彩色多普勒超声显像仪");
                                productTypeText.setText("产品型号：P3H、P4H");
                            } else if (deviceName.startsWith("UX-8P")) {
                                registrationText.setText("注册证：");
                                productNameText.setText("产品名称：双探头无线掌上彩色多普勒超声显像仪");
                                productTypeText.setText("产品型号：D1CP、D2CP、D3CP");
                            } else {
                                registrationText.setText("注册证：");
                                productNameText.setText("产品名称：");
                                productTypeText.setText("产品型号：");
                            }
                        }
                    });
                    // Recorded right after posting, so the next poll with the same name skips the
                    // update even if the posted Runnable has not run yet.
                    lastDeviceCode = deviceName;
                }

            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        loginLayout = (LinearLayout) findViewById(R.id.login_lay);

        adminButton = (TextView) findViewById(R.id.login_admin);
        adminButton.setOnClickListener(this);
        TextView operatorButton = (TextView) findViewById(R.id.login_operator);
        operatorButton.setOnClickListener(this);

        registrationText = (TextView) findViewById(R.id.registration);
        TextView name = findViewById(R.id.the_app_name);
        productNameText = findViewById(R.id.product_name);
        productTypeText = findViewById(R.id.product_type);

        // Only the language part of the configuration locale is checked; zh_CN and zh_TW both give
        // "zh" and take the password-login path.
        String country = getResources().getConfiguration().locale.getLanguage();

        if(country.startsWith("zh")){
            loginLayout.setVisibility(View.VISIBLE);
            PrefStore ps = PrefStore.getInstance(this);
            String loginAdmin = ps.readString("LOGIN_ADMIN", "");//管理员登陆
            String loginOperator = ps.readString("LOGIN_OPERATOR", "");
            // A missing admin record is seeded with a default password and auto_login false, so
            // later launches and the popup find a parsable record.
            if (loginAdmin.isEmpty()) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("password", "123456");
                    obj.put("auto_login", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ps.writeString("LOGIN_ADMIN", obj.toString());
            } else {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(loginAdmin);
                    // With auto_login set, MainActivity is started but this method keeps going:
                    // the operator check and the poll thread below still run.
                    if (obj.getBoolean("auto_login")) {
                        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                        // 沿用启动Intent的Action
                        mainIntent.setAction(getIntent().getAction());
                        mainIntent.putExtra("LOGIN_METHOD", 101);
                        startActivity(mainIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The operator record is handled the same way, independently of the admin result.
            if (loginOperator.isEmpty()) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("password", "123456");
                    obj.put("auto_login", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ps.writeString("LOGIN_OPERATOR", obj.toString());

            } else {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(loginOperator);
                    if (obj.getBoolean("auto_login")) {
                        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                        // 沿用启动Intent的Action
                        mainIntent.setAction(getIntent().getAction());
                        mainIntent.putExtra("LOGIN_METHOD", 102);
                        startActivity(mainIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Polling starts only on the Chinese-language path, which is why onDestroy checks the
            // thread for null.
            statusPollThread = new StatusPollThread();
            statusPollThread.start();
        }else{
            // Other languages skip the password popup and enter MainActivity as 101, with
            // defaultLoginMethod marking this path.
            defaultLoginMethod = 104;
            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
            // 沿用启动Intent的Action
            mainIntent.setAction(getIntent().getAction());
            mainIntent.putExtra("LOGIN_METHOD", 101);
            startActivity(mainIntent);
        }

    }

}
