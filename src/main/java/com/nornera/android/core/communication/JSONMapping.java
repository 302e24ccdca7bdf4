/*
 * Constant strings, grouped into nested interfaces by the kind of JSON object they belong to, that
 * serve as JSON field names (the KEY_ constants) and as fixed field values (the VALUE_ constants).
 * Code that writes a JSON object and code that reads it can refer to the same constant, so one
 * edit here changes the field name on both sides at once. The same string may appear in several
 * groups, for example "sdk_code_version" in three of them. A constant's name does not always match
 * its string, so compare the string, not the name, when matching fields against JSON.
 */
package com.nornera.android.core.communication;

/**
 * Mapping of the keys used in JSON objects.
 */
public interface JSONMapping
{
    interface BackToApplicationRequest
    {
        String KEY_DURATION_OUT_APP = "duration";
    }

    /**
     * Field names of a job's JSON form. Renaming any of these strings means JSON produced earlier
     * under the old name is no longer found under the new one.
     */
    interface Job
    {
        String KEY_ID = "id";

        String KEY_STATUS = "status";

        String KEY_NEXT_ALARM = "next_alarm";

        String KEY_DESCRIPTION = "desc";

        String KEY_NETWORK_TYPE = "network";

        String KEY_CHARGING = "charging";

        String KEY_LOCATION = "location";

        String KEY_NUM_TRIES = "num_tries";

        String KEY_BACKOFF = "backoff";

        String KEY_JOB_CLASS = "job_class";

        String KEY_MAX_EXECUTION_DELAY = "max_delay";

        String KEY_MIN_LATENCY = "min_latency";

        String KEY_INTERVAL = "interval";
    }

    interface JobScheduler
    {
        String KEY_SET = "key_set";
    }

    interface Locale
    {
        String KEY_OBJECT = "locale";
    }

    interface JSONProcessor
    {
        String KEY_RECORDS = "records";
    }

    /**
     * KEY_ID maps to "session_id", not to "id" as in Job, so the two ID keys are not
     * interchangeable.
     */
    interface LogCentralEvents
    {
        String KEY_ID = "session_id";
    }

    /**
     * Several strings here equal ones in UserRequestParams ("dev", "app_package_name", "os",
     * "os_version", "google_aid", "mad_id", "ilm_id", "sdk_code_version"), so a log entry and a
     * request carry these fields under identical names.
     */
    interface LogCentralLogs
    {
        String KEY_DEVELOPMENT_REQUEST = "dev";

        String KEY_APP_ID = "app_id";

        String KEY_APP_PACKAGE = "app_package_name";

        String KEY_DEVICE_MANUFACTURER = "device_manufacturer";

        String KEY_DEVICE_MODEL = "device_model";

        String KEY_ERROR_MESSAGE = "error_msg";

        String KEY_ERROR_STACKTRACE = "stacktrace";

        String KEY_OS_NAME = "os";

        String KEY_OS_VERSION = "os_version";

        String KEY_SENDER_NAME = "sender_name";

        String KEY_TIMESTAMP = "timestamp";

        /**
         * KEY_TIMESTAMP and KEY_DATE are two separate fields, "timestamp" and "sdt".
         */
        String KEY_DATE = "sdt";

        String KEY_TYPE = "type";

        String KEY_SDK_CODE_VERSION = "sdk_code_version";

        String KEY_IN_LOCO_MEDIA_ID = "ilm_id";

        String KEY_GOOGLE_ID = "google_aid";

        String KEY_MAD_ID = "mad_id";

        String KEY_TAG = "tag";

        String KEY_MODULE = "module";

        /**
         * The two VALUE_ strings are field contents rather than field names.
         */
        String VALUE_SENDER_NAME = "Android-API";

        String VALUE_TYPE = "sdk_error_log";
    }

    interface LogCentralAnalytics
    {
        String KEY_SDK_CODE_VERSION = "sdk_code_version";

        String KEY_EVENT_TYPE = "event_type";

    }

    /**
     * KEY_OS_VERSION uses the same string as the log and request groups, and VALUE_OS matches
     * UserRequestParams.VALUE_OS.
     */
    interface Device
    {
        String KEY_DEVICE_ID = "zbAsYg5vOUMV3SWbst7A";

        String KEY_OS_VERSION = "os_version";

        String VALUE_OS = "android";
    }

    interface UserApplicationsEvent
    {
        String KEY_INSTALLED_PACKAGE_NAMES = "ipn";

        String VALUE_EVENT_TYPE_USER_APPLICATIONS = "user_profile";
    }

    interface UserRequestParams
    {
        String KEY_DEVELOPMENT = "dev";

        String KEY_APP_PACKAGE_NAME = "app_package_name";

        String KEY_OS = "os";

        String VALUE_OS = "android";

        String KEY_GOOGLE_AID = "google_aid";

        String KEY_AD_IDENTIFIER = "mad_id";

        String KEY_IN_LOCO_MEDIA_IDENTIFIER = "ilm_id";

        String KEY_AD_TRACKING_ENABLED = "ad_tracking_enabled";

        String KEY_MANUFACTURER = "manufacturer";

        String KEY_MODEL = "model";

        String KEY_OS_VERSION = "os_version";

        String KEY_DENSITY_RATIO = "density_ratio";

