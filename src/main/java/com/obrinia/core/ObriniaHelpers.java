/*
 * Turns call arguments into the JSON request texts the app exchanges with its server. Each static
 * method builds a fresh JSONObject, sets a Function key naming the operation, copies its arguments
 * under fixed upper-case keys and returns the serialized string. No method sends anything or keeps
 * state, so they can be called in any order and from any thread; the only branching is in
 * generateCreateAccountMessage. Most values arrive as Strings and appear as JSON strings, while
 * the builders that take doubles, an int or a boolean write JSON numbers or literals. With
 * org.json, putting a null value removes that name, so a null String argument usually yields a
 * request missing that key rather than one holding null.
 */
package com.obrinia.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and only static builders, so calls share nothing and need no set-up. Because every
 * builder creates its own JSONObject, keys from one request can never appear in another. Builders
 * that take only Strings throw JSONException in practice only if the library rejects a value,
 * since every key here is a non-null literal.
 */
public class ObriniaHelpers {
    /**
     * Builds a FORCEEND request from four Strings. The obriniaSessionId argument is written under
     * the key YOUSTITISESSIONID, so the key name, not the parameter name, is what the receiver
     * reads. A null session id would leave that key out entirely.
     */
    public static String generateMessageForceEndSubscription(String partnerId, String siteId, String obriniaSessionId, String uid) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The Function value is the operation selector. Each builder writes a different constant
        // here, so two builders with identical argument keys, as many below are, still produce
        // distinguishable requests.
        jsonObject.put("Function", "FORCEEND");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("YOUSTITISESSIONID", obriniaSessionId);
        jsonObject.put("UID", uid);
        return jsonObject.toString();
    }
    /**
     * The idAnimation argument is stored under POI_ID, so the receiver sees it as a
     * point-of-interest id. For "42" the result holds exactly two members: Function
     * GET_POI_FOR_IDANIMATION and POI_ID "42".
     */
    public static String generateGetPoiForIdAnimationMessage(String idAnimation) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_POI_FOR_IDANIMATION");
        jsonObject.put("POI_ID", idAnimation);
        return jsonObject.toString();
    }

    /**
     * Builds the login request from eight Strings plus the Function. The password string is placed
     * into the JSON exactly as given, with no hashing or encoding in this method, so any
     * processing of it has to happen before the call.
     */
    public static String generateAuthMessage(String email, String password, String deviceMobile, String osVersion, String appVersion, String macAddress, String appId, String firebaseToken) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "AUTHENTIFICATION");
        jsonObject.put("EMAIL", email);
        jsonObject.put("PASSWORD", password);
        jsonObject.put("DEVICEMOBILE", deviceMobile);
        jsonObject.put("OS_VERSION", osVersion);
        jsonObject.put("APP_VERSION", appVersion);
        jsonObject.put("MAC_ADDRESS", macAddress);
        // The order of these puts does not change the meaning of the request, since JSON object
        // members are looked up by name. APP_ID coming after FIREBASE_TOKEN here is therefore only
        // source order.
        jsonObject.put("FIREBASE_TOKEN", firebaseToken);
        jsonObject.put("APP_ID", appId);
        return jsonObject.toString();
    }
    /**
     * Builds one of three account requests from the same field set. facebookOrGoogle and jeton
     * must be non-null, because equals and isEmpty are called on them directly and a null throws
     * NullPointerException before any JSON is built. The other arguments may be null and then drop
     * their keys.
     */
    public static String generateCreateAccountMessage(String firstName, String lastName, String email, String jeton, String deviceMobile, String osVersion, String appVersion, String macAddress, String facebookOrGoogle, String appId, String firebaseToken) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Matching is exact and case-sensitive: "facebook" gives AUTHENTIFICATION_FACEBOOK and
        // "google" gives AUTHENTIFICATION_GOOGLE. Anything else, including "Facebook" or "", falls
        // through to CREATE_ACCOUNT.
        if(facebookOrGoogle.equals("facebook"))
            jsonObject.put("Function", "AUTHENTIFICATION_FACEBOOK");
        else if(facebookOrGoogle.equals("google"))
            jsonObject.put("Function", "AUTHENTIFICATION_GOOGLE");
        else
            jsonObject.put("Function", "CREATE_ACCOUNT");
        // These profile fields are written for all three Function values. A social sign-in
        // therefore carries the same name, email and device keys as a plain account creation.
        jsonObject.put("FIRSTNAME", firstName);
        jsonObject.put("LASTNAME", lastName);
        jsonObject.put("EMAIL", email);
        // ACCESS_TOKEN is added only for a non-empty jeton. With jeton "" the key is absent rather
        // than present with an empty value, while "abc" yields ACCESS_TOKEN "abc".
        if(!jeton.isEmpty())
            jsonObject.put("ACCESS_TOKEN", jeton);
        jsonObject.put("DEVICEMOBILE", deviceMobile);
        jsonObject.put("OS_VERSION", osVersion);
        jsonObject.put("APP_VERSION", appVersion);
        jsonObject.put("MAC_ADDRESS", macAddress);
        jsonObject.put("FIREBASE_TOKEN", firebaseToken);
        jsonObject.put("APP_ID", appId);
        return jsonObject.toString();
    }

    /**
     * Carries just EMAIL and APP_ID besides Function. Unlike the profile and statistics builders,
     * no UID or PARTNER_ID is included.
     */
    public static String generateChangementPasswordMessage(String email, String appId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "REQUEST_RESETPASSWORD");
        jsonObject.put("EMAIL", email);
        jsonObject.put("APP_ID", appId);
        return jsonObject.toString();
    }

    /**
     * The parameter order here is partner, user, site, while the photo builder below takes
     * partner, site, user. All are Strings, so the compiler will not catch swapped arguments when
     * moving a call from one to the other.
     */
    public static String generateMessageGetAllMovieOfUserSite(String partnerId, String idUser, String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GETALLMOVIEOFUSEROFSITE");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", idUser);
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }

    /**
     * Site comes before user in this signature. The keys are still SITE_ID and UID, so a call
     * written in the movie builder's order silently sends each id under the other's key.
     */
    public static String generateMessageGetAllPhotoOfUserSite(String partnerId, String idSite, String idUser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GETALLPHOTO_OFUSER_OFSITE");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("SITE_ID", idSite);
        jsonObject.put("UID", idUser);
        return jsonObject.toString();
    }

    /**
     * Asks with GET_ALL_POI and only the site id. generateMessageGetPointsRemarquables further
     * down sends the same single key with GET_POI_V2.
     */
    public static String generateMessageAllPois(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_ALL_POI");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }

    /**
     * The saison argument goes out unchanged under SAISON, since no check or mapping is applied.
     * The piste, aerial and map builders use the same key for their season argument.
     */
    public static String generateMessageGetWebcams(String idPartner, String idUser, String idSite, String saison) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_WEBCAMS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("SITE_ID", idSite);
        jsonObject.put("SAISON", saison);
        return jsonObject.toString();
    }

    /**
     * The order is user id, partner, token, app id, while generateMessageCountNotif starts with
     * APP_ID. Both send the same four keys and differ only in Function.
     */
    public static String generateMessageListeNotification(String id, String partnerId, String token, String APP_ID) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_NOTIFICATION");
        jsonObject.put("UID", id);
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("TOKEN", token);
        jsonObject.put("APP_ID", APP_ID);
        return jsonObject.toString();
    }

    /**
     * Sends PARTNER_ID, UID and APP_ID, the same three keys as generateMessageStat, with
     * GET_INFO_ACCOUNT as Function.
     */
    public static String generateMessageGetProfil(String partnerId, String id, String APP_ID) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_ACCOUNT");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        return jsonObject.toString();
    }
    /**
     * Thirteen positional Strings map one-to-one onto keys: prenom to FIRSTNAME, nom to LASTNAME
     * and numeroTel to PHONENUMBER. A null argument drops its key because JSONObject removes
     * null-valued names, so the request then lacks that field, whereas "" sends it with an empty
     * value.
     */
    public static String generateMessageUpdateAccount(String prenom, String nom, String pseudo, String address1, String address2, String zipCode, String city, String country, String email, String numeroTel, String partnerId, String id, String APP_ID) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "UPDATE_ACCOUNT");
        jsonObject.put("FIRSTNAME", prenom);
        jsonObject.put("LASTNAME", nom);
        jsonObject.put("PSEUDO", pseudo);
        jsonObject.put("ADDRESS1", address1);
        jsonObject.put("ADDRESS2", address2);
        jsonObject.put("ZIPCODE", zipCode);
        jsonObject.put("CITY", city);
        jsonObject.put("COUNTRY", country);
        jsonObject.put("EMAIL", email);
        jsonObject.put("PHONENUMBER", numeroTel);
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);

        return jsonObject.toString();
    }

    /**
     * The photo is stored as one string value under PHOTO. Any encoding of image data has to be
     * done by the caller, and since toString builds the whole text in memory, a large photo makes
     * the returned string equally large.
     */
    public static String generateMessageUpdatePhoto(String photo, String partnerId, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "UPDATE_PHOTO");
        jsonObject.put("PHOTO", photo);
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        return jsonObject.toString();
    }

    /**
     * Function GET_INFO_PISTE_RESUME_NIVEAU differs from generateMessageInfoPisteResume's
     * GET_INFO_PISTE_RESUME only by the suffix. Both send SITE_ID alone.
     */
    public static String generateMessagePisteSynthese(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_PISTE_RESUME_NIVEAU");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }
    /**
     * Sends SITE_ID plus SAISON. generateMessageRemontee below builds the same two-key shape with
     * GET_AERIALS as Function.
     */
    public static String generateMessagePiste(String idSite, String saison) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_PISTES");
        jsonObject.put("SITE_ID", idSite);
        jsonObject.put("SAISON", saison);
        return jsonObject.toString();
    }
    /**
     * Pairs with generateMessageInfoAerialResume: both send only SITE_ID, and
     * GET_INFO_AERIAL_SYNTHESE here is the only difference.
     */
    public static String generateMessageRemonteeSynthese(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_AERIAL_SYNTHESE");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }

    /**
     * Same payload as generateMessagePiste, with GET_AERIALS as Function.
     */
    public static String generateMessageRemontee(String idSite, String saison) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_AERIALS");
        jsonObject.put("SITE_ID", idSite);
        jsonObject.put("SAISON", saison);
        return jsonObject.toString();
    }

    /**
     * A site-only request with GET_INFO_ROUTE as Function.
     */
    public static String generateMessageRoute(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_ROUTE");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }

    /**
     * A site-only request with GET_METEO as Function.
     */
    public static String generateMessageMeteo(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_METEO");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }

    /**
     * The winter and summer statistics builders come in pairs whose payloads match key for key.
     * Only Function differs, by a _SUMMER suffix: GET_GLOBAL_USER_STAT here versus
     * GET_GLOBAL_USER_STAT_SUMMER below.
     */
    public static String generateMessageStat(String partnerId, String id, String APP_ID) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_GLOBAL_USER_STAT");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        return jsonObject.toString();
    }

    /**
     * The site goes under SITEID, without the underscore that SITE_ID has in most builders here.
     * generateMessageStatDetailUserSummer and generateMessageTempsAttente use the same spelling,
     * so a key rename has to follow what the receiver expects rather than the rest of this class.
     */
    public static String generateMessageStatDetailUser(String partnerId, String id, String idResortId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_USER_DETAIL_STAT");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("SITEID", idResortId);
        return jsonObject.toString();
    }

    /**
     * The summer counterpart of generateMessageStat, with the same PARTNER_ID, UID and APP_ID
     * keys.
     */
    public static String generateMessageStatSummer(String partnerId, String id, String APP_ID) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_GLOBAL_USER_STAT_SUMMER");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        return jsonObject.toString();
    }

    /**
     * The summer counterpart of generateMessageStatDetailUser. It keeps the SITEID spelling for
     * the resort id.
     */
    public static String generateMessageStatDetailUserSummer(String partnerId, String id, String idResortId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_USER_DETAIL_STAT_SUMMER");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("SITEID", idResortId);
        return jsonObject.toString();
    }

    /**
     * APP_ID leads this signature, unlike generateMessageListeNotification where it comes last.
     * Both take four Strings, so argument order has to be checked by name at each call.
     */
    public static String generateMessageCountNotif(String APP_ID, String id, String partnerId, String token) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_COUNT_NEW_NOTIFICATION");
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("UID", id);
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("TOKEN", token);
        return jsonObject.toString();
    }

    /**
     * Sends only SITE_ID, with GET_INFO_PISTE_RESUME as Function.
     */
    public static String generateMessageInfoPisteResume(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_PISTE_RESUME");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }
    /**
     * Sends only SITE_ID, with GET_INFO_AERIAL_RESUME as Function.
     */
    public static String generateMessageInfoAerialResume(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_AERIAL_RESUME");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }
    /**
     * forfaitDuree is written under SOUSCRIPTION_TYPE, and startDate under STARTSOUSCRIPTIONDATE
     * as an unparsed string. No date format is enforced here, so whatever text the caller builds
     * is what the receiver gets.
     */
    public static String generateMessageActiveSkiMovie(String partnerId, String id, String idResort, String articleId, String startDate, String forfaitDuree, String parcoursId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "ACTIVESOUSCRIPTION");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("SITE_ID", idResort);
        jsonObject.put("ARTICLE_ID", articleId);
        jsonObject.put("STARTSOUSCRIPTIONDATE", startDate);
        jsonObject.put("SOUSCRIPTION_TYPE", forfaitDuree);
        jsonObject.put("IDPARCOURS", parcoursId);
        return jsonObject.toString();
    }
    /**
     * The resort id is stored under SITEID, the same spelling as the statistics detail builders.
     */
    public static String generateMessageTempsAttente(String idPartner, String idUser, String idResort) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INDICATION_ATTENTE");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("SITEID", idResort);
        return jsonObject.toString();
    }

    /**
     * Takes the same three ids as generateMessageTempsAttente but writes the site under SITE_ID
     * rather than SITEID.
     */
    public static String generateMessageInfoSite(String idPartner, String idUser, String idResort) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_SITE");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("SITE_ID", idResort);
        return jsonObject.toString();
    }

    /**
     * Coordinates and timestamp arrive as Strings and stay JSON strings, so latitude "45.9" is
     * sent quoted. The geolocation builders take doubles and emit bare numbers instead. Only
     * partner and site ids accompany the position, with no UID.
     */
    public static String generateMessageAppelSOS(String idPartner, String idResort, String latitude, String longitude, String timestamp) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SOSCALL");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("SITE_ID", idResort);
        jsonObject.put("LATITUDE", latitude);
        jsonObject.put("LONGITUDE", longitude);
        jsonObject.put("TIMESTAMP_GPS", timestamp);
        return jsonObject.toString();
    }
    /**
     * A site-only request with GET_INFO_HOME_PAGE as Function.
     */
    public static String generateMessageInfosHome(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_HOME_PAGE");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }
    /**
     * newsletter is a String, so a flag goes out as text such as "1" or "true", exactly as the
     * caller formats it. generateMessageSetVisible, by contrast, emits a JSON boolean.
     */
    public static String generateMessageSetNewsletter(String APP_ID, String partnerId, String id, String newsletter) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SET_NEWSLETTER");
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("NEWSLETTER", newsletter);
        jsonObject.put("UID", id);
        return jsonObject.toString();
    }
    /**
     * The langue argument is stored unchanged under LANGUAGE. Note that partner comes first and
     * the user id last in this signature.
     */
    public static String generateMessageSetLanguage(String partnerId, String langue, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SET_LANGUAGE");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("LANGUAGE", langue);
        jsonObject.put("UID", id);
        return jsonObject.toString();
    }
    /**
     * SET_FORFAIT payload. generateMessageGetForfait further down sends the same keys minus
     * FORFAIT, in the same APP_ID, partner, user parameter order.
     */
    public static String generateMessageSetSkiPass(String APP_ID, String partnerId, String forfait, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SET_FORFAIT");
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("FORFAIT", forfait);
        jsonObject.put("UID", id);
        return jsonObject.toString();
    }
    /**
     * A site-only request with GET_PHOTOSTATION as Function.
     */
    public static String generateMessageGetPhotoPoint(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_PHOTOSTATION");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }
    /**
     * latitude and longitude are doubles written as JSON numbers. JSONObject.put rejects NaN and
     * infinite doubles with JSONException, so a location held as NaN makes this method throw
     * instead of returning.
     */
    public static String generateMessageCheckPhotoPoint(String idSite, String idPartner, double latitude, double longitude, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CHECK_PHOTOSTATION");
        jsonObject.put("LATITUDE", latitude);
        jsonObject.put("LONGITUDE", longitude);
        jsonObject.put("SITE_ID", idSite);
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", id);
        return jsonObject.toString();
    }

    /**
     * idStation goes under PHOTOSTATION_ID. The signature begins with site then partner, the
     * reverse of the partner-first order most builders use.
     */
    public static String generateMessageTakePhoto(String idSite, String idPartner, String idStation, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "TAKE_PHOTO");
        jsonObject.put("PHOTOSTATION_ID", idStation);
        jsonObject.put("SITE_ID", idSite);
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", id);
        return jsonObject.toString();
    }
    /**
     * Sends the position as JSON numbers with only SITE_ID, and no partner or user id. Non-finite
     * coordinates make put throw JSONException.
     */
    public static String generateMessageGeolocPlan(String idSite, double latitude, double longitude) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GEOPLAN");
        jsonObject.put("SITE_ID", idSite);
        jsonObject.put("LATITUDE", latitude);
        jsonObject.put("LONGITUDE", longitude);
        return jsonObject.toString();
    }

    /**
     * A site-only request with GET_PARCOURS_ETAPE as Function.
     */
    public static String generateMessageParcoursEtape(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_PARCOURS_ETAPE");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }
    /**
     * Adds PARCOURS_ID to SITE_ID, so the steps of one route are requested within its site.
     */
    public static String generateMessageEtapesParcours(String idSite, String idParcours) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_ETAPE_OF_PARCOURS");
        jsonObject.put("SITE_ID", idSite);
        jsonObject.put("PARCOURS_ID", idParcours);
        return jsonObject.toString();
    }
    /**
     * A site-only request with GET_CAMERA_SITE as Function.
     */
    public static String generateMessageEmplacementCamera(String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_CAMERA_SITE");
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }
    /**
     * avis and commentaire go under AVIS and TEXT. os is sent as free text under OS, the same way
     * generateAuthMessage passes OS_VERSION through untouched.
     */
    public static String generateMessageNotationApp(String partnerId, String siteId, String appVersion, String avis, String commentaire, String os) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SEND_AVIS_APP");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("APP_VERSION", appVersion);
        jsonObject.put("AVIS", avis);
        jsonObject.put("TEXT", commentaire);
        jsonObject.put("OS", os);
        return jsonObject.toString();
    }
    /**
     * Five friend-list builders share this two-key PARTNER_ID and UID payload and differ only in
     * Function: GET_FRIENDS, GET_FRIENDS_PHOTO, GET_FRIENDS_PENDING, GET_FRIENDS_WITHOUT_PHOTO and
     * GET_FRIENDS_PENDING_WITHOUT_PHOTO.
     */
    public static String generateMessageFriends(String idPartner, String idUser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_FRIENDS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        return jsonObject.toString();
    }

    /**
     * Same two keys as generateMessageFriends, with GET_FRIENDS_PHOTO as Function.
     */
    public static String generateMessageGetFriendsPhotos(String idPartner, String idUser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_FRIENDS_PHOTO");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        return jsonObject.toString();
    }

    /**
     * Same two keys as generateMessageFriends, with GET_FRIENDS_PENDING as Function.
     */
    public static String generateMessageFriendsPending(String idPartner, String idUser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_FRIENDS_PENDING");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        return jsonObject.toString();
    }
    /**
     * Same two keys as generateMessageFriends, with GET_FRIENDS_WITHOUT_PHOTO as Function.
     */
    public static String generateMessageFriendsWithoutPhoto(String idPartner, String idUser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_FRIENDS_WITHOUT_PHOTO");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        return jsonObject.toString();
    }
    /**
     * Same two keys as generateMessageFriends, with GET_FRIENDS_PENDING_WITHOUT_PHOTO as Function.
     */
    public static String generateMessageFriendsPendingWithoutPhoto(String idPartner, String idUser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_FRIENDS_PENDING_WITHOUT_PHOTO");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        return jsonObject.toString();
    }
    /**
     * targetUid, the other user, is sent under TOKEN_FRIEND, while the caller's own id goes under
     * UID. Swapping the two Strings reverses who acts on whom. Accept and send include SITE_ID;
     * delete and remove do not.
     */
    public static String generateMessageAcceptFriendRequest(String idPartner, String targetUid, String idUser, String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "ACCEPT_FRIEND_REQUEST");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("TOKEN_FRIEND", targetUid);
        jsonObject.put("UID", idUser);
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }

    /**
     * Identical keys to the accept builder, with SEND_FRIEND_REQUEST as Function. The argument
     * order is partner, target, user, site.
     */
    public static String generateMessageSendFriendRequest(String idPartner, String targetUid, String idUser, String idSite) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SEND_FRIEND_REQUEST");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("TOKEN_FRIEND", targetUid);
        jsonObject.put("UID", idUser);
        jsonObject.put("SITE_ID", idSite);
        return jsonObject.toString();
    }

    /**
     * Like the send builder but without SITE_ID. It uses the same TOKEN_FRIEND and UID roles.
     */
    public static String generateMessageDeleteFriendRequest(String idPartner, String targetUid, String idUser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "DELETE_FRIEND_REQUEST");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("TOKEN_FRIEND", targetUid);
        jsonObject.put("UID", idUser);
        return jsonObject.toString();
    }

    /**
     * isVisible is a primitive boolean, so IS_VISIBLE is written as a JSON true or false literal,
     * not as a string.
     */
    public static String generateMessageSetVisible(String idPartner, String idUser, boolean isVisible) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SET_VISIBLE_FOR_FRIENDS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("IS_VISIBLE", isVisible);
        return jsonObject.toString();
    }
    /**
     * Same three keys as generateMessageDeleteFriendRequest, with REMOVE_FRIEND as Function.
     */
    public static String generateMessageRemoveFriend(String idPartner, String targetUid, String idUser) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "REMOVE_FRIEND");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("TOKEN_FRIEND", targetUid);
        jsonObject.put("UID", idUser);
        return jsonObject.toString();
    }
    /**
     * A site-only request with GET_EVENEMENT as Function.
     */
    public static String generateMessageGetEvents(String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_EVENEMENT");
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }
    /**
     * SAISON is put twice with the same value. The later put replaces the earlier one under the
     * same name, so the output holds a single SAISON entry next to SITE_ID.
     */
    public static String generateMessageGetInfoMap(String siteId, String season) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_MAP");
        jsonObject.put("SAISON", season);
        jsonObject.put("SITE_ID", siteId);
        // Because put overwrites by name, removing either SAISON line leaves the output unchanged
        // as long as the other stays.
        jsonObject.put("SAISON", season);
        return jsonObject.toString();
    }
    /**
     * Sends only SITE_ID with GET_POI_V2. generateMessageGetRandomPoi adds NBRE to the same site
     * key.
     */
    public static String generateMessageGetPointsRemarquables(String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_POI_V2");
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }
    /**
     * Sends four ids under PARTNER_ID, UID, SITE_ID and APP_ID. generateMessageGetMyPass below
     * sends the same four and differs only in Function.
     */
    public static String generateMessageCheckActivatedPass(String idPartner, String idUser, String siteId, String appsId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CHECK_ACTIVATED_PASS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("APP_ID", appsId);
        return jsonObject.toString();
    }
    /**
     * The same four keys as generateMessageCheckActivatedPass, with GET_MY_PASS as Function.
     */
    public static String generateMessageGetMyPass(String idPartner, String idUser, String siteId, String appsId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_MY_PASS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("APP_ID", appsId);
        return jsonObject.toString();
    }
    /**
     * Identifies the pass by ACTIVED_PASS alongside partner and user.
     * generateMessageCancelHolderRfid sends the same three keys.
     */
    public static String generateMessageResetPass(String idPartner, String idUser, String activedPass) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "RESET_PASS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("ACTIVED_PASS", activedPass);
        return jsonObject.toString();
    }
    /**
     * The same three keys as generateMessageResetPass, with CANCEL_HOLDER_RFID as Function.
     */
    public static String generateMessageCancelHolderRfid(String idPartner, String idUser, String activedPass) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CANCEL_HOLDER_RFID");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("ACTIVED_PASS", activedPass);
        return jsonObject.toString();
    }
    /**
     * Nine Strings map onto nine keys in signature order, apart from one rename: the parameter
     * named CUSTOMER_NUMBER is written under SUPPORT. CUSTOMER_NUMBER_HOLDER carries the separate
     * customerNumberHolder value.
     */
    public static String generateMessageSubscribePass(String idPartner, String idUser, String appId, String siteId, String activedPass, String passId, String CUSTOMER_NUMBER, String customerNumberHolder, String rfid_uid) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "ACTIVE_PASS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("APP_ID", appId);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("ACTIVED_PASS", activedPass);
        jsonObject.put("PASS_ID", passId);
        // SUPPORT receives the CUSTOMER_NUMBER argument. generateMessageChangeSupportPass uses the
        // same key for its customerNumber, so both requests carry that number under one name.
        jsonObject.put("SUPPORT", CUSTOMER_NUMBER);
        jsonObject.put("CUSTOMER_NUMBER_HOLDER", customerNumberHolder);
        jsonObject.put("RFID_UID", rfid_uid);
        return jsonObject.toString();
    }
    /**
     * siteId leads this signature, and customerNumber goes under SUPPORT with rfid_uid under
     * RFID_UID, matching the activation request's keys.
     */
    public static String generateMessageChangeSupportPass(String siteId, String idPartner, String idUser, String activedPass, String customerNumber, String rfid_uid) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CHANGE_SUPPORT_PASS");
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("ACTIVED_PASS", activedPass);
        jsonObject.put("SUPPORT", customerNumber);
        jsonObject.put("RFID_UID", rfid_uid);
        return jsonObject.toString();
    }
    /**
     * Sends site, partner, user and ACTIVED_PASS with CANCEL_ACTIVED_PASS. The site-first
     * parameter order matches generateMessageChangeSupportPass.
     */
    public static String generateMessageCancelActivedPass(String siteId, String idPartner, String idUser, String activedPass) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CANCEL_ACTIVED_PASS");
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("ACTIVED_PASS", activedPass);
        return jsonObject.toString();
    }
    /**
     * Checks an RFID value under RFID_UID with only partner and user ids, and no SITE_ID or
     * APP_ID.
     */
    public static String generateMessageCheckEnabledRfidPass(String idPartner, String idUser, String rfidUid) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CHECK_ENABLED_RFID_PASS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("RFID_UID", rfidUid);
        return jsonObject.toString();
    }
    /**
     * lastName precedes firstName in the signature, while the puts write FIRSTNAME first. Both are
     * Strings, so callers must follow the signature order. birthday is passed through as unparsed
     * text.
     */
    public static String generateMessageUpdateHolderWithoutAccount(String idPartner, String idUser, String activedPass, String lastName, String firstName, String birthday) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "UPDATE_HOLDER_WITHOUT_ACCOUNT");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("ACTIVED_PASS", activedPass);
        jsonObject.put("FIRSTNAME", firstName);
        jsonObject.put("LASTNAME", lastName);
        jsonObject.put("BIRTHDAY", birthday);
        return jsonObject.toString();
    }
    /**
     * Sends partner, user, app and site ids with GET_CATALOGUE_PASS. The parameter order is
     * partner, user, app, site.
     */
    public static String generateMessageGetCataloguePass(String idPartner, String idUser, String appId, String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_CATALOGUE_PASS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("APP_ID", appId);
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }
    /**
     * The numberPass argument is written under DATE. quantity travels as a String, so "2" is sent
     * as text, not as the number 2.
     */
    public static String generateMessageBuyPass(String idPartner, String idUser, String passId, String numberPass, String appId, String siteId, String quantity) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "BUY_PASS");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("PASS_ID", passId);
        // The DATE key takes numberPass, so whatever the caller stores in that parameter is what
        // the receiver reads as DATE.
        jsonObject.put("DATE", numberPass);
        jsonObject.put("APP_ID", appId);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("QUANTITY", quantity);
        return jsonObject.toString();
    }
    /**
     * Sends the email to check with partner and user ids, under the same EMAIL key the login
     * builder uses.
     */
    public static String generateMessageCheckEmail(String idPartner, String idUser, String email) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CHECK_EMAIL");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("EMAIL", email);
        return jsonObject.toString();
    }
    /**
     * CUSTOMER_NUMBER_HOLDER here takes the argument of the same name, the key
     * generateMessageSubscribePass fills from customerNumberHolder.
     */
    public static String generateMessageUpdateHolderWithAccount(String idPartner, String idUser, String appId, String activedPass, String CUSTOMER_NUMBER_HOLDER) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "UPDATE_HOLDER_WITH_ACCOUNT");
        jsonObject.put("PARTNER_ID", idPartner);
        jsonObject.put("UID", idUser);
        jsonObject.put("APP_ID", appId);
        jsonObject.put("ACTIVED_PASS", activedPass);
        jsonObject.put("CUSTOMER_NUMBER_HOLDER", CUSTOMER_NUMBER_HOLDER);
        return jsonObject.toString();
    }
    /**
     * A site-only request with GET_LINE_AND_STOPS as Function.
     */
    public static String generateMessageGetLineAndStops(String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_LINE_AND_STOPS");
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }
    /**
     * Function is UPDATEMAPBUSREALTIME, not a GET_ name. Only SITE_ID is sent, so the payload is
     * the same on every call for a given site.
     */
    public static String generateMessageGetNavetteRealtime(String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "UPDATEMAPBUSREALTIME");
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }
    /**
     * Sends the person's position as JSON numbers. A NaN or infinite coordinate makes put throw
     * JSONException before any text is returned.
     */
    public static String generateMessageGetNearestStopsFromPerson(String siteId, double latitude, double longitude) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_NEAREST_STOPS_FROM_PERSON");
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("LATITUDE", latitude);
        jsonObject.put("LONGITUDE", longitude);
        return jsonObject.toString();
    }
    /**
     * nombre is an int, so NBRE is a JSON number. No range check is made here, so 0 or a negative
     * count is sent as is.
     */
    public static String generateMessageGetRandomPoi(String siteId, int nombre) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_RANDOM_POI_V2");
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("NBRE", nombre);
        return jsonObject.toString();
    }

    /**
     * The read counterpart of generateMessageSetSkiPass, sending APP_ID, PARTNER_ID and UID
     * without FORFAIT.
     */
    public static String generateMessageGetForfait(String APP_ID, String partnerId, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_FORFAIT");
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        return jsonObject.toString();

    }

    /**
     * A site-only request with GET_MESSAGE_ALERTE as Function.
     */
    public static String generateMessageGetAlerte(String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_MESSAGE_ALERTE");
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }

    /**
     * A site-only request with GET_POSITION_ALTER_AERIAL as Function.
     */
    public static String generateMessageGetAlterAerial(String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_POSITION_ALTER_AERIAL");
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }

    /**
     * Sends the module name under MODULE with SITE_ID and APP_ID, and no UID or PARTNER_ID.
     */
    public static String generateMessageMonitoringModule(String siteId, String APP_ID, String module) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CLICK_TRACKING");
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("MODULE", module);
        return jsonObject.toString();
    }

    /**
     * A site-only request with GET_PISTES_AERIALS as Function.
     */
    public static String generateMessageGetPistesEtAerials(String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_PISTES_AERIALS");
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }

    /**
     * Carries only PARTNER_ID and UID, the same two keys as the friend-list builders, with
     * GET_PASSWORD as Function.
     */
    public static String generateMessageGetMotDePasse(String partnerId, String id) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_PASSWORD");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        return jsonObject.toString();
    }

    /**
     * titre and message are stored as free text. JSONObject escapes quotes and control characters
     * during toString, so a title containing a double quote or a newline still yields valid JSON.
     */
    public static String generateMessageSendNotifToOneUser(String siteId, String notifId, String titre, String message, String partnerId, String action) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SENDNOTIFICATION_ONE_USER");
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("NOTIF_ID", notifId);
        jsonObject.put("TITRE", titre);
        jsonObject.put("MESSAGE", message);
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("ACTION", action);
        return jsonObject.toString();
    }

    /**
     * Sends only SITE_ID with GET_PHOTO_CAMERA, a different Function from
     * generateMessageEmplacementCamera's GET_CAMERA_SITE.
     */
    public static String generateMessageGetZonesPhotoVideo(String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_PHOTO_CAMERA");
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }

    /**
     * Adds LANG to the partner, user, app and site ids. generateMessageGetOneArticle sends the
     * same keys plus ARTICLE_ID.
     */
    public static String generateMessageGetArticle(String partnerId, String id, String APP_ID, String siteId, String langue) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_MY_ARTICLE");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("LANG", langue);
        return jsonObject.toString();
    }

    /**
     * The park value is stored under PARK. generateMessageGetInfoMapPark sends the same four keys
     * with a different Function.
     */
    public static String generateMessageGetInfosAttractions(String partnerId, String id, String siteId, String park) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_ATTRACTION");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("PARK", park);
        return jsonObject.toString();
    }

    /**
     * The get, set and delete RFID association builders share PARTNER_ID, UID, APP_ID and SITE_ID.
     * Set and delete add the card id under ID_RFID.
     */
    public static String generateMessageGetAssociationRfid(String partnerId, String id, String APP_ID, String siteId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_ASSOCIATION_RFID");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("SITE_ID", siteId);
        return jsonObject.toString();
    }

    /**
     * The name is stored under PSEUDO, the same key generateMessageUpdateAccount uses for pseudo.
     * The card id goes under ID_RFID.
     */
    public static String generateMessageSetAssociationRfid(String partnerId, String id, String APP_ID, String siteId, String cardId, String name) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "SET_ASSOCIATION_RFID");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("ID_RFID", cardId);
        jsonObject.put("PSEUDO", name);
        return jsonObject.toString();
    }

    /**
     * Like the set builder but without PSEUDO, so only the card id identifies which association is
     * meant.
     */
    public static String generateMessageDeleteAssociationRfid(String partnerId, String id, String APP_ID, String siteId, String cardId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "DELETE_ASSOCIATION_RFID");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("ID_RFID", cardId);
        return jsonObject.toString();
    }

    /**
     * Same keys and argument order as generateMessageGetInfosAttractions, with GET_INFO_MAP_PARK
     * as Function.
     */
    public static String generateMessageGetInfoMapPark(String partnerId, String id, String siteId, String park) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_INFO_MAP_PARK");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("PARK", park);
        return jsonObject.toString();
    }

    /**
     * Sends PARTNER_ID, UID, APP_ID, SITE_ID, ARTICLE_ID and LANG. lang is the last parameter, as
     * langue is in generateMessageGetArticle.
     */
    public static String generateMessageGetOneArticle(String partnerId, String id, String APP_ID, String siteId, String articleId, String lang) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "GET_ONE_ARTICLE");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("ARTICLE_ID", articleId);
        jsonObject.put("LANG", lang);
        return jsonObject.toString();
    }

    /**
     * Keeps the article request's ids but replaces LANG with ITEM_ID. ARTICLE_ID and ITEM_ID are
     * both Strings, so their argument order has to match the signature.
     */
    public static String generateMessageConsumeOneItem(String partnerId, String id, String APP_ID, String siteId, String articleId, String itemId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Function", "CONSUME_ONE_ITEM");
        jsonObject.put("PARTNER_ID", partnerId);
        jsonObject.put("UID", id);
        jsonObject.put("APP_ID", APP_ID);
        jsonObject.put("SITE_ID", siteId);
        jsonObject.put("ARTICLE_ID", articleId);
        jsonObject.put("ITEM_ID", itemId);
        return jsonObject.toString();
    }
}
