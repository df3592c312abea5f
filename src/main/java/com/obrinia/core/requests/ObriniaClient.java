/*
 * Sends one JSON string as a POST to ConstantCore.API_HOST on a background thread and hands the
 * raw reply text, or null, to an OnSocketCompleted callback on the main thread. Each instance is
 * an AsyncTask, so it runs one request, and callers create a new one per send.
 */
package com.obrinia.core.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ObriniaClient extends AsyncTask<String, Void, String> {

    private OnSocketCompleted mCallback = null;
    Context mContext;

    public ObriniaClient(OnSocketCompleted mCallback,Context context) {
        this.mCallback = mCallback;
        this.mContext = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        // Read when the task runs, not when it is built, so API_HOST must be set before execute()
        // is called.
        String url = ConstantCore.API_HOST;
        Log.d("YstClient","params[0]"+strings[0]);
        RequestBody body = RequestBody.create(JSON, strings[0]);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        String responseSocket = null;
        try {
            Response response = client.newCall(request).execute();
            // A failed HTTP status is only logged, and the body is still read below, so the
            // callback also receives error-page bodies.
            if(response.isSuccessful())
                Log.d("connexionObrinia","isSuccessful");
            responseSocket =response.body().string();
            // Replies may carry passwords and account ids, so only their length is logged
            Log.d("connexionObriniaTest","response : " + responseSocket.length() + " chars");
        } catch (IOException e) {
            Log.d("connexionObrinia",e.getMessage());
        }
        // Null when the call threw an IOException, otherwise the body text, whatever the HTTP
        // status.
        return responseSocket;
    }

    @Override
    protected void onPostExecute(String reponse) {
        super.onPostExecute(reponse);
        Log.d("YstClient", "Reponse:" + (reponse != null ? "received" : "none"));
            // Runs on the main thread, so the callback may touch views, but it must handle a null
            // reply.
            mCallback.OnSocketCompleted(reponse);
    }

}
