// Stand-in for Google Cloud Messaging (Google Play services): no GCM server here, so a
// registration id is made on this machine, one per sender list and install, and kept in
// SharedPreferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String TAG = "GoogleCloudMessaging";
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Never fails here: the id is a random UUID stored per joined sender list, unlike GCM, which
     * asks its server and throws IOException on failure.
     */
    public synchronized String register(String... senderIds) throws IOException {
        String senders = TextUtils.join(",", senderIds);
        SharedPreferences pref = context.getSharedPreferences("gcm-stand-in", Context.MODE_PRIVATE);
        String id = pref.getString(senders, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString(senders, id).apply();
        }
        Log.d(TAG, "register " + senders + " -> " + id);
        return id;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
