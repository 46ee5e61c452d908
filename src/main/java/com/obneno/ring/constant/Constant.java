/*
 * Holds only public static final values, with no methods or state: text keys, default numbers,
 * on/off switches, server roots and action names that other classes can refer to by field name.
 * Every field is a compile-time constant, so javac copies each value into the classes that read
 * it, and a change here takes effect only once those classes are recompiled. Strings match by
 * their text, not by field name, so where the two differ, the text is what counts. Nothing is
 * computed at run time, and IMAGE_URL is the one field built from another field.
 */
package com.obneno.ring.constant;

/**
 * Constant Values List
 */

public class Constant {
    /**
     * The ACTION_ strings further down write this prefix out in full instead of building it from
     * this field, so changing this value leaves every action string as it is.
     */
    public static final String PACKAGE_NAME = "com.obneno.ring";
    public static final String MS1001 = "MS1001";
    /**
     * The trailing slash matters because IMAGE_URL appends "edimage/" with plain concatenation,
     * which adds no separator; without the slash the segment would run straight into the end of
     * this text.
     */
    public static final String BASE_URL = "http://203.0.113.10/";
    public static final String SMS_BASE_URL = "http://203.0.113.20:8080/";
    /**
     * Joining two constants is itself a constant expression, so this is folded at compile time and
     * inlined like a literal; it changes only when BASE_URL changes and the classes reading it are
     * rebuilt.
     */
    public static final String IMAGE_URL = BASE_URL + "edimage/";
    public static final String TOKEN = "token";

    public static final String PRIVACY_POLICY_VERSION = "privacy_policy_version";
    /**
     * This holds the version text itself, while PRIVACY_POLICY_VERSION above holds only a key
     * name; being a String, any comparison is textual, so "2.0" would not equal "2" or "2.00".
     */
    public static final String PRIVACY_POLICY = "2.0";
    public static final String USER_AGE = "user_age";
    /**
     * The stored text is "user_sex", not the field name; any lookup by text must use that
     * spelling.
     */
    public static final String USER_GENDER = "user_sex";
    public static final String USER_WEIGHT = "user_weight";
    public static final String USER_WEIGHT_POUND = "user_weight_pound";
    public static final String USER_HEIGHT = "user_height";
    public static final String USER_HEIGHT_FOOT = "user_height_foot";
    public static final int DEFAULT_AGE = 20;
    public static final int DEFAULT_WEIGHT = 60;
    /**
     * The pound default matches the kilogram default: 60 kg × 2.20462 ≈ 132.28, truncated to 132,
     * so switching units keeps roughly the same starting weight.
     */
    public static final int DEFAULT_WEIGHT_POUND = 132;
    public static final int DEFAULT_HEIGHT = 170;
    /**
     * Same conversion for height: 170 cm ÷ 30.48 cm per foot = 5.5774278…, kept as a single float
     * in feet with the fraction intact rather than split into feet and inches.
     */
    public static final float DEFAULT_HEIGHT_FOOT = 5.577428f;
    public static final int DEFAULT_STEPS = 8000;
    public static final int DEFAULT_LONG_SIT = 60;
    public static final int DEFAULT_SLEEP = 8;


    public static final String AUTO_CONNECT = "auto_connect";
    public static final String MANUAL_DISCONNECT = "manual_disconnect";

    /**
     * In this group the text does not always follow the field name, for example HAS_BP holds
     * "has_bloodpressure" and HAS_IMAGE_UPGRADE holds "has_upgrade"; a match succeeds only on the
     * exact text.
     */
    public static final String HAS_SCREEN = "has_screen";
    public static final String HAS_MUSIC = "has_music";
    public static final String HAS_BT = "has_bt";
    public static final String HAS_HEARTRATE = "has_heartrate";
    public static final String HAS_MULTIPLE_SPORTS = "has_multiple_sports";
    public static final String HAS_BP = "has_bloodpressure";
    public static final String HAS_TEMPERATURE = "has_temperature";
    public static final String HAS_WEATHER = "has_weather";
    public static final String HAS_RESTORE = "has_restore";
    public static final String HAS_IMAGE_UPGRADE = "has_upgrade";
    public static final String HAS_CONTACTS = "has_contacts";
    public static final String HAS_CONTENT = "has_content";
    public static final String HAS_HRBP_SYNC = "has_hrbp_sync";
    public static final String IS_KMD = "is_kmd";
    public static final String CLEAR_FLASH = "clear_flash";
    public static final String HAS_VALID_FLAG = "has_valid_flag";
    public static final String UPDATE_STEPS = "update_steps";



