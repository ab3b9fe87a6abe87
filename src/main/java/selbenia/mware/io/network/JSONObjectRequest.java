/*
 * Holds the settings and the outcome of one JSON HTTP request, and starts that request as soon as
 * it is built. Each constructor stores the method, URL, callback, body and, optionally,
 * certificate settings, and only then creates a Request. That Request reads these values through
 * the getters on a background thread. It writes the status code and body text back through
 * setResponseCode and setResult before it calls the Response callback.
 */
package selbenia.mware.io.network;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectRequest {

    /**
     * Callback run by Request on the main thread. onResponse gets the body parsed as a JSONObject
     * for 2xx codes. onError gets the raw body text for 4xx and 5xx codes, and the fixed message
     * "conection error" for any other code.
     */
    public interface Response {
        void onResponse(JSONObject response) throws JSONException;

        void onError(String error);
    }

    private String requestMethod;
    private String mUrl;
    private Response mResponse;
    private JSONObject postData;

    private String mCertURL;
    private String certUName;
    private String certPass;
    /**
     * Stays 0 until Request stores a status, so a request that fails before getting one reaches
     * the callback's "other" branch.
     */
    private int responseCode;
    /**
     * Body text with each line ending in a newline, as built by Request; null until it is set.
     */
    private String result;

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getmCertURL() {
        return mCertURL;
    }

    public String getCertUName() {
        return certUName;
    }

    public String getCertPass() {
        return certPass;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResult() {
        return result;
    }

    /**
     * Leaves the three certificate fields null; Request reads them only when the URL scheme is
     * https.
     */
    public JSONObjectRequest(Context context , String requestMethod, String mUrl, Response mResponse, JSONObject postData){
        this.requestMethod = requestMethod;
        this.mUrl = mUrl;
        this.mResponse = mResponse;
        this.postData = postData;
        // The parsed Uri only decides between the http and https paths; the connection itself is
        // opened from the mUrl string.
        new Request( context, Uri.parse(mUrl), this);
    }

    /**
     * For https URLs, Request fetches the certificate from mCertURL before the main request. It
     * sets certUName and certPass as default credentials only when both are non-null.
     */
    public JSONObjectRequest(Context context , String requestMethod, String mUrl, Response mResponse, JSONObject postData,
                             String mCertURL,String certUName,String certPass){
        this.requestMethod = requestMethod;
        this.mUrl = mUrl;
        this.mResponse = mResponse;
        this.postData = postData;
        this.mCertURL=mCertURL;
        this.certUName=certUName;
        this.certPass=certPass;
        new Request( context, Uri.parse(mUrl), this);
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public Response getmResponse() {
        return mResponse;
    }

    public void setmResponse(Response mResponse) {
        this.mResponse = mResponse;
    }

    public JSONObject getPostData() { return postData; }

    public void setPostData(JSONObject postData) { this.postData = postData; }

}
