/*
 * Sets up process-wide state at app start. attachBaseContext switches the base context to a saved
 * language and country, and LocaleLifecycleCallbacks applies the saved locale to each activity as
 * it is created. onCreate stores the application context, copies DICOM network and query settings
 * from PrefStore into DicomConfig's static fields, and computes display unit scales and the
 * large-screen flag. It then creates an export folder and starts BitmapLoaderThread to decode the
 * shared icons. Other code reads these public statics, so it relies on onCreate having run, and
 * the icon fields stay null until the loader thread finishes.
 */
package com.mimero.pvus_android;

import app.device.PrefStore;
import app.frame.DicomConfig;

import locale.LocaleHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;

import com.bodygen.bodygen.R;

import java.io.File;
import java.util.Locale;

public class MyApplication extends Application {

    /**
     * 注入语言
     */
    @Override
    public final void attachBaseContext(Context base) {
        Configuration config = base.getResources().getConfiguration();
        // The system's first preferred locale is used unless a saved language and country are both
        // present.
        Locale sysLocale = base.getResources().getConfiguration().getLocales().get(0);
        String currentLanguage = LocaleHelper.getString(base, "locale_language");
        String currentCountry = LocaleHelper.getString(base, "locale_country");
        // Both saved parts must be non-empty: with the system on en_US, a saved zh and CN gives
        // Locale zh_CN, while a saved zh with an empty country keeps en_US.
        if (!TextUtils.isEmpty(currentLanguage) && !TextUtils.isEmpty(currentCountry)) {
            String systemLanguage = sysLocale.getLanguage();
            String systemCountry = sysLocale.getCountry();

            if (!(systemLanguage.equals(currentLanguage) && systemCountry.equals(currentCountry))) {
                sysLocale = new Locale(currentLanguage, currentCountry);
            }
        }
        config.setLocale(sysLocale);
        LocaleList localeList = new LocaleList(sysLocale);
        config.setLocales(localeList);
        // The application is attached to a context built from the changed configuration, so
        // resources loaded through it follow the chosen locale.
        Context context = base.createConfigurationContext(config);
        super.attachBaseContext(context);
    }

    public static Bitmap shiIcon;
    public static Bitmap quanIcon;
    public static Bitmap miIcon;
    public static Bitmap chaIcon;
    public static Bitmap anchorAreaIcon;
    public static Bitmap shiLiangIcon;
    public static Bitmap quanLiangIcon;
    public static Bitmap miLiangIcon;
    public static Bitmap chaLiangIcon;
    public static Bitmap traceIcon;
    public static boolean initialized = true;

