package bz.nadia.earthquake.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    // Shared with the servers; stays a placeholder like the other credentials.
    private static final String AUTH_KEY_SECRET = "YOUR_AUTH_KEY_SECRET";

    /**
     * The key that the servers check against the request_date header: a hex SHA-256 digest of the
     * 14-digit date followed by the secret.
     */
    public static String getAuthKey(String date) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((date + AUTH_KEY_SECRET).getBytes(StandardCharsets.UTF_8));
            StringBuilder key = new StringBuilder();
            for (byte b : hash) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens the uri outside the app.
     */
    public static void onTapOutsideLink(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