    /**
     * The field name is spelled CHCKSUM while its text spells checksum in full, and it is a
     * separate key from CONTACT_CHECKSUM below.
     */
    public static final String CONTACT_FW_CHCKSUM = "contact_fw_checksum";
    public static final String FIRMWARE_VERSION = "firmware_version";
    public static final String CONTACT_VERSION = "contact_version";
    public static final String CONTACT_CHECKSUM = "contact_checksum";
    public static final String FACEBOOK_NOTIFICATION = "fb_notification";
    public static final String WECHAT_NOTIFICATION = "wechat_notification";
    public static final String TWITTER_NOTIFICATION = "twitter_notification";
    public static final String INSTAGRAM_NOTIFICATION = "instagram_notification";
    public static final String WHATSAPP_NOTIFICATION = "whatsapp_notification";
    public static final String LINE_NOTIFICATION = "line_notification";
    public static final String QQ_NOTIFICATION = "qq_notification";
    public static final String CALL_NOTIFICATION = "call_notification";
    public static final String MESSAGE_NOTIFICATION = "message_notification";
    public static final String PROTECT_DEVICE = "protect_device";
    public static final String DISPLAY_ROTATE_TO_SWITCH = "display_rotate_to_switch";
    public static final String DISPLAY_LIFT_TO_VIEW = "display_lift_to_view";
    public static final String DISPLAY_HR = "display_hr";
    public static final String LONG_SIT = "long_sit";
    /**
     * The text here is "message_shock", so anything matching by text must use that and not the
     * word vibrate.
     */
    public static final String VIBRATE = "message_shock";
    public static final String DISPLAY_HR_ASSIST = "display_hr_assist";
    public static final String LONG_SIT_TIME = "long_sit_time";
    public static final String SELFIE = "selfie";
    public static final String ENABLE_GOOGLE_FIT = "enable_google_fit";
    public static final String DISPLAY_TIMEFORMAT = "display_time_format";
    public static final String DISPLAY_STEPS = "display_steps";
    public static final String DISPLAY_DISTANCE = "display_distance";
    public static final String DISPLAY_CALORIES = "display_calories";
    public static final String DISPLAY_LANGUAGE = "display_language";
    public static final String DISPLAY_BLOOD_PRESSURE = "display_blood_pressure";
    public static final String DISPLAY_BATT = "display_batt";
    public static final String CHK_DISPLAY_UI = "chk_display_ui";
    public static final String FORCE_SET_TIME_FORMAT = "forceSetTimeFormat";

    public static final String DEV_INFO_ADDR = "dev_info_addr";
    public static final String DEV_INFO_NAME = "dev_info_name";
    public static final String TARGET_DEV_ADDRESS = "target_address";
    public static final String TARGET_DEV_NAME = "target_name";
    public static final String TARGET_STEPS = "target_steps";
    public static final String TARGET_SLEEP = "target_sleep";
    public static final String DATA_ADDRESS = "data_address";
    public static final String USER_NICK = "user_nick";
    public static final String USER_KEY = "user_key";
    public static final String PUSH_CONTENT = "push_content";
    public static final String INCOMING_NUMBER = "incoming_number";
    /**
     * The text is "last_autosync_time", not the field name, and LAST_SYNC_TIME_LONG is a separate
     * key with different text, so the two never refer to the same entry.
     */
    public static final String LAST_SYNC_TIME = "last_autosync_time";
    public static final String LAST_SYNC_TIME_LONG = "last_sync_time_long";
    public static final String AUTO_SYNCED = "auto_synced";
    public static final String STATE = "state";
    public static final String BYTES = "bytes";
    /**
     * The text is exactly "mills_sencond", and a lookup spelled any other way will not find it.
     */
    public static final String MILLS_SECONDS = "mills_sencond";
    public static final String MXD_BIN_SIZE = "mxd_bin_size";
    public static final String MXD_PROGRESS_SIZE = "mxd_progress_size";

