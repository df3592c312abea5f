/*
 * Foreground service that records the device's track: each location fix is added as a point to a
 * GPX file in a private gpx folder, and from time to time every file in that folder is uploaded
 * and a new file started. Between fixes it also sends a JSON position message at most every
 * timeLogRealTime seconds. onCreate registers the location listener, and onStartCommand reads the
 * user extras, posts the ongoing notification, uploads leftover files and opens the first GPX
 * file. The listener needs fileGpxCustomer and dateRefUpload from that step. Upload results come
 * back through OnServiceCompleted, which deletes a file once a response arrives, and socket
 * replies through OnSocketCompleted, which only logs them.
 */
package com.obrinia.walygator_aqualand_agen.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.obrinia.core.Utils;
import com.obrinia.core.callback.OnServiceCompleted;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.UploadFile;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivity;
import com.obrinia.walygator_aqualand_agen.domain.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class GPS_Service extends Service implements OnServiceCompleted, OnSocketCompleted {

    /**
     * Shared by the foreground notification and onDestroy, which deletes this channel on Android 8
     * and later.
     */
    private static final String CHANNEL_ID = "my_channel_id_01";
    private LocationManager locationManager;
    private LocationListener listener;
    private NotificationManager notificationManager;

    /**
     * Subfolder gpx of the private Obrinia directory; every file found here is uploaded, both at
     * start and at each rotation.
     */
    private File folderGpx;
    /**
     * Creation time of the current GPX file; the listener rotates once this is more than
     * timeUploadLog seconds old.
     */
    private Date dateRefUpload;
    /**
     * Time of the last real-time message, or of the service start before the first one.
     */
    private Date dateRefLogRealTime;
    /**
     * Copied from the start intent and null when absent. partnerId and uid feed file names,
     * uploads and messages, and all six are echoed into the notification's intent.
     */
    private String partnerId;
    private String uid;
    private String email;
    private String firstName;
    private String lastName;
    private String firebaseToken;

    /**
     * Refreshed from ConstantCore before each real-time message; generateMessage sends its
     * negation as ISPAUSE.
     */
    public static Boolean serviceMovieEnabled = ConstantCore.SKIMOVIE_ENABLED;

    /*OBRINIA LOG REAL TIME*/
    private Context context;
    /**
     * Starts empty and is never assigned in this class; each position message sends its current
     * value as YOUSTITISESSIONID.
     */
    public static String obriniaSessionId = "";
    /*END*/

    public GPS_Service() {}

    @Override
    @Nullable
    public IBinder onBind(Intent paramIntent) {
        Log.d("GPS_Service","onBind : " + paramIntent);
        // Returning null makes this a started-only service: clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        Log.d("GPS_Service","onStartCommand : " + intent);

        // Must run before the notification intent is built, because the PendingIntent carries
        // these fields back to HomeActivity. Missing extras leave the fields null, as does the
        // null intent of a restart by the system.
        if (intent != null)
            getInfosIntent(intent);

        // Create notification default intent.

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance keeps the ongoing notification silent. Creating a channel whose id
            // already exists changes nothing, so each start can repeat the call.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_LOW);
            // Create a notification and set the notification channel.
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        // Tapping the notification opens HomeActivity as a launcher entry, carrying the six user
        // extras this service received.
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("PARTNER_ID",partnerId);
        notificationIntent.putExtra("UID",uid);
        notificationIntent.putExtra("EMAIL",email);
        notificationIntent.putExtra("FIRSTNAME",firstName);
        notificationIntent.putExtra("LASTNAME",lastName);
        notificationIntent.putExtra("FIREBASE_TOKEN",firebaseToken);

        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and replaces its extras
        // with the newest values on each start.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(getResources().getString(R.string.app_name))
                .setOngoing(true)
                .setContentText("En service. Touchez pour ouvrir")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // With a fixed id, repeated starts update the same notification rather than adding one.
        // setOngoing stops the user from swiping it away.
        startForeground(12345678, builder.build());

        folderGpx = new File(getApplicationContext().getDir("Obrinia", Context.MODE_PRIVATE), "gpx");
        if(!folderGpx.exists()){
            Log.d("GPS_Service","folderGpx n'existe pas");
            folderGpx.mkdir();
        }else{
            Log.d("GPS_Service","folderGpx existe");
            // Leftover files from an earlier run are uploaded before createGpxFile runs, so the
            // new file is not part of this batch.
            for(int i = 0; i < folderGpx.listFiles().length; i++)
                uploadFile(folderGpx.listFiles()[i].getAbsolutePath());
        }

        // The first real-time message therefore waits for a fix arriving more than timeLogRealTime
        // seconds after start.
        dateRefLogRealTime = new Date();

        // Sets fileGpxCustomer and dateRefUpload, which the listener reads on every fix.
        createGpxFile();

        // The base implementation asks the system to restart a killed service with a null intent,
        // which the check above allows for.
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        context = getApplicationContext();
        Log.d("GPS_Service","onCreate" );
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d("GPS_Service","onCreate");
        listener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d("GPS_Service","onLocationChanged listenner : " + provider);
            }
            @Override
            public void onProviderEnabled(String provider) { }
            @Override
            public void onProviderDisabled(String provider) { }
            @Override
            public void onLocationChanged(Location location) {
                // The latest fix is shared through ConstantCore.LOCATION_USER and broadcast as
                // location_update, with longitude before latitude: a fix at latitude 48.85,
                // longitude 2.35 gives "2.35 48.85".
                ConstantCore.LOCATION_USER = location;
                Intent intent = new Intent("location_update");
                intent.putExtra("coordinates", location.getLongitude() + " " + location.getLatitude());
                sendBroadcast(intent);

                Log.d("GPS_Service",String.valueOf(location));

                // getSpeed is in m/s; times 3.6 gives km/h, and the cast truncates. So 2.5 m/s
                // becomes 9 and 2.9 m/s (10.44 km/h) becomes 10.
                int speed = (int) ((location.getSpeed() * 3.6));
                writePositionAndSpeedInGpx(fileGpxCustomer, location.getLatitude(), location.getLongitude(), speed);
                Log.d("GPX", "speed " + speed + " " + (location.getSpeed() * 3.6));
                // A file created at time t is rotated on the first fix after t + 900 000 ms. Every
                // file in the folder is uploaded, including the one just written, and a new file
                // replaces it.
                if (((dateRefUpload.getTime() + (Constant.timeUploadLog * 1000)) < (new Date()).getTime())){
                    Log.d("ObriniaClientLogs","uploadFile");
                    for(int i = 0; i < folderGpx.listFiles().length; i++) {
                        File fdelete = folderGpx.listFiles()[i];
                        uploadFile(fdelete.getAbsolutePath());
                    }
                    createGpxFile();
                }
                // The comparison is strict. With fixes exactly one second apart, a fix 5 s after
                // the last send does not trigger one, but the fix at 6 s does, and the reference
                // then moves to now.
                if (((dateRefLogRealTime.getTime() + (Constant.timeLogRealTime * 1000)) < (new Date()).getTime())) {
                    Log.d("logRealTime","update");
                    sendLogRealTime(location);
                    dateRefLogRealTime = new Date();
                }
            }
        };
        locationManager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // With enabledOnly false the chosen provider can be one that is switched off. If none
        // fits, provider is null, no updates are requested and the listener never runs.
        Criteria crit = new Criteria();
        crit.setAccuracy(Criteria.ACCURACY_FINE);
        crit.setSpeedRequired(true);
        crit.setAltitudeRequired(true);
        crit.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(crit, false);
        Log.d("GPS_Service", "provider : " + provider);
        Log.d("GPS_Service","requestLocationUpdates");
        // Fixes come at most every 1000 ms with no minimum distance. Since no looper is given,
        // they arrive on the main thread that runs onCreate.
        if(provider != null)
            locationManager.requestLocationUpdates(provider, 1000, 0, listener);
    }

    //this method is used to transfer files.
    public void uploadFile(String file){
        Log.d("GPS_Service","uploadFile");
        Log.d("GPS_Service uploadFile","uid : " + uid);
        // The service is passed as the OnServiceCompleted callback. Among empty strings, the path
        // is argument 2, partnerId 3, SITE_ID 7 and uid 8.
        new UploadFile(this, getApplicationContext()).execute("",file,partnerId,"","","", Constant.SITE_ID, uid,"","","","","");
    }

    @Override
    public void onDestroy() {
        Log.d("GPS_Service","onDestroy");
        super.onDestroy();
        if( locationManager != null){
            // Stops fixes, so the listener no longer writes to files once the service ends.
            locationManager.removeUpdates(listener);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.deleteNotificationChannel(CHANNEL_ID);
        // cancelAll removes every notification this app has posted, not just the foreground one.
        notificationManager.cancelAll();
    }

    /**
     * Writes a skeleton of nested gpx, trk and trkseg elements with no points and no XML
     * declaration; writePositionAndSpeedInGpx later parses it. The stream appends, so the file is
     * expected to be new and empty. Any failure is rethrown unchecked.
     */
    public static void initGpx(File fileGpxCustomer){
        XmlSerializer vXmlSerializer = Xml.newSerializer();
        StringWriter vWriter = new StringWriter();

        try {
            vXmlSerializer.setOutput(vWriter);
            vXmlSerializer.startTag("", "gpx");
            vXmlSerializer.startTag("", "trk");
            vXmlSerializer.startTag("", "trkseg");
            vXmlSerializer.endTag("", "trkseg");
            vXmlSerializer.endTag("", "trk");
            vXmlSerializer.endTag("", "gpx");
            vXmlSerializer.endDocument();

            try (FileOutputStream writer = new FileOutputStream(fileGpxCustomer, true)) {
                writer.write(vWriter.toString().getBytes());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each fix parses the whole file, adds one point and writes the whole document back, so the
     * cost grows with the number of points in the current file. Failures are only printed, so a
     * point can be lost while the service keeps running.
     */
    public void writePositionAndSpeedInGpx(File fileGpxCustomer, Double lat, Double lon, int speed){

        try {
            FileInputStream vFile = new FileInputStream(fileGpxCustomer);
            DocumentBuilderFactory vDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder vDocumentBuilder = vDocumentBuilderFactory.newDocumentBuilder();
            Document doc = vDocumentBuilder.parse(vFile);

            // Points go into the first trkseg found, the one initGpx wrote.
            Element vTagXmlTrkSeg = (Element) doc.getElementsByTagName("trkseg").item(0);

            Element vTagXmlTrkPt = doc.createElement("trkpt");
            vTagXmlTrkPt.setAttribute("lat", String.valueOf(lat));
            vTagXmlTrkPt.setAttribute("lon", String.valueOf(lon));
            vTagXmlTrkPt.setAttribute("speed", String.valueOf(speed));
            vTagXmlTrkSeg.appendChild(vTagXmlTrkPt);

            Calendar vCalendar = Calendar.getInstance();
            // Local time with no zone offset, to the second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String formattedDate = sdf.format(vCalendar.getTime());

            Element vTagXmlTime = doc.createElement("time");

            vTagXmlTime.setTextContent(formattedDate);
            vTagXmlTrkPt.appendChild(vTagXmlTime);

            TransformerFactory vTransformerFactory = TransformerFactory.newInstance();
            Transformer vTransformer = vTransformerFactory.newTransformer();
            DOMSource vDomSource = new DOMSource(doc);
            StreamResult vStreamResult = new StreamResult(fileGpxCustomer);
            // Writing to the same File replaces its previous content with the updated document.
            vTransformer.transform(vDomSource, vStreamResult);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file currently receiving fixes; createGpxFile replaces it at start and at each rotation.
     */
    private File fileGpxCustomer;
    public void createGpxFile(){
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        String date = sdf.format(new Date());
        // With partnerId 7 the name is 7_65_11_ followed by the ddMMyyyy_HHmmss stamp and .gpx. A
        // null partnerId appears as the text null.
        String fileName = partnerId + "_" + Constant.SITE_ID + "_" + Constant.APP_ID + "_" + date + ".gpx";
        Log.d("GPS_Service","fileName : " + fileName);
        fileGpxCustomer = new File(folderGpx, fileName);

        try {
            fileGpxCustomer.createNewFile();
            initGpx(fileGpxCustomer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reset after the try block, so the upload timer measures from this call even if creating
        // the file failed.
        dateRefUpload = new Date();
    }

    @Override
    public void OnServiceCompleted(String[] results) {

        // The code reads the response, a request code and the uploaded path in that order. A null
        // response keeps the file, so the next start or rotation uploads it again.
        String response = results[0];
        String codeRequest = results[1];
        String path = results[2];

        File fdelete = new File(path);

        if(response != null) {
            Log.d("ParcoursDetailUpload","success");
            Log.d("ParcoursDetailUpload",response);
            fdelete.delete();
        }else{
            Log.d("ParcoursDetailUpload","response nulle");
        }
    }

    private void getInfosIntent(Intent intent){
        // getStringExtra gives null for a missing key, so an absent extra clears the value from an
        // earlier start.
        uid = intent.getStringExtra("UID");
        email = intent.getStringExtra("EMAIL");
        partnerId = intent.getStringExtra("PARTNER_ID");
        firstName = intent.getStringExtra("FIRSTNAME");
        lastName = intent.getStringExtra("LASTNAME");
        firebaseToken = intent.getStringExtra("FIREBASE_TOKEN");

        Log.d("GPS_Service", "uid : " + uid);
        Log.d("GPS_Service", "email : " + email);
        Log.d("GPS_Service", "partnerId : " + partnerId);
        Log.d("GPS_Service", "firstName : " + firstName);
        Log.d("GPS_Service", "lastName : " + lastName);
        Log.d("GPS_Service", "firebaseToken present : " + (firebaseToken != null));

    }

    private void sendLogRealTime(Location _location){
        Log.d("GPS_Service","sendLogRealTime" + dateRefLogRealTime);

        // A change to ConstantCore.SKIMOVIE_ENABLED therefore shows in the next message's ISPAUSE.
        serviceMovieEnabled = ConstantCore.SKIMOVIE_ENABLED;

        String message = null;

        try {

            message = generateMessage("REALTIMETRACKER_POSITION", _location );
            Log.d("logRealTime","generateMessage");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ObriniaClient requestService = new ObriniaClient(GPS_Service.this, context);
        requestService.execute(message);
    }

    /**
     * Latitude and longitude go in as numbers, while altitude, accuracy, bearing and speed go in
     * as strings; SPEED is untruncated km/h, so 2.5 m/s gives "9.0". Putting a null value removes
     * the key, so a null partnerId leaves PARTNER_ID out. Errors are printed and the partly filled
     * object is still returned, so the declared JSONException never leaves this method.
     */
    public String generateMessage(String _function, Location _location) throws JSONException {
        JSONObject messageToSend = new JSONObject();

        try {
            messageToSend.put("Function",_function);
            messageToSend.put("PARTNER_ID",partnerId);
            messageToSend.put("YOUSTITISESSIONID",obriniaSessionId);
            messageToSend.put("LATITUDE",_location.getLatitude());
            messageToSend.put("LONGITUDE",_location.getLongitude());
            messageToSend.put("ALTITUDE",String.valueOf(_location.getAltitude()));
            messageToSend.put("ACCURACY",String.valueOf(_location.getAccuracy()));
            messageToSend.put("SPEED",String.valueOf(_location.getSpeed() * 3.6));
            messageToSend.put("BEARING",String.valueOf(_location.getBearing()));
            messageToSend.put("SITE_ID",Constant.SITE_ID);
            messageToSend.put("BATTERYLEVEL",Utils.batteryLevel(getApplicationContext()));
            messageToSend.put("CUSTOMER_TYPE","1");
            messageToSend.put("NBRSAT","0");

            messageToSend.put("ISPAUSE", (serviceMovieEnabled == false));

            messageToSend.put("APP_ID",Constant.APP_ID );

            // Six fraction digits are microseconds; SimpleDateFormat knows only milliseconds, so
            // 123 ms gives "123000".
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss.SSS'000'");
            messageToSend.put("TIMESTAMP", df.format(new Date()));

        }catch(Exception e){
            e.printStackTrace();
        }
        return messageToSend.toString();
    }

    @Override
    public void OnSocketCompleted(String _socketResult) { 
        // Null replies are ignored. A REALTIMETRACKER_POSITION reply is logged as such, and any
        // other function is logged when STATUS is true. Bad JSON or a missing key ends in a
        // printed JSONException.
        if (_socketResult != null) {

            JSONObject jObj = null;
            try {
                jObj = new JSONObject(_socketResult);
                String function;

                Log.d("logRealTime",_socketResult);
                function = jObj.getString("Function");
                Log.d("logRealTime","function : " + function);

                if(function.equals("REALTIMETRACKER_POSITION")){
                    Log.d("logRealTime","Je suis dans la fonction " + function);
                }else{
                    if (jObj.getBoolean("STATUS")){
                        Log.d("logRealTime","statut " + jObj.getBoolean("STATUS"));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
