/*
 * Stores the app's user, registration, consent, filter, beacon and e-material state in one private
 * Android SharedPreferences file through static getters and setters. Constructing an
 * AppPreferences binds the shared static preferences and editor, and every static method needs
 * that to have happened first. Each setter stages one value on the shared editor and commits it at
 * once. Each getter reads one key with a fixed default. The clear and reset methods remove whole
 * groups of keys in a single commit, so the agenda filters and the user's profile can be dropped
 * together.
 */
package com.obderex.ERA_EDTA_2015.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Although instances can be created, all state is static, so every instance and every static call
 * reads and writes the same file. Getters and setters differ only in being instance or static
 * methods, which sets how callers must reach them.
 */
public final class AppPreferences {
    /**
     * File name passed to getSharedPreferences; renaming it points the app at a new, empty file,
     * so earlier stored values would read as their defaults.
     */
    private static final String APP_SHARED_PREFS = "EDTA_PREFS";
    /**
     * Set only by the constructor; until then it is null and any getter throws
     * NullPointerException.
     */
    private static SharedPreferences _sharedPrefs;
    /**
     * One editor shared by every setter and remover; each method commits its own staged changes,
     * so nothing stays pending between calls.
     */
    private static SharedPreferences.Editor _prefsEditor;
    /**
     * Key strings under which values are stored; changing a value orphans data already saved under
     * the old key. Each key must keep one value type, because reading it with another getter type
     * throws ClassCastException.
     */
    public static final String USER_REGISTERED_APP = "user_registered";
    public static final String USER_REGISTERED_NEPHROLOGY = "user_registered_nephrology";
    public static final String USER_REGISTERED_DKE = "user_registered_dke";
    public static final String USER_REGISTER_LATER = "user_register_later";
    public static final String USER_APP_FEATURES_LATER = "user_app_features_later";
    public static final String USER_LOGGED_IN_AS_DELEGATE = "user_logged_in_as_delegate";
    public static final String HEALTHCARE_PROFESSIONAL = "healthcare_professional";
    public static final String USER_ERA_EDTA_MEMBER = "user_era_edta_member";
    public static final String USER_ACCEPTED_TANDC = "user_accepted_tandc";
    public static final String USER_ACCEPTED_TANDC_ONEKEY = "user_accepted_tandc_onekey";
    public static final String USER_ACCEPTED_TANDC_EMAT = "user_accepted_tandc_emat";
    public static final String USER_SHIRE_OPT_IN = "user_shire_opt_in";
    public static final String USER_WANTS_EMAT_INFO = "user_wants_emat_info";
    public static final String USER_WANTS_NEPHROLOGY_SITE = "user_wants_nephrology_site";
    public static final String USER_WANTS_DKE = "user_wants_dke";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_ID = "country_id";
    /**
     * USER_ID holds an int, while ID and PARTY_ID hold Strings with default "0"; the three are
     * separate keys and are not kept in step.
     */
    public static final String USER_ID = "user_id";
    public static final String ID = "id";
    public static final String PARTY_ID = "party_id";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_FIRST_NAME = "user_first_name";
    public static final String USER_LAST_NAME = "user_last_name";
    public static final String USER_CITY = "user_city";
    public static final String USER_ADDRESS = "user_address";
    public static final String USER_INSTITUTION = "user_institution";
    public static final String USER_PROFESSION = "user_profession";
    // This is the title!
    public static final String TITLE = "title";
    // Demo
    public static final String DEMO_USER_REGISTERED = "demo_user_registered";
    /**
     * Demo keys are separate from the real user keys, so clearUserPreferences leaves them in
     * place.
     */
    public static final String DEMO_USER_EMAIL = "demo_user_email";
    public static final String DEMO_USER_FIRST_NAME = "demo_user_first_name";
    public static final String DEMO_USER_LAST_NAME = "demo_user_last_name";
    public static final String DEMO_USER_COUNTRY_NAME = "demo_user_country_name";
    public static final String DEMO_USER_COUNTRY_ID = "demo_user_country_id";
    /**
     * The four day values are free-form Strings, empty until set.
     */
    public static final String DAY_1 = "day_1";
    public static final String DAY_2 = "day_2";
    public static final String DAY_3 = "day_3";
    public static final String DAY_4 = "day_4";
    public static final String P_AT_G_DATE = "p_at_g_date";
    /**
     * Read through getBadgeNo, which returns "000000" when no badge has been saved; removed by
     * clearUserPreferences.
     */
    public static final String BADGE_NO = "badge_no";
    public static final String PHONE_NO = "phone_no";
    public static final String PASSWORD1 = "password1";
    public static final String PASSWORD2 = "password2";
    /**
     * Both day lists are Strings whose getters return "No days" rather than an empty string when
     * unset.
     */
    public static final String DAYS = "days";
    public static final String TIMELINE_DAYS = "timeline_days";
    public static final String REG_ID = "reg_id";
    public static final String THE_ID = "the_id";
    // User
    public static final String USER_PROFESSION_CODE = "user_profession_code";
    public static final String WHAT_ABOUT_BADGE = "what_about_badge";
    // Beacons
    public static final String BEACON_CLOSEST = "beacon_closest";
    public static final String BEACON_TIMER = "beacon_timer";
    // Filters
    public static final String FILTER_PT_LECTURE = "filter_pt_lecture";
    /**
     * The filter keys form an ordered chain: presentation type, days, times, category, session
     * number, room, speaker, then e-material. Each clearFilterIf method removes only the keys
     * after its own step.
     */
    public static final String FILTER_PT_POSTER = "filter_pt_poster";
    public static final String FILTER_PT_SYMPOSIUM = "filter_pt_symposium";
    public static final String FILTER_DAY_1 = "filter_day_1";
    public static final String FILTER_DAY_2 = "filter_day_2";
    public static final String FILTER_DAY_3 = "filter_day_3";
    public static final String FILTER_DAY_4 = "filter_day_4";
    public static final String FILTER_TIMES = "filter_times";
    public static final String FILTER_CATEGORY = "filter_category";
    public static final String FILTER_SESSION_NUMBER = "filter_session_number";
    public static final String FILTER_PRESENTATION_TYPE = "filter_presentation_type";
    public static final String FILTER_ROOM = "filter_room";
    public static final String FILTER_ROOM_NAMES = "filter_room_names";
    public static final String FILTER_SPEAKER = "filter_speaker";
    public static final String FILTER_SPEAKER_NAMES = "filter_speaker_names";
    public static final String FILTER_ALL_WITH_E_MATERIAL = "filter_all_with_e_material";
    public static final String FILTER_WITH_E_MATERIAL = "filter_with_e_material";
    /**
     * Stored as a negative, so a fresh install reads false and the first run is the state with no
     * value saved.
     */
    public static final String IS_IT_NOT_FIRST_RUN = "is_it_not_first_run";
    public static final String IS_HC_PROF_CHECKED = "is_hc_prof_checked";
    public static final String IS_CONSENT_CHECKED = "is_consent_checked";
    public static final String IS_TANDC_EMAT_CHECKED = "is_tandc_emat_checked";
    public static final String SHORTCUT_ADDED = "shortcut_added";
    /**
     * Stored as an int with default 0; the counting itself is done by callers through the get and
     * put pair.
     */
    public static final String LOADING_COUNTER = "loading_counter";
    public static final String SHOW_MESSAGES_ONCE = "show_messages_once";
    public static final String VISITED_APP = "visited_app";
    public static final String COMING_FROM = "coming_from";
    public static final String CURRENT_FLOOR = "current_floor";
    // E-Material
    public static final String USER_E_POINTS = "user_e_points";
    /**
     * E-point values are Strings whose getters default to "0", so callers must parse them before
     * doing arithmetic.
     */
    public static final String USER_E_POINTS_AVAILABLE = "user_e_points_available";
    public static final String USER_E_POINTS_EARNED = "user_e_points_earned";
    public static final String USER_E_POINTS_SPENT = "user_e_points_spent";
    public static final String HOME_ACTION_REGISTERED_ONCE = "home_action_registered_once";
    public static final String RELOGIN_DONE_AT_HOME = "relogin_done_at_home";
    public static final String DEFAULT_BEACON_VALUES_FILL = "default_beacon_values_fill";
    /**
     * The session is kept as an int and its name as a String; each defaults to 0 or "" when unset.
     */
    public static final String SESSION_TO_RATE = "session_to_rate";
    public static final String SESSION_NAME_TO_RATE = "session_name_to_rate";
    // Delegate home message
    public static final String DELEGATE_HOME_MESSAGE_DISPLAY_ONCE = "delegate_home_message_display_once";

