// Stand-in for the NIFCLOUD mobile backend SDK (com.nifcloud.mbaas.core), which no registry serves,
// and for its cloud backend: an in-process store of installations. Only what the app calls.
package com.nifcloud.mbaas.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class NCMB {

    /** The backend: the saved installations' fields by objectId. */
    static final Map<String, Map<String, String>> installations = new LinkedHashMap<>();

    /** This device's own record of its installation and push token. */
    static SharedPreferences local;

    public static void initialize(Context context, String applicationKey, String clientKey) {
        local = context.getSharedPreferences("ncmb_installation", Context.MODE_PRIVATE);
        if (!local.contains("deviceToken")) {
            // made once per install, as the push service would
            local.edit().putString("deviceToken", UUID.randomUUID().toString()).commit();
        }
    }
}
