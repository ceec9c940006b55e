/*
 * Stand-in for Play services' instance id, called by its shortened name "a"; a push service is
 * not rebuilt here. a(Context) gives the instance, whose id is made once on the device and kept;
 * a(senderId) gives the registration token: the same for the same instance and sender.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class a {

    private final String id;

    private a(String id) {
        this.id = id;
    }

    public static a a(Context context) {
        SharedPreferences store = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).commit();
        }
        return new a(id);
    }

    public String a(String senderId) throws IOException {
        if (senderId == null || senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return UUID.nameUUIDFromBytes((id + ":" + senderId).getBytes("UTF-8")).toString();
    }
}
