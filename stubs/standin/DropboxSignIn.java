/*
 * Stand-in for Dropbox sign-in (the OAuth flow in a browser): no browser and no account; it hands
 * over an access token for the app key at once, which the DropboxServer stand-in accepts.
 */
package standin;

import android.content.Context;

import java.util.UUID;

public class DropboxSignIn {

    public static String accessToken(Context context, String appKey) {
        String token = appKey + "." + UUID.randomUUID();
        DropboxServer.get().issue(token);
        return token;
    }
}
