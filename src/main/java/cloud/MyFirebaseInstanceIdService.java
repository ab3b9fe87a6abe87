/*
 * Registers the device with a backend when Firebase issues a new instance-ID token, then uploads
 * that token. On refresh, the wlan0 hardware address is read into API_APP_MAC and posted to the
 * register path. A successful response stores the returned token in the static USER_TOKEN, after
 * which sendFCM posts the Firebase token with USER_TOKEN as a query parameter. If registration
 * fails because the mac is already taken, the same request is repeated against the login path.
 * getMacAddress must run before getUserToken, because the request body is built from API_APP_MAC.
 */
package cloud;

import static android.content.ContentValues.TAG;

import android.net.Uri;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import selbenia.mware.io.network.JSONObjectRequest;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    /**
     * Set from the token field of a register or login response and read by sendFCM as the token
     * query parameter; being static, it is shared by all instances in the process.
     */
    public static String USER_TOKEN;
    /**
     * Colon-separated hex address of the wlan0 interface, filled by getMacAddress; it stays null
     * when no such interface is found or reading it throws.
     */
    private String API_APP_MAC;

    private final String API_URL_SCHEME = "https";
    /**
     * Passed to encodedAuthority, so host and port are taken as already encoded.
     */
    private final String API_URL_AUTHORITY = "api.server.example:881";
    private final String API_URL_PATH = "api";
    private final String API_REGISTER_PATH = "register";
    private final String API_LOGIN_PATH = "login";
    private final String API_SEND_FCM_PATH = "add_fcm_token";
    private final String CERT_URL = "https://api.server.example/server.crt";
    private String API_TOKEN_QUERY = "token";

    @Override
    public void onTokenRefresh() {
        // The token is read back from FirebaseInstanceId rather than passed in; a null token skips
        // registration entirely.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token){
        if(token != null){
            getMacAddress();
            getUserToken(API_REGISTER_PATH);
        }
    }

    private void getUserToken(String subPath) {
        // For example, subPath register produces a URL ending in api/register; appendPath encodes
        // each segment.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(subPath);
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("mac",API_APP_MAC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =builder.build().toString();
        // The request is handled through callbacks, so sendFCM runs only after a register or login
        // response arrives.
        new JSONObjectRequest(this, "POST", url, new JSONObjectRequest.Response() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // If the response has no token string, the JSONException is only printed and
                    // USER_TOKEN keeps its earlier value, yet sendFCM still runs.
                    USER_TOKEN = response.getString("token");
                    Log.i("TOK",response.getString("token"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendFCM();
            }

            @Override
            public void onError(String message) {
                // An already registered mac falls back to the login path with the same body; any
                // other error ends the chain without further action.
                if (message.contains("The mac has already been taken")){
                    getUserToken(API_LOGIN_PATH);
                }
            }
        },jsonRoot,CERT_URL,null,null);
    }

    private void sendFCM() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_SEND_FCM_PATH)
                .appendQueryParameter(API_TOKEN_QUERY,USER_TOKEN);
        String url =builder.build().toString();
        JSONObject jsonRoot = new JSONObject();
        try {
            jsonRoot.put("fcm_token",FirebaseInstanceId.getInstance().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JSONObjectRequest(this, "POST", url, new JSONObjectRequest.Response() {
            @Override
            public void onResponse(JSONObject response) {
            }
            @Override
            public void onError(String message) {
                // A token already taken counts as done, while a missing-field error repeats the
                // whole post, reading the Firebase token again.
                if (message.contains("The fcm token has already been taken")){
                    // already sent
                }else if (message.contains("The fcm token field is required")){
                    sendFCM();
                }
            }
        },jsonRoot,CERT_URL,null,null);
    }

    private void getMacAddress(){
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, compared case-insensitively, is read; all others
                // are skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                StringBuilder macAddress = new StringBuilder();
                for (int i = 0; i < macBytes.length; i++) {
                    // Each byte prints as two uppercase hex digits with a colon between bytes, so
                    // six bytes give 17 characters such as 0A:1B:2C:3D:4E:5F.
                    macAddress.append(String.format("%02X%s", macBytes[i], (i < macBytes.length - 1) ? ":" : ""));
                }
                // Assigned inside the loop, so if several names matched, the last one read wins.
                API_APP_MAC = macAddress.toString();
            }
        } catch (Exception ex) {
        }
    }
}
