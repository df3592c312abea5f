/*
 * Holds the app's shared settings as public static fields: park and site identifiers, social and
 * contact details, map coordinates, server base addresses, feature flags, key names and GPS
 * logging intervals. None is final, so any code can reassign them at run time, and readers such as
 * GPS_Service always see the current value.
 */
package com.obrinia.walygator_aqualand_agen.domain;

public class Constant {
    public static String NOTATION = "NOTATION_WALYGATOR_AQUALAND_AGEN";

    /*PARAMETRAGE SPECIFIQUE AU PARC*/
    public static String APP_ID = "11";
    /**
     * GPS_Service puts SITE_ID and APP_ID into every GPX file name and every real-time position
     * message, and passes SITE_ID with each upload.
     */
    public static String SITE_ID = "65";

    public static String facebook_url_aqualand = "https://www.facebook.com/aquapark.example/";
    public static String youtube_aqualand = "https://www.youtube.com/channel/UC_AQUAPARK_EXAMPLE";
    public static String twitter_aqualand = "";

    public static String facebook_walygator = "https://www.facebook.com/themepark.example/";
    public static String youtube_walygator = "https://www.youtube.com/channel/UC_THEMEPARK_EXAMPLE";
    public static String twitter_walygator = "themepark_sw_example";

    public static String instagram_walygator = "themepark_example";
    public static String instagram_aqualand = "aquapark_example";

    public static String CONTACT_PARC_MAIL = "accueil@aquapark.example";
    public static String CONTACT_PARC_TEL = "0100000000";

    public static double LATITUDE = 42.889054;
    public static double LONGITUDE = -0.114246;
    /*END PARAMETRAGE SPECIFIQUE AU PARC*/

    /*VOS INFORMATIONS DE CONNEXION A VOTRE SERVEUR*/
    public static String API_HOST = "https://ws-s65-park.vendor.example";
    public static String API_HOST_UPLOAD = "https://ws-s65-park.vendor.example/upload";
    /*END*/

    public static String CLASS_HOME = ".activity.HomeActivity";
    /**
     * These flags have no initializer, so they start false until other code sets them.
     */
    public static boolean PHOTOS;
    public static boolean SKIPASS;
    public static boolean LIAISON_PLAN;
    public static boolean SKIMOVIE_ENABLED;
    public static String LINK_CGU = "https://www.vendor.example/CGU/Mentions_Legales.html";
    public static String ABOUT_DATA = "https://www.vendor.example/CGU/cgu_vendor.html";
    public static String CONTACT_DEV_MAIL = "support@vendor.example";
    public static String ARTICLE_ID = "38";

    public static String YST_USER_MAIL = "YST_USER_MAIL";
    public static String YST_UID = "YST_UID";
    public static String YST_PATH_IMAGE_PROFIL = "YST_PATH_IMAGE_PROFIL";
    public static String LANGUAGE = "LANGUAGE";
    public static String PARTNER_ID = "PARTNER_ID";
    public static String PREF = "YST";
    public static String YST_FIRST_LOGIN = "YST_FIRST_LOGIN";
    public static String YST_USER_PASSWORD = "YST_USER_PASSWORD";
    public static String YST_CGU_ACCEPT = "YST_CGU_ACCEPT";
    public static String FIRSTNAME = "FIRSTNAME";
    public static String LASTNAME = "LASTNAME";
    public static String NEWSLETTER = "NEWSLETTER";

    /*TIMER ENVOI TRACK GPS*/
    public static int timeLogRealTime = 5; //temps en sec
    /**
     * GPS_Service multiplies both values by 1000 to compare them with millisecond clocks, and
     * checks them only when a location fix arrives. A position message needs more than 5 s since
     * the last one, and the current GPX file is rotated once it is more than 900 s (15 minutes)
     * old.
     */
    public static int timeUploadLog = 900; //temps en sec
    /*END*/
}
