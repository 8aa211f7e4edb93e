package com.dalnetor.Interfaces;

/**
 * Told whether the store holds a newer version of the app.
 */
public interface WSCallerVersionListener {
    void onGetResponse(boolean isUpdateAvailable);
}
