/*
 * Parses an install referrer query string into the five UTM fields and stores each value in
 * preferences under the field's enum name; getValue() reads them back from there. ReferrerData
 * also describes those fields as database columns.
 */
package com.raltatia.datacollection.measurements.invariable;

import com.raltatia.datacollection.utils.DbField;
import com.raltatia.datacollection.utils.PreferenceManager;

public class InstallReferrer {

    private static final String logTag = InstallReferrer.class.getSimpleName();

    public enum ReferrerData implements DbField {

        UTM_SOURCE(String.class),
        UTM_MEDIUM(String.class),
        UTM_TERM(String.class),
        UTM_CONTENT(String.class),
        UTM_CAMPAIGN(String.class);


        Class type;
        /**
         * Every constant reports this same value through getVersion().
         */
        int versionNumber = 3019000;

        ReferrerData(Class<?> type) {
            this.type = type;
        }

        @Override
        public final String getColumnName() {
            return this.name();
        }

        @Override
        public final Class getType() {
            return type;
        }

        @Override
        public final int getVersion() {
            return versionNumber;
        }
    }

    public InstallReferrer(){

    }

    public static String getValue(ReferrerData referrerData){
        return PreferenceManager.getString(referrerData.name());
    }

    private static class ParseReferrerData {
        static void parse(String x) {
            String[] params = x.split("&");

            for (String param : params) {
                try {
                    // Example: "utm_source=abc&foo=1" stores abc under UTM_SOURCE. "foo" makes
                    // valueOf() throw IllegalArgumentException, and a parameter without '=' makes
                    // substring(0, -1) throw; both are caught and skipped.
                    ReferrerData referrerData = ReferrerData.valueOf(param.substring(0, param.indexOf("=")).toUpperCase());
                    // Everything after the first '=' is kept unchanged, so a value may itself
                    // contain '='.
                    String value = param.substring(param.indexOf("=") + 1);
                    PreferenceManager.putString(referrerData.name(), value);
                } catch (Exception e) {
                    // skip parameters that are not referrer fields
                }
            }
        }
    }

    /**
     * Null input is ignored. An empty string splits into one empty parameter, which fails its
     * lookup and is skipped.
     */
    public static void parse(String x){
        if (x != null){
            ParseReferrerData.parse(x);
        }
    }

}
