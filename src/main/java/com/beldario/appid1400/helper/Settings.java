/*
 * Holds the app-wide constants for this build and builds the server URLs and the database file
 * name from them. The URL getters append ID to fixed prefixes. getDbFileName looks for an
 * app-specific database file, and getShowCart caches a stored preference in a static field.
 */
package com.beldario.appid1400.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Settings {

    public static final int MENU_TYPE = 1;
    public static final String ID = "1400";
    public static final String ANALYTICS_FOR_SERVICES = "UA-00000000-0";
    public static final String MAIN_URL = "http://guideapp.example";
    public static final String API_URL = "http://api.guideapp.example";
    /**
     * The language is read once, when the class is loaded, so a later locale change does not reach
     * this URL or left_menu until the process restarts.
     */
    public static final String CENTER_MENU = "/api.php?action=getMainMenu&lang="+ Locale.getDefault().getLanguage()+"&appId=";
    public static final String left_menu = "http://guideapp.example/api/getLeftMenu/lang/"+Locale.getDefault().getLanguage()+"/appId/";
    /**
     * With the ID above this becomes "offline_map_access1400".
     */
    public static final String MAP_SKU = "offline_map_access" + ID;

    public static final boolean SHOW_OFFLINE_MAP = true;
    public static final String DELIVERY_TYPE_URL = "http://delivery.example/api/json.php?option=get_delivery_condition&app_id=";
    public static final String POST_URL = MAIN_URL + "/map/api/saveDataFromApp";
    public static final String APP_RELATIONS = "/appsRelations/api/getList/module/35561/v/1/";
    /**
     * -1 means not loaded yet. getShowCart fills it from preferences on first use and keeps it for
     * the rest of the process, shared by every Settings instance.
     */
    public static int showCart = -1;

    public static final boolean isSingle = false;
    public static final boolean isEasyMap = true;
    public static final boolean isSecurityStart = false;
    public static final String SECURITY_START_PASSWORD = "5555";
    public static final boolean isLoadImagesFromWeb = true;
    public static final boolean isUserCanChangeId = false;

    public String getCenterMenuUrl(Context context) {
        // With language "en" this gives API_URL +
        // "/api.php?action=getMainMenu&lang=en&appId=1400".
        return API_URL+CENTER_MENU+ID;
    }



    public String getDeliveryTypeUrl(Context context) {
        return DELIVERY_TYPE_URL+ID;
    }

    public String getLeftMenuUrl(Context context) {
        return left_menu+ID;
    }

    public String getDbFileName (Context context) {

        // prefer the app-specific main database if it exists next to the user db
        String mainDbPath = context.getDatabasePath("user_db.sqlite").getParent() +
                "/main"+
                getAppId(context) +".sqlite";
        File file = new File(mainDbPath);

        // If main1400.sqlite exists in the same folder as user_db.sqlite, that name is returned;
        // otherwise the generic main.sqlite is used.
        if(file.exists()){
            return "main"+ getAppId(context)+".sqlite";

        } else {
            return "main.sqlite";
        }

    }

    /**
     * Unlike getDbFileName, it does not check the disk and always gives the app-specific name, for
     * example main1400.sqlite.
     */
    public String getDbFileNameIfDbNotExisting (Context context) {
        return "main"+ getAppId(context)+".sqlite";
    }

    public int getShowCart(Context context) {
        // Only the first call reads preferences. Later calls return the cached value even if the
        // stored preference changes meanwhile.
        if (showCart==-1){
            MyPreferencesManager myPreferencesManager = new MyPreferencesManager(context);
            showCart = myPreferencesManager.loadIntPreferences("showCart");
            return showCart;
        } else {
            return showCart;
        }
    }

    public String getAppId(Context context) {
        return ID;
    }


    // Database Version
    public static final int USER_DB_VERSION = 2;
}
