/*
 * Bundles the settings a NorneRa ad needs: an app id and an ad unit id from server parameters,
 * plus test device ids, keywords, birthday and gender from local configuration. The two sources
 * are collected by separate builders, ServerArgs.Builder and LocalArgs.Builder, and joined by
 * Args.Builder. Only ServerArgs validates its input, so building an Args throws
 * InvalidConfigurationException whenever either server value is missing or empty. A finished Args
 * then feeds the SDK in two ways: buildAdRequest for each ad load and toOptions for SDK
 * initialisation.
 */
package com.privito.sdk.mediation.nornera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.mediation.Gender;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.nornera.android.NorneRaOptions;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.profile.UserProfile;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

class Args {
    @NonNull
    private final String appId;

    @NonNull
    private final String adUnitId;

    @NonNull
    private final Set<String> testDeviceIds;

    @Nullable
    private final Set<String> keywords;

    @Nullable
    private final Date birthday;

    @Nullable
    private final UserProfile.Gender gender;

    /**
     * Private so that instances come only from Args.Builder, after ServerArgs has rejected empty
     * ids.
     */
    private Args(@NonNull ServerArgs serverArgs, @NonNull LocalArgs localArgs) {
        this.appId = serverArgs.appId;
        this.adUnitId = serverArgs.adUnitId;
        this.testDeviceIds = localArgs.testDeviceIds;
        this.keywords = localArgs.keywords;
        this.birthday = localArgs.birthday;
        this.gender = localArgs.gender;
    }

    /**
     * Makes a new UserProfile and AdRequest on every call. Birthday and gender are set only when
     * present, while keywords are passed through even when the set is empty.
     */
    @NonNull
    AdRequest buildAdRequest() {
        final UserProfile profile = new UserProfile();
        if (birthday != null) {
            profile.setBirthdate(birthday);
        }
        if (gender != null) {
            profile.setGender(gender);
        }
        final AdRequest adRequest = new AdRequest();
        adRequest.setAdUnitId(adUnitId);
        adRequest.setUserProfile(profile);
        adRequest.setKeywords(keywords);
        return adRequest;
    }

    /**
     * Changes the options object it is given and returns that same instance, so the caller can
     * keep using its own reference. The test device set is copied into an array sized exactly to
     * the set.
     */
    @NonNull
    NorneRaOptions toOptions(@NonNull final NorneRaOptions mediaOptions) {
        mediaOptions.setAdsKey(appId);
        mediaOptions.setDevelopmentDevices(testDeviceIds.toArray(new String[testDeviceIds.size()]));
        return mediaOptions;
    }

    final static class ServerArgs {
        @NonNull
        final String appId;
        @NonNull
        final String adUnitId;

        private ServerArgs(@NonNull String appId, @NonNull String adUnitId) {
            this.appId = appId;
            this.adUnitId = adUnitId;
        }

        static class Builder {
            @Nullable
            private String appId;
            @Nullable
            private String adUnitId;

            Builder() {

            }

            /**
             * A key missing from the map leaves the field null, and build() then rejects it.
             */
            Builder(@NonNull Map<String, String> serverParameters) {
                appId = serverParameters.get(APP_ID);
                adUnitId = serverParameters.get(AD_UNIT_ID);
            }

            /**
             * TextUtils.isEmpty treats null and "" alike, and appId is checked first. For example,
             * a map holding only ad_unit_id fails with the message "Illegal parameter value
             * app_id=[null]".
             */
            @NonNull
            ServerArgs build() throws InvalidConfigurationException {
                if (TextUtils.isEmpty(appId)) {
                    throw new InvalidConfigurationException("Illegal parameter value " + APP_ID + "=[" + appId + "]");
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    throw new InvalidConfigurationException("Illegal parameter value " + AD_UNIT_ID + "=[" + adUnitId + "]");
                }
                return new ServerArgs(appId, adUnitId);
            }

            @NonNull
            private static final String APP_ID = "app_id";
            @NonNull
            private static final String AD_UNIT_ID = "ad_unit_id";
        }
    }

    final static class LocalArgs {
        @NonNull
        private final static String TEST_DEVICE_IDS = "testDeviceIds";
        @NonNull
        private final static String KEYWORDS = "keywords";

        @NonNull
        final Set<String> testDeviceIds;
        @NonNull
        final Set<String> keywords;
        final @Nullable
        Date birthday;
        final @Nullable
        UserProfile.Gender gender;

        private LocalArgs(@NonNull Set<String> testDeviceIds, @NonNull Set<String> keywords,
                          @Nullable Date birthday, @Nullable UserProfile.Gender gender) {
            // Test device ids are wrapped read-only, but keywords keep the caller's set as given.
            this.testDeviceIds = Collections.unmodifiableSet(testDeviceIds);
            this.keywords = keywords;
            this.birthday = birthday;
            this.gender = gender;
        }

