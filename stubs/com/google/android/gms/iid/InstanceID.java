/*
 * Stand-in for Play services' InstanceID; a push service is not rebuilt here. getInstance(Context)
 * gives the instance, whose id is made once on the device and kept; getToken(authorizedEntity,
 * scope) gives the registration token: the same for the same instance, sender and scope.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        SharedPreferences store = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return UUID.nameUUIDFromBytes((id + ":" + authorizedEntity + ":" + scope).getBytes("UTF-8")).toString();
    }
}
