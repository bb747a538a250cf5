/*
 * Gives the expansion-file downloader its licensing public key from the base64_key string
 * resource, the fixed SALT array, and this service's own class name as the alarm receiver class.
 */
package com.calvolia.soundforest.service;

import com.calvolia.soundforest.lite.R;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService {
    // Salt used to obfuscate the licensing data
    public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6,
            7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };

    @Override
    public String getPublicKey() {
        return getApplicationContext().getString(R.string.base64_key);
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ObbDownloaderService.class.getName();
    }
}
