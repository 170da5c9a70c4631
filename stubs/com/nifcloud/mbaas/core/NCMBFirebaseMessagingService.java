// Stand-in for the NIFCLOUD mobile backend SDK (com.nifcloud.mbaas.core), which no registry serves,
// and for its cloud backend: an in-process store of installations. Only what the app calls.
// A plain Service standing in for the push receiver base class.
package com.nifcloud.mbaas.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NCMBFirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
