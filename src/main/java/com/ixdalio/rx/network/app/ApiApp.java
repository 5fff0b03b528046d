/*
 * Wraps a small set of app-level server calls (verification codes, config sync, favorites and
 * shares) as static methods that take a listener instead of a Retrofit call. Each method gets an
 * Api implementation from Network.INSTANCE.load and enqueues the call asynchronously. It then
 * adapts RxCallback's two outcomes to the listener: the decoded body, or one of its fields, goes
 * to onSuccess, and only the error message goes to onError, so the numeric status is dropped. The
 * code, image and sync requests pass SPECIAL_URL to load, while the favorite and share requests
 * use the single-argument form.
 */
package com.ixdalio.rx.network.app;

import android.content.Context;
import android.os.Build;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.Util;
import com.ixdalio.rx.network.callback.RxCallback;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ApiApp {
    private static final String SPECIAL_URL="https://api.example/app/";

    /**
     * The action argument is sent as the identity_code query parameter. A missing code in the
     * response is reported as an empty string rather than null.
     */
    public static void smsCode(String loginName, String action, String type, Network.OnResponseStringListener listener) {
        Network.INSTANCE.load(Api.class,SPECIAL_URL).smsCode(loginName, action, type).enqueue(new RxCallback<SmsCodeModel>() {
            @Override
            public void onResponse(SmsCodeModel data) {
                listener.onSuccess(data.getCode() == null ? "" : data.getCode());
            }

            @Override
            public void onFailure(int status, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * Hands the listener only the nested V_code object, not the whole response.
     */
    public static void imageCode(String loginName, String type, Network.OnResponseModelListener<ImageCodeModel.VCode> listener) {
        Network.INSTANCE.load(Api.class,SPECIAL_URL).imageCode(loginName, type).enqueue(new RxCallback<ImageCodeModel>() {
            @Override
            public void onResponse(ImageCodeModel data) {
                listener.onSuccess(data.getV_code());
            }

            @Override
            public void onFailure(int status, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * Besides the caller's values, the request reports the device id, an os string such as
     * "android 13" built from Build.VERSION.RELEASE, the device model and the installed-app list,
     * all gathered here. The geo field is always sent empty. On success the token and latest
     * version arrive as two separate listener arguments.
     */
    public static void syncConfig(Context context, String loginName, int build, String source, String bdChannelId, String bdUserId, Network.OnResponseModel2Listener<Token, LatestVersion> listener) {
        Network.INSTANCE.load(Api.class,SPECIAL_URL).syncConfig(loginName, Util.getDeviceId(context), "android " + Build.VERSION.RELEASE, Build.MODEL, build, source, "", Util.getInstalledApp(context), bdChannelId, bdUserId).enqueue(new RxCallback<SyncConfigModel>() {
            @Override
            public void onResponse(SyncConfigModel data) {
                listener.onSuccess(data.getToken(), data.getVersion());
            }

            @Override
            public void onFailure(int status, String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * The favor, unfavor and share calls return a plain BaseModel whose content is not used.
     * Reaching onResponse already means status 0, so the listener just gets onSuccess().
     */
    public static void addFavor(String loginName, String businessId, String type, Network.OnResponseBaseListener listener) {
        Network.INSTANCE.load(Api.class).addFavor(loginName, businessId, type).enqueue(new RxCallback<BaseModel>() {
            @Override
            public void onResponse(BaseModel data) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int status, String message) {
                listener.onError(message);
            }
        });
    }

    public static void removeFavor(String loginName, String businessId, String type, Network.OnResponseBaseListener listener) {
        Network.INSTANCE.load(Api.class).removeFavor(loginName, businessId, type).enqueue(new RxCallback<BaseModel>() {
            @Override
            public void onResponse(BaseModel data) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int status, String message) {
                listener.onError(message);
            }
        });
    }

    public static void addShare(String loginName, String businessId, String type, String platform, Network.OnResponseBaseListener listener) {
        Network.INSTANCE.load(Api.class).addShare(loginName, businessId, type, platform).enqueue(new RxCallback<BaseModel>() {
            @Override
            public void onResponse(BaseModel data) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int status, String message) {
                listener.onError(message);
            }
        });
    }

    interface Api {
        //获取验证码
        @GET("sms_code")
        Call<SmsCodeModel> smsCode(@Query("login_name") String loginName, @Query("identity_code") String identityCode, @Query("type") String type);

        //获取图片验证码
        @GET("verification_code")
        Call<ImageCodeModel> imageCode(@Query("login_name") String loginName, @Query("type") String type);

        //同步配置
        @FormUrlEncoded
        @POST("sync_config")
        Call<SyncConfigModel> syncConfig(@Field("login_name") String loginName, @Field("did") String did, @Field("os") String os,
                                         @Field("model") String model, @Field("build") int build, @Field("source") String source,
                                         @Field("geo") String geo, @Field("apps") String apps, @Field("bd_channel_id") String bdChannelId,
                                         @Field("bd_user_id") String bdUserId);

        @FormUrlEncoded
        @POST("favor")
        Call<BaseModel> addFavor(@Field("login_name") String loginName, @Field("business_id") String businessId, @Field("type") String type);

        @FormUrlEncoded
        @POST("unfavor")
        Call<BaseModel> removeFavor(@Field("login_name") String loginName, @Field("business_id") String businessId, @Field("type") String type);

        @FormUrlEncoded
        @POST("add_share")
        Call<BaseModel> addShare(@Field("login_name") String loginName, @Field("business_id") String businessId, @Field("type") String type, @Field("platform") String platform);
    }
}
