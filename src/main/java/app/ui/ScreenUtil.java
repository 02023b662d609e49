package app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.mimero.pvus_android.MyApplication;

/**
 * Refreshes the screen measures the views size themselves by (1 dp, 1 mm, 1 sp in pixels, large
 * screen or not) from the activity's current configuration.
 */
public final class ScreenUtil {

    public static void configure(Activity activity) {
        if (activity == null) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        MyApplication.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
        MyApplication.pointScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, metrics);
        MyApplication.scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, metrics);
        int screenLayoutSize = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        MyApplication.isLargeScreen = screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
