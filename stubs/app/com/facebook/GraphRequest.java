/*
 * Stand-in for the Facebook SDK class com.facebook.GraphRequest (only the "me" request). The
 * "me" profile is the identity the settings give: system properties facebook.id, facebook.name,
 * facebook.email; picture.data.url is derived from the id under the image host setting
 * smarthome.images ("<images>/facebook/<id>/picture"). Fields are those asked for in "fields".
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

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

    /** Answers the request; the callback runs on the main thread, as with the real SDK. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                String error;
                try {
                    error = null;
                    object = me();
                } catch (Exception e) {
                    error = e.getMessage();
                }
                if (object == null && error == null) {
                    error = "no identity is signed in";
                }
                callback.onCompleted(object, new GraphResponse(object, error));
            }
        });
    }

    private JSONObject me() throws JSONException {
        if (accessToken == null) {
            throw new FacebookException("An active access token must be used to query information about the current user.");
        }
        String id = accessToken.getUserId();
        if (id == null || id.length() == 0) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject object = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim().split("[.{]")[0];
            if (name.equals("id")) {
                object.put("id", id);
            } else if (name.equals("name")) {
                object.put("name", System.getProperty("facebook.name", ""));
            } else if (name.equals("email") && System.getProperty("facebook.email") != null) {
                object.put("email", System.getProperty("facebook.email"));
            } else if (name.equals("picture")) {
                String url = System.getProperty("smarthome.images", "http://iot-backend.example") + "/facebook/" + id + "/picture";
                object.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
            }
        }
        return object;
    }
}