        /**
         * The new builder starts from copies of this object's values, so edits to it leave this
         * instance unchanged.
         */
        @NonNull
        Builder newBuilder() {
            return new Builder(this);
        }

        /**
         * Writes each set as a JSON array string. For example, keywords {"news"} become
         * "[\"news\"]". Element order follows the set's iteration order.
         */
        @NonNull
        Map<String, String> asSettings() {
            final Map<String, String> settings = new HashMap<>();
            settings.put(TEST_DEVICE_IDS, new JSONArray(testDeviceIds).toString());
            settings.put(KEYWORDS, new JSONArray(keywords).toString());
            return settings;
        }

        static class Builder {
            @Nullable
            private Date birthday;
            @Nullable
            private UserProfile.Gender gender;
            @Nullable
            private Set<String> testDeviceIds;
            @Nullable
            private Set<String> keywords;

            Builder() {

            }

            Builder(@NonNull LocalArgs origin) {
                testDeviceIds = new HashSet<>(origin.testDeviceIds);
                keywords = new HashSet<>(origin.keywords);
                // The Date is copied through its millisecond value, so later changes to either
                // Date do not reach the other.
                birthday = (origin.birthday == null) ? null : new Date(origin.birthday.getTime());
                gender = origin.gender;
            }

            /**
             * Only the two set keys are read from the map; birthday and gender stay null.
             */
            Builder(@NonNull Map<String, String> settings) {
                testDeviceIds = parse(settings, TEST_DEVICE_IDS);
                keywords = parse(settings, KEYWORDS);
            }

            /**
             * A missing key and text that is not a valid JSON array both give an empty set. A
             * parse error partway through discards any elements already read. Duplicate strings
             * collapse into one entry.
             */
            @NonNull
            private static Set<String> parse(@NonNull Map<String, String> settings, @NonNull String key) {
                final Set<String> result;
                final String value = settings.get(key);
                if (value == null) {
                    return Collections.emptySet();
                }
                try {
                    result = new HashSet<>();
                    JSONArray array = new JSONArray(value);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            result.add(array.getString(i));
                        }
                    }
                } catch (JSONException error) {
                    return Collections.emptySet();
                }
                return result;
            }

            @NonNull
            Builder setBirthday(@Nullable Date birthday) {
                this.birthday = birthday;
                return this;
            }

            /**
             * Maps the mediation Gender to the SDK's enum, with OTHER becoming UNDEFINED. A null
             * argument, or any constant not listed, leaves the previously set gender in place.
             */
            @NonNull
            Builder setGender(@Nullable Gender gender) {
                if (gender != null) {
                    switch (gender) {
                        case MALE:
                            this.gender = UserProfile.Gender.MALE;
                            break;
                        case FEMALE:
                            this.gender = UserProfile.Gender.FEMALE;
                            break;
                        case OTHER:
                            this.gender = UserProfile.Gender.UNDEFINED;
                            break;
                    }
                }

                return this;
            }

            @NonNull
            Builder addTestDevice(@NonNull String deviceId) {
                if (testDeviceIds == null) {
                    testDeviceIds = new HashSet<>();
                }
                testDeviceIds.add(deviceId);
                return this;
            }

            @NonNull
            Builder addKeyword(@NonNull String keyword) {
                if (keywords == null) {
                    keywords = new HashSet<>();
                }
                keywords.add(keyword);
                return this;
            }

            @NonNull
            LocalArgs build() {
                if (testDeviceIds == null) {
                    testDeviceIds = Collections.emptySet();
                }

                if (keywords == null) {
                    keywords = Collections.emptySet();
                }
                return new LocalArgs(testDeviceIds, keywords, birthday, gender);
            }
        }
    }

    /**
     * Either part may be left unset; build() then uses an empty builder for it.
     */
    static class Builder {
        @Nullable
        private ServerArgs.Builder serverArgs;
        @Nullable
        private LocalArgs.Builder localArgs;

        @NonNull
        Builder setServerArgs(@Nullable ServerArgs.Builder serverArgs) {
            this.serverArgs = serverArgs;
            return this;
        }

        @NonNull
        Builder setLocalArgs(@Nullable LocalArgs.Builder localArgs) {
            this.localArgs = localArgs;
            return this;
        }

        @NonNull
        Args build() throws InvalidConfigurationException {
            if (serverArgs == null) {
                serverArgs = new ServerArgs.Builder();
            }

            if (localArgs == null) {
                localArgs = new LocalArgs.Builder();
            }

            return new Args(serverArgs.build(), localArgs.build());
        }
    }
}
