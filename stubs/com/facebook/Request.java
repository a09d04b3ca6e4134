/*
 * Stand-in for the Facebook SDK 3 Graph request (a sign-in service that can't be reached here).
 * executeAsync completes on the main thread through the callback: a post from a session without
 * publish permission fails, a message already posted fails with error code 506 (duplicate), any
 * other post succeeds and is kept.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.HashSet;
import java.util.Set;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    private static final Set<String> POSTED = new HashSet<String>();

    private final Session session;
    private final Bundle parameters = new Bundle();
    private final Callback callback;

    private Request(Session session, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        Request request = new Request(session, callback);
        request.parameters.putString("message", message);
        return request;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Request request = new Request(session, callback);
        request.parameters.putParcelable("picture", image);
        return request;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Response response;
                String message = parameters.getString("message");
                if (session == null || !session.getPermissions().contains("publish_stream")) {
                    response = new Response(null, new FacebookRequestError(200));
                } else if (message != null && !POSTED.add(message)) {
                    response = new Response(null, new FacebookRequestError(506));
                } else {
                    response = new Response(new GraphObject() {
                    }, null);
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
