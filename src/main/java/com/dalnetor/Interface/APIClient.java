package com.dalnetor.Interface;

import android.os.Handler;
import android.os.Looper;

import com.dalnetor.Utills.ApiConstants;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client on ApiConstants.BaseUrl, delivering callbacks on the main thread.
 */
public class APIClient {

    public static Retrofit getClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Built on each call so a changed BaseUrl is always used.
        return new Retrofit.Builder()
                .baseUrl(ApiConstants.BaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
