// Stand-in for the Facebook SDK's GraphRequest (plain: Facebook's Graph API is not reached; no
// network). It answers from the stand-in's own Facebook side (see TestUser), through the main
// looper as the real request calls back: "me" with the signed-in test user's token (the
// request's AccessToken, or an access_token parameter) gives that user's id and name; any other
// token, or any other path, gives an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        String token = parameters.getString("access_token");
        if (token == null && accessToken != null) {
            token = accessToken.getToken();
        }
        String path = graphPath == null ? "" : graphPath.replaceFirst("^/", "");
        if (!"me".equals(path)) {
            return new GraphResponse(null, new FacebookRequestError("Unknown path components: /" + path));
        }
        TestUser user = TestUser.current();
        if (token == null || user == null || !token.equals(user.getToken())) {
            return new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token."));
        }
        try {
            JSONObject me = new JSONObject();
            me.put("id", user.getUserId());
            me.put("name", user.getName());
            return new GraphResponse(me, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
