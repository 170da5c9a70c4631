// Stand-in for the NIFCLOUD mobile backend SDK (com.nifcloud.mbaas.core), which no registry serves,
// and for its cloud backend: an in-process store of installations. Only what the app calls.
package com.nifcloud.mbaas.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NCMBInstallation {

    String objectId;
    private final Map<String, String> fields = new HashMap<>();

    NCMBInstallation(String deviceToken) {
        fields.put("deviceToken", deviceToken);
    }

    /** This device's installation, with the objectId under which it was last saved, if any. */
    public static NCMBInstallation getCurrentInstallation() {
        NCMBInstallation installation = new NCMBInstallation(NCMB.local.getString("deviceToken", null));
        installation.objectId = NCMB.local.getString("objectId", null);
        return installation;
    }

    public static NCMBQuery<NCMBInstallation> getQuery() {
        return new NCMBQuery<>();
    }

    public void getDeviceTokenInBackground(TokenCallback callback) {
        callback.done(fields.get("deviceToken"), null);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void remove(String key) throws NCMBException {
        fields.remove(key);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Creates the installation when it has no objectId, else updates the one saved under it. A
     * device token already saved under another objectId fails with DUPLICATE_VALUE, an objectId
     * that the backend no longer has with DATA_NOT_FOUND.
     */
    public void saveInBackground(DoneCallback callback) {
        NCMBException error = null;
        String token = fields.get("deviceToken");
        for (Map.Entry<String, Map<String, String>> entry : NCMB.installations.entrySet()) {
            if (!entry.getKey().equals(objectId) && token.equals(entry.getValue().get("deviceToken"))) {
                error = new NCMBException(NCMBException.DUPLICATE_VALUE, "deviceToken is duplicated.");
            }
        }
        if (error == null && objectId != null && !NCMB.installations.containsKey(objectId)) {
            error = new NCMBException(NCMBException.DATA_NOT_FOUND, "No such installation: " + objectId);
        }
        if (error == null) {
            if (objectId == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            }
            NCMB.installations.put(objectId, new HashMap<>(fields));
            NCMB.local.edit().putString("objectId", objectId).commit();
        }
        if (callback != null) {
            callback.done(error);
        }
    }
}
