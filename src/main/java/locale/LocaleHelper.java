package locale;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The chosen language (also called LocaleStore, LocalePrefs, LocaleUtils): kept as "locale_language" and
 * "locale_country" in the "locale" preferences; getString reads them ("" when missing), applyLocale stores
 * and applies a locale, apply sets the stored (or given) one on an activity.
 */
public final class LocaleHelper {

    public static final String PREFS = "locale";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        String value = prefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    public static void applyLocale(Context context, Locale locale) {
        prefs(context).edit()
                .putString("locale_language", locale.getLanguage())
                .putString("locale_country", locale.getCountry())
                .commit();
        update(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            update(app.getResources(), locale);
        }
    }

    public static void apply(Activity activity) {
        String language = getString(activity, "locale_language");
        if (!TextUtils.isEmpty(language) && !isApplied(activity)) {
            apply(activity, new Locale(language, getString(activity, "locale_country")));
        }
    }

    public static void apply(Activity activity, Locale locale) {
        update(activity.getResources(), locale);
    }

    public static boolean isApplied(Activity activity) {
        Locale current = activity.getResources().getConfiguration().getLocales().get(0);
        return current.getLanguage().equals(getString(activity, "locale_language"))
                && current.getCountry().equals(getString(activity, "locale_country"));
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Locale.setDefault(locale);
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        config.setLocales(new LocaleList(locale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
