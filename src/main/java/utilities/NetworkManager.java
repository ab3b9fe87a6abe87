package utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selbenia.mware.io.flex.R;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selbenia.mware.io.network.JSONObjectRequest;

/**
 * This class is responsible for communication between app and API server
 * it does JSON stuffs as well
 * The constructors read the MacAddress of the device and, where needed, the API variables
 */
public class NetworkManager {

    /*
     * Interface to hold register/login state
     * mContext should cast to this interface to avoid exceptions
     */
    public interface onRegisterCompleted{
        void setOnRegisterCompleted(boolean registered, String message);
    }

    /*
     * Interface to hold get request state
     * mContext should cast to this interface to avoid exceptions
     */
    public interface onRequestFinish{
        void setOnRequestFinish(ArrayList list);
    }

    /*
     * Interface to establish view state change
     */
    public interface onStateChanged{
        void setOnStateChanged(String state);
    }

    /*
     * Interface to report that the server can't be reached
     * because there is no internet connection
     * */
    public interface onConnectionFail{
        void setOnConnectionFail();
    }

    /**
     * Interface to deliver the movie feed from server:
     * Movie list
     * Movie category names
     * */
    public interface onGetMovies{
        void setOnGetMovies(ArrayList<Movie> mMovieList, ArrayList<String> gridBlocks);
    }

    public interface onBlockMessageFetched{
        void setOnBlockMessageFetched(String message);
    }

    /**
     * Context
     * Activity used by the activity based constructors
     */

    private Context mContext;
    private Activity mActivity;
    public onRequestFinish callback;
    private onStateChanged mState;
    private onRegisterCompleted mRegister;
    public onConnectionFail connectionFail;
    private onGetMovies mGetmovies;
    private ArrayList<Movie> mMovies;

    /**
     * Data extracted from the JSON sent by the server
     * */
    private ArrayList<Channel> mchannelList;
    private Channel mChannel;
    private Map mCatList;

    /*
     * Hold scheme, authority and path for API requests
     */
    private String API_URL_SCHEME;
    private String API_URL_AUTHORITY;
    private String API_URL_PATH;
    private String API_REGISTER_PATH;
    private String API_LOGIN_PATH;
    private String API_CHANNELS_PATH;
    private String API_CAT_LIST_PATH;
    private String API_REGION_LIST_PATH;
    private String API_GET_FAV_PATH;
    private String API_SET_FAV_PATH;
    private String API_DEL_FAV_PATH;
    private String API_GET_MOVIES_PATH;
    private String API_GET_MOVIES_CATEGORY_PATH;
    private String API_SEND_FCM_PATH;
    private String API_GET_ABOUT_PATH;
    private String API_GET_BLOCK_MESSAGE_PATH;
    private String CERT_URL;

    /*
     * Holds API hard coded query parameter names
     * */
    private String API_TOKEN_QUERY = "token";
    private String API_ID_QUERY = "id";

    /*
     * holds account state which states to user
     * mac        :   mac address of the device
     * id         :   id of the user
     * token      :   TOKEN of user, program uses it to verify the user
     * expiration :   expiration date of the user
     * tariff     :   type of subscription
     * status     :   account status used as boolean flag
     */
    private static String API_APP_MAC;
    private static int API_USER_ID;
    public static String USER_TOKEN;
    private static String USER_FCM_TOKEN;
    private static String API_USER_EXPIRATION_DATE;
    private static String API_USER_TARIFF;
    private static boolean API_USER_STATE;

    /**
     * hold messages of about page and blocking read from the server
     * */

    private static String ABOUT_MESSAGE;
    private static String BLOCKING_MESSAGE;

    /**
     * Class constructor used for retrieving Movies.
     *
     * @param ctx context implementing onGetMovies
     */

    public NetworkManager(Context ctx){
        //hold context of parent activity/service
        mContext = ctx;
        //set parent activity/service as a callback
        mGetmovies = (onGetMovies) mContext;
        //mMovies holds the list received via API server
        mMovies = new ArrayList<>();
        //find the mac address of the device
        getMacAddress();
        initiateVariables();
    }

    /**
     * Class constructor takes calling context implementing onRegisterCompleted.
     *
     * @param ctx context
     */

    public NetworkManager(Context ctx, boolean movieContext){
        mCatList = new HashMap();
        mchannelList = new ArrayList<>();
        mRegister = (onRegisterCompleted) ctx;
        mContext = ctx;
        //find the mac address of the device
        getMacAddress();
        initiateVariables();
    }

