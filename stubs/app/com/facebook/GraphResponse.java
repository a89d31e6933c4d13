/*
 * Stand-in for the Facebook SDK class com.facebook.GraphResponse: the answer of a GraphRequest
 * (its JSON object, or the error that kept it from being answered).
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : jsonObject) + "}";
    }
}