    /**
     * Set in onCreate; getScreenWidth and the other static users need it to be non-null.
     */
    public static Context appContext;
    public static Resources resources;
    public static boolean isLargeScreen = false;
    /**
     * density, scaledDensity and pointScale hold pixels per dp, per sp and per millimetre, set
     * once in onCreate; at 3.0 px per dp, a 300 dp popup is 900 px wide.
     */
    public static float density;
    public static float scaledDensity;
    public static float pointScale;
    /**
     * getRealSize gives the full physical display width in pixels, including areas used by system
     * bars, not just the app window width.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    public static boolean ready = false;
    public static boolean fullScreen = false;

    public final LocaleLifecycleCallbacks localeLifecycleCallbacks = new LocaleLifecycleCallbacks();

    @Override
    public final void onCreate() {
        super.onCreate();
        appContext  = getApplicationContext();

        registerActivityLifecycleCallbacks(localeLifecycleCallbacks);

        PrefStore ps = PrefStore.getInstance(appContext);

        ps.readString("MWL_THE_AE_TITLE", "");
        // DicomConfig is filled only here at startup, so a later change to these stored keys does
        // not reach DicomConfig unless it is assigned there too.
        DicomConfig.mwlAeTitle = ps.readString("MWL_AE_TITLE", "");
        DicomConfig.mwlIp = ps.readString("MWL_IP", "");
        DicomConfig.mwlPort = ps.readString("MWL_PORT", "");
        DicomConfig.dcm1AeTitle = ps.readString("DCM1_THE_AE_TITLE", "");
        DicomConfig.dcm1Hospital = ps.readString("DCM1_HOSPITAL", "");
        DicomConfig.dcm1Ip = ps.readString("DCM1_IP", "");
        DicomConfig.dcm1Physician = ps.readString("DCM1_PHYSICIAN", "");
        ps.readString("DCM2_THE_AE_TITLE", "");
        DicomConfig.dcm2AeTitle = ps.readString("DCM2_AE_TITLE", "");
        DicomConfig.dcm2Ip = ps.readString("DCM2_IP", "");
        DicomConfig.dcm2Port = ps.readString("DCM2_PORT", "");
        DicomConfig.enabled = ps.readBoolean("DCM2_DELETE", false);

        DicomConfig.cachedSettingL = ps.readString("START_DATE", "");
        DicomConfig.cachedSettingM = ps.readString("END_DATE", "");
        DicomConfig.cachedSettingN = ps.readString("DCM_PATIENT_ID", "");
        DicomConfig.cachedSettingO = ps.readString("DCM_PATIENT_NAME", "");
        DicomConfig.cachedSettingP = ps.readString("PHYSICIAN", "");


        DicomConfig.cachedSettingQ = ps.readString("STORE_STUDY_DATE", "");
        DicomConfig.cachedSettingR = ps.readString("STORE_PATIENT_ID", "");
        DicomConfig.cachedSettingS = ps.readString("STORE_PATIENT_NAME", "");
        DicomConfig.cachedSettingT = ps.readString("STORE_PHYSICIAN", "");

        resources = appContext.getResources();
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
        pointScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, resources.getDisplayMetrics());
        scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, resources.getDisplayMetrics());

        // 创建导出路径
        File file = new File(Environment.getExternalStorageDirectory(), appContext.getResources().getString(R.string.app_name_mic));
        // mkdirs also creates any missing parent directories.
        if (!file.exists()) {
            file.mkdirs();
        }
        file.getPath();

        // The mask keeps only the size bits of screenLayout, so both large and xlarge screens
        // count as large.
        int screenLayoutSize = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        isLargeScreen = (screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        // Decoding runs off the main thread so startup is not blocked; readers see null icons
        // until run() completes, and no completion signal is given.
        BitmapLoaderThread loaderThread = new BitmapLoaderThread();
        loaderThread.start();
    }

    public static final class BitmapLoaderThread extends Thread {
        @Override
        public void run() {
            super.run();
            shiIcon = BitmapFactory.decodeResource(resources, R.drawable.shi);
            quanIcon = BitmapFactory.decodeResource(resources, R.drawable.quan);
            miIcon = BitmapFactory.decodeResource(resources, R.drawable.mi);
            chaIcon = BitmapFactory.decodeResource(resources, R.drawable.cha);
            anchorAreaIcon = BitmapFactory.decodeResource(resources, R.drawable.anchor_area);

            shiLiangIcon = BitmapFactory.decodeResource(resources, R.drawable.shi_liang);
            quanLiangIcon = BitmapFactory.decodeResource(resources, R.drawable.quan_liang);
            miLiangIcon = BitmapFactory.decodeResource(resources, R.drawable.mi_liang);
            chaLiangIcon = BitmapFactory.decodeResource(resources, R.drawable.cha_liang);
            traceIcon = BitmapFactory.decodeResource(resources, R.drawable.traceh);
        }
    }

    /**
     * 全局语言更改
     */
    public final class LocaleLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            String currentLanguage = LocaleHelper.getString(MyApplication.this.getApplicationContext(), "locale_language");
            String currentCountry = LocaleHelper.getString(MyApplication.this.getApplicationContext(), "locale_country");
            // Unlike attachBaseContext, only the language has to be non-empty here, and
            // LocaleHelper.isApplied decides whether the activity still needs the call.
            if (!TextUtils.isEmpty(currentLanguage) && !LocaleHelper.isApplied(activity)) {
                LocaleHelper.apply(activity, new Locale(currentLanguage, currentCountry));
            }
        }

        /**
         * The remaining callbacks are required by the interface and do nothing.
         */
        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }


}