        String KEY_CONNECTION_TYPE = "con";

        String KEY_MOBILE_CONNECTION_TYPE = "mob_con_type";

        /**
         * Three SDK version keys map to different strings, "sdk_version", "sdk_code" and
         * "sdk_code_version", so they are easy to confuse.
         */
        String KEY_SDK_VERSION = "sdk_version";

        String KEY_SDK_VERSION_CODE = "sdk_code";

        String KEY_SDK_CODE_VERSION = "sdk_code_version";

        String KEY_HOUR = "hour";

        String KEY_TIMEZONE = "tz";

        /**
         * This group uses "ts" for the timestamp, while LogCentralLogs uses "timestamp".
         */
        String KEY_TIMESTAMP = "ts";

        String KEY_NETWORK_COUNTRY_ISO = "net_country_iso_list";

        String KEY_NETWORK_OPERATOR = "net_operator_list";

        String KEY_SIM_COUNTRY_ISO = "sim_country_iso_list";

        String KEY_SIM_OPERATOR = "sim_operator_list";

        String KEY_DEVICE = "device";
    }

    interface AuthenticationId
    {
        String KEY_CLIENT_ID = "app_id";
    }

    interface AuthenticationToken
    {
        String KEY_APP_SECRET = "app_secret";

        String KEY_TOKEN_EXPIRATION = "expires_in";

        String KEY_TOKEN_KEY = "access_token";

        /**
         * Same string as AuthenticationId.KEY_CLIENT_ID, so the client ID and the token's app ID
         * share one field name.
         */
        String KEY_APP_ID = "app_id";
    }

    interface Configurable
    {
        String KEY_LAST_UPDATING_TIMESTAMP = "lst_up_ts";

        String KEY_SELF_UPDATE_INTERVAL = "su_time";
    }

    interface Error
    {
        String KEY_ERRORS = "errors";
    }

    interface DataControllerConfig
    {
        String KEY_ENABLED = "enabled";

        /**
         * The JSON field is "max_transf_3g", which differs from the constant name.
         */
        String KEY_LIMIT_WWAN_SIZE = "max_transf_3g";

        String KEY_MAX_MEMORY_SIZE = "max_mem_size";

        String KEY_MAX_DATABASE_ROWS = "max_db_rows";

        String KEY_MAX_FILE_SIZE = "max_file_size";

        String KEY_MINIMUM_FREE_SPACE_REQUIRED = "min_space_req";

        String KEY_TENTATIVE_TRANSMISSIONS_INTERVAL = "tt_interval";

        String KEY_SERVER_TIMESTAMP = "server_ts";
    }

    interface ViewabilityConfig
    {
        String KEY_VIEW_RATIO = "view_ratio";

        String KEY_VIDEO_TIME = "video_time";

        String KEY_AD_VIEW_TIME = "ad_view_time";
    }

    interface UserApplicationsConfig
    {
        String KEY_INTERVAL_BETWEEN_EACH_UPLOAD = "inter_upload";

        String KEY_INSTALLED_APPS_UPLOAD_ENABLED = "inst_pkgs_enabled";
    }

    /**
     * Field names matching the values that a RequestOverview object exposes through its getters:
     * timestamp, connection type and subtype, duration, URL, content type, both body sizes, error
     * flag and message, and the cached flag.
     */
    interface RequestOverview
    {
        String KEY_TIMESTAMP = "ts";

        String KEY_CONNECTION_TYPE = "connection_type";

        String KEY_CONNECTION_SUBTYPE = "connection_subtype";

        String KEY_REQUEST_DURATION = "request_duration";

        String KEY_SERVICE_URL = "service_url";

        String KEY_CONTENT_TYPE = "content_type";

        String KEY_REQUEST_BODY_SIZE = "request_body_size";

        String KEY_RESPONSE_BODY_SIZE = "response_body_size";

        String KEY_REQUEST_ERROR = "request_error";

        String KEY_REQUEST_ERROR_MESSAGE = "request_error_message";

        String KEY_CACHED = "cached";

        /**
         * Fixed connection-kind words used as values, distinct from the field names above.
         */
        String VALUE_MOBILE = "mobile";

        String VALUE_WIFI = "wifi";

        String VALUE_BLUETOOTH = "bluetooth";

        String VALUE_NO_CONNECTION = "no_connection";
    }

    interface Size
    {
        String KEY_WIDTH = "width";

        String KEY_HEIGHT = "height";
    }

    /**
     * The before and after keys come in pairs, one pair for entry count and one for size; the
     * VALUE_ strings are fixed words rather than field names.
     */
    interface StorageOperation
    {
        String KEY_OPERATION = "operation";

        String KEY_STORAGE_NAME = "storage_name";

        String KEY_STORAGE_VERSION = "storage_version";

        String KEY_ENTRIES_BEFORE = "entries_before";

        String KEY_ENTRIES_AFTER = "entries_after";

        String KEY_SIZE_BEFORE = "size_before";

        String KEY_SIZE_AFTER = "size_after";

        String VALUE_INSERT = "insert";

        String VALUE_DUMP = "dump";

        String VALUE_CLEAN = "clean";

        String VALUE_TRIM = "trim";

        String VALUE_TRIM_ERROR = "trim_error";
    }
}
