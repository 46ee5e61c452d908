/*
 * Declares the backend calls as Retrofit endpoints, each one a POST whose reply comes back as an
 * RxJava Observable. The request runs only when the Observable is subscribed. Nine methods send
 * form-encoded fields. uploadUserPhoto sends multipart parts instead. Most replies are parsed into
 * a ResponseObject wrapped around the model type, and uploadUserPhoto's reply is parsed into a
 * plain string map. The relative paths are resolved against the base URL of the Retrofit instance
 * that builds this interface.
 */
package com.obneno.ring.http;

import com.obneno.ring.model.LoginHelper;
import com.obneno.ring.model.ResponseObject;
import com.obneno.ring.model.UserModel;
import com.obneno.ring.model.VersionModel;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface ApiService {
    @FormUrlEncoded
    @POST("easydevice/user/register")
    Observable<ResponseObject<UserModel>> register(@Field("user_mobile") String user_mobile, @Field("user_pwd") String user_pwd, @Field("org_id") String org_id,@Field("isVerify") String isVerify);

    @FormUrlEncoded
    @POST("easydevice/user/login")
    Observable<ResponseObject<List<LoginHelper>>> login(@Field("user_mobile") String user_mobile, @Field("user_pwd") String user_pwd, @Field("org_id") String org_id);

    /**
     * Sends the new password in the user_pwd field, together with the mobile number and org_id.
     */
    @FormUrlEncoded
    @POST("easydevice/user/lostPassword")
    Observable<ResponseObject<List<UserModel>>> forgetPassword(@Field("user_mobile") String user_mobile, @Field("user_pwd") String user_pwd, @Field("org_id") String org_id);

    @FormUrlEncoded
    @POST("easydevice/user/modifyPassword")
    Observable<ResponseObject<List<UserModel>>> changePass(@Field("user_mobile") String user_mobile, @Field("old_pwd") String old_pwd, @Field("org_id") String org_id, @Field("new_pwd") String new_pwd);

    /**
     * FieldMap makes each key of the caller's map a form field name. The raw ResponseObject leaves
     * its data type unchecked.
     */
    @FormUrlEncoded
    @POST("easydevice/eqp/uploadEqpData_btooth_MCube")
    Observable<ResponseObject> uploadSportData(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("easydevice/user/updateUserInfo")
    Observable<ResponseObject<UserModel>> updateUserProfile(@FieldMap Map<String, String> param);

    @FormUrlEncoded
    @POST("easydevice/page/getAppPages")
    Observable<ResponseObject<List<Map<String, String>>>> getWelcomePage(@FieldMap Map<String, String> param);

    /**
     * The file part carries its own name and headers. user_id and token are sent as parts named by
     * their annotations, and the reply is not wrapped in ResponseObject.
     */
    @Multipart
    @POST("easydevice/user/upload")
    Observable<Map<String, String>> uploadUserPhoto(@Part MultipartBody.Part file, @Part("user_id") RequestBody description, @Part("token") RequestBody req);

    @FormUrlEncoded
    @POST("easydevice/valuesetting/getValueSettingList")
    Observable<ResponseObject<List<VersionModel>>> checkNewVersion(@Field("org_id") String org_id, @Field("var_name") String var_name);

    /**
     * This path is the only one outside the easydevice prefix.
     */
    @FormUrlEncoded
    @POST("ObnenoB2B_LZ/identify")
    Observable<ResponseObject> getSMSCode(@Field("cMob") String cMob);
}