    public static final String STEPS = "steps";

    /**
     * Because these are compile-time false, an if statement testing one of them lets javac omit
     * the guarded body from the class file; switching one on needs a rebuild of every class that
     * tests it.
     */
    public static final boolean ENABLE_RAW_LOG = false;
    public static final boolean ENABLE_DB_LOG = false;
    public static final boolean ENABLE_SLEEP_LOG = false;
    public static final boolean ENABLE_SYNC_LOG = false;

    /**
     * HEAR_RATE holds "heart_rate" and HEARTRATE below holds "heartrate"; the two are different
     * texts, so one cannot stand in for the other.
     */
    public static final String HEAR_RATE = "heart_rate";
    public static final String BATTERY = "battery";
    public static final String CONNECTION_STATE = "conn_state";


    public static final String WEATHER_CITY = "weather_city";
    public static final String WEATHER_LAT = "weather_lat";
    public static final String WEATHER_LON = "weather_lon";
    public static final String CITY = "city";

    public static final String DEV_BATT_PERCENTAGE = "batt_percentage";
    public static final String DEV_BATT_STATUS = "batt_status";

    public static final String SYSTOLIC = "systolic";
    public static final String DIASTOLIC = "diastolic";
    public static final String HEARTRATE = "heartrate";
    public static final String TEMPERATURE = "temperature";
    public static final String FIND_BAND = "find_band";
    public static final String TEMPERATURE_TEST = "temperature_test";
    public static final String HEART_RATE_TEST = "heart_rate_test";
    public static final String BLOOD_PRESSURE_TEST = "blood_pressure_test";
    /**
     * Despite the field name, the text is "weather_unit".
     */
    public static final String TEMPERATURE_UNIT = "weather_unit";
    public static final String BAND_LOCATION = "band_location";
    public static final String DEVICE_HEIGHT = "device_height";
    public static final String DEVICE_WIDTH = "device_width";
    public static final String DEVICE_FLASH = "device_flash";
    public static final String APK_VNAME = "apk_vname";
    public static final String APK_VCODE = "apk_vcode";
    public static final String APK_UPDATE_TIME = "apk_update_time";
    public static final String APK_NAME = "apk_name";
    public static final String APK_FILENAME = "apk_filename";
    public static final String APK_FORCE_UPDATE_TIME = "apk_force_update_time";
    public static final String APK_TOTAL_LENGTH = "apk_total_length";
    public static final String APK_CURRENT_LENGTH = "apk_current_length";
    public static final String BANNER_DATE = "banner_date";
    //ota
    public static final String OTA_VERSION = "ota_version";
    public static final String OTA_FILENAME = "ota_filename";
    public static final String OTA_AVAILABLE = "ota_available";
    public static final String OTA_FORCE = "ota_force";
    /**
     * These three are compile-time switches like the log flags above; of the three, only
     * UPLOAD_TO_STORE is true.
     */
    public static final boolean UPLOAD_TO_STORE = true;
    public static final boolean CHANGE_PACKAGE = false;
    public static final boolean UPLOAD_TO_HUAWEI = false;
    /**
     * These identifier strings are used whole and carry no structure the code here relies on, so
     * edit each as a single value.
     */
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String ADMOB_BANNER="ca-app-pub-0000000000000000/0000000000";
    public static final String ADMOB_INTERSTITIAL="ca-app-pub-0000000000000000/0000000001";
    /**
     * The TEST_ pair sits beside the production identifiers as separate fields, so which one is in
     * effect depends only on which field a caller reads.
     */
    public static final String TEST_ADMOB_BANNER="ca-app-pub-3940256099942544/6300978111";
    public static final String TEST_ADMOB_INTERSTITIAL ="ca-app-pub-3940256099942544/1033173712";
    public static final String AD_EXPRIE_IN ="ad_exprie_in";
    public static final String AD_NAME ="ad_name";
    public static final String AD_ENABLE ="ad_enable";
    public static final String AD_FORBIDDEN ="ad_forbidden";


