package com.dalnetor.Interface;

/**
 * Told the outcome of a Retrofit call: the reply with its tag, the server's refusal, or an error.
 */
public interface ApiResponseListner {
    void onSuccess(String tag, Object response);

    void onFailure(String message);

    void onException(String message);
}
