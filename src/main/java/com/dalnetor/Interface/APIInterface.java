/*
 * Declares form-encoded POST calls that Retrofit resolves against the client's base URL. With a
 * base ending in "/api/", "login" becomes ".../api/login".
 */
package com.dalnetor.Interface;

import com.dalnetor.Beans.AuthenticateBean;
import com.dalnetor.Beans.LoginBeanClass;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The form-encoded Retrofit calls, relative to ApiConstants.BaseUrl.
 */
public interface APIInterface {

    /**
     * Sends username and password as form fields; the Gson converter set in APIClient parses the
     * reply into LoginBeanClass.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginBeanClass> loginUser(@Field("username") String username, @Field("password") String password);

    /**
     * Sends ru, key and checksum as form fields and parses the reply into AuthenticateBean.
     */
    @FormUrlEncoded
    @POST("authenticate")
    Call<AuthenticateBean> authenticate(@Field("ru") String ru, @Field("key") String key, @Field("checksum") String checksum);
}
