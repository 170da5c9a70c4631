// Stand-in for the NIFCLOUD mobile backend SDK (com.nifcloud.mbaas.core), which no registry serves,
// and for its cloud backend: an in-process store of installations. Only what the app calls.
package com.nifcloud.mbaas.core;

public interface TokenCallback {
    void done(String deviceToken, NCMBException e);
}
