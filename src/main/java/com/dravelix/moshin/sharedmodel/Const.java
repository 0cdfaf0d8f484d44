/*
 * Holds the string keys, names and numeric limits shared across the app, such as analytics
 * parameter keys, preference names, sort values, search modes and timing periods.
 */
package com.dravelix.moshin.sharedmodel;

public class Const {
    public static final String DRAVELIX_CUSTOM_EVENT = "dravelix_custom_event";
    /**
     * FirebaseTimingEvent logs all its events under this name, using the category, action and
     * label keys below as Bundle keys.
     */
    public static final String DRAVELIX_NETWORK_CALLS = "dravelix_network_calls";
    public static final String DRAVELIX_CATEGORY = "dravelix_category";
    public static final String DRAVELIX_ACTION = "dravelix_action";
    public static final String DRAVELIX_LABEL = "dravelix_label";
    public static final String LAUNCH_COUNT_PARAM = "LaunchCount";
    public static final String APP_RATED_COUNT_PARAM = "AppRatedCount";
    public static final String CAR_SOLD_INFORM_COUNT_PARAM = "CarSoldInformCount";
    public static final String RULE_PARAM = "RULE_PARAM";
    public static final String ADMOB_UNIT_ID_KEY = "admob_unit_id";
    public static final String SHARE_TEXT_KEY = "share_text";
    public static final String RUSSIAN_LANG = "ru";
    public static final String ENGLISH_LANG = "en";
    public static final String DICS_LAST_LOADED = "dicsLastLoaded";
    public static final String QUERY_EXTRANAME = "QUERY";
    public static final String LAST_UPDATE_POLICY_CHECK = "last_update_policy_check";
    public static final String DRAVELIX_PREF_KEY = "DravelixPreferences";
    public static final String SPINNER_STATE_PREFNAME = "SpinnerSelection";
    public static final String SEARCH_MODE_EXTRANAME = "SEARCH_MODE";
    public static final String CAR_EXTRANAME = "CAR";
    public static final String USER_CONTACT_PHONE_1 = "UserContactPhone1";
    public static final String USER_CONTACT_PHONE_2 = "UserContactPhone2";
    /**
     * The %s must be filled in with String.format before the path can be loaded.
     */
    public static final String EULA_URL = "file:///android_asset/privacy-policy-%s.html";
    public static final String EULA_ACCEPTED = "eula_accepted";
    /**
     * AppContextImpl's string and int settings methods all read and write this file.
     */
    public static final String DRAVELIX_SETTINGS_PREF = "DravelixSettings";

    public static final String VIEWERCOUNT_SORT = "ViewerCount";
    public static final String DATE_SORT = "Date";
    public static final String PRICE_SORT = "Price";
    /**
     * ASC and DESC pair with the three sort field names above.
     */
    public static final String ASC = "ASC";
    public static final String DESC = "DESC";

    // User Search mode. 1 - Show my ads, 2 - Show all ads
    public final static int SHOW_MY_ADS = 1;
    public final static int SHOW_ALL = 2;

    /**
     * In milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    public static final long CHECK_UPDATE_POLICY_PERIOD = 86400000; //24h
    /**
     * Held in a byte, so it cannot exceed 127; DICS_COUNT below has the same limit.
     */
    public static final byte RATE_APP_LAUNCH_PERIOD = 10;
    public static final long CAR_SOLD_INFORM_LIMIT = 3; // number of times user can inform us about sold car
    public static final byte DICS_COUNT = 15;

    public static final String BRAND = "Brand";
    public static final String COUNTRY = "Country";
    public static final String ALL_LOCATION = "AllLocation";
    public static final String ALL = "Все";

    ///////////// API connections ////////////

    public static final String ApiServerUrlSsl = "https://carads.example/moshinservices/";
}
