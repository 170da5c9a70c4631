/*
 * Checks how launching SplashActivity registers this device's installation. start() runs the
 * splash and reads the objectId kept in NCMB.local, and savedWithThisDevicesToken lists the
 * NCMB.installations keys whose deviceToken is this device's token. Between starts, the tests drop
 * the local objectId or the backend record, then require exactly one matching installation.
 */
package com.nifcloud.mbaas.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import bz.nadia.earthquake.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The splash registers this device for push; the backend here is the stand-in's store, which this
 * package can reach.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /** Starts the app and gives the objectId under which this device's installation is saved. */
    private static String start() {
        // setup() drives the activity through create, start and resume, so registration triggered
        // there has run before the objectId is read.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return NCMBInstallation.getCurrentInstallation().getObjectId();
    }

    private static List<String> savedWithThisDevicesToken() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : NCMB.installations.entrySet()) {
            // Assumes every saved record holds a deviceToken, since get on a record without one
            // gives null.
            if (entry.getValue().get("deviceToken").equals(NCMB.local.getString("deviceToken", null))) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    @Test
    public void firstStartSavesOneInstallationWithTheDevicesToken() {
        String objectId = start();
        assertNotNull(objectId);
        assertEquals(Collections.singletonList(objectId), savedWithThisDevicesToken());
        assertEquals(objectId, start());
        assertEquals(Collections.singletonList(objectId), savedWithThisDevicesToken());
    }

    @Test
    public void aNewInstallationWithATokenAlreadyStoredTakesTheStoredObjectId() {
        String objectId = start();
        // With the token still saved in the backend, a save without an objectId would fail with
        // DUPLICATE_VALUE, so the same objectId must come back.
        NCMB.local.edit().remove("objectId").commit();
        assertEquals(objectId, start());
        assertEquals(Collections.singletonList(objectId), savedWithThisDevicesToken());
    }

    @Test
    public void anInstallationRemovedFromTheBackendIsSavedAgainUnderANewObjectId() {
        String removed = start();
        // The local objectId now names no record, so an update under it would fail with
        // DATA_NOT_FOUND.
        NCMB.installations.remove(removed);
        String objectId = start();
        assertNotEquals(removed, objectId);
        assertEquals(Collections.singletonList(objectId), savedWithThisDevicesToken());
    }
}
