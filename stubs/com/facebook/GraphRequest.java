// Stand-in for the Facebook SDK (GraphRequest) so that the app runs without the real service.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "me" request, answered from the profile held by the access token: id, first_name,
 * last_name and email, or only the ones named in the "fields" parameter. The callback runs on the
 * main thread, after the caller's code, as the real request's does.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                String fields = parameters.getString("fields");
                try {
                    for (String field : fields.split(",")) {
                        switch (field.trim()) {
                            case "id": object.put("id", accessToken.userId); break;
                            case "first_name": object.put("first_name", accessToken.firstName); break;
                            case "last_name": object.put("last_name", accessToken.lastName); break;
                            case "email": object.put("email", accessToken.email); break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }
}
