/*
 * Declares the Retrofit endpoints. Each call performs one HTTP request once subscribed, relative
 * to the base address set in ServiceFactory. The POST methods send their arguments as form fields
 * named by the @Field annotations, so renaming a Java parameter changes nothing sent, but changing
 * a @Field name does.
 */
package com.brivator.MSGSend.network;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The sign-in and licence server. Every call answers with the plain text of the reply.
 */
public interface ApiService {

    /**
     * The login and register forms carry the same fields, except that login sends request where
     * register sends name.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<String> loginCheck(@Field("device_id") String deviceId, @Field("email") String email,
                                  @Field("password") String password, @Field("request") String request,
                                  @Field("app_name") String appName, @Field("status") String status,
                                  @Field("premium") String premium, @Field("phone") String phone,
                                  @Field("model") String model);

    @FormUrlEncoded
    @POST("register")
    Observable<String> registerUser(@Field("device_id") String deviceId, @Field("email") String email,
                                    @Field("password") String password, @Field("name") String name,
                                    @Field("app_name") String appName, @Field("status") String status,
                                    @Field("premium") String premium, @Field("phone") String phone,
                                    @Field("model") String model);

    @FormUrlEncoded
    @POST("license")
    Observable<String> checkLicense(@Field("request") String request, @Field("device_id") String deviceId,
                                    @Field("action") String action);

    /**
     * Takes a URL per call instead of a fixed path; a relative value resolves against the base
     * address.
     */
    @GET
    Observable<String> fetchUrl(@Url String url);
}
