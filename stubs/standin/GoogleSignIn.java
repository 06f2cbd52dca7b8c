/*
 * Stand-in for Google account choice and OAuth token (Play services' account picker and
 * GoogleAuthUtil): no Play services; the one account on this machine is chosen at once, and its
 * requests carry a token that the DriveServer stand-in accepts.
 */
package standin;

import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.UUID;

public class GoogleSignIn {
    public static final String ACCOUNT = "owner@localhost";

    public static String chooseAccount(Context context) {
        return ACCOUNT;
    }

    public static HttpRequestInitializer credential(Context context, String account) {
        final String token = account + "." + UUID.randomUUID();
        DriveServer.get().issue(token);
        return new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) {
                request.getHeaders().setAuthorization("Bearer " + token);
            }
        };
    }
}