    public static final int MAX_DAY = 365;
    public static final int MAX_WEEK = 48;
    public static final int MAX_MONTH = 24;

    /**
     * KM and MI are short spellings while UNIT_DIST_KM and UNIT_DIST_MILES are long ones for the
     * same units; a value stored in one spelling never equals the other, so readers and writers
     * must use the same pair.
     */
    public static final String KM = "km";
    public static final String MI = "mi";
    public static final String UNIT_DIST = "unit";
    public static final String UNIT_DIST_KM = "kilometers";
    public static final String UNIT_DIST_MILES = "miles";

    /**
     * UNIT_HEIGHT and UNIT_WEIGHT hold key text, while the four fields after them hold the unit
     * values; these mix singular "foot" with plural "pounds", and matching is on that exact text.
     */
    public static final String UNIT_HEIGHT = "unit_height";
    public static final String UNIT_WEIGHT = "unit_weight";
    public static final String UNIT_HEIGHT_FOOT = "foot";
    public static final String UNIT_HEIGHT_CM = "cm";
    public static final String UNIT_WEIGHT_KG = "kg";
    public static final String UNIT_WEIGHT_POUND = "pounds";


    public static final String PERMISSION_HINT_SMS = "permission_hint_sms";
    public static final String PERMISSION_HINT_INCOMING_CALLS = "permission_hint_incoming_calls";

    /**
     * Kept as text so all four zeros are significant; a comparison must be against the String,
     * because as a number it would collapse to 0.
     */
    public static final String REQUEST_SUCCESS = "0000";

    public static final String NEW_FORMULA = "new_formula";
    public static final String SUPPORT_WERUN = "support_werun";

    // API call
    public static final String CHECK_APP_VERSION = "check_app_version";

    // Intents
    public static final String ACTION_UPDATE_IMAGE = "com.obneno.ring.ACTION_MAX_UPDATE_IMAGE";
    /**
     * Each action value repeats the same literal prefix, so only the suffix tells actions apart,
     * and every value in this list must stay unique for one action to be distinguishable from
     * another.
     */
    public static final String ACTION_BLOOD_PRESSURE_CHANGED = "com.obneno.ring.ACTION_BLOOD_PRESSURE_CHANGED";
    public static final String ACTION_LAUNCH_FIND_PHONE_ACTIVITY="com.obneno.ring.ACTION_LAUNCH_FIND_PHONE_ACTIVITY";
    public static final String ACTION_GATT_CONNECTED = "com.obneno.ring.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.obneno.ring.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.obneno.ring.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_FIND_WRISTBAND_SUCCESSFUL = "com.obneno.ring.ACTION_FIND_WRISTBAND_SUCCESSFUL";
    public static final String ACTION_FIND_WRISTBAND = "com.obneno.ring.ACTION_FIND_WRISTBAND";
    public static final String ACTION_DEVICE_INFO = "com.obneno.ring.ACTION_DEVICE_INFO";
    public static final String ACTION_GET_DEVICE_INFO = "com.obneno.ring.ACTION_GET_DEVICE_INFO";
    public static final String ACTION_SET_SELFIE = "com.obneno.ring.ACTION_SET_SELFIE";
    public static final String ACTION_SET_DISPLAY = "com.obneno.ring.ACTION_SET_DISPLAY";
    public static final String ACTION_AUDIO_CMD = "com.obneno.ring.ACTION_AUDIO_CMD";
    public static final String ACTION_AUDIO_DATA = "com.obneno.ring.ACTION_AUDIO_DATA";
    public static final String ACTION_START_AUTO_SYNC = "com.obneno.ring.ACTION_START_AUTO_SYNC";
    public static final String ACTION_START_MANUAL_SYNC = "com.obneno.ring.ACTION_START_MANUAL_SYNC";
    public static final String ACTION_SYNC_END = "com.obneno.ring.ACTION_SYNC_END";
    public static final String ACTION_SHOW_SYNCING_DIALOG = "com.obneno.ring.ACTION_SHOW_SYNCING_DIALOG";
    public static final String ACTION_START_SYNCING = "com.obneno.ring.ACTION_START_SYNCING";
    public static final String ACTION_ADD_CONTACTS = "com.obneno.ring.ACTION_ADD_CONTACTS";
    public static final String ACTION_SELFIE_DETECTED = "com.obneno.ring.ACTION_SELFIE_DETECTED";
    public static final String ACTION_LONGSIT_DETECTED = "com.obneno.ring.ACTION_LONGSIT_DETECTED";
    public static final String ACTION_HEART_RATE_CHANGED = "com.obneno.ring.ACTION_HEART_RATE_CHANGED";
    public static final String ACTION_SET_PROTECT = "com.obneno.ring.ACTION_SET_PROTECT";
    public static final String ACTION_SET_LONGSIT = "com.obneno.ring.ACTION_SET_LONGSIT";
    public static final String ACTION_ACTION_CHANGED = "com.obneno.ring.ACTION_ACTION_CHANGED";
    public static final String ACTION_TEMPERATURE_CHANGE = "com.obneno.ring.ACTION_TEMPERATURE_CHANGE";
    public static final String ACTION_WEATHER_DATA = "com.obneno.ring.ACTION_WEATHER_DATA";
    public static final String ACTION_WEATHER_FINISH = "com.obneno.ring.ACTION_WEATHER_FINISH";

