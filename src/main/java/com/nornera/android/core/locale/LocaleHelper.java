/*
 * Converts a Locale to and from a "language-country" string and stores it under the "locale" key
 * of a JSON object.
 */
package com.nornera.android.core.locale;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocaleHelper {

  private LocaleHelper() {
  }

  public static void putLocale(Locale locale, JSONObject jsonObject) throws JSONException {
    jsonObject.put("locale", localeToString(locale));
  }

  public static String localeToString(Locale locale) {
    // The dash is added only when a country exists, so English/US gives "en-US" and plain English
    // gives "en".
    return locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-")
        + locale.getCountry();
  }

  public static Locale localeFromString(String locale) {
    if (locale.contains("-")) {
      // Splits at the first dash only, so "zh-Hant-TW" gives language "zh" and country "Hant-TW".
      String[] parts = locale.split("-", 2);
      return new Locale(parts[0], parts[1]);
    }
    return new Locale(locale);
  }

}
