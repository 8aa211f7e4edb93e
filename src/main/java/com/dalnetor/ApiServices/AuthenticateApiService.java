/*
 * Sends the authenticate call with ru, key and checksum through the shared Retrofit client and
 * shows a progress dialog while it runs. The result reaches the listener tagged "auth". A response
 * without a body becomes onException("EXCEPTION"), and a transport failure passes on its message.
 */
package com.dalnetor.ApiServices;

import android.content.Context;

import com.dalnetor.Beans.AuthenticateBean;
import com.dalnetor.Interface.APIClient;
import com.dalnetor.Interface.APIInterface;
import com.dalnetor.Interface.ApiResponseListner;
import com.dalnetor.Utills.GoogleProgressDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticateApiService implements Callback<AuthenticateBean> {

    private Context context;
    APIInterface apiInterface;
    ApiResponseListner apiResponseListner;
    public GoogleProgressDialog progressDialog;

    public AuthenticateApiService(Context context, ApiResponseListner apiResponseListner) {
        this.apiResponseListner = apiResponseListner;
        this.context = context;
        // Each instance builds its own service from the client that APIClient returns.
        apiInterface = APIClient.getClient().create(APIInterface.class);
    }

    /**
     * The dialog is created and shown before the call is queued, and the callbacks dismiss it, so
     * Connect must run before either callback.
     */
    public void Connect(String ru,String key,String checksum) {
        setProgressDialog();
        apiInterface.authenticate(ru,key,checksum).enqueue(this);
    }

    private void setProgressDialog() {

        progressDialog = new GoogleProgressDialog(context);
        progressDialog.show();

    }

    @Override
    public void onResponse(Call<AuthenticateBean> call, Response<AuthenticateBean> response) {
        AuthenticateBean auc = response.body();
        // Retrofit gives a null body for a non-2xx response or an empty one, so those all go to
        // onException.
        if (auc != null) {
            apiResponseListner.onSuccess("auth", auc);
        } else {
            apiResponseListner.onException("EXCEPTION");
        }
        // The dialog is dismissed only after the listener has run.
        progressDialog.dismiss();
    }

    @Override
    public void onFailure(Call<AuthenticateBean> call, Throwable t) {
        // This runs for network errors or a body that cannot be converted. The message passed on
        // may be null.
        progressDialog.dismiss();
        apiResponseListner.onException(t.getMessage());
    }
}