    public static final String ACTION_APK_SEARCHED = "com.obneno.ring.ACTION_APK_SEARCHED";
    public static final String ACTION_READ_FIRMWARE_VERSION = "com.obneno.ring.ACTION_READ_FIRMWARE_VERSION";
    public static final String ACTION_READ_BATTERY = "com.obneno.ring.ACTION_READ_BATTERY";
    public static final String ACTION_TEST_AUDIO = "com.obneno.ring.ACTION_TEST_AUDIO";
    public static final String ACTION_FACEBOOK_NOTIFICATION = "com.obneno.ring.ACTION_FACEBOOK_NOTIFICATION";
    public static final String ACTION_WECHAT_NOTIFICATION = "com.obneno.ring.ACTION_WECHAT_NOTIFICATION";
    public static final String ACTION_TWITTER_NOTIFICATION = "com.obneno.ring.ACTION_TWITTER_NOTIFICATION";
    public static final String ACTION_INSTAGRAM_NOTIFICATION = "com.obneno.ring.ACTION_INSTAGRAM_NOTIFICATION";
    public static final String ACTION_WHATSAPP_NOTIFICATION = "com.obneno.ring.ACTION_WHATSAPP_NOTIFICATION";
    public static final String ACTION_LINE_NOTIFICATION = "com.obneno.ring.ACTION_LINE_NOTIFICATION";
    public static final String ACTION_QQ_NOTIFICATION = "com.obneno.ring.ACTION_QQ_NOTIFICATION";
    public static final String ACTION_FACEBOOK_MESSAGE_NOTIFICATION = "com.obneno.ring.ACTION_FACEBOOK_MESSAGE_NOTIFICATION";

    public static final String ACTION_INCOMING_IDLE = "com.obneno.ring.ACTION_INCOMING_IDLE";
    public static final String ACTION_INCOMING_RINGING = "com.obneno.ring.ACTION_INCOMING_RINGING";
    public static final String ACTION_INCOMING_OFFHOOK = "com.obneno.ring.ACTION_INCOMING_OFFHOOK";

