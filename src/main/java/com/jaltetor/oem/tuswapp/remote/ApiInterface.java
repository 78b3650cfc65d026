/*
 * Declares the remote service's HTTP endpoints for Retrofit, which generates the implementation,
 * and each method returns a Call that does nothing until it is executed or enqueued. Paths are
 * relative and resolve against the base URL of the client that builds the implementation. Methods
 * that take an api_token send it as a header, while the signup, sign-in, OTP and password-reset
 * methods take none. Bodies go out form-encoded or, for profile updates with an image, multipart,
 * and replies are converted to model classes or to a raw JsonObject.
 */
package com.jaltetor.oem.tuswapp.remote;

import com.google.gson.JsonObject;
import com.jaltetor.oem.tuswapp.model.OrganizationList;
import com.jaltetor.oem.tuswapp.model.ProfileViewModel;
import com.jaltetor.oem.tuswapp.model.ResetPassModel;
import com.jaltetor.oem.tuswapp.model.SearchModel;
import com.jaltetor.oem.tuswapp.model.SigIn;
import com.jaltetor.oem.tuswapp.model.SocialModel;
import com.jaltetor.oem.tuswapp.model.WorkmateProfile;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Asks the server to issue a code for a user by numeric id, but the matching check,
     * SendOtpToServer, names the user by phone_no, so the caller needs both values.
     */
    @FormUrlEncoded
    @POST("otp/send")
    Call<JsonObject> CreateOtp(@Field("user_id") int id, @Field("type") int type);

    @FormUrlEncoded
    @POST("otp/verify")
    Call<JsonObject> SendOtpToServer(@Field("phone_no") String phone, @Field("type") int type, @Field("code") String otp);

    /**
     * The form field named password carries the current password, next to the new one and its
     * repeat.
     */
    @FormUrlEncoded
    @POST("settings/change-password")
    Call<JsonObject> changePassword(@Header("api_token") String api_token, @Field("password") String old_password, @Field("new_password") String new_password, @Field("re_enter_password") String re_pass);

    /**
     * First step of the reset flow: the code sent for this phone is then passed with the new
     * password to resetPassword.
     */
    @FormUrlEncoded
    @POST("request-password-reset")
    Call<JsonObject> RequestPasswordChange(@Field("phone_no") String phone);

    @FormUrlEncoded
    @POST("reset-password")
    Call<ResetPassModel> resetPassword(@Field("phone_no") String phone,
                          @Field("code") String otp,
                          @Field("password") String new_pass,
                          @Field("re_enter_password") String re_enter_pass);


    @GET("search")
    Call<SearchModel> getSearchDetails(@Header("api_token") String api_key,@Query("organization") String orga,
                                       @Query("designation") String desig,
                                       @Query("specialization") String specisli,
                                       @Query("location") String loc);
    /**
     * auth_type is sent as an int here but as a String in socialLogin and createUserSocial.
     */
    @FormUrlEncoded
    @POST("signin")
    Call<SigIn> Sigin( @Field("username") String username,@Field("password") String password, @Field("auth_type") int code);


    @FormUrlEncoded
    @POST("social-signin")
    Call<SocialModel> socialLogin( @Field("auth_type") String auth_type,
                                   @Field("email") String email,
                                   @Field("auth_id") String auth_id,
                                   @Field("auth_token") String auth_token);
    @GET("profile/view")
    Call<ProfileViewModel> getProfile(@Header("api_token") String api_key);

    @GET("profile/form-values")
    Call<OrganizationList> getOrganization(@Header("api_token") String api_key);

  /**
   * createUser and createUserSocial both post to signup, and the social form adds the three auth
   * fields.
   */
  @FormUrlEncoded
  @POST("signup")
  Call<JsonObject> createUser(@Field("name") String name,
                              @Field("email") String email,
                              @Field("phone_no") String phone,
                              @Field("password") String password,
                              @Field("re_enter_password") String re_pass
                              );
    @FormUrlEncoded
    @POST("signup")
    Call<JsonObject> createUserSocial(@Field("name") String name,
                                @Field("email") String email,
                                @Field("phone_no") String phone,
                                @Field("password") String password,
                                @Field("re_enter_password") String re_pass,
                                @Field("auth_type") String auth_type,
                                @Field("auth_id") String auth_id,
                                @Field("auth_token") String auth_token

    );

    /**
     * Shares the profile/update endpoint with editProfile, which also sends a name part; the image
     * part has no name here, so the MultipartBody.Part must carry its own form-data name.
     */
    @Multipart
    @POST("profile/update")
    Call<JsonObject> completeProfile(@Header("api_token") String api_token,
                                     @Part("organization") RequestBody organization,
                                     @Part("current_location") RequestBody current_location,
                                     @Part("preferred_location") RequestBody preferred_location,
                                     @Part("designation") RequestBody designation,
                                     @Part("specialization") RequestBody specialization,
                                     @Part MultipartBody.Part image
    );


    /**
     * The workmate id goes in the query string, unlike pay, which sends it as a form field.
     */
    @GET("workmate/profile")
    Call<WorkmateProfile> getWorkMateProfile(@Header("api_token") String key, @Query("id") int id);


    /**
     * The switch is sent as an int in the enable field.
     */
    @FormUrlEncoded
    @POST("profile/enable-swap")
    Call<JsonObject> swapFunction(@Header("api_token") String key, @Field("enable") int val);


    @FormUrlEncoded
    @POST("workmate/profile/pay-to-view")
    Call<JsonObject> pay(@Header("api_token") String key, @Field("id") int id);


    @Multipart
    @POST("profile/update")
    Call<JsonObject> editProfile(@Header("api_token") String api_token,
                                 @Part("organization") RequestBody organization,
                                 @Part("current_location") RequestBody current_location,
                                 @Part("name") RequestBody name,
                                 @Part("preferred_location") RequestBody preferred_location,
                                 @Part("designation") RequestBody designation,
                                 @Part("specialization") RequestBody specialization,
                                 @Part MultipartBody.Part image
    );



}