    /**
     * Class constructor takes calling Activity,
     * which has to implement all the state callbacks.
     *
     * @param ctx Activity context
     */

    public NetworkManager(Activity ctx, boolean mainActivity){
        mCatList = new HashMap();
        mchannelList = new ArrayList<>();
        //hold context of parent activity/service
        callback = (onRequestFinish) ctx;
        mState = (onStateChanged) ctx;
        mRegister = (NetworkManager.onRegisterCompleted) ctx;
        connectionFail = (onConnectionFail) ctx;
        mContext = ctx;
        mActivity = ctx;
        //update interface
        if (!isOnline() && mState != null) {
            mState.setOnStateChanged("Check internet connection");
        }
        //find the mac address of the device
        getMacAddress();
        initiateVariables();

    }

    /**
     * Class constructor that sets or deletes a favorite channel right away
     *
     * @param ctx Activity context
     */

    public NetworkManager(Activity ctx, Channel channel, boolean favoriteFlag){
        mCatList = new HashMap();
        mchannelList = new ArrayList<>();
        mChannel = channel;
        //set parent activity/service as a callback
        mActivity = ctx;
        //reinitiate mContext
        mContext = mActivity.getApplicationContext();
        initiateVariables();
        if (favoriteFlag){
            //mark the channel as favorite on the server
            setFavorite();
        }else {
            //remove the channel from the favorites on the server
            deleteFavorite();
        }
    }

    /**
     * Class constructor used for retrieving Movies from an Activity,
     * variables are initialized
     */

    public NetworkManager(Activity ctx){
        //hold context of parent activity/service
        mActivity = ctx;
        mContext = mActivity.getApplicationContext();
        mGetmovies = (onGetMovies) mActivity;
        mMovies = new ArrayList<>();
        //find the mac address of the device
        getMacAddress();
        initiateVariables();
    }

    /*
     * Will be used by other classes to get Data
     * */

    public static String getAboutMessage(){
        return ABOUT_MESSAGE;
    }

    public static String getBlockingMessage(){
        return BLOCKING_MESSAGE;
    }

    public static String getApiUserExpirationDate() {
        return "Expiration date: " + API_USER_EXPIRATION_DATE;
    }

    public static String getApiUserTariff() {
        return "Subscription tariff: " + API_USER_TARIFF;
    }

