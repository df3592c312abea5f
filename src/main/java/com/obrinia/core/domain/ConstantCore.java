/*
 * Holds app-wide settings as public static, non-final fields with no initial values, so each
 * String and the Location start as null, the booleans as false and the doubles as 0.0 until some
 * code assigns them. The request and activity classes read API_HOST, API_HOST_UPLOAD, PREF,
 * LANGUAGE, CLASS_HOME and SITE_ID from here, so these must be set before those classes run.
 */
package com.obrinia.core.domain;

import android.location.Location;

public class ConstantCore {
    public static String API_HOST ;
    public static String API_HOST_UPLOAD;
    public static String PREF;
    public static String CLASS_HOME;
    public static String SAISON;
    public static String YST_USER_PASSWORD;
    public static String YST_USER_MAIL;
    public static String ABOUT_DATA;
    public static boolean PHOTOS;
    public static String PARTNER_ID;
    public static String APP_ID;
    public static String SITE_ID;
    public static String FIRSTNAME;
    public static String LASTNAME;
    public static String YST_PATH_IMAGE_PROFIL;
    public static String LANGUAGE;
    public static boolean SKIPASS;
    public static boolean LIAISON_PLAN;
    public static String NEWSLETTER;
    public static String LINK_CGU;
    public static String YST_FIRST_LOGIN;
    public static double LATITUDE;
    public static double LONGITUDE;
    /**
     * Starts null, unlike LATITUDE and LONGITUDE, which start at 0.0.
     */
    public static Location LOCATION_USER ;
    public static String YST_CGU_ACCEPT;
    public static String YST_UID;
    public static boolean SKIMOVIE_ENABLED;
    public static String ARTICLE_ID;
}