    public static final String ACTION_RECV_SMS = "com.obneno.ring.ACTION_RECV_SMS";
    public static final String ACTION_APK_UPDATE_TIP = "com.obneno.ring.ACTION_APK_UPDATE_TIP";
    /**
     * The text ends in ACTION_APK_UPDATE, not a form of the field name, so anything matching this
     * action must use that exact text.
     */
    public static final String ACTION_FOUCE_UPDATE_APK = "com.obneno.ring.ACTION_APK_UPDATE";
    public static final String ACTION_APK_TOTAL_LENGTH = "com.obneno.ring.ACTION_APK_TOTAL_LENGTH";
    public static final String ACTION_APK_CURRENT_LENGTH = "com.obneno.ring.ACTION_APK_CURRENT_LENGTH";
    public static final String ACTION_APK_DOWNLOADED = "com.obneno.ring.ACTION_APK_DOWNLOADED";
    /**
     * The three OTA actions and the OTA_ key fields above are independent strings; nothing here
     * links a request, a search result and a confirmation except their shared prefix.
     */
    public static final String ACTION_OTA_REQUEST = "com.obneno.ring.ACTION_OTA_REQUEST";
    public static final String ACTION_OTA_SEARCHED = "com.obneno.ring.ACTION_OTA_SEARCHED";
    public static final String ACTION_OTA_CONFIRMED = "com.obneno.ring.ACTION_OTA_CONFIRMED";
    public static final String ACTION_REQUEST_RECONNECT = "com.obneno.ring.ACTION_REQUEST_RECONNECT";

    public static final String ACTION_CHK_DISPLAY = "com.obneno.ring.ACTION_CHK_DISPLAY";
    public static final String ACTION_CHK_RESTORE = "com.obneno.ring.ACTION_CHK_RESTORE";
    public static final String ACTION_CHK_UPGRADE = "com.obneno.ring.ACTION_CHK_UPGRADE";
    public static final String ACTION_TARGET_STEPS_CHANGED = "com.obneno.ring.ACTION_TARGET_STEPS_CHANGED";
    public static final String ACTION_TARGET_SLEEP_CHANGED = "com.obneno.ring.ACTION_TARGET_SLEEP_CHANGED";
    public static final String ACTION_SET_TIME_SUCCESSFUL = "com.obneno.ring.ACTION_SET_TIME_SUCCESSFUL";
    /**
     * ACTION_MXD_OTA_PROGRESS and ACTION_MXD_OTA_SET_PROGRESS below have different text, so
     * anything matching one does not match the other.
     */
    public static final String ACTION_MXD_OTA_PROGRESS = "com.obneno.ring.ACTION_MXD_OTA_PROGRESS";


    public static final String ACTION_SET_VIBRATE = "com.obneno.ring.ACTION_SET_VIBRATE";
    public static final String ACTION_SET_SMART_ALARM = "com.obneno.ring.ACTION_SET_SMART_ALARM";
    public static final String ACTION_SET_BLOOD_PRESSURE_TEST = "com.obneno.ring.ACTION_SET_BLOOD_PRESSURE_TEST";
    public static final String ACTION_SET_TEMPERATURE_TEST = "com.obneno.ring.ACTION_SET_TEMPERATURE_TEST";
    public static final String ACTION_SET_HEART_RATE_TEST = "com.obneno.ring.ACTION_SET_HEART_RATE_TEST";
    public static final String ACTION_SET_PROFILE = "com.obneno.ring.ACTION_SET_PROFILE";
    public static final String ACTION_UNIT_CHANGED = "com.obneno.ring.ACTION_UNIT_CHANGED";
    public static final String ACTION_SET_MUSIC = "com.obneno.ring.ACTION_SET_MUSIC";

    /**
     * Like every action here, this is only a name; the code shown does not tie it to any handling.
     */
    public static final String ACTION_CLEAR_DATA = "com.obneno.ring.ACTION_CLEAR_DATA";

    /**
     * The TELINK and MXD progress actions are distinct strings, so an update path's progress is
     * told apart purely by which of these texts is used.
     */
    public static final String ACTION_TELINK_OTA_PROGRESS = "com.obneno.ring.ACTION_TELINK_OTA_PROGRESS";
    public static final String ACTION_MXD_OTA_SET_PROGRESS = "com.obneno.ring.ACTION_MXD_OTA_SET_PROGRESS";


}
