/*
 * Push message service that adds no members and uses the NCMB Firebase messaging behaviour
 * unchanged.
 */
package bz.nadia.earthquake.service;

import com.nifcloud.mbaas.core.NCMBFirebaseMessagingService;

public class CustomGcmListenerService extends NCMBFirebaseMessagingService {
}
