/*
 * Reads strings from the application's resources and falls back to "LOC_ERR:" plus the key when
 * the lookup throws. It also maps the default locale to a language code.
 */
package org.telegram.messenger;

import java.util.Locale;

/** Texts of the app in the device's language, read from the app's string resources. */
public class LocaleController {

    /**
     * The key only appears in the fallback text; the resource id alone picks the string.
     */
    public static String getString(String key, int res) {
        try {
            return ApplicationLoader.applicationContext.getString(res);
        } catch (Exception e) {
            FileLog.e("LocaleController", e);
            return "LOC_ERR:" + key;
        }
    }

    public static String formatString(String key, int res, Object... args) {
        try {
            return ApplicationLoader.applicationContext.getString(res, args);
        } catch (Exception e) {
            FileLog.e("LocaleController", e);
            return "LOC_ERR:" + key;
        }
    }

    /** The code of the language the app shows, e.g. "en"; Brazilian Portuguese is "pt_br", as the screens check. */
    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        // For example, pt-BR gives "pt_br", pt-PT gives "pt" and en-US gives "en".
        return "pt".equals(locale.getLanguage()) && "BR".equals(locale.getCountry()) ? "pt_br" : locale.getLanguage();
    }
}
