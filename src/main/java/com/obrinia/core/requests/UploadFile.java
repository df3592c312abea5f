/*
 * Uploads one GPX or MP4 file as a multipart POST to ConstantCore.API_HOST_UPLOAD, with a JSON
 * part describing the route, point and timing. The background step picks the server function from
 * the file extension, sends the request and checks the reply's STATUS flag. The three-element
 * result array goes to an OnServiceCompleted callback on the main thread. Every outcome keeps the
 * caller's object type and file path in the array, so the receiver can tell which upload finished.
 */
package com.obrinia.core.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrinia.core.callback.OnServiceCompleted;
import com.obrinia.core.domain.ConstantCore;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFile extends AsyncTask<String, Void, String[]> {

    public OnServiceCompleted callback = null;
    Context context;

    public UploadFile(OnServiceCompleted mCallback,Context context) {
        this.callback = mCallback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }



    @Override
    protected String[] doInBackground(String... strings) {
        OkHttpClient client = new OkHttpClient();
        String typeObject = strings[0];
        String pathFile = strings[1];
        String partnerId = strings[2];
        String sessionId = strings[3];
        String typeSouscription = strings[4];
        String idParcours = strings[5];
        String siteId = strings[6];
        String uid = strings[7];
        String idPoi = strings[8];
        String timestampStart = strings[9];
        String timestampEnd = strings[10];
        String duration = strings[11];
        String nbCheckedPoi = strings[12];
        Log.d("ParcoursDetailUpload","idObject : "+typeObject);
        Log.d("ParcoursDetailUpload","pathFile : "+pathFile);
        Log.d("ParcoursDetailUpload","partnerId : "+partnerId);
        Log.d("ParcoursDetailUpload","obriniaSessionId : "+sessionId);
        Log.d("ParcoursDetailUpload","souscriptionType : "+typeSouscription);
        Log.d("ParcoursDetailUpload","idParcours : "+idParcours);
        Log.d("ParcoursDetailUpload","siteIdParcours : "+siteId);
        Log.d("ParcoursDetailUpload","uid : "+uid);
        Log.d("ParcoursDetailUpload","objectUploadIdPoi : "+idPoi);
        Log.d("ParcoursDetailUpload","objectUploadTimestampStart : "+timestampStart);
        Log.d("ParcoursDetailUpload","objectUploadTimestampStop : "+timestampEnd);
        Log.d("ParcoursDetailUpload","objectUploadDuration : "+duration);
        Log.d("ParcoursDetailUpload","nbPoisChecked : "+nbCheckedPoi);

        File fileUpload = new File(pathFile);
        // Takes the text after the last dot, so "/data/track.gpx" gives "gpx"; a path with no dot
        // gives lastIndexOf -1, and the whole path becomes ext.
        String ext = pathFile.substring(pathFile.lastIndexOf('.') + 1);
        Log.d("ParcoursDetailUpload","ext : "+ext);

        String functionName = "";

        // The comparisons are case-sensitive, so "GPX" or "MP4" match no branch. Any other
        // extension leaves functionName as an empty string, and the request is still sent. A GPX
        // file with an empty idParcours goes to the position-update function instead of the route
        // upload.
        if(ext.equals("gpx") && !idParcours.isEmpty()){
            functionName ="UPLOAD_GPX";
        }else if(ext.equals("gpx") && idParcours.isEmpty()){
            functionName ="UPLOAD_UPDATE_POSITION_GPX";
        }else if(ext.equals("mp4")){
            functionName = "UPLOAD_MP4_PARCOURS";
        }

        JSONObject jsonParamsUpload =  new JSONObject();
        try {
            jsonParamsUpload.put("Function",functionName);
            jsonParamsUpload.put("PARTNER_ID", partnerId);
            jsonParamsUpload.put("YOUSTITISESSIONID", sessionId);
            // Sent as the fixed value "Parcours"; the typeSouscription argument only appears in
            // the log above.
            jsonParamsUpload.put("SOUSCRIPTION_TYPE", "Parcours");
            jsonParamsUpload.put("IDPARCOURS", idParcours);
            jsonParamsUpload.put("SITE_ID", siteId);
            jsonParamsUpload.put("UID", uid);
            jsonParamsUpload.put("POI_ID", idPoi);
            jsonParamsUpload.put("TIME_STAMP_START", timestampStart);
            jsonParamsUpload.put("TIME_STAMP_END", timestampEnd);
            jsonParamsUpload.put("DURATION", duration);
            jsonParamsUpload.put("PROGRESSION", nbCheckedPoi);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ParcoursDetailUpload",jsonParamsUpload.toString());
        URL url_upload = null;
        try {
            // If the host string is malformed, the exception is printed and url_upload stays null.
            url_upload= new URL(ConstantCore.API_HOST_UPLOAD);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        Log.d("ParcoursDetailUpload","file.getName() : " +fileUpload.getName());
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileUpload.getName(),
                        RequestBody.create(MediaType.parse("text/*"), fileUpload))
                .addFormDataPart("json", jsonParamsUpload.toString())
                .build();

        try {
            Request request = new Request.Builder()
                    .url(url_upload)
                    .post(requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            // Success needs both a successful HTTP status and a JSON reply whose "STATUS" key is
            // true. A true HTTP status with STATUS false, or with a reply that is not JSON, falls
            // through to the null result.
            if (response.isSuccessful()) {
                String reponse = response.body().string();
                Log.d("ParcoursDetailUpload", "reponse : " +reponse);
                try {
                    JSONObject jsonResponseSocketUpload = new JSONObject(reponse);
                    Log.d("ParcoursDetailActivity ", "OnSocketCompleted : "+jsonParamsUpload.toString());
                    Boolean status = jsonResponseSocketUpload.getBoolean("STATUS");
                    Log.d("ParcoursDetailActivity ", "status : " +status);
                    if(status){
                        // The first element is the raw reply; the second and third repeat the
                        // caller's object type and path.
                        return new String[]{reponse,typeObject,pathFile} ;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("ParcoursDetailActivity", "OnSocketCompleted : Echec download");
                }
            } else {
                Log.d("ParcoursDetailUpload", "reponse : " +response.message());
                response.close();
            }
        } catch (IOException ioe) {
            Log.d("ParcoursDetailUpload", "erreur : " + ioe.getMessage());
        }
        // The failure result: a null first element marks a failed upload, while the type and path
        // stay filled in.
        return new String[] {null,typeObject,pathFile};
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        // Delivered on the main thread.
        callback.OnServiceCompleted(result);
    }
}
