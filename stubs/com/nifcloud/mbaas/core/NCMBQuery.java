// Stand-in for the NIFCLOUD mobile backend SDK (com.nifcloud.mbaas.core), which no registry serves,
// and for its cloud backend: an in-process store of installations. Only what the app calls.
package com.nifcloud.mbaas.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCMBQuery<T> {

    private final Map<String, String> conditions = new HashMap<>();

    NCMBQuery() {
    }

    public void whereEqualTo(String key, String value) {
        conditions.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public void findInBackground(FindCallback<T> callback) {
        List<T> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : NCMB.installations.entrySet()) {
            if (entry.getValue().entrySet().containsAll(conditions.entrySet())) {
                NCMBInstallation installation = new NCMBInstallation(entry.getValue().get("deviceToken"));
                installation.objectId = entry.getKey();
                found.add((T) installation);
            }
        }
        callback.done(found, null);
    }
}
