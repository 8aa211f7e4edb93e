/*
 * Sends a username and password to the login endpoint and shows a progress dialog while the call
 * runs. The reply is sorted three ways: status "1" goes to onSuccess with tag "login", any other
 * status goes to onFailure with the server's message, and no body or a transport error goes to
 * onException.
 */
package com.dalnetor.ApiServices;

import android.content.Context;

import com.dalnetor.Beans.LoginBeanClass;
import com.dalnetor.Interface.APIClient;
import com.dalnetor.Interface.APIInterface;
import com.dalnetor.Interface.ApiResponseListner;
import com.dalnetor.Utills.GoogleProgressDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginApiService implements Callback<LoginBeanClass> {

    private Context context;
    APIInterface apiInterface;
    ApiResponseListner apiResponseListner;
    public GoogleProgressDialog progressDialog;

    public LoginApiService(Context context, ApiResponseListner apiResponseListner) {
        this.apiResponseListner = apiResponseListner;
        this.context = context;
        // Each instance builds its own service from the client that APIClient returns.
        apiInterface = APIClient.getClient().create(APIInterface.class);
    }

    /**
     * The dialog must exist before the call is queued, because both callbacks dismiss it.
     */
    public void Connect(String username,String password) {
        setProgressDialog();
        apiInterface.loginUser(username,password).enqueue(this);
    }

    private void setProgressDialog() {

        progressDialog = new GoogleProgressDialog(context);
        progressDialog.show();

    }

    @Override
    public void onResponse(Call<LoginBeanClass> call, Response<LoginBeanClass> response) {
        LoginBeanClass lbc = response.body();
        if (lbc != null) {
            // The status is compared as text, ignoring case, so only "1" counts as success and any
            // other value is a refused login.
            if(lbc.getStatus().equalsIgnoreCase("1")){
                apiResponseListner.onSuccess("login", lbc);
            }else{
                apiResponseListner.onFailure(lbc.getMessage());
            }
        } else {
            // A non-2xx or empty response has no body and gets the generic "EXCEPTION".
            apiResponseListner.onException("EXCEPTION");
        }
        // The dialog is dismissed after the listener has handled the result.
        progressDialog.dismiss();
    }

    @Override
    public void onFailure(Call<LoginBeanClass> call, Throwable t) {
        // Network or conversion errors end here, and the message passed on may be null.
        progressDialog.dismiss();
        apiResponseListner.onException(t.getMessage());
    }
}