    // Setting search text
    public static final String SEARCH_TEXT = "search_text";

    // Setting Presentation search
    public static final String SEARCH_PRESENTATION = "search_presentation";

    /**
     * Must run before any static method is used. Each new instance rebinds the static fields, so
     * the most recently passed Context supplies the preferences.
     */
    public AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app; the same name returns the same
        // preferences object within the process.
        _sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
        // The editor is created once here and reused by every later setter, rather than a new
        // editor being made per write.
        _prefsEditor = _sharedPrefs.edit();
    }

    /**
     * Returns false on a fresh install, because false is the default and nothing has been stored
     * yet.
     */
    public static boolean isItNotFirstRun() {
        return _sharedPrefs.getBoolean(IS_IT_NOT_FIRST_RUN, false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException; this
     * holds for every setter that takes a Boolean.
     */
    public static void setNotFirstRun(Boolean value) {
        // commit writes synchronously on the calling thread, so a call from the main thread waits
        // for the disk write.
        _prefsEditor.putBoolean(IS_IT_NOT_FIRST_RUN, value);
        _prefsEditor.commit();
    }

    /**
     * Returns 0 when no session has been stored, so callers cannot tell 0 apart from an unset
     * value.
     */
    public static int getSessionToRate() {
        return _sharedPrefs.getInt(SESSION_TO_RATE, 0);
    }

    public static void setSessionToRate(int number) {
        _prefsEditor.putInt(SESSION_TO_RATE, number);
        _prefsEditor.commit();
    }

    public static String getSessionNameToRate() {
        return _sharedPrefs.getString(SESSION_NAME_TO_RATE, "");
    }

    /**
     * An instance method, unlike its static getter, so writing needs an AppPreferences object
     * while reading does not.
     */
    public void setSessionNameToRate(String name) {
        _prefsEditor.putString(SESSION_NAME_TO_RATE, name);
        _prefsEditor.commit();
    }

    /**
     * Defaults to false, so the first check after install or after a clear reports that the action
     * has not been registered.
     */
    public static boolean isHomeActionRegisteredOnce() {
        return _sharedPrefs.getBoolean(HOME_ACTION_REGISTERED_ONCE, false);
    }

    public static void setHomeActionRegisteredOnce(Boolean value) {
        _prefsEditor.putBoolean(HOME_ACTION_REGISTERED_ONCE, value);
        _prefsEditor.commit();
    }

    public static boolean isReloginDoneAtHome() {
        return _sharedPrefs.getBoolean(RELOGIN_DONE_AT_HOME, false);
    }

    public static void setReloginDoneAtHome(Boolean value) {
        _prefsEditor.putBoolean(RELOGIN_DONE_AT_HOME, value);
        _prefsEditor.commit();
    }

    public static boolean isDefaultBeaconValuesFill() {
        return _sharedPrefs.getBoolean(DEFAULT_BEACON_VALUES_FILL, false);
    }

    public static void setDefaultBeaconValuesFill(Boolean value) {
        _prefsEditor.putBoolean(DEFAULT_BEACON_VALUES_FILL, value);
        _prefsEditor.commit();
    }

    /**
     * Removed by clearUserPreferences, so this reads false again after that call.
     */
    public static boolean isUserLoggedInAsDelegate() {
        return _sharedPrefs.getBoolean(USER_LOGGED_IN_AS_DELEGATE, false);
    }

    public static void setUserLoggedInAsDelegate(Boolean value) {
        _prefsEditor.putBoolean(USER_LOGGED_IN_AS_DELEGATE, value);
        _prefsEditor.commit();
    }

    public static boolean isUserRegisteredNephrology() {
        return _sharedPrefs.getBoolean(USER_REGISTERED_NEPHROLOGY, false);
    }

    public static void setUserRegisteredNephrology(Boolean value) {
        _prefsEditor.putBoolean(USER_REGISTERED_NEPHROLOGY, value);
        _prefsEditor.commit();
    }

    public static boolean isUserRegisteredDKE() {
        return _sharedPrefs.getBoolean(USER_REGISTERED_DKE, false);
    }

    public static void setUserRegisteredDKE(Boolean value) {
        _prefsEditor.putBoolean(USER_REGISTERED_DKE, value);
        _prefsEditor.commit();
    }

    public static boolean isUserShireOptIn() {
        return _sharedPrefs.getBoolean(USER_SHIRE_OPT_IN, false);
    }

    public static void setUserShireOptIn(Boolean value) {
        _prefsEditor.putBoolean(USER_SHIRE_OPT_IN, value);
        _prefsEditor.commit();
    }

    /**
     * Defaults to false; once set to true it stays true until set again or the whole file is
     * cleared.
     */
    public static boolean isDelegateHomeMessageDisplayOnce() {
        return _sharedPrefs.getBoolean(DELEGATE_HOME_MESSAGE_DISPLAY_ONCE, false);
    }

    public static void setDelegateHomeMessageDisplayOnce(Boolean value) {
        _prefsEditor.putBoolean(DELEGATE_HOME_MESSAGE_DISPLAY_ONCE, value);
        _prefsEditor.commit();
    }

    /**
     * An instance getter paired with a static setter; it reads the same static preferences either
     * way.
     */
    public boolean isShortcutAdded() {
        return _sharedPrefs.getBoolean(SHORTCUT_ADDED, false);
    }

    public static void setShortcutAdded(Boolean value) {
        _prefsEditor.putBoolean(SHORTCUT_ADDED, value);
        _prefsEditor.commit();
    }

    /**
     * Uses IS_HC_PROF_CHECKED, a key separate from HEALTHCARE_PROFESSIONAL, which isHCProf reads,
     * so the two values can differ.
     */
    public boolean isHCProfChecked() {
        return _sharedPrefs.getBoolean(IS_HC_PROF_CHECKED, false);
    }

    public static void setHCProfChecked(Boolean value) {
        _prefsEditor.putBoolean(IS_HC_PROF_CHECKED, value);
        _prefsEditor.commit();
    }

    public boolean isConsentChecked() {
        return _sharedPrefs.getBoolean(IS_CONSENT_CHECKED, false);
    }

    public static void setIsConsentChecked(Boolean value) {
        _prefsEditor.putBoolean(IS_CONSENT_CHECKED, value);
        _prefsEditor.commit();
    }

    public boolean isTandCEmatChecked() {
        return _sharedPrefs.getBoolean(IS_TANDC_EMAT_CHECKED, false);
    }

    public static void setIsTandcEmatChecked(Boolean value) {
        _prefsEditor.putBoolean(IS_TANDC_EMAT_CHECKED, value);
        _prefsEditor.commit();
    }

    /**
     * Returns "" when no title is set; an empty stored title gives the same result.
     */
    public String getUserTitle() {
        return _sharedPrefs.getString(TITLE, "");
    }

    public static void setUserTitle(String text) {
        _prefsEditor.putString(TITLE, text);
        _prefsEditor.commit();
    }

    /**
     * Unset reads as ""; passing null to the setter removes the key, so it also reads as "".
     */
    public String getCurrentFloor() {
        return _sharedPrefs.getString(CURRENT_FLOOR, "");
    }

    public static void setCurrentFloor(String text) {
        _prefsEditor.putString(CURRENT_FLOOR, text);
        _prefsEditor.commit();
    }

    // Setting search text
    public static String getSearchText() {
        // The search text persists across launches until it is overwritten or the file is cleared.
        return _sharedPrefs.getString(SEARCH_TEXT, "");
    }

    public static void setSearchText(String text) {
        _prefsEditor.putString(SEARCH_TEXT, text);
        _prefsEditor.commit();
    }

    // Setting Presentation search
    public static boolean getSearchPresentation() {
        // Takes and returns a primitive boolean, so unlike the Boolean setters this pair cannot
        // receive null.
        return _sharedPrefs.getBoolean(SEARCH_PRESENTATION, false);
    }

    public static void setSearchPresentation(boolean value) {
        _prefsEditor.putBoolean(SEARCH_PRESENTATION, value);
        _prefsEditor.commit();
    }

    /**
     * A String that is empty until a value has been stored.
     */
    public static String getBeaconClosest() {
        return _sharedPrefs.getString(BEACON_CLOSEST, "");
    }

    public static void setBeaconClosest(String text) {
        _prefsEditor.putString(BEACON_CLOSEST, text);
        _prefsEditor.commit();
    }

    /**
     * Returns 0 when no timer has been saved.
     */
    public int getBeaconTimer() {
        return _sharedPrefs.getInt(BEACON_TIMER, 0);
    }

    public static void setBeaconTimer(int timer) {
        _prefsEditor.putInt(BEACON_TIMER, timer);
        _prefsEditor.commit();
    }

    /**
     * Returns "" when unset; stored as a String.
     */
    public String getWhatAboutBadge() {
        return _sharedPrefs.getString(WHAT_ABOUT_BADGE, "");
    }

    public static void setWhatAboutBadge(String text) {
        _prefsEditor.putString(WHAT_ABOUT_BADGE, text);
        _prefsEditor.commit();
    }

    /**
     * The profession code and the profession are stored under separate keys, and
     * clearUserPreferences removes neither of them.
     */
    public String getUserProfessionCode() {
        return _sharedPrefs.getString(USER_PROFESSION_CODE, "");
    }

    public static void setUserProfessionCode(String text) {
        _prefsEditor.putString(USER_PROFESSION_CODE, text);
        _prefsEditor.commit();
    }

    /**
     * Returns "" when no profession has been saved.
     */
    public String getUserProfession() {
        return _sharedPrefs.getString(USER_PROFESSION, "");
    }

    public static void setUserProfession(String text) {
        _prefsEditor.putString(USER_PROFESSION, text);
        _prefsEditor.commit();
    }

    // Demo
    public static boolean getDemoUserRegistered() {
        // Defaults to false and is not touched by clearUserPreferences; only clearAppPreferences
        // or the setter changes it.
        return _sharedPrefs.getBoolean(DEMO_USER_REGISTERED, false);
    }

    public static void setDemoUserRegistered(Boolean value) {
        _prefsEditor.putBoolean(DEMO_USER_REGISTERED, value);
        _prefsEditor.commit();
    }

    /**
     * Each getDayN reads its own key and returns "" when that day has not been stored.
     */
    public static String getDay1() {
        return _sharedPrefs.getString(DAY_1, "");
    }

    public static void setDay1(String value) {
        _prefsEditor.putString(DAY_1, value);
        _prefsEditor.commit();
    }

    public static String getDay2() {
        return _sharedPrefs.getString(DAY_2, "");
    }

    public static void setDay2(String value) {
        _prefsEditor.putString(DAY_2, value);
        _prefsEditor.commit();
    }

    public static String getDay3() {
        return _sharedPrefs.getString(DAY_3, "");
    }

    public static void setDay3(String value) {
        _prefsEditor.putString(DAY_3, value);
        _prefsEditor.commit();
    }

    public static String getDay4() {
        return _sharedPrefs.getString(DAY_4, "");
    }

    public static void setDay4(String value) {
        _prefsEditor.putString(DAY_4, value);
        _prefsEditor.commit();
    }

    /**
     * Stored as a plain String; no parsing or format check happens here.
     */
    public static String getpAtGDate() {
        return _sharedPrefs.getString(P_AT_G_DATE, "");
    }

    public static void setpAtGDate(String value) {
        _prefsEditor.putString(P_AT_G_DATE, value);
        _prefsEditor.commit();
    }

    public String getDemoUserCountryName() {
        return _sharedPrefs.getString(DEMO_USER_COUNTRY_NAME, "");
    }

    public static void setDemoUserCountryName(String value) {
        _prefsEditor.putString(DEMO_USER_COUNTRY_NAME, value);
        _prefsEditor.commit();
    }

    /**
     * An int with default 0, unlike the demo country name, which is a String.
     */
    public int getDemoUserCountryId() {
        return _sharedPrefs.getInt(DEMO_USER_COUNTRY_ID, 0);
    }

    public static void setDemoUserCountryId(int id) {
        _prefsEditor.putInt(DEMO_USER_COUNTRY_ID, id);
        _prefsEditor.commit();
    }

    /**
     * The demo email, first name and last name each have an instance setter, so writing them needs
     * an AppPreferences object.
     */
    public String getDemoUserEmail() {
        return _sharedPrefs.getString(DEMO_USER_EMAIL, "");
    }

    public void setDemoUserEmail(String text) {
        _prefsEditor.putString(DEMO_USER_EMAIL, text);
        _prefsEditor.commit();
    }

    public String getDemoUserFirstName() {
        return _sharedPrefs.getString(DEMO_USER_FIRST_NAME, "");
    }

    public void setDemoUserFirstName(String text) {
        _prefsEditor.putString(DEMO_USER_FIRST_NAME, text);
        _prefsEditor.commit();
    }

    public String getDemoUserLastName() {
        return _sharedPrefs.getString(DEMO_USER_LAST_NAME, "");
    }

    public void setDemoUserLastName(String text) {
        _prefsEditor.putString(DEMO_USER_LAST_NAME, text);
        _prefsEditor.commit();
    }

    /**
     * Reads USER_REGISTERED_APP; false until userHasReg(true) runs and false again after
     * clearUserPreferences.
     */
    public static boolean isUserReg() {
        return _sharedPrefs.getBoolean(USER_REGISTERED_APP, false);
    }

    /**
     * Despite its name this stores whatever value it is given, so passing false marks the user as
     * not registered.
     */
    public static void userHasReg(Boolean value) {
        _prefsEditor.putBoolean(USER_REGISTERED_APP, value);
        _prefsEditor.commit();
    }

    /**
     * Defaults to false and is not removed by clearUserPreferences.
     */
    public boolean isAppVisited() {
        return _sharedPrefs.getBoolean(VISITED_APP, false);
    }

    public static void setAppVisited(Boolean value) {
        _prefsEditor.putBoolean(VISITED_APP, value);
        _prefsEditor.commit();
    }

    /**
     * Reads HEALTHCARE_PROFESSIONAL, which clearUserPreferences removes, so this returns false
     * after that call.
     */
    public boolean isHCProf() {
        return _sharedPrefs.getBoolean(HEALTHCARE_PROFESSIONAL, false);
    }

    public static void setIsUserHCProf(boolean value) {
        _prefsEditor.putBoolean(HEALTHCARE_PROFESSIONAL, value);
        _prefsEditor.commit();
    }

    /**
     * Defaults to false until set.
     */
    public boolean isERAEDTAMember() {
        return _sharedPrefs.getBoolean(USER_ERA_EDTA_MEMBER, false);
    }

    public static void setIsERAEDTAMember(boolean value) {
        _prefsEditor.putBoolean(USER_ERA_EDTA_MEMBER, value);
        _prefsEditor.commit();
    }

    /**
     * Declared next to its accessors, not with the other keys near the top, but used the same way.
     */
    public static final String USER_VISITED_SHA = "user_visited_sha";

    /**
     * Reads false until the setter stores true.
     */
    public boolean hasUserVisitedSHA() {
        return _sharedPrefs.getBoolean(USER_VISITED_SHA, false);
    }

    public static void setHasUserVisitedSHA(boolean value) {
        _prefsEditor.putBoolean(USER_VISITED_SHA, value);
        _prefsEditor.commit();
    }

    /**
     * Key for the flag read by hasUserEmatInfoAtDSA; false until set.
     */
    public static final String USER_RECEIVE_INFO_ON_EMAT_AT_DSA = "user_receive_info_on_emat_at_dsa";

    public boolean hasUserEmatInfoAtDSA() {
        return _sharedPrefs.getBoolean(USER_RECEIVE_INFO_ON_EMAT_AT_DSA, false);
    }

    public static void setHasUserEmatInfoAtDSA(boolean value) {
        _prefsEditor.putBoolean(USER_RECEIVE_INFO_ON_EMAT_AT_DSA, value);
        _prefsEditor.commit();
    }

    /**
     * Used only by the pair of methods below it.
     */
    public static final String USER_VISIT_SEVEN = "user_visit_seven";

    public boolean hasUserVisitedSeven() {
        return _sharedPrefs.getBoolean(USER_VISIT_SEVEN, false);
    }

    public static void setHasUserVisitedSeven(boolean value) {
        _prefsEditor.putBoolean(USER_VISIT_SEVEN, value);
        _prefsEditor.commit();
    }

    /**
     * Reads USER_ACCEPTED_TANDC_EMAT, a different key from IS_TANDC_EMAT_CHECKED, which
     * isTandCEmatChecked reads.
     */
    public boolean isTandCEmatAccepted() {
        return _sharedPrefs.getBoolean(USER_ACCEPTED_TANDC_EMAT, false);
    }

    public static void setTandCEmatAccepted(boolean value) {
        _prefsEditor.putBoolean(USER_ACCEPTED_TANDC_EMAT, value);
        _prefsEditor.commit();
    }

    /**
     * Defaults to false and is removed by clearUserPreferences.
     */
    public boolean isTandCOneKeyAccepted() {
        return _sharedPrefs.getBoolean(USER_ACCEPTED_TANDC_ONEKEY, false);
    }

    public static void setTandCOneKeyAccepted(boolean value) {
        _prefsEditor.putBoolean(USER_ACCEPTED_TANDC_ONEKEY, value);
        _prefsEditor.commit();
    }

    ///// Filters
    public boolean isPTLecture() {
        // The three presentation-type flags are independent booleans, each false when unset or
        // after a reset.
        return _sharedPrefs.getBoolean(FILTER_PT_LECTURE, false);
    }

    /**
     * Storing a new flag here does not clear the later filters; callers run clearFilterIfPTChanged
     * for that.
     */
    public static void setPTLecture(Boolean value) {
        _prefsEditor.putBoolean(FILTER_PT_LECTURE, value);
        _prefsEditor.commit();
    }

    public boolean isPTPoster() {
        return _sharedPrefs.getBoolean(FILTER_PT_POSTER, false);
    }

    public static void setPTPoster(Boolean value) {
        _prefsEditor.putBoolean(FILTER_PT_POSTER, value);
        _prefsEditor.commit();
    }

    public boolean isPTSymposium() {
        return _sharedPrefs.getBoolean(FILTER_PT_SYMPOSIUM, false);
    }

    public static void setPTSymposium(Boolean value) {
        _prefsEditor.putBoolean(FILTER_PT_SYMPOSIUM, value);
        _prefsEditor.commit();
    }

    /**
     * A String that is empty until set, stored apart from the three boolean type flags.
     */
    public static String getFilterPresentationType() {
        return _sharedPrefs.getString(FILTER_PRESENTATION_TYPE, "");
    }

    /**
     * An instance setter, whereas its getter is static.
     */
    public void setFilterPresentationType(String text) {
        _prefsEditor.putString(FILTER_PRESENTATION_TYPE, text);
        _prefsEditor.commit();
    }

    /**
     * Each day filter is its own boolean key, so several days can be selected at once.
     */
    public static boolean isFilterDay1() {
        return _sharedPrefs.getBoolean(FILTER_DAY_1, false);
    }

    public static void setFilterDay1(Boolean value) {
        _prefsEditor.putBoolean(FILTER_DAY_1, value);
        _prefsEditor.commit();
    }

    public static boolean isFilterDay2() {
        return _sharedPrefs.getBoolean(FILTER_DAY_2, false);
    }

    public static void setFilterDay2(Boolean value) {
        _prefsEditor.putBoolean(FILTER_DAY_2, value);
        _prefsEditor.commit();
    }

    public static boolean isFilterDay3() {
        return _sharedPrefs.getBoolean(FILTER_DAY_3, false);
    }

    public static void setFilterDay3(Boolean value) {
        _prefsEditor.putBoolean(FILTER_DAY_3, value);
        _prefsEditor.commit();
    }

    public static boolean isFilterDay4() {
        return _sharedPrefs.getBoolean(FILTER_DAY_4, false);
    }

    public static void setFilterDay4(Boolean value) {
        _prefsEditor.putBoolean(FILTER_DAY_4, value);
        _prefsEditor.commit();
    }

    /**
     * Empty when no time filter is stored.
     */
    public static String getFilterTimes() {
        return _sharedPrefs.getString(FILTER_TIMES, "");
    }

    public void setFilterTimes(String text) {
        _prefsEditor.putString(FILTER_TIMES, text);
        _prefsEditor.commit();
    }

    /**
     * Empty until set; cleared by reset and by the clear methods for presentation type, days and
     * times.
     */
    public static String getFilterCategory() {
        return _sharedPrefs.getString(FILTER_CATEGORY, "");
    }

    public static void setFilterCategory(String text) {
        _prefsEditor.putString(FILTER_CATEGORY, text);
        _prefsEditor.commit();
    }

    /**
     * The session number filter is stored as a String, not an int.
     */
    public static String getFilterSessionNo() {
        return _sharedPrefs.getString(FILTER_SESSION_NUMBER, "");
    }

    public static void setFilterSessionNo(String text) {
        _prefsEditor.putString(FILTER_SESSION_NUMBER, text);
        _prefsEditor.commit();
    }

    /**
     * FILTER_ROOM and FILTER_ROOM_NAMES are separate Strings; the clear methods always remove the
     * pair together.
     */
    public static String getFilterRoom() {
        return _sharedPrefs.getString(FILTER_ROOM, "");
    }

    public static void setFilterRoom(String text) {
        _prefsEditor.putString(FILTER_ROOM, text);
        _prefsEditor.commit();
    }

    /**
     * An instance getter; returns "" when unset.
     */
    public String getFilterRoomNames() {
        return _sharedPrefs.getString(FILTER_ROOM_NAMES, "");
    }

    public static void setFilterRoomNames(String text) {
        _prefsEditor.putString(FILTER_ROOM_NAMES, text);
        _prefsEditor.commit();
    }

    /**
     * The speaker filter and the speaker names are removed together by every clear method that
     * reaches the speaker step.
     */
    public static String getFilterSpeaker() {
        return _sharedPrefs.getString(FILTER_SPEAKER, "");
    }

    public static void setFilterSpeaker(String text) {
        _prefsEditor.putString(FILTER_SPEAKER, text);
        _prefsEditor.commit();
    }

    public String getFilterSpeakerNames() {
        return _sharedPrefs.getString(FILTER_SPEAKER_NAMES, "");
    }

    public static void setFilterSpeakerNames(String text) {
        _prefsEditor.putString(FILTER_SPEAKER_NAMES, text);
        _prefsEditor.commit();
    }

    /**
     * A String under FILTER_ALL_WITH_E_MATERIAL, while isFilterEmatAvailable reads the boolean
     * FILTER_WITH_E_MATERIAL; they are two distinct keys.
     */
    public static String getFilterEmatAll() {
        return _sharedPrefs.getString(FILTER_ALL_WITH_E_MATERIAL, "");
    }

    public static void setFilterEmatAll(String text) {
        _prefsEditor.putString(FILTER_ALL_WITH_E_MATERIAL, text);
        _prefsEditor.commit();
    }

    /**
     * The last step of the filter chain, so every clearFilterIf method removes it.
     */
    public static boolean isFilterEmatAvailable() {
        return _sharedPrefs.getBoolean(FILTER_WITH_E_MATERIAL, false);
    }

    public static void setFilterEmatAvailable(Boolean value) {
        _prefsEditor.putBoolean(FILTER_WITH_E_MATERIAL, value);
        _prefsEditor.commit();
    }

    /**
     * Stages removals on the shared editor, then writes them all in one commit.
     */
    public static void resetFilterData() {
        // Resets all filter values
        _prefsEditor.remove(FILTER_PRESENTATION_TYPE);
        // A removed key reads back as its getter's default, false for these flags and "" for the
        // Strings.
        _prefsEditor.remove(FILTER_PT_LECTURE);
        _prefsEditor.remove(FILTER_PT_POSTER);
        _prefsEditor.remove(FILTER_PT_SYMPOSIUM);
        _prefsEditor.remove(FILTER_DAY_1);
        _prefsEditor.remove(FILTER_DAY_2);
        _prefsEditor.remove(FILTER_DAY_3);
        _prefsEditor.remove(FILTER_DAY_4);
        _prefsEditor.remove(FILTER_TIMES);
        _prefsEditor.remove(FILTER_CATEGORY);
        _prefsEditor.remove(FILTER_SESSION_NUMBER);
        _prefsEditor.remove(FILTER_ROOM);
        _prefsEditor.remove(FILTER_ROOM_NAMES);
        _prefsEditor.remove(FILTER_SPEAKER);
        _prefsEditor.remove(FILTER_SPEAKER_NAMES);
        _prefsEditor.remove(FILTER_WITH_E_MATERIAL);
        // Only this commit persists the removals above; if it were skipped, the changes would stay
        // staged on the shared editor until the next setter commits.
        _prefsEditor.commit();
    }

    // Each clearFilterIf...Changed removes the filters that come after the changed one
    public static void clearFilterIfPTChanged() {
        // Leaves the presentation type and the three PT flags in place and removes everything
        // after them, from the day flags to the e-material flag.
        _prefsEditor.remove(FILTER_DAY_1);
        _prefsEditor.remove(FILTER_DAY_2);
        _prefsEditor.remove(FILTER_DAY_3);
        _prefsEditor.remove(FILTER_DAY_4);
        _prefsEditor.remove(FILTER_TIMES);
        _prefsEditor.remove(FILTER_CATEGORY);
        _prefsEditor.remove(FILTER_SESSION_NUMBER);
        _prefsEditor.remove(FILTER_ROOM);
        _prefsEditor.remove(FILTER_ROOM_NAMES);
        _prefsEditor.remove(FILTER_SPEAKER);
        _prefsEditor.remove(FILTER_SPEAKER_NAMES);
        _prefsEditor.remove(FILTER_WITH_E_MATERIAL);
        _prefsEditor.commit();
    }

    /**
     * For example, after a day change the four day flags stay, while times, category, session
     * number, room, speaker and the e-material flag are removed.
     */
    public static void clearFilterIfDaysChanged() {
        _prefsEditor.remove(FILTER_TIMES);
        _prefsEditor.remove(FILTER_CATEGORY);
        _prefsEditor.remove(FILTER_SESSION_NUMBER);
        _prefsEditor.remove(FILTER_ROOM);
        _prefsEditor.remove(FILTER_ROOM_NAMES);
        _prefsEditor.remove(FILTER_SPEAKER);
        _prefsEditor.remove(FILTER_SPEAKER_NAMES);
        _prefsEditor.remove(FILTER_WITH_E_MATERIAL);
        _prefsEditor.commit();
    }

    /**
     * Keeps presentation type, days and times, and removes category and every later filter.
     */
    public static void clearFilterIfTimesChanged() {
        _prefsEditor.remove(FILTER_CATEGORY);
        _prefsEditor.remove(FILTER_SESSION_NUMBER);
        _prefsEditor.remove(FILTER_ROOM);
        _prefsEditor.remove(FILTER_ROOM_NAMES);
        _prefsEditor.remove(FILTER_SPEAKER);
        _prefsEditor.remove(FILTER_SPEAKER_NAMES);
        _prefsEditor.remove(FILTER_WITH_E_MATERIAL);
        _prefsEditor.commit();
    }

    /**
     * Keeps everything up to and including category.
     */
    public static void clearFilterIfCategoriesChanged() {
        _prefsEditor.remove(FILTER_SESSION_NUMBER);
        _prefsEditor.remove(FILTER_ROOM);
        _prefsEditor.remove(FILTER_ROOM_NAMES);
        _prefsEditor.remove(FILTER_SPEAKER);
        _prefsEditor.remove(FILTER_SPEAKER_NAMES);
        _prefsEditor.remove(FILTER_WITH_E_MATERIAL);
        _prefsEditor.commit();
    }

    /**
     * Keeps the session number and earlier filters, and removes room, speaker and e-material.
     */
    public static void clearFilterIfSessionNoChanged() {
        _prefsEditor.remove(FILTER_ROOM);
        _prefsEditor.remove(FILTER_ROOM_NAMES);
        _prefsEditor.remove(FILTER_SPEAKER);
        _prefsEditor.remove(FILTER_SPEAKER_NAMES);
        _prefsEditor.remove(FILTER_WITH_E_MATERIAL);
        _prefsEditor.commit();
    }

    /**
     * For example, after a room change the room and room names stay, while the speaker, speaker
     * names and e-material flag are removed.
     */
    public static void clearFilterIfRoomChanged() {
        _prefsEditor.remove(FILTER_SPEAKER);
        _prefsEditor.remove(FILTER_SPEAKER_NAMES);
        _prefsEditor.remove(FILTER_WITH_E_MATERIAL);
        _prefsEditor.commit();
    }

    /**
     * The speaker is the last step before e-material, so only that flag is removed.
     */
    public static void clearFilterIfSpeakersChanged() {
        _prefsEditor.remove(FILTER_WITH_E_MATERIAL);
        _prefsEditor.commit();
    }

    /**
     * Wipes every key in the file, including first-run, demo and filter values, so afterwards each
     * getter returns its default.
     */
    public static void clearAppPreferences() {
        // Uses a fresh editor with clear and commits it at once, separate from the shared editor
        // the setters use.
        _sharedPrefs.edit().clear().commit();
    }

    /**
     * Removes the registration, consent, contact, credential, country and e-point keys in one
     * commit. Keys not listed, such as the filters, demo data and first-run flag, are kept.
     */
    public static void clearUserPreferences() {
        _prefsEditor.remove(USER_REGISTERED_APP);
        _prefsEditor.remove(USER_LOGGED_IN_AS_DELEGATE);
        _prefsEditor.remove(HEALTHCARE_PROFESSIONAL);
        _prefsEditor.remove(USER_ACCEPTED_TANDC_ONEKEY);
        _prefsEditor.remove(USER_ACCEPTED_TANDC_EMAT);
        _prefsEditor.remove(USER_WANTS_EMAT_INFO);
        _prefsEditor.remove(USER_WANTS_NEPHROLOGY_SITE);
        _prefsEditor.remove(USER_WANTS_DKE);
        _prefsEditor.remove(COUNTRY_NAME);
        _prefsEditor.remove(COUNTRY_ID);
        _prefsEditor.remove(USER_ID);
        _prefsEditor.remove(USER_EMAIL);
        _prefsEditor.remove(USER_FIRST_NAME);
        _prefsEditor.remove(USER_LAST_NAME);
        _prefsEditor.remove(USER_CITY);
        _prefsEditor.remove(USER_ADDRESS);
        _prefsEditor.remove(USER_INSTITUTION);
        _prefsEditor.remove(BADGE_NO);
        _prefsEditor.remove(PHONE_NO);
        _prefsEditor.remove(PASSWORD1);
        _prefsEditor.remove(PASSWORD2);
        _prefsEditor.remove(USER_E_POINTS);
        _prefsEditor.remove(USER_E_POINTS_AVAILABLE);
        _prefsEditor.remove(USER_E_POINTS_EARNED);
        _prefsEditor.remove(USER_E_POINTS_SPENT);
        // The single commit writes all the removals at once, so readers see either all of them or
        // none.
        _prefsEditor.commit();
    }

    // Loading counter value
    public static int getLoadingCounterValue() {
        // Returns 0 when no counter has been stored.
        return _sharedPrefs.getInt(LOADING_COUNTER, 0);
    }

    /**
     * Stores the value as given; no increment happens here.
     */
    public static void putLoadingCounterValue(int counter) {
        _prefsEditor.putInt(LOADING_COUNTER, counter);
        _prefsEditor.commit();
    }

    // E-Material points
    public static String getUserEpointsAvailable() {
        // Returns "0", not "", when nothing is stored, so parsing it as a number works on a fresh
        // install.
        return _sharedPrefs.getString(USER_E_POINTS_AVAILABLE, "0");
    }

    /**
     * Passing null removes the key, so the getter then returns "0".
     */
    public static void setUserEpointsAvailable(String points) {
        _prefsEditor.putString(USER_E_POINTS_AVAILABLE, points);
        _prefsEditor.commit();
    }

    /**
     * Defaults to "0", like the other e-point getters.
     */
    public static String getUserEpointsSpent() {
        return _sharedPrefs.getString(USER_E_POINTS_SPENT, "0");
    }

    public static void setUserEpointsSpent(String points) {
        _prefsEditor.putString(USER_E_POINTS_SPENT, points);
        _prefsEditor.commit();
    }

    /**
     * Reads USER_ACCEPTED_TANDC, which clearUserPreferences does not remove.
     */
    public boolean isTandCAccepted() {
        return _sharedPrefs.getBoolean(USER_ACCEPTED_TANDC, false);
    }

    public static void tandcAccepted(Boolean value) {
        _prefsEditor.putBoolean(USER_ACCEPTED_TANDC, value);
        _prefsEditor.commit();
    }

    // Shall we show the app features the next time?
    public boolean isAppFeaturesSeenLater() {
        // Defaults to false until showAppFeaturesLater stores a value.
        return _sharedPrefs.getBoolean(USER_APP_FEATURES_LATER, false);
    }

    /**
     * Stores the flag that isAppFeaturesSeenLater reads.
     */
    public static void showAppFeaturesLater(Boolean value) {
        _prefsEditor.putBoolean(USER_APP_FEATURES_LATER, value);
        _prefsEditor.commit();
    }

    // Has the user registered later?
    public boolean isUserRegLater() {
        // Reads false until userRegLater stores true.
        return _sharedPrefs.getBoolean(USER_REGISTER_LATER, false);
    }

    /**
     * Stores the given value as is; passing false turns the flag off.
     */
    public static void userRegLater(Boolean value) {
        _prefsEditor.putBoolean(USER_REGISTER_LATER, value);
        _prefsEditor.commit();
    }

    /**
     * Removed by clearUserPreferences, so it reads false after that call.
     */
    public boolean isNephrologySiteWanted() {
        return _sharedPrefs.getBoolean(USER_WANTS_NEPHROLOGY_SITE, false);
    }

    public static void setNephrologySiteWanted(Boolean value) {
        _prefsEditor.putBoolean(USER_WANTS_NEPHROLOGY_SITE, value);
        _prefsEditor.commit();
    }

    /**
     * Defaults to false and is removed by clearUserPreferences.
     */
    public boolean isEmatInfoWanted() {
        return _sharedPrefs.getBoolean(USER_WANTS_EMAT_INFO, false);
    }

    public static void setEmatInfoWanted(Boolean value) {
        _prefsEditor.putBoolean(USER_WANTS_EMAT_INFO, value);
        _prefsEditor.commit();
    }

    /**
     * Defaults to false and is removed by clearUserPreferences.
     */
    public boolean isDKEWanted() {
        return _sharedPrefs.getBoolean(USER_WANTS_DKE, false);
    }

    public static void setDKEWanted(Boolean value) {
        _prefsEditor.putBoolean(USER_WANTS_DKE, value);
        _prefsEditor.commit();
    }

    // Has the message already been shown once?
    public boolean isMessageShowedOnce() {
        // Reads false until setMessageShowed stores true.
        return _sharedPrefs.getBoolean(SHOW_MESSAGES_ONCE, false);
    }

    public static void setMessageShowed(Boolean value) {
        _prefsEditor.putBoolean(SHOW_MESSAGES_ONCE, value);
        _prefsEditor.commit();
    }

    /**
     * Returns "000000" when no badge is stored, including after clearUserPreferences.
     */
    public String getBadgeNo() {
        return _sharedPrefs.getString(BADGE_NO, "000000");
    }

    ///// Saves Badge No locally
    public void saveBadgeNo(String text) {
        // Passing null removes the key, so getBadgeNo falls back to "000000".
        _prefsEditor.putString(BADGE_NO, text);
        _prefsEditor.commit();
    }

    ///// Saves days and timeline days
    public static String getDays() {
        // Returns "No days" when unset, so callers checking for an empty String will not detect
        // the missing value.
        return _sharedPrefs.getString(DAYS, "No days");
    }

    /**
     * Overwrites the whole stored days String at once.
     */
    public static void saveDays(String text) {
        _prefsEditor.putString(DAYS, text);
        _prefsEditor.commit();
    }

    public static String getTimelineDays() {
        // Defaults to "No days", the same as getDays, but reads a separate key.
        return _sharedPrefs.getString(TIMELINE_DAYS, "No days");
    }

    public static void saveTimelineDays(String text) {
        _prefsEditor.putString(TIMELINE_DAYS, text);
        _prefsEditor.commit();
    }

    //// Saves REG iD locally
    public String getRegID() {
        // Returns "" when no ID has been saved.
        return _sharedPrefs.getString(REG_ID, "");
    }

    public void saveRegID(String text) {
        _prefsEditor.putString(REG_ID, text);
        _prefsEditor.commit();
    }

    // Where are we coming from?
    public String getComingFrom() {
        // Returns "" when unset; the value persists until overwritten.
        return _sharedPrefs.getString(COMING_FROM, "");
    }

    public void setComingFrom(String text) {
        _prefsEditor.putString(COMING_FROM, text);
        _prefsEditor.commit();
    }

    /**
     * Reads THE_ID, a key separate from ID and PARTY_ID.
     */
    public String getTheId() {
        return _sharedPrefs.getString(THE_ID, "");
    }

    public void setTheId(String text) {
        _prefsEditor.putString(THE_ID, text);
        _prefsEditor.commit();
    }

    //// Saves Phone No locally
    public String getPhoneNo() {
        // Returns "" when unset; removed by clearUserPreferences.
        return _sharedPrefs.getString(PHONE_NO, "");
    }

    public void savePhoneNo(String text) {
        _prefsEditor.putString(PHONE_NO, text);
        _prefsEditor.commit();
    }

    //// Saves Password1 locally
    public String getPassword1() {
        // Returns "" when unset; PASSWORD1 and PASSWORD2 are independent keys.
        return _sharedPrefs.getString(PASSWORD1, "");
    }

    /**
     * Stores the text as given; both password keys are removed by clearUserPreferences.
     */
    public void savePassword1(String text) {
        _prefsEditor.putString(PASSWORD1, text);
        _prefsEditor.commit();
    }

    //// Saves Password2 locally
    public String getPassword2() {
        return _sharedPrefs.getString(PASSWORD2, "");
    }

    public void savePassword2(String text) {
        _prefsEditor.putString(PASSWORD2, text);
        _prefsEditor.commit();
    }

    //// Saves Country's name locally
    public String getCountryName() {
        // Returns "" when no country name is stored.
        return _sharedPrefs.getString(COUNTRY_NAME, "");
    }

    public void saveCountryName(String text) {
        _prefsEditor.putString(COUNTRY_NAME, text);
        _prefsEditor.commit();
    }

    //// Saves User's Email locally
    public String getUserEmail() {
        // Returns "" when no email is stored; removed by clearUserPreferences.
        return _sharedPrefs.getString(USER_EMAIL, "");
    }

    public void saveUserEmail(String text) {
        _prefsEditor.putString(USER_EMAIL, text);
        _prefsEditor.commit();
    }

    //// Saves User's Name locally
    public String getUserName() {
        // Reads USER_FIRST_NAME, so this returns only the first name.
        return _sharedPrefs.getString(USER_FIRST_NAME, "");
    }

    /**
     * Writes the first-name key, which getUserName reads back.
     */
    public void saveUserName(String text) {
        _prefsEditor.putString(USER_FIRST_NAME, text);
        _prefsEditor.commit();
    }

    //// Saves User's Last Name locally
    public String getUserLastName() {
        return _sharedPrefs.getString(USER_LAST_NAME, "");
    }

    public void saveUserLastName(String text) {
        _prefsEditor.putString(USER_LAST_NAME, text);
        _prefsEditor.commit();
    }

    //// Saves User's City locally
    public String getUserCity() {
        // Returns "" when unset.
        return _sharedPrefs.getString(USER_CITY, "");
    }

    public void saveUserCity(String text) {
        _prefsEditor.putString(USER_CITY, text);
        _prefsEditor.commit();
    }

    //// Saves User's Address locally
    public String getUserAddress() {
        return _sharedPrefs.getString(USER_ADDRESS, "");
    }

    public void saveUserAddress(String text) {
        _prefsEditor.putString(USER_ADDRESS, text);
        _prefsEditor.commit();
    }

    //// Saves User's Institution locally
    public String getUserInstitution() {
        return _sharedPrefs.getString(USER_INSTITUTION, "");
    }

    public void saveUserInstitution(String text) {
        _prefsEditor.putString(USER_INSTITUTION, text);
        _prefsEditor.commit();
    }

    //// Saves Country ID locally
    public int getCountryId() {
        // An int with default 0, so 0 also means no country has been saved.
        return _sharedPrefs.getInt(COUNTRY_ID, 0);
    }

    public void saveCountryId(int id) {
        _prefsEditor.putInt(COUNTRY_ID, id);
        _prefsEditor.commit();
    }

    ///// Saves Country CODE locally
    public String getCountryCode() {
        // Stored apart from the country name and ID; clearUserPreferences does not remove it.
        return _sharedPrefs.getString(COUNTRY_CODE, "");
    }

    public void saveCountryCode(String text) {
        _prefsEditor.putString(COUNTRY_CODE, text);
        _prefsEditor.commit();
    }

    ///// E-Material
    public String getUserEmatPoints() {
        // Returns "0" when unset; it reads USER_E_POINTS, not the available or spent keys.
        return _sharedPrefs.getString(USER_E_POINTS, "0");
    }

    public void saveUserEmatPoints(String points) {
        _prefsEditor.putString(USER_E_POINTS, points);
        _prefsEditor.commit();
    }

    //// Saves User Id locally
    public int getUserId() {
        // An int defaulting to 0; reading it with getInt after a String was stored under USER_ID
        // would throw ClassCastException.
        return _sharedPrefs.getInt(USER_ID, 0);
    }

    public void saveUserId(int id) {
        _prefsEditor.putInt(USER_ID, id);
        _prefsEditor.commit();
    }

    public String getId() {
        // Unlike getUserId this is a String and defaults to "0", not "".
        return _sharedPrefs.getString(ID, "0");
    }

    public void setId(String id) {
        _prefsEditor.putString(ID, id);
        _prefsEditor.commit();
    }

    public String getPartyId() {
        // Defaults to "0" when unset.
        return _sharedPrefs.getString(PARTY_ID, "0");
    }

    public void setPartyId(String id) {
        // Stores the ID as text; no numeric check is done here.
        _prefsEditor.putString(PARTY_ID, id);
        _prefsEditor.commit();
    }
}