    /**
     * Get the device's wlan0 mac address.
     *
     * @return String value of the mac address.
     */
    public static String getMacAddress(){
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if(networkInterface.getName().equalsIgnoreCase("wlan0")){
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    StringBuilder buf = new StringBuilder();
                    for (int i=0, len=hardwareAddress.length; i<len; i++) {
                        buf.append(String.format("%02X%s", hardwareAddress[i], (i < len - 1) ? ":" : ""));
                    }
                    API_APP_MAC = buf.toString();
                }
            }
        } catch (Exception e) {
        }
        return API_APP_MAC;
    }

    /**
     * Register the app. It sends the mac address to the server to get a user,
     * then sends the fcm token and fetches the block message.
     * if there is error while registration and mac already taken this means user device is already
     * registered so the app will perform login request.
     */

    public void register(){
        //urlpath builder
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_REGISTER_PATH);
        //prepare post data
        JSONObject postData = new JSONObject();
        try {
            postData.put("mac", API_APP_MAC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //convert uri to string
        String path = builder.build().toString();
        //perform the request
        JSONObjectRequest registerTask = new JSONObjectRequest(mContext, "POST", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //after shceduling the request  read the data back
                        try {
                            USER_TOKEN = response.getString("token");
                            API_USER_ID = response.getInt("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //request send fcm token get called
                        sendFCM(FirebaseInstanceId.getInstance().getToken());
                        //request call for get the reason of the blocking.
                        getBlockMessage(new onBlockMessageFetched() {
                            @Override
                            public void setOnBlockMessageFetched(String message) {
                                mRegister.setOnRegisterCompleted(false, message);
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        if (error.contains("The mac has already been taken")){
                            login();
                        }
                    }
                }, postData, CERT_URL, null, null);
    }

    /**
     * After user registered this method will get executed to get tokens.
     * after successfully getting response back this method will check for update
     * or get channel list from the server
     */
    public void login(){
        //urlpath builder
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_LOGIN_PATH);
        //convert uri to string
        String path = builder.build().toString();
        if (mState != null){
            mState.setOnStateChanged("Login...");
        }
        JSONObject postData = new JSONObject();
        try {
            postData.put("mac", API_APP_MAC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //perform the request
        JSONObjectRequest loginRequest = new JSONObjectRequest(mContext,
                "POST", path, new JSONObjectRequest.Response() {
            @Override
            public void onResponse(JSONObject response) {
                //hold the response into variables
                try {
                    USER_TOKEN = response.getString("token");
                    API_USER_ID = response.getInt("id");
                    API_USER_EXPIRATION_DATE = response.getString("expiration_date");
                    API_USER_TARIFF = response.getString("tariff");
                    if (response.getInt("status") == 1)
                        API_USER_STATE = true;
                    else
                        API_USER_STATE = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //decide to go to next step
                if (API_USER_STATE){
                    boolean updateVal = PreferenceManager.getDefaultSharedPreferences(mContext)
                            .getBoolean(mContext.getResources().getString(R.string.update_key), true);
                    if (updateVal) {
                        //get only if updateVal is enabled
                        //update the splash screen
                        if (mState != null){
                            mState.setOnStateChanged("Checking for update...");
                        }
                        //initiate the request to check update
                        getOnlineVersionCode();
                    }else{
                        if (mState != null){
                            mState.setOnStateChanged("Get Channels...");
                        }
                        //if there is no update check just get the channel
                        getChannelList();
                    }
                } else{
                    getBlockMessage(new onBlockMessageFetched() {
                        @Override
                        public void setOnBlockMessageFetched(String message) {
                            mRegister.setOnRegisterCompleted(false, message);
                        }
                    });
                }

            }

            @Override
            public void onError(String error) {
                if (isOnline()){
                    if (error.contains("The selected mac is invalid")){
                        //if there is no such mac register the device
                        //update the state
                        if (mState != null){
                            mState.setOnStateChanged("Register...");
                        }
                        //initiate request to register the mac
                        register();
                    }else{
                        //retry the login after 20 seconds
                        CountDownTimer timer = new CountDownTimer(20000, 1000) {
                            @Override
                            public void onTick(long l) {
                                if (mState != null){
                                    mState.setOnStateChanged("Login Error Retry in.." +
                                            String.valueOf(l / 1000));
                                }
                            }

                            @Override
                            public void onFinish() {
                                login();
                            }
                        };
                        timer.start();
                    }
                }else{
                    // means no connection now
                    if (mState != null){
                        mState.setOnStateChanged("Check Internet Connection and try again");
                    }
                    if (connectionFail != null){
                        connectionFail.setOnConnectionFail();
                    }
                }
            }
        },postData, CERT_URL, null, null);
    }

    /**
     * called whenever user need to get new token when it is expired.
     * reLogin will call specific method when it get updated
     * */

    public void reLogin(final String task){
        //build request url
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_LOGIN_PATH);
        String path = builder.build().toString();
        JSONObject postData = new JSONObject();
        try {
            postData.put("mac", API_APP_MAC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //perform request to get new token
        JSONObjectRequest loginRequest = new JSONObjectRequest(mContext, "POST", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //this will facilitate next task call
                        try {
                            USER_TOKEN = response.getString("token");
                            API_USER_ID = response.getInt("id");
                            API_USER_EXPIRATION_DATE = response.getString("expiration_date");
                            API_USER_TARIFF = response.getString("tariff");
                            if (response.getInt("status") == 1)
                                API_USER_STATE = true;
                            else
                                API_USER_STATE = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //call next task
                        switch (task){
                            case "movies":{
                                getMovies();
                                break;
                            }
                            case "sFav":{
                                setFavorite();
                                break;
                            }
                            case "dFav":{
                                deleteFavorite();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (isOnline()){
                            //retry the login after 20 seconds
                            CountDownTimer timer = new CountDownTimer(20000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    if (mState != null){
                                        mState.setOnStateChanged("Login Error Retry in.." +
                                                String.valueOf(l / 1000));
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    reLogin(task);
                                }
                            };
                            timer.start();
                        }else{
                            // means no connection now
                            if (mState != null){
                                mState.setOnStateChanged("Check Internet Connection and try again");
                            }
                            if (connectionFail != null){
                                connectionFail.setOnConnectionFail();
                            }
                        }
                    }
                },postData, CERT_URL, null, null);
    }

    /**
     * send fcm token of the device to the server
     * */

    public void sendFCM(String fcmToken){
        //build url path
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_SEND_FCM_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);
        String path = builder.build().toString();
        JSONObject postData = new JSONObject();
        try {
            postData.put("fcm_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //perform the request
        JSONObjectRequest registerTask = new JSONObjectRequest(mContext, "POST", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }

                    @Override
                    public void onError(String error) {
                        if (error.contains("The fcm token has already been taken")){
                        }else if(error.contains("The fcm token field is required")){
                            sendFCM(FirebaseInstanceId.getInstance().getToken());
                        }
                    }
                }, postData, CERT_URL, null, null);
    }

    /**
     * after the login was completed the following method will be invoked
     * after this method got called it will call update category and region lists
     * after updating done it will return the activity with data-set changed interface
     */
    private void getChannelList(){
        //build url path
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_CHANNELS_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);
        //convert uri path to string path
        String path = builder.build().toString();
        //schedule request
        JSONObjectRequest channelTask = new JSONObjectRequest(mContext, "GET", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //after shceduling the request  read the data back
                        JSONArray values = null;
                        try {
                            values = response.getJSONArray("channels");
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        int j;
                        try {
                            for (j = 0; j < values.length(); j++) {
                                Channel object = new Channel(values.getJSONObject(j).getString("name"),
                                        values.getJSONObject(j).getInt("fav"),
                                        values.getJSONObject(j).getInt("dvr"),
                                        values.getJSONObject(j).getInt("number"),
                                        values.getJSONObject(j).getString("link"),
                                        values.getJSONObject(j).getJSONObject("genre").getInt("id"));
                                object.setmChannelID(values.getJSONObject(j).getInt("id"));
                                try {
                                    object.setmChannelRegion(values.getJSONObject(j).getJSONObject("region").getInt("id"));
                                }catch (JSONException e){}

                                mchannelList.add(object);
                            }
                            Log.i("list", values.toString());
                            getCatList();
                            if (mState != null){
                                mState.setOnStateChanged("Get categories");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(String error) {
                        Log.i("ErrorGetLink", error);
                        if (error.contains("No Tariff assigned to this user")){
                            if (mState != null){
                                mState.setOnStateChanged("No Tariff assigned to this user");
                            }
                            //ask again after 20 seconds
                            new CountDownTimer(20000, 1000) {
                                @Override
                                public void onTick(long l) {
                                }

                                @Override
                                public void onFinish() {
                                    getChannelList();
                                }
                            }.start();
                        }
                    }
                },null, CERT_URL, null, null);

    }

    /**
     * getCatList method
     * to get the category list from the server this will give all category
     * get called whenever category list needed.
     * after updating call next task to update region list
     * if all task finished get call fot updating channel data
     */

    private void getCatList(){
        //build the url path
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_CAT_LIST_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);
        //convert uri type path to string path
        String path = builder.build().toString();
        //schedule request
        JSONObjectRequest catTask = new JSONObjectRequest(mContext, "GET", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //after scheduling the request  read the data back
                        JSONArray values = null;
                        try {
                            values = response.getJSONArray("genre");
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        int j;
                        try {
                            for (j = 0; j < values.length(); j++) {
                                mCatList.put(values.getJSONObject(j).getInt("id"),
                                        values.getJSONObject(j).getString("name"));
                            }
                            if (mState != null){
                                mState.setOnStateChanged("Get Regions");
                            }
                            if (mActivity != null)
                                updateChannelCatData(mCatList);
                            getRegionList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        getCatList();
                    }
                },null, CERT_URL, null, null);
    }

    /**
     * same as getCatList but it will get region list
     * get call when region list is needed
     * calls next task such as updating region list data
     */

    private void getRegionList(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_REGION_LIST_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);

        String path = builder.build().toString();
        JSONObjectRequest regionTask = new JSONObjectRequest(mContext, "GET", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray values = null;

                        try {
                            values = response.getJSONArray("regions");
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                        int j;
                        try {
                            mCatList.clear();
                            for (j = 0; j < values.length(); j++) {
                                mCatList.put(values.getJSONObject(j).getInt("id"),
                                        values.getJSONObject(j).getString("name"));
                            }
                            if (mActivity != null)
                                updateChannelRegionData(mCatList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        getCatList();

                    }
                }, null, CERT_URL, null, null);
    }

    /**
     * get All the movies regardless of their category.
     */
    public void getMovies(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_GET_MOVIES_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);

        String path = builder.build().toString();
        JSONObjectRequest moviesTask = new JSONObjectRequest(mContext, "GET", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {                            //after shceduling the request  read the data back
                        JSONArray values = null;
                        Log.i("movies", response.toString());
                        try {
                            values = response.getJSONArray("videos");
                            mMovies.clear();
                            Movie movie;
                            for (int i = 0; i < values.length(); i ++){
                                movie = new
                                        Movie(values.getJSONObject(i).getJSONObject("profile_photo").getString("url"),
                                        values.getJSONObject(i).getString("name"),
                                        values.getJSONObject(i).getString("description"),
                                        values.getJSONObject(i).getJSONObject("category").getString("name"),
                                        10.8,
                                        values.getJSONObject(i).getInt("id"),
                                        8,
                                        values.getJSONObject(i).getString("link"));
                                mMovies.add(movie);
                            }
                            //after finish call next task
                            getMoviesCategory();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (error.contains("token_expired")){
                            reLogin("movies");
                        }
                    }
                }, null, CERT_URL, null, null);

    }

    public void getMoviesCategory(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_GET_MOVIES_CATEGORY_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);

        String path = builder.build().toString();
        JSONObjectRequest moviesTask = new JSONObjectRequest(mContext, "GET", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //after shceduling the request  read the data back
                        JSONArray values = null;
                        Log.i("movies", response.toString());
                        try {
                            values = response.getJSONArray("categories");
                            ArrayList<String> categories = new ArrayList<>();
                            for (int i = 0; i < values.length(); i ++){
                                categories.add(values.getJSONObject(i).getString("name"));
                            }
                            mGetmovies.setOnGetMovies(mMovies, categories);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (error.contains("token_expired")){
                            reLogin("movies");
                        }
                    }
                }, null, CERT_URL, null, null);
    }

    /**
     * asks the server to mark mChannel as favorite
     * */
    private void setFavorite(){
        //build uri path
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_SET_FAV_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);
        //convert uri path to string path
        String path = builder.build().toString();
        //prepare post data
        JSONObject postData = new JSONObject();
        try {
            postData.put(API_ID_QUERY, String.valueOf(mChannel.getmChannelID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //schedule request
        JSONObjectRequest setFavorite = new JSONObjectRequest(mContext, "POST", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Firsttoken", response.getString("success"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(String error) {
                        if (error.contains("token_expired")){
                            reLogin("sFav");
                        }
                    }
                }, postData, CERT_URL, null, null);

    }

    private void deleteFavorite(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_DEL_FAV_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);
        String path = builder.build().toString();
        JSONObject postData = new JSONObject();
        try {
            postData.put(API_ID_QUERY, String.valueOf(mChannel.getmChannelID()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObjectRequest setFavorite = new JSONObjectRequest(mContext, "POST", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.d("Firsttoken", response.getString("success"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (error.contains("token_expired")){
                            reLogin("dFav");
                        }
                    }
                }, postData, CERT_URL, null, null);

    }

    public void aboutPage(){
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_GET_ABOUT_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);

        String path = builder.build().toString();
        JSONObjectRequest aboutTask = new JSONObjectRequest(mContext, "GET", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //after shceduling the request  read the data back
                        try {
                            ABOUT_MESSAGE = response.getJSONObject("about").getString("value");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.i("ErrorGetLink", error);

                    }
                }, null, CERT_URL, null, null);
    }

    public void getBlockMessage(final onBlockMessageFetched onBlockMessageFetched ){
        //build uri path
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(API_URL_SCHEME)
                .encodedAuthority(API_URL_AUTHORITY)
                .appendPath(API_URL_PATH)
                .appendPath(API_GET_BLOCK_MESSAGE_PATH)
                .appendQueryParameter(API_TOKEN_QUERY, USER_TOKEN);
        //convert uri path to string path
        String path = builder.build().toString();
        JSONObjectRequest aboutTask = new JSONObjectRequest(mContext, "GET", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //after shceduling the request  read the data back
                        try {
                            BLOCKING_MESSAGE = response.getJSONObject("block_message").getString("value");
                            onBlockMessageFetched.setOnBlockMessageFetched(BLOCKING_MESSAGE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.i("ErrorGetLink", error);

                    }
                }, null, CERT_URL, null, null);
    }

    /**
     *  update list respected to mccat array values
     *  */
    private void updateChannelCatData(Map catList){
            for (Channel i : mchannelList) {
                i.setCat((String) catList.get(i.getmChannelGenre()));
            }
        aboutPage();
    }

    /**
     *  update list respected to mccat array values
     *  Gets executed while parent activity/service is not null
     *  */
    private void updateChannelRegionData(Map catList){
        for(Channel i : mchannelList){
            i.setmRegion((String) catList.get(i.getmChannelRegion()));
        }
        callback.setOnRequestFinish(mchannelList);
    }

    //get the current version code
    private int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch(PackageManager.NameNotFoundException e) {

        }

        return versionCode;
    }

    //this method used for checking new version release and update the app accordingly
    //simply if it exist it updates
    private void getOnlineVersionCode(){
        //build url path to get the version from the server.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http")
                .encodedAuthority("update-server.example:9090")
                .appendQueryParameter("app", "fmobile");
        String path = builder.build().toString();
        JSONObjectRequest aboutTask = new JSONObjectRequest(mContext, "GET", path,
                new JSONObjectRequest.Response() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //after shceduling the request  read the data back
                        try {
                            int versionCode = response.getInt("version");
                            boolean option = response.getBoolean("option");
                            Log.i("Version", String.valueOf(versionCode));
                            //if current version is less checking need update
                            if (versionCode > getVersionCode(mContext)){
                                if (mState != null){
                                    mState.setOnStateChanged("Updating...");
                                }
                                //giving selection to user
                                if (option)
                                    showUpdateDialog();
                                else{
                                    //if update is forced then the store page is opened directly
                                    try {
                                        final String appPackageName = mContext.getPackageManager()
                                                .getPackageInfo(mContext.getPackageName(), 0)
                                                .packageName;
                                        try {
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else{
                                if (mState != null){
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mState.setOnStateChanged("Get channels...");
                                        }
                                    });
                                }
                                if (API_USER_STATE)
                                    getChannelList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.i("ErrorGetLink", error);
                    }
                }, null);
    }

    private void showUpdateDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Application Update");
        builder.setMessage("New update is available click ok to install new update");
        final PackageManager pm = mContext.getPackageManager();
        try {
            builder.setIcon(pm.getApplicationIcon(pm.getPackageInfo(mContext.getPackageName(), 0).packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                try {
                    final String appPackageName = pm.getPackageInfo(mContext.getPackageName(), 0).packageName;
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                if (mState != null){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mState.setOnStateChanged("Get channels...");
                        }
                    });
                }
                if (API_USER_STATE)
                    getChannelList();
                //dismiss the dialog
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * check if the device is online or not
     * */
    public boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable() && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /*
    * Initiates all values that comes from strings.xml
    */
    private void initiateVariables(){
        //sets variables
        API_URL_SCHEME = mContext.getString(R.string.api_url_scheme);
        API_URL_AUTHORITY = mContext.getString(R.string.api_url_authority);
        API_URL_PATH = mContext.getString(R.string.api_url_path);
        API_REGISTER_PATH = mContext.getString(R.string.api_register_path);
        API_LOGIN_PATH = mContext.getString(R.string.api_login_path);
        API_CHANNELS_PATH = mContext.getString(R.string.api_channel_path);
        API_CAT_LIST_PATH = mContext.getString(R.string.api_cat_list_path);
        API_REGION_LIST_PATH = mContext.getString(R.string.api_region_list_path);
        API_GET_FAV_PATH = mContext.getString(R.string.api_get_fav_path);
        API_SET_FAV_PATH = mContext.getString(R.string.api_set_fav_path);
        API_DEL_FAV_PATH = mContext.getString(R.string.api_del_fav_path);
        API_GET_MOVIES_PATH = mContext.getString(R.string.api_get_movies_path);
        API_GET_MOVIES_CATEGORY_PATH = mContext.getString(R.string.api_get_movies_category_path);
        API_SEND_FCM_PATH = mContext.getString(R.string.api_send_fcm_path);
        API_GET_ABOUT_PATH = mContext.getString(R.string.api_get_about_path);
        API_GET_BLOCK_MESSAGE_PATH = mContext.getString(R.string.api_get_block_message_path);
        CERT_URL = mContext.getString(R.string.cert_url);
    }


}
