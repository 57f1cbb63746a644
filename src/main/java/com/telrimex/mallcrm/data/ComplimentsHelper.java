/*
 * Wraps the mall server's seller API for the rest of the app. A lazily created singleton holds one
 * Retrofit client. Each request method first asks api(context) for a client that matches the
 * current server address, then enqueues the call with the caller's callback. The login flag and
 * api token live in the default shared preferences: saveLoginData writes them, and apiToken reads
 * the token back for every request except login. The server address is read from preferences again
 * on each call, so a new KEY_SERVER_URL takes effect on the next request.
 */
package com.telrimex.mallcrm.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telrimex.mallcrm.R;
import com.telrimex.mallcrm.model.ComplimentDetailsModel;
import com.telrimex.mallcrm.model.ComplimentsResponseModel;
import com.telrimex.mallcrm.model.LoginResultModel;
import com.telrimex.mallcrm.model.QRCodeCheckResultModel;
import com.telrimex.mallcrm.model.SendEntranceResultModel;
import com.telrimex.mallcrm.model.SendInventoryResultModel;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Keeps the seller's login in the app's preferences and sends every request to the server. Each
 * call after login carries the saved api token; callbacks run on the main thread.
 */
public class ComplimentsHelper {

    /**
     * Preference keys. saveLoginData writes both in a single edit, so the flag and the token are
     * stored together.
     */
    private static final String KEY_AUTHORIZED = "authorized";
    private static final String KEY_API_TOKEN = "api_token";

    /**
     * Preference that points the app at another server than R.string.server_url.
     */
    public static final String KEY_SERVER_URL = "server_url";

    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static ComplimentsHelper instance;

    /**
     * The client built for apiServerUrl. api(context) replaces the two together and compares the
     * address to decide whether to rebuild.
     */
    private ServerApi api;
    private String apiServerUrl;

    /**
     * Retrofit turns each method into a request relative to the base URL. FormUrlEncoded methods
     * send their Field values as a form body, while GET methods put the token in the query string.
     */
    interface ServerApi {
        @FormUrlEncoded
        @POST("sellers/login")
        Call<LoginResultModel> login(@Field("email") String email, @Field("password") String password);

        @GET("sellers/compliments")
        Call<ComplimentsResponseModel> getCompliments(@Query("api_token") String apiToken);

        /**
         * The {id} segment takes complimentId, so id 5 requests sellers/compliments/5.
         */
        @GET("sellers/compliments/{id}")
        Call<ComplimentDetailsModel> getComplimentDetails(@Path("id") int complimentId, @Query("api_token") String apiToken);

        /**
         * Entrance and inventory send the same form to different paths.
         */
        @FormUrlEncoded
        @POST("sellers/compliments/{id}/entrance")
        Call<SendEntranceResultModel> sendEntrance(@Path("id") int complimentId, @Field("api_token") String apiToken,
                                                   @Field("units") int units, @Field("comment") String comment);

        @FormUrlEncoded
        @POST("sellers/compliments/{id}/inventory")
        Call<SendInventoryResultModel> sendInventory(@Path("id") int complimentId, @Field("api_token") String apiToken,
                                                     @Field("units") int units, @Field("comment") String comment);

        @FormUrlEncoded
        @POST("sellers/qr_codes/check")
        Call<QRCodeCheckResultModel> checkBarCode(@Field("api_token") String apiToken, @Field("code") String code);
    }

    /**
     * Synchronized so that two first calls at once cannot create two instances.
     */
    public static synchronized ComplimentsHelper getInstance() {
        if (instance == null)
            instance = new ComplimentsHelper();
        return instance;
    }

    /**
     * Stays false until saveLoginData stores true, so a fresh install reads as signed out.
     */
    public boolean isUserAuthorized(Context context) {
        return preferences(context).getBoolean(KEY_AUTHORIZED, false);
    }

    /**
     * Passing false records a sign-out. apply updates the in-memory preferences at once and writes
     * to disk afterwards.
     */
    public void saveLoginData(Context context, boolean authorized, String apiToken) {
        preferences(context).edit().putBoolean(KEY_AUTHORIZED, authorized).putString(KEY_API_TOKEN, apiToken).apply();
    }

    /**
     * Login is the only request that sends no api token.
     */
    public void login(String email, String password, Context context, Callback<LoginResultModel> callback) {
        api(context).login(email, password).enqueue(callback);
    }

    public void getCompliments(Context context, Callback<ComplimentsResponseModel> callback) {
        api(context).getCompliments(apiToken(context)).enqueue(callback);
    }

    public void getComplimentDetails(Context context, int complimentId, Callback<ComplimentDetailsModel> callback) {
        api(context).getComplimentDetails(complimentId, apiToken(context)).enqueue(callback);
    }

    public void sendEntrance(Context context, int complimentId, int units, String comment, Callback<SendEntranceResultModel> callback) {
        api(context).sendEntrance(complimentId, apiToken(context), units, comment).enqueue(callback);
    }

    public void sendInventory(Context context, int complimentId, int units, String comment, Callback<SendInventoryResultModel> callback) {
        api(context).sendInventory(complimentId, apiToken(context), units, comment).enqueue(callback);
    }

    public void checkBarCode(Context context, String code, Callback<QRCodeCheckResultModel> callback) {
        api(context).checkBarCode(apiToken(context), code).enqueue(callback);
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns an empty string when no token has been saved, so a request made before login still
     * goes out, with an empty api_token.
     */
    private static String apiToken(Context context) {
        return preferences(context).getString(KEY_API_TOKEN, "");
    }

    /**
     * One client serves every request; it is built again only when the server address changes.
     */
    private synchronized ServerApi api(Context context) {
        // Falls back to the built-in R.string.server_url when no override is stored. The tests
        // store their stub server's address here.
        String serverUrl = preferences(context).getString(KEY_SERVER_URL, context.getString(R.string.server_url));
        // On the first call apiServerUrl is null, so equals returns false and the client is built.
        // After that, the client is rebuilt only when the address changes.
        if (!serverUrl.equals(apiServerUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(serverUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ServerApi.class);
            // Recorded after the build, so the next comparison is against the address the current
            // client uses.
            apiServerUrl = serverUrl;
        }
        return api;
    }
}
